/*
 * Shows the user's children as a horizontal strip after login, each card holding the child's first
 * name and rounded photo, with each card as wide as the home_tab layout passed in. Binding reads
 * from the caller's list, and a tap runs the same steps as the vertical chooser: it stores the
 * child's fields in the "St. Xaviers APP" preferences, sets the logged-in flag, creates the
 * external storage folders and starts NewSecureLoginActivity. home_tab must already be measured
 * when cards are created, since its measured width sets every card's width.
 */
package com.garnedor.intellinectsschool.stxaviers.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnedor.intellinectsschool.stxaviers.R;
import com.garnedor.intellinectsschool.stxaviers.activities.NewSecureLoginActivity;
import com.garnedor.intellinectsschool.stxaviers.models.Child;
import com.garnedor.intellinectsschool.stxaviers.utils.RoundImage;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

public class SelectChildRecyclerAdapterPostLogin extends RecyclerView.Adapter<SelectChildRecyclerAdapterPostLogin.RecyclerViewHolder> {

    private ArrayList<Child> arrayList;
    private Context context;
    /**
     * Its measured width is the width given to every card.
     */
    private LinearLayout home_tab;


    public SelectChildRecyclerAdapterPostLogin(ArrayList<Child> arrayList, Context context, LinearLayout home_tab) {
        this.arrayList = arrayList;
        this.context = context;
        this.home_tab = home_tab;
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.child_list_item_horizontal, parent, false);

        // Cards copy home_tab's measured width, e.g. 720 px gives 720 px cards and one child per
        // tab width; before home_tab is measured the value is 0 and the cards have no width.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(home_tab.getMeasuredWidth(), LinearLayout.LayoutParams.MATCH_PARENT);

        v.setLayoutParams(params);

        return new RecyclerViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, int position) {

        String name = arrayList.get(position).getChild_name();

        // Only the first space-separated word is shown, so "First Last" appears as "First".
        holder.tv_child_name.setText(name.split(" ")[0]);

        Log.e("dp", arrayList.get(position).getChild_dp());

        // The photo is loaded asynchronously, rounded by RoundImage, and placed in this card's
        // image view.
        Picasso.with(context).load(arrayList.get(position).getChild_dp())
                .transform(new RoundImage())
                .into(holder.iv_child_dp);
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }


    /**
     * Non-static, so its listener uses the adapter's list and context directly.
     */
    class RecyclerViewHolder extends RecyclerView.ViewHolder {

        TextView tv_child_name;
        ImageView iv_child_dp;
        LinearLayout child_list_item_horizontal;

        RecyclerViewHolder(View itemView) {

            super(itemView);

            tv_child_name = itemView.findViewById(R.id.child_name);

            iv_child_dp = itemView.findViewById(R.id.child_dp);

            child_list_item_horizontal = itemView.findViewById(R.id.child_list_item_horizontal);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.e("Select child", "Yes");

                    // Save the selected child's details in shared preferences
                    String child_name = arrayList.get(getAdapterPosition()).getChild_name();
                    String child_class = arrayList.get(getAdapterPosition()).getChild_class();
                    String child_division = arrayList.get(getAdapterPosition()).getChild_division();
                    // getAdapterPosition is asked at the moment of the tap, so each value belongs
                    // to the item now in this row.
                    String child_id = arrayList.get(getAdapterPosition()).getId();
                    String child_dp = arrayList.get(getAdapterPosition()).getChild_dp();
                    String child_attendance_type = arrayList.get(getAdapterPosition()).getAttendanceType();
                    String child_school_board = arrayList.get(getAdapterPosition()).getSchoolBoard();
                    String child_intellinect_id = arrayList.get(getAdapterPosition()).getGarnedorID();
                    String child_password = arrayList.get(getAdapterPosition()).getStudentPassword();

                    // The values are stored with "" appended, which turns a null field into the
                    // text "null"; the same keys as in the vertical chooser are written, so both
                    // lists set up one session format.
                    SharedPreferences preferences = context.getSharedPreferences("St. Xaviers APP", Context.MODE_PRIVATE);
                    SharedPreferences.Editor pref_editor = preferences.edit();

                    pref_editor.putString("studName", child_name.split(" ")[0] + "");
                    pref_editor.putString("sName", child_name + "");
                    pref_editor.putString("schoolClass", child_class + "");
                    pref_editor.putString("schoolDiv", child_division + "");
                    pref_editor.putString("studentId", child_id + "");
                    pref_editor.putString("studentProfile", child_dp + "");
                    pref_editor.putString("attendanceType", child_attendance_type + "");
                    pref_editor.putString("schoolBoard", child_school_board + "");
                    pref_editor.putString("intellinectId", child_intellinect_id + "");
                    pref_editor.putString("studentPassword", child_password + "");

                    pref_editor.putBoolean("loggedInFlag", true);

                    // apply makes the values visible in memory at once, before the activity
                    // started below reads them.
                    pref_editor.apply();

                    Intent intent = new Intent(context, NewSecureLoginActivity.class);

                    createInternalDirectories();

                    // CLEAR_TOP closes any activities above an existing NewSecureLoginActivity in
                    // the task and brings that instance forward.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(intent);
                }
            });
        }

        /**
         * Creates the app and downloads directories in external storage
         */
        private void createInternalDirectories() {

            // The app folder is made at the root of external storage only when it is missing.
            File mainDir = new File(Environment.getExternalStorageDirectory(), "St. Xaviers APP");
            if (!mainDir.exists()) {
                mainDir.mkdirs();
            }
            // The downloads subfolder, named by a string resource, is made inside the app folder.
            File downloadDir = new File(Environment.getExternalStorageDirectory() + "/St. Xaviers APP", context.getString(R.string.downloads));
            if (!downloadDir.exists()) {
                downloadDir.mkdirs();
            }

            Log.e("Directories", "Created");
        }

    }
}
