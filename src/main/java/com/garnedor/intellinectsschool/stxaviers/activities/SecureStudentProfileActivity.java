/*
 * Shows the signed-in student's profile: a header with name, class, roll and GR numbers and a
 * round photo, all read from the "St. Xaviers APP" preferences, above a three-tab pager of
 * attendance, profile-data and academics fragments. onCreate runs profileInit, which fills the
 * header and then calls tabSetup to build the pager and tab icons. Only after that does onCreate
 * attach the swipe-to-refresh listener. A refresh redraws the header through refreshProfile and
 * asks two of the fragments to reload, so refreshProfile needs the fragments that setupViewPager
 * created earlier. A tab listener gives the selected tab a black icon and the others white ones.
 */
package com.garnedor.intellinectsschool.stxaviers.activities;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garnedor.intellinectsschool.stxaviers.Constants;
import com.garnedor.intellinectsschool.stxaviers.DataCallback;
import com.garnedor.intellinectsschool.stxaviers.Network;
import com.garnedor.intellinectsschool.stxaviers.R;
import com.garnedor.intellinectsschool.stxaviers.adapters.ViewPagerAdapter;
import com.garnedor.intellinectsschool.stxaviers.utils.RoundImage;
import com.squareup.picasso.Picasso;

import org.jetbrains.annotations.NotNull;

public class SecureStudentProfileActivity extends AppCompatActivity {

