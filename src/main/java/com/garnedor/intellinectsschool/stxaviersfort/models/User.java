/*
 * Models a user account that can travel inside a Parcel. writeToParcel packs the fields into a
 * Bundle under string keys, and the private Parcel constructor unpacks them through
 * readFromParcel. Both sides must use the same key strings. The Bundle lets a field that was never
 * written read back as absent, which keeps the Long fields null.
 */
package com.garnedor.intellinectsschool.stxaviersfort.models;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.garnedor.intellinectsschool.stxaviers.models.UserDevice;
import com.garnedor.intellinectsschool.stxaviers.models.UserRoom;

import java.util.List;

/**
 * Parcelling carries id, userId, displayName, password, parent_table_id, guardian, student, role
 * and mobileNumber. chatRoomAuth and userRegisteredDevice come back null.
 */
public class User implements Parcelable {

    /**
     * Boxed Long, so it can be null; student and guardian are primitives and default to false.
     */
    private Long id;

    private String userId;
    private String displayName;
    private String password;

    private String role;
    private String mobileNumber;
    private Long parent_table_id;
    private boolean student;
    private boolean guardian;

    private List<UserRoom> chatRoomAuth;
    private List<UserDevice> userRegisteredDevice;

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public Long getId() {
        return id;
    }


    public String getMobileNumber() {
        return mobileNumber;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }


    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public List<UserRoom> getChatRoomAuth() {
        return chatRoomAuth;
    }

    public void setChatRoomAuth(List<UserRoom> chatRoomAuth) {
        this.chatRoomAuth = chatRoomAuth;
    }

    public List<UserDevice> getUserRegisteredDevice() {
        return userRegisteredDevice;
    }

    public void setUserRegisteredDevice(List<UserDevice> userRegisteredDevice) {
        this.userRegisteredDevice = userRegisteredDevice;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public boolean isGuardian() {
        return guardian;
    }

    public void setGuardian(boolean guardian) {
        this.guardian = guardian;
    }

    public boolean isStudent() {
        return student;
    }

    public void setStudent(boolean student) {
        this.student = student;
    }

    public Long getParent_table_id() {
        return parent_table_id;
    }

    public void setParent_table_id(Long parent_table_id) {
        this.parent_table_id = parent_table_id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The framework uses this to rebuild Users from a Parcel; newArray only allocates, leaving
     * every slot null.
     */
    public static final Creator CREATOR = new Creator() {
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        public User[] newArray(int size) {
            return new User[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        Bundle bundle = new Bundle();
        // putLong takes a primitive, so a null id or parent_table_id is left out and reads back
        // as null.
        if (id != null) {
            // Writing a null id here would throw on unboxing, so it is only written when set.
            bundle.putLong("id", id);
        }
        bundle.putString("userId", userId);
        bundle.putString("displayName", displayName);
        bundle.putString("password", password);
        if (parent_table_id != null) {
            bundle.putLong("parent_table_id",parent_table_id);
        }
        bundle.putString("role", role);
        bundle.putString("mobileNumber", mobileNumber);
        // Both flags are written in every case, so on read their containsKey checks always pass
        // for Bundles built here.
        bundle.putBoolean("guardian",guardian);
        bundle.putBoolean("student",student);

        dest.writeBundle(bundle);

    }

    private User(Parcel in) {
        readFromParcel(in);
    }

    private void readFromParcel(Parcel in) {
        Bundle bundle;
        // The class loader is passed both to readBundle and to the Bundle itself, so its values
        // unparcel with this app's classes.
        bundle = in.readBundle(getClass().getClassLoader());
        bundle.setClassLoader(getClass().getClassLoader());


        // Without the key, id stays null rather than becoming 0.
        if (bundle.containsKey("id")) {
            id = bundle.getLong("id");
        }

        if (bundle.containsKey("userId")) {
            userId = bundle.getString("userId");
        }

        if (bundle.containsKey("displayName")) {
            displayName = bundle.getString("displayName");
        }

        if (bundle.containsKey("displayName")) {
            password = bundle.getString("password");
        }

        if (bundle.containsKey("parent_table_id")) {
            parent_table_id = bundle.getLong("parent_table_id");
        }

        if (bundle.containsKey("guardian")) {
            guardian = bundle.getBoolean("guardian");
        }

        if (bundle.containsKey("student")) {
            student = bundle.getBoolean("student");
        }

        // Bundle.getString returns null for a missing key, so these two need no containsKey check.
        role = bundle.getString("role");
        mobileNumber = bundle.getString("mobileNumber");

    }
}
