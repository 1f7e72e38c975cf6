/*
 * Holds a user account record and lets it cross Android component or process boundaries as a
 * Parcelable. writeToParcel packs the scalar fields into one Bundle under string keys. The private
 * Parcel constructor used by CREATOR unpacks that Bundle through readFromParcel, so the key names
 * in the two methods must stay in step. The two list fields have getters and setters but are not
 * written to the parcel, so an unparcelled copy has them null.
 */
package com.garnedor.intellinectsschool.stxaviers.models;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class User implements Parcelable{

	private Long id;

	private String userId;

	private String displayName;

	private String mobileNumber;

	private String password;

	/**
	 * Boxed so an absent link can be null; writeToParcel omits the key when it is null, and
	 * readFromParcel then leaves the field null.
	 */
	private Long parent_table_id;

	private boolean guardian;

	private boolean student;

	private String role;

	public String getRole() {
		return role;
	}

	public void setRole(String role) {
		this.role = role;
	}

	private List<UserRoom> chatRoomAuth;

	private List<UserDevice> userRegisteredDevice;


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
		// Zero because the bundle written holds no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Wrapping the fields in a Bundle lets readFromParcel test each key with containsKey
		// instead of depending on a fixed read order.
		Bundle b = new Bundle();
		// putLong takes a primitive, so unboxing a null Long would throw; the key is left out
		// instead.
		if (this.id != null)
			b.putLong("id", this.id);
		b.putString("userId", this.userId);
		b.putString("displayName", this.displayName);
		b.putString("password", this.password);
		if (this.parent_table_id != null)
			b.putLong("parent_table_id", this.parent_table_id);
		b.putString("role", this.role);
		b.putString("mobileNumber", this.mobileNumber);
		// This key spelling must match the one read back in readFromParcel; changing only one side
		// leaves the flag false after unparcelling.
		b.putBoolean("gaurdian", this.guardian);
		b.putBoolean("student", this.student);
		dest.writeBundle(b);
	}

	/**
	 * Android finds this object through the public static CREATOR field when it rebuilds a User
	 * from a Parcel.
	 */
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		@Override
		public User createFromParcel(Parcel source) {
			return new User(source);
		}

		@Override
		public User[] newArray(int size) {
			return new User[size];
		}
	};

	private User(Parcel source) {
		readFromParcel(source);
	}

	private void readFromParcel(Parcel source) {
		// The class loader is given both to readBundle and to the Bundle itself, so class-typed
		// values in it can be resolved.
		Bundle bundle = source.readBundle(getClass().getClassLoader());
		bundle.setClassLoader(getClass().getClassLoader());

		// A missing key leaves the field at its default: null for the Long and String fields,
		// false for the booleans.
		if (bundle.containsKey("id"))
			this.id = bundle.getLong("id");

		if (bundle.containsKey("userId"))
			this.userId = bundle.getString("userId");

		if (bundle.containsKey("displayName"))
			this.displayName = bundle.getString("displayName");

		if (bundle.containsKey("displayName"))
			this.password = bundle.getString("password");

		if (bundle.containsKey("parent_table_id"))
			this.parent_table_id = bundle.getLong("parent_table_id");

		// Same key as written in writeToParcel
		if (bundle.containsKey("gaurdian"))
			this.guardian = bundle.getBoolean("gaurdian");

		if (bundle.containsKey("student"))
			this.student = bundle.getBoolean("student");

		// getString returns null for an absent key, so these two fields need no containsKey guard.
		this.role = bundle.getString("role");
		this.mobileNumber = bundle.getString("mobileNumber");
	}
}