    /**
     * Icons for unselected tabs, indexed by tab position. The order attendance, profile,
     * evaluation matches the order in which setupViewPager adds the fragments.
     */
    int[] tab_icons_white = {R.drawable.ic_attendance_white, R.drawable.ic_profile_student_white, R.drawable.ic_evaluation_white};
    /**
     * Icons for the selected tab, using the same three positions as tab_icons_white.
     */
    int[] tab_icons_black = {R.drawable.ic_attendance_black, R.drawable.ic_profile_student_black, R.drawable.ic_evaluation_black};
    ImageView circleImageView;
    /**
     * The three fragments are created in setupViewPager and kept here so refreshProfile can call
     * into the attendance and data fragments.
     */
    StudentProfileAttendanceFragment studentProfileAttendanceFragment;
    StudentProfileDataFragment studentProfileDataFragment;
    StudentProfileAcademicsFragment studentProfileAcademicsFragment;
    TabLayout tabLayout;
    ViewPager viewPager;
    SharedPreferences sharedPreferences;
    SwipeRefreshLayout refreshLayout;
    ViewPagerAdapter viewPagerAdapter;
    TextView tv_class, tv_roll_no, tv_gr_no, tv_header;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_secure_student_profile);
        // This runs before the refresh listener is attached, so the fragments that refreshProfile
        // uses already exist by the time a refresh can fire.
        profileInit();

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_profile);
        refreshLayout.setProgressBackgroundColorSchemeColor(ContextCompat.getColor(this, R.color.white));
        // The same dark colour is passed three times, so the spinner stays one colour as it
        // cycles.
        refreshLayout.setColorSchemeColors(ContextCompat.getColor(this, R.color.colorPrimaryDark),
                ContextCompat.getColor(this, R.color.colorPrimaryDark),
                ContextCompat.getColor(this, R.color.colorPrimaryDark));
        refreshLayout.setOnRefreshListener(new Refresh());
    }

    @SuppressLint("SetTextI18n")
    private void profileInit() {
        // The file name must match the one the other activities read and write, or every lookup
        // below returns null.
        sharedPreferences = getSharedPreferences("St. Xaviers APP", MODE_PRIVATE);
        tv_header = (TextView) findViewById(R.id.header_text);
        tv_class = (TextView) findViewById(R.id.tv_student_profile_class);
        tv_roll_no = (TextView) findViewById(R.id.tv_student_profile_roll_no);
        tv_gr_no = (TextView) findViewById(R.id.tv_student_profile_gr_no);


        // Each field is shown only when its stored value is non-null and neither "" nor a single
        // space; otherwise the label keeps its layout text. For example, roll_no "12" gives "Roll
        // No.: 12".
        if (sharedPreferences.getString("sName", null) != null && !sharedPreferences.getString("sName", null).equals(" ")
                && !sharedPreferences.getString("sName", null).equals("")) {
            tv_header.setText(sharedPreferences.getString("sName", null));
        }
        if (sharedPreferences.getString("schoolClass", null) != null && !sharedPreferences.getString("schoolClass", null).equals(" ")
                && !sharedPreferences.getString("schoolClass", null).equals("")) {
            // Only schoolClass is checked here, and schoolDiv is appended as stored, so class "5"
            // with division "B" gives "Class: 5 - B".
            tv_class.setText("Class: " + sharedPreferences.getString("schoolClass", null) + " - " + sharedPreferences.getString("schoolDiv", null));
        }
        if (sharedPreferences.getString("roll_no", null) != null && !sharedPreferences.getString("roll_no", null).equals(" ")
                && !sharedPreferences.getString("roll_no", null).equals("")) {
            tv_roll_no.setText("Roll No.: " + sharedPreferences.getString("roll_no", null));
        }
        if (sharedPreferences.getString("gr_no", null) != null && !sharedPreferences.getString("gr_no", null).equals(" ")
                && !sharedPreferences.getString("gr_no", null).equals("")) {
            tv_gr_no.setText("Gr No.: " + sharedPreferences.getString("gr_no", null));
        }

        circleImageView = (ImageView) findViewById(R.id.student_profile_dp);
        // The photo URL comes from the "studentProfile" preference and passes through the
        // RoundImage transform before it is placed in the image view.
        Picasso.with(SecureStudentProfileActivity.this).load(sharedPreferences.getString("studentProfile", null))
                .transform(new RoundImage())
                .into(circleImageView);

        // The adapter must exist before tabSetup, because setupViewPager fills it and hands it to
        // the pager.
        viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        tabSetup();
    }

    /**
     * Repeats profileInit's header fill with the current preference values, then asks the data and
     * attendance fragments to reload. It is called from the profile-data success callback in
     * Refresh and does not rebuild the tabs, so it relies on the fragments that setupViewPager
     * created.
     */
    void refreshProfile() {
        sharedPreferences = getSharedPreferences("St. Xaviers APP", MODE_PRIVATE);
        tv_header = (TextView) findViewById(R.id.header_text);
        tv_class = (TextView) findViewById(R.id.tv_student_profile_class);
        tv_roll_no = (TextView) findViewById(R.id.tv_student_profile_roll_no);
        tv_gr_no = (TextView) findViewById(R.id.tv_student_profile_gr_no);


        if (sharedPreferences.getString("sName", null) != null && !sharedPreferences.getString("sName", null).equals(" ")
                && !sharedPreferences.getString("sName", null).equals("")) {
            tv_header.setText(sharedPreferences.getString("sName", null));
        }
        if (sharedPreferences.getString("schoolClass", null) != null && !sharedPreferences.getString("schoolClass", null).equals(" ")
                && !sharedPreferences.getString("schoolClass", null).equals("")) {
            tv_class.setText("Class: " + sharedPreferences.getString("schoolClass", null) + " - " + sharedPreferences.getString("schoolDiv", null));
        }
        if (sharedPreferences.getString("roll_no", null) != null && !sharedPreferences.getString("roll_no", null).equals(" ")
                && !sharedPreferences.getString("roll_no", null).equals("")) {
            tv_roll_no.setText("Roll No.: " + sharedPreferences.getString("roll_no", null));
        }
        if (sharedPreferences.getString("gr_no", null) != null && !sharedPreferences.getString("gr_no", null).equals(" ")
                && !sharedPreferences.getString("gr_no", null).equals("")) {
            tv_gr_no.setText("Gr No.: " + sharedPreferences.getString("gr_no", null));
        }

        circleImageView = (ImageView) findViewById(R.id.student_profile_dp);
        Picasso.with(SecureStudentProfileActivity.this).load(sharedPreferences.getString("studentProfile", null))
                .transform(new RoundImage())
                .into(circleImageView);

        // These two calls need setupViewPager to have run already; the academics fragment gets no
        // call here.
        studentProfileDataFragment.getData();
        studentProfileAttendanceFragment.onRefreshAttendance();

    }

    /**
     * Creates three new fragments, adds them in tab order with a null second argument, and
     * attaches the filled adapter to the pager.
     */
    private void setupViewPager(ViewPager viewPager) {
        studentProfileAttendanceFragment = new StudentProfileAttendanceFragment();
        studentProfileDataFragment = new StudentProfileDataFragment();
        studentProfileAcademicsFragment = new StudentProfileAcademicsFragment();

        viewPagerAdapter.addFragments(studentProfileAttendanceFragment, null);
        viewPagerAdapter.addFragments(studentProfileDataFragment, null);
        viewPagerAdapter.addFragments(studentProfileAcademicsFragment, null);

        // The adapter is attached only after all three fragments are in it, so the pager and
        // setupWithViewPager see every page.
        viewPager.setAdapter(viewPagerAdapter);

    }

    /**
     * Finds the pager and the tab strip, fills the pager, and links the strip to it. It then
     * replaces each tab's content with an inflated custom_tab_layout view that holds only an icon.
     * The custom views must come after setupWithViewPager, because that call builds the tabs from
     * the adapter.
     */
    public void tabSetup() {
        viewPager = (ViewPager) findViewById(R.id.student_profile_viewpager);
        setupViewPager(viewPager);
        tabLayout = (TabLayout) findViewById(R.id.student_profile_tab_layout);
        tabLayout.setupWithViewPager(viewPager);

        // Each tab gets a custom icon view; the first tab starts selected (black icon)
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            RelativeLayout relativeLayout = (RelativeLayout)
                    LayoutInflater.from(this).inflate(R.layout.custom_tab_layout, tabLayout, false);
            ImageView tabIcon = (ImageView) relativeLayout.findViewById(R.id.tab_title);

            // Index 0 gets the selected icon because the pager opens on its first page.
            if (i == 0)
                tabIcon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), tab_icons_black[i], null));
            else
                tabIcon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), tab_icons_white[i], null));
            tab.setCustomView(relativeLayout);
        }
        // Swaps icons by hand on every selection change: the newly chosen tab's custom view gets
        // its black icon, and onTabUnselected turns the previous tab white again.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());

                // Only positions 0 to 2 are handled, matching the three fragments, and any other
                // position changes no icon.
                switch (tab.getPosition()) {
                    case 0:
                        TabLayout.Tab tab2 = tabLayout.getTabAt(0);
                        View view2 = tab2.getCustomView();
                        ImageView title2 = (ImageView) view2.findViewById(R.id.tab_title);
                        title2.setImageDrawable(ResourcesCompat.getDrawable(getResources(), tab_icons_black[0], null));
                        // The other two tabs are set through setIcon, not through their custom
                        // views; their custom-view images are turned white in onTabUnselected.
                        tabLayout.getTabAt(1).setIcon(tab_icons_white[1]);
                        tabLayout.getTabAt(2).setIcon(tab_icons_white[2]);
                        // Hands the tab the same view it already holds, after its image has
                        // changed.
                        tab2.setCustomView(view2);
                        break;

                    case 1:
                        TabLayout.Tab tab1 = tabLayout.getTabAt(1);
                        View view1 = tab1.getCustomView();
                        ImageView title = (ImageView) view1.findViewById(R.id.tab_title);
                        title.setImageDrawable(ResourcesCompat.getDrawable(getResources(), tab_icons_black[1], null));
                        tabLayout.getTabAt(0).setIcon(tab_icons_white[0]);
                        tabLayout.getTabAt(2).setIcon(tab_icons_white[2]);
                        tab1.setCustomView(view1);
                        break;

                    case 2:
                        TabLayout.Tab tab3 = tabLayout.getTabAt(2);
                        View view3 = tab3.getCustomView();
                        ImageView title3 = (ImageView) view3.findViewById(R.id.tab_title);
                        title3.setImageDrawable(ResourcesCompat.getDrawable(getResources(), tab_icons_black[2], null));
                        tabLayout.getTabAt(0).setIcon(tab_icons_white[0]);
                        tabLayout.getTabAt(1).setIcon(tab_icons_white[1]);
                        tab3.setCustomView(view3);
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {


                // Each case sets the custom-view image of the tab that lost selection back to its
                // white icon.
                switch (tab.getPosition()) {

                    case 0:
                        TabLayout.Tab tab2 = tabLayout.getTabAt(0);
                        View view2 = tab2.getCustomView();
                        ImageView title2 = (ImageView) view2.findViewById(R.id.tab_title);
                        title2.setImageDrawable(ResourcesCompat.getDrawable(getResources(), tab_icons_white[0], null));
                        tab2.setCustomView(view2);
                        break;


                    case 1:
                        TabLayout.Tab tab1 = tabLayout.getTabAt(1);
                        View view1 = tab1.getCustomView();
                        ImageView title = (ImageView) view1.findViewById(R.id.tab_title);
                        title.setImageDrawable(ResourcesCompat.getDrawable(getResources(), tab_icons_white[1], null));
                        tab1.setCustomView(view1);
                        break;


                    case 2:
                        TabLayout.Tab tab3 = tabLayout.getTabAt(2);
                        View view3 = tab3.getCustomView();
                        ImageView title3 = (ImageView) view3.findViewById(R.id.tab_title);
                        title3.setImageDrawable(ResourcesCompat.getDrawable(getResources(), tab_icons_white[2], null));
                        tab3.setCustomView(view3);

                        break;

                }
            }

            // Reselecting a tab does nothing, so the icons stay as they are.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }


    /**
     * A back action that takes a View. It sets Constants.ATTENDANCE_CHECK to 0 and leaves the
     * screen; onBackPressed sets it to 0 as well, so both ways out leave it at 0.
     */
    public void BackToPrevious(View v) {

        Constants.ATTENDANCE_CHECK = 0;
        onBackPressed();
        finish();

    }

    @Override
    public void onBackPressed() {
        // Sets the shared Constants.ATTENDANCE_CHECK to 0 on the system back path too, matching
        // BackToPrevious.
        Constants.ATTENDANCE_CHECK = 0;
        super.onBackPressed();

    }


    /**
     * Fetches only when Network.isInternetAvailable is true, else it just stops the spinner. Online,
     * the spinner is stopped in the profile-data success callback, and the attendance response is
     * not used here.
     */
    private class Refresh implements SwipeRefreshLayout.OnRefreshListener {
        @Override
        public void onRefresh() {
            if (Network.isInternetAvailable(SecureStudentProfileActivity.this)) {
                Network.getStudentProfileAttendance(SecureStudentProfileActivity.this, new DataCallback() {
                    @Override
                    public void onSuccess(@NotNull String response) {

                    }
                });
                Network.getStudentProfileData(SecureStudentProfileActivity.this, new DataCallback() {
                    @Override
                    public void onSuccess(String response) {
                        // The header and fragments are reloaded first, and only then does the
                        // toast show and the spinner stop, so the spinner stays visible until the
                        // new values are in place.
                        refreshProfile();
                        Toast.makeText(SecureStudentProfileActivity.this, "Refreshed", Toast.LENGTH_LONG).show();
                        refreshLayout.setRefreshing(false);
                    }
                });
            } else {
                refreshLayout.setRefreshing(false);
            }
        }
    }


}
