/*
 * Drives the Student Profile screen under Robolectric with native graphics. A parent is logged in
 * through School.dashboard and the tile is tapped; the test then checks the header texts, the
 * round photo, the month rows and the personal-data tab against what the portal serves. The first
 * test asks the portal for the month counts itself, so the expected rows come from the same data
 * the screen reads. The second test changes the portal through Servers.admin and then triggers the
 * swipe refresh. assertPhoto and showTab wait or settle because the screen loads and redraws
 * asynchronously.
 */
package com.garnedor.intellinectsschool.stxaviers.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnedor.intellinectsschool.stxaviers.R;
import com.garnedor.intellinectsschool.stxaviers.testing.AppTestCase;
import com.garnedor.intellinectsschool.stxaviers.testing.Host;
import com.garnedor.intellinectsschool.stxaviers.testing.Phone;
import com.garnedor.intellinectsschool.stxaviers.testing.School;
import com.garnedor.intellinectsschool.stxaviers.testing.Servers;
import com.roomorama.caldroid.CaldroidFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The Student Profile tile: the child's header, photo and tabs from the portal's StudentInfo and month counts. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StudentProfileTest extends AppTestCase {

    /**
     * The tests compare only the centre pixel of the photo with these colours. Which colour is
     * expected depends on which photo URL the screen ends up loading.
     */
    private static final int ROHANS_PHOTO = Color.parseColor("#3bd87a");
    private static final int DIYAS_PHOTO = Color.parseColor("#d8553b");

    /** Waits until the round photo on screen has the given colour in its middle. */
    private static void assertPhoto(SecureStudentProfileActivity screen, int colour) {
        // The test polls instead of checking once because the image arrives after the activity is
        // shown. The drawable must be a BitmapDrawable before its pixel can be read, so a
        // placeholder of another type or colour keeps the wait going. Pixel (48, 48) is the point
        // sampled.
        ImageView dp = screen.findViewById(R.id.student_profile_dp);
        Host.waitUntil("the photo", () -> dp.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) dp.getDrawable()).getBitmap().getPixel(48, 48) == colour);
    }

    /**
     * Selects a tab by index (0 holds the month list and 1 the personal data, as the tests use
     * them), then settles 100 ms so the tab's content is laid out before it is read.
     */
    private static void showTab(SecureStudentProfileActivity screen, int tab) {
        ((TabLayout) screen.findViewById(R.id.student_profile_tab_layout)).getTabAt(tab).select();
        Host.settle(100);
    }

    @Test
    public void theProfileShowsTheChildWithPhotoMonthlyAttendanceAndPersonalData() throws Exception {
        // Asks the portal for the month-wise counts of school 192 and student STX5003 before the
        // app does. Each entry carries month, presentDays, workingDays and monthPOS, and these
        // become the expected rows.
        JSONArray counts = new JSONArray(Servers.request("GET", "http://portal.example/dashboard/WS/Student_api.php"
                + "?action=MonthWiseAttendanceCount&school_id=192&intellinectid=STX5003", null));
        Phone phone = School.dashboard(School.PARENT_B, School.PASSWORD_B, "Rohan Fernandes");
        phone.tap("Student Profile");
        SecureStudentProfileActivity screen = phone.waitFor(SecureStudentProfileActivity.class);
        for (String text : new String[] {"Rohan Fernandes", "Class: 10 - A", "Roll No.: 21", "Gr No.: GR-2012-0127"}) {
            assertTrue(text, phone.shows(text));
        }
        assertPhoto(screen, ROHANS_PHOTO);

        RecyclerView months = screen.findViewById(R.id.attendance_fragment_recycler);
        // There is one row per portal entry, in the same order. RecyclerView's child count covers
        // only the rows laid out, so all months must fit on screen.
        assertEquals(counts.length(), months.getChildCount());
        for (int i = 0; i < counts.length(); i++) {
            JSONObject count = counts.getJSONObject(i);
            ViewGroup row = (ViewGroup) months.getChildAt(i);
            // In each row the first three TextViews hold the month name, the present days and the
            // working days, compared as text with the portal's strings.
            assertEquals(count.getString("month"), ((TextView) row.getChildAt(0)).getText().toString());
            assertEquals(count.getString("presentDays"), ((TextView) row.getChildAt(1)).getText().toString());
            assertEquals(count.getString("workingDays"), ((TextView) row.getChildAt(2)).getText().toString());
        }

        // The second tab lists the personal data, including the allergy that the second test
        // changes, and each value is checked as shown text.
        showTab(screen, 1);
        for (String text : new String[] {"A-", "Dust", "19-01-2011", "Joel Fernandes", "Maria Fernandes",
                "22 Gulmohar Lane, Marol, Andheri East, Mumbai", "27230100192", "STX5003", "4521 7788 1003"}) {
            assertTrue(text, phone.shows(text));
        }

        showTab(screen, 0);
        // Tapping the first month's row opens the calendar. The calendar must open on the month
        // that entry's monthPOS gives.
        phone.tap(counts.getJSONObject(0).getString("month"));
        CalendarActivity calendar = phone.waitFor(CalendarActivity.class);
        CaldroidFragment caldroid = (CaldroidFragment) calendar.getSupportFragmentManager().findFragmentById(R.id.calendar);
        assertEquals(counts.getJSONObject(0).getInt("monthPOS"), caldroid.getMonth());

        // A fresh instance of the activity must fill its month list again, not only the first
        // instance.
        SecureStudentProfileActivity again = (SecureStudentProfileActivity) phone.start(SecureStudentProfileActivity.class);
        Host.settle(100);
        assertEquals("opened again", counts.length(), ((RecyclerView) again.findViewById(R.id.attendance_fragment_recycler)).getChildCount());
    }

    @Test
    public void pullingDownShowsWhatTheSchoolChangedAndThePhotoFromTheProfile() {
        Phone phone = School.dashboard(School.PARENT_B, School.PASSWORD_B, "Rohan Fernandes");
        // the photo the child list gave differs from the one the school's profile has now
        Host.app().getSharedPreferences("St. Xaviers APP", Context.MODE_PRIVATE).edit()
                .putString("studentProfile", "http://portal.example/photos/5002.png").commit();
        phone.tap("Student Profile");
        SecureStudentProfileActivity screen = phone.waitFor(SecureStudentProfileActivity.class);
        // Before any refresh, the screen shows the photo from the stored studentProfile URL, which
        // was set above to 5002.png.
        assertPhoto(screen, DIYAS_PHOTO);
        // These changes happen after the screen has loaded: the roll number, the allergy, and a
        // month list cut to a single entry. Each change can only appear through the refresh.
        Servers.admin("set", "{\"path\": \"students.5003.roll_no\", \"value\": \"22\"}");
        Servers.admin("set", "{\"path\": \"students.5003.allergy\", \"value\": \"Pollen\"}");
        Servers.admin("set", "{\"path\": \"students.5003.attendance\", \"value\": [{\"month\": 0, \"default\": \"a\"}]}");

        SwipeRefreshLayout refresh = screen.findViewById(R.id.refresh_profile);
        for (int pull = 0; pull < 2; pull++) { // the months' reply may come after the profile's: the second pull shows it
            refresh.setRefreshing(true);
            // No gesture is simulated. The refresh flag is set, and the listener the screen
            // registered is read from SwipeRefreshLayout's private mListener field and called
            // directly.
            ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(refresh, "mListener").onRefresh();
            // The spinner is cleared once the screen has handled a reply; waitForNetwork then lets
            // any later reply land before the next pull.
            Host.waitUntil("the refresh", () -> !refresh.isRefreshing());
            Host.waitForNetwork();
        }
        // Exactly one month row remains, matching the single entry set on the portal.
        assertEquals(1, ((RecyclerView) screen.findViewById(R.id.attendance_fragment_recycler)).getChildCount());
        assertEquals("Refreshed", ShadowToast.getTextOfLatestToast());
        assertTrue(phone.shows("Roll No.: 22"));
        // After the refresh the photo no longer matches the stored 5002.png URL, so the refresh
        // takes the photo from the profile reply.
        assertPhoto(screen, ROHANS_PHOTO);
        showTab(screen, 1);
        assertTrue(phone.shows("Pollen"));
    }
}
