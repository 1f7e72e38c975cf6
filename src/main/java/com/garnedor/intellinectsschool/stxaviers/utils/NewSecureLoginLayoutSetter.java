/*
 * Builds the post-login feature grid. It inflates one tile view per feature and always keeps the
 * student profile and help tiles. Each other tile is kept only when its facility record is active
 * and lists the signed-in student's board and class. Kept tiles are dealt alternately into a left
 * and a right column. Each facility that is left out adds one blank filler tile after the kept
 * ones, so the columns stay even. It also fills the navigation title array in Constants and saves
 * those titles and a matching list of drawable ids to shared preferences.
 */
package com.garnedor.intellinectsschool.stxaviers.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnedor.intellinectsschool.stxaviers.Constants;
import com.garnedor.intellinectsschool.stxaviers.R;
import com.garnedor.intellinectsschool.stxaviers.contentproviders.FacilityDataSource;
import com.garnedor.intellinectsschool.stxaviers.fcm.GarnedorApp;
import com.garnedor.intellinectsschool.stxaviers.models.FacilityDetails;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewSecureLoginLayoutSetter
{
    /**
     * Tile views for the features; viewInit inflates all of them again on every setLayout call,
     * and setLayout adds only some of them to the columns.
     */
    private View child_news;
    private View child_events;
    private View child_messages;
    private View child_homework;
    private View child_student_profile;
    private View child_circulars;
    private View child_class_tt;
    private View child_exam_tt;
    private View child_attendance;
    private View child_evaluation;
    private View child_learning;
    private View child_library;
    private View child_bus_tracking;
    private View child_quiz;
    private View child_faq;
    private View child_feedback;
    private View child_filler;
    private View child_fee_payment;
    private View child_settings;
    private View child_help;

    /**
     * parent is stretched to fill its own container, and left and right are the two columns that
     * receive tiles. No views are removed from the columns first, so a second call on the same
     * columns adds a second set.
     */
    public void setLayout(Activity context, LinearLayout parent, LinearLayout left, LinearLayout right)
    {
        // Size of the pool of blank tiles. Index 0 is always used and indices 1 to fillers follow
        // it; with eleven optional facilities the most ever used is 12, which fits this pool.
        final int no_of_children = 20;

        parent.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Must run before the facility checks below, because they add the tile fields that
        // viewInit fills.
        viewInit(context);

        View[] innerLayouts = new View[no_of_children];
        // Kept tiles in display order; this order decides which column each tile lands in.
        final ArrayList<View> children_facilities = new ArrayList<>();

        // Drawable ids for the navigation list, kept in step with the kept tiles but starting with
        // a home icon at index 0.
        ArrayList<Integer> imageId = new ArrayList<>();

        // number of empty cells for facilities that are not shown
        int fillers = 0;

        // The data source is opened here and is not closed in this method.
        FacilityDataSource facilityDataSource = new FacilityDataSource();
        facilityDataSource.open(GarnedorApp.getAppContext());

        // The home icon comes first, so icon index i lines up with saved title key i, where key 0
        // is Home.
        imageId.add(R.drawable.ic_nav_home);

        // Each optional facility follows the same pattern. It is shown only when its active flag
        // is the string "1" and Check_class_details finds the student's board and class in its
        // class details. Otherwise one more blank tile is queued. The lookup name must match the
        // name the data source stores.
        FacilityDetails messagesFacility = facilityDataSource.getFacilityByName(GarnedorApp.getAppContext()
                , "Message");
        if (messagesFacility.getActive().equals("1")&&(Check_class_details(messagesFacility.getClass_details()))) {
            children_facilities.add(child_messages);
            imageId.add(R.drawable.ic_nav_msg);
        } else {
            fillers++;
        }

        FacilityDetails hwFacility = facilityDataSource.getFacilityByName(GarnedorApp.getAppContext()
                , "Homework");
        if (hwFacility.getActive().equals("1")&&(Check_class_details(hwFacility.getClass_details()))) {
            children_facilities.add(child_homework);
            imageId.add(R.drawable.ic_nav_hw);
        } else {
            fillers++;
        }

        FacilityDetails circularFacility = facilityDataSource.getFacilityByName(GarnedorApp.getAppContext()
                , "Circular");
        if (circularFacility.getActive().equals("1")&&(Check_class_details(circularFacility.getClass_details()))) {
            children_facilities.add(child_circulars);
            imageId.add(R.drawable.ic_nav_circulars);
        } else {
            fillers++;
        }

        // The student profile tile is always shown, with no facility check.
        children_facilities.add(child_student_profile);
        imageId.add(R.drawable.ic_nav_sp);

        FacilityDetails classTimeTableFacility = facilityDataSource.getFacilityByName(GarnedorApp.getAppContext()
                , "Class Timetable");
        if (classTimeTableFacility.getActive().equals("1")&&(Check_class_details(classTimeTableFacility.getClass_details()))) {
            children_facilities.add(child_class_tt);
            imageId.add(R.drawable.ic_nav_tt);
        } else {
            fillers++;
        }

        FacilityDetails examTtFacility = facilityDataSource.getFacilityByName(GarnedorApp.getAppContext()
                , "Exam Timetable");
        if (examTtFacility.getActive().equals("1")&&(Check_class_details(examTtFacility.getClass_details()))) {
            children_facilities.add(child_exam_tt);
            // The exam timetable reuses the class timetable icon.
            imageId.add(R.drawable.ic_nav_tt);
        } else {
            fillers++;
        }

        FacilityDetails attendanceFacility = facilityDataSource.getFacilityByName(GarnedorApp.getAppContext()
                , "Attendance");
        if (attendanceFacility.getActive().equals("1")&&(Check_class_details(attendanceFacility.getClass_details()))) {
            children_facilities.add(child_attendance);
            imageId.add(R.drawable.ic_nav_att);
        } else {
            fillers++;
        }

        FacilityDetails evaluationFacility = facilityDataSource.getFacilityByName(GarnedorApp.getAppContext()
                , "Evaluation");
        if (evaluationFacility.getActive().equals("1")&&(Check_class_details(evaluationFacility.getClass_details()))) {
            children_facilities.add(child_evaluation);
            imageId.add(R.drawable.ic_nav_eval);
        } else {
            fillers++;
        }

        FacilityDetails learningFacility = facilityDataSource.getFacilityByName(GarnedorApp.getAppContext()
                , "Learning Management");
        if (learningFacility.getActive().equals("1")&&(Check_class_details(learningFacility.getClass_details()))) {
            children_facilities.add(child_learning);
            imageId.add(R.drawable.ic_nav_learning);
        } else {
            fillers++;
        }

        FacilityDetails libraryFacility = facilityDataSource.getFacilityByName(GarnedorApp.getAppContext()
                , "Library Management");
        if (libraryFacility.getActive().equals("1")&&(Check_class_details(libraryFacility.getClass_details()))) {
            children_facilities.add(child_library);
            imageId.add(R.drawable.ic_nav_library);
        } else {
            fillers++;
        }

        FacilityDetails transportFacility = facilityDataSource.getFacilityByName(GarnedorApp.getAppContext()
                , "Bus Tracking");
        if (transportFacility.getActive().equals("1")&&(Check_class_details(transportFacility.getClass_details()))) {
            children_facilities.add(child_bus_tracking);
            imageId.add(R.drawable.ic_nav_bt);
        } else {
            fillers++;
        }

        FacilityDetails quiz = facilityDataSource.getFacilityByName(GarnedorApp.getAppContext()
                , "Quiz");
        if (quiz.getActive().equals("1")&&(Check_class_details(quiz.getClass_details()))) {
            children_facilities.add(child_quiz);
            imageId.add(R.drawable.ic_nav_quiz);
        } else {
            fillers++;
        }

        // The help tile is always shown, and always last among the kept tiles.
        children_facilities.add(child_help);
        imageId.add(R.drawable.ic_nav_help_ticket);

        // True means the next tile goes to the left column; it flips after each add, so tiles
        // alternate left, right, left and so on.
        boolean left_side = true;
        // Each blank tile is a separately inflated view, because a view can have only one parent.
        for (int i = 0; i < innerLayouts.length; i++)
            innerLayouts[i] = context.getLayoutInflater().inflate(R.layout.new_secure_login_empty_layout, null);

        // Height 0 with weight 1 gives every tile in a column an equal share of the column's
        // height.
        LinearLayout.LayoutParams child_params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f);

        ///Add home tab first
        Constants.NAV_ITEMS_POST_LOGIN = new String[children_facilities.size() + 1];
        Constants.NAV_ITEMS_POST_LOGIN[0]="Home";

        // Example: with every optional facility off, the kept tiles are profile and help. Profile
        // goes left and help goes right, then the blank tiles continue the alternation from the
        // left.
        for (int i = 0; i <children_facilities.size(); i++) {
            if (children_facilities.get(i) != null) {

                // The title is read from the tile's own text, so each tile layout must contain a
                // TextView with id nsl_tv. Titles are written at the tile's own index, starting
                // from 0.
                TextView newtv = (TextView) children_facilities.get(i).findViewById(R.id.nsl_tv);
                Constants.NAV_ITEMS_POST_LOGIN[i]=newtv.getText().toString();

                if (left_side) {
                    left.addView(children_facilities.get(i), child_params);
                    // Each column gets its own background drawable.
                    children_facilities.get(i).setBackgroundDrawable(ContextCompat.getDrawable
                            (GarnedorApp.getAppContext(), R.drawable.left_feature_tabs_background));
                    left_side = false;
                } else {
                    right.addView(children_facilities.get(i), child_params);
                    children_facilities.get(i).setBackgroundDrawable(ContextCompat.getDrawable
                            (GarnedorApp.getAppContext(), R.drawable.right_feature_tabs_background));
                    left_side = true;
                }
            }
        }

        // One blank tile is always added after the kept tiles. Kept tiles (2 plus the active
        // count) plus this one plus the fillers (11 minus the active count) always total 14, so
        // each column ends with seven tiles.
        if (left_side) {
            left.addView(innerLayouts[0], child_params);
            left_side = false;
        } else {
            right.addView(innerLayouts[0], child_params);
            left_side = true;
        }

        // Starts at 1 because index 0 was just used. Example: with 3 facilities off, indices 1 to
        // 3 are added, giving four blanks in all.
        for (int i = 1; i <= fillers; i++) {
            if (left_side) {
                left.addView(innerLayouts[i], child_params);
                left_side = false;
            } else {
                right.addView(innerLayouts[i], child_params);
                left_side = true;
            }
        }

        // Saved through the application context rather than the activity passed in.
        saveNavList(GarnedorApp.getAppContext(), Constants.NAV_ITEMS_POST_LOGIN,imageId);
    }

    /**
     * Writes a size count, a title key series and an icon key series. Title key 0 is always Home,
     * and title key i takes array entry i-1. Because setLayout writes titles from index 0, the
     * saved series is Home followed by each kept tile's title in order. apply writes
     * asynchronously.
     */
    private void saveNavList(Context context, String[] nav_items_post_login, ArrayList<Integer> imageId)
    {
        SharedPreferences sharedPreferences = context.getSharedPreferences("St. Xaviers APP", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // The stored size is the array length, one more than the number of kept tiles, and it
        // matches the count of title keys written.
        editor.putInt("navItemsPostLogin_size", nav_items_post_login.length);

        editor.putString("navItemsPostLogin_0","Home");

        for(int i=1,j=0;i<nav_items_post_login.length;i++,j++)

        {
            editor.putString("navItemsPostLogin_" + i, nav_items_post_login[j]);
        }

        // imageId holds the home icon plus one entry per kept tile, the same count as the title
        // keys.
        for(int i=0;i<imageId.size();i++)
        {
            editor.putInt("navIconPostLogin_"+i,imageId.get(i));
        }

        editor.apply();
    }

    /**
     * Inflates with a null parent, which the lint suppression covers; setLayout supplies the
     * layout params when it adds the views.
     */
    @SuppressLint("InflateParams")
    private void viewInit(Activity context)
    {
        child_news=context.getLayoutInflater().inflate(R.layout.new_secure_login_news_layout,null);
        child_events=context.getLayoutInflater().inflate(R.layout.new_secure_login_events_layout,null);
        child_messages=context.getLayoutInflater().inflate(R.layout.new_secure_login_messages_layout,null);
        child_homework=context.getLayoutInflater().inflate(R.layout.new_secure_login_homework_layout, null);
        child_student_profile=context.getLayoutInflater().inflate(R.layout.new_secure_login_student_profile_layout, null);
        child_circulars=context.getLayoutInflater().inflate(R.layout.new_secure_login_circulars_layout, null);
        child_class_tt=context.getLayoutInflater().inflate(R.layout.new_secure_login_class_timetable_layout, null);
        child_exam_tt=context.getLayoutInflater().inflate(R.layout.new_secure_login_exam_timetable_layout, null);
        child_attendance=context.getLayoutInflater().inflate(R.layout.new_secure_login_attendance_layout, null);
        child_evaluation=context.getLayoutInflater().inflate(R.layout.new_secure_login_evaluation_layout, null);
        child_learning=context.getLayoutInflater().inflate(R.layout.new_secure_login_learning_layout, null);
        child_library=context.getLayoutInflater().inflate(R.layout.new_secure_login_library_layout, null);
        child_bus_tracking=context.getLayoutInflater().inflate(R.layout.new_secure_login_bus_tracking_layout, null);
        child_quiz=context.getLayoutInflater().inflate(R.layout.new_secure_login_quiz_layout, null);
        child_faq=context.getLayoutInflater().inflate(R.layout.new_secure_login_faq_layout, null);
        child_feedback=context.getLayoutInflater().inflate(R.layout.new_secure_login_feedback_layout, null);
        child_filler=context.getLayoutInflater().inflate(R.layout.new_secure_login_bottom_filler_layout, null);
        child_fee_payment=context.getLayoutInflater().inflate(R.layout.new_secure_login_fee_payment_layout,null);
        child_settings=context.getLayoutInflater().inflate(R.layout.new_secure_login_settings_layout,null);
        child_help=context.getLayoutInflater().inflate(R.layout.ticket_help,null);
    }




    /**
     * Returns true when some entry in the JSON array has a "board" equal to the stored schoolBoard
     * and a "class" array containing the stored schoolClass. An empty array gives false. A parse
     * error or missing key is caught, and the method returns whatever was matched before it.
     * Stored values default to empty strings when absent.
     */
    private boolean Check_class_details(String classDetails)
    {
        boolean isAssociated = false;
        try {
            JSONArray jsonArray = new JSONArray(classDetails);

            for (int i = 0; i < jsonArray.length(); i++) {

                JSONObject jsonObject = jsonArray.getJSONObject(i);
                SharedPreferences sp = GarnedorApp.getAppContext().getSharedPreferences("St. Xaviers APP", Context.MODE_PRIVATE);
                String schoolClass = sp.getString("schoolClass", "");
                String schoolStream = sp.getString("schoolBoard", "");

                if (jsonObject.getString("board").equals(schoolStream))
                {
                    JSONArray classArray = jsonObject.getJSONArray("class");
                    for (int j = 0; j < classArray.length(); j++)
                    {    if (classArray.getString(j).equals(schoolClass)) {
                            isAssociated = true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isAssociated;
    }
}
