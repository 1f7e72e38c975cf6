/*
 * Tests the Attendance tile end to end. The daily test fetches the server's daily attendance
 * itself, then checks that the calendar shows the current month and colours each listed day by its
 * status. It also checks the legend, stepping back one month, and where the back button leads. The
 * monthly test checks that the calendar opens on the current month and year. The last test checks
 * that with no stored attendance type all three choices are offered.
 */
package com.garnedor.intellinectsschool.stxaviers.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.garnedor.intellinectsschool.stxaviers.R;
import com.garnedor.intellinectsschool.stxaviers.testing.AppTestCase;
import com.garnedor.intellinectsschool.stxaviers.testing.Host;
import com.garnedor.intellinectsschool.stxaviers.testing.Phone;
import com.garnedor.intellinectsschool.stxaviers.testing.School;
import com.garnedor.intellinectsschool.stxaviers.testing.Servers;
import com.roomorama.caldroid.CaldroidFragment;

import hirondelle.date4j.DateTime;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.util.Calendar;
import java.util.Iterator;
import java.util.Map;

/** The Attendance tile: the calendar of the child's days, coloured by the portal's daily attendance. */
public class AttendanceTest extends AppTestCase {

    /**
     * Maps each status code in daily_details to the colour resource the calendar should use; a
     * code missing here makes getColor receive null and the test throws.
     */
    private static final Map<String, Integer> COLOURS = Map.of("p", R.color.present, "a", R.color.absent,
            "s", R.color.sick_leave, "hd", R.color.half_day, "e", R.color.extra_curricular, "h", R.color.holiday,
            "o", R.color.other, "w", R.color.weekly_off, "1", R.color.no_record);

    /**
     * The calendar screen hosts its Caldroid fragment under R.id.calendar.
     */
    private static CaldroidFragment caldroid(CalendarActivity calendar) {
        return (CaldroidFragment) calendar.getSupportFragmentManager().findFragmentById(R.id.calendar);
    }

    /** Each day the portal lists for that month has its status's colour on the calendar (black text on present days). */
    private static void assertColoured(CaldroidFragment caldroid, JSONObject month) throws Exception {
        JSONObject days = month.getJSONObject("daily_details");
        // Guards against a month with no days, which would let the loop pass without checking
        // anything.
        assertTrue(days.length() > 0);
        for (Iterator<String> it = days.keys(); it.hasNext(); ) {
            String day = it.next();
            String status = days.getString(day);
            // Built from the year, the 1-based month and the day so that it equals the key in the
            // calendar's DateTime maps.
            DateTime date = new DateTime(month.getInt("year"), month.getInt("month"), Integer.parseInt(day), 0, 0, 0, 0);
            int colour = Host.app().getColor(COLOURS.get(status));
            // The message, such as "12 a", names the failing day and its status.
            assertEquals(day + " " + status, colour, ((ColorDrawable) caldroid.getBackgroundForDateTimeMap().get(date)).getColor());
            // Cast to Integer so that assertEquals compares the expected resource id with the
            // map's boxed value.
            assertEquals(day + " " + status, (Integer) (status.equals("p") ? R.color.black : R.color.white),
                    caldroid.getTextColorForDateTimeMap().get(date));
        }
    }

    @Test
    public void aDailyChildSeesThisMonthColouredByStatusWithTheLegendAndCanGoBackAMonth() throws Exception {
        // The expected data comes from the test server's own answer, not from values written into
        // the test.
        JSONArray months = new JSONObject(Servers.request("GET", "http://portal.example/dashboard/WS/index_main.php"
                + "?action=getDailyAttendance&SCHOOL_ID=192&userId=3101&student_id=5001&type=daily", null)).getJSONArray("daily_attendance");
        Phone phone = School.dashboard(School.PARENT_A, School.PASSWORD_A, "Aarav Mehta");
        phone.tap("Attendance");
        CalendarActivity calendar = phone.waitFor(CalendarActivity.class);
        CaldroidFragment caldroid = caldroid(calendar);
        Calendar today = Calendar.getInstance();
        // Calendar.MONTH is 0-based while Caldroid's month is 1-based; in March, MONTH is 2 and
        // getMonth should be 3.
        assertEquals(today.get(Calendar.MONTH) + 1, caldroid.getMonth());
        // The array's last entry is taken as the current month, which the next line confirms.
        JSONObject thisMonth = months.getJSONObject(months.length() - 1);
        assertEquals(caldroid.getMonth(), thisMonth.getInt("month"));
        assertColoured(caldroid, thisMonth);

        GridView legend = calendar.findViewById(R.id.attendance_grid_view);
        // Eight legend entries in this order; the no-record colour "1" has no legend entry.
        String[] names = {"Present", "Absent", "Sick Leave", "Half Day", "Extra-curricular", "Holiday", "Other", "Weekly off"};
        int[] colours = {R.color.present, R.color.absent, R.color.sick_leave, R.color.half_day, R.color.extra_curricular,
                R.color.holiday, R.color.other, R.color.weekly_off};
        assertEquals(names.length, legend.getAdapter().getCount());
        for (int i = 0; i < names.length; i++) {
            View item = legend.getAdapter().getView(i, null, legend);
            assertEquals(names[i], ((TextView) item.findViewById(R.id.txt_name)).getText().toString());
            assertEquals(names[i], Host.app().getColor(colours[i]), ((ColorDrawable) item.findViewById(R.id.txt_colors).getBackground()).getColor());
        }
        assertTrue(phone.shows("Present"));

        // Waits briefly so the redraw for the previous month applies, then checks it against the
        // second-to-last entry.
        caldroid.prevMonth();
        Host.settle(100);
        assertColoured(caldroid, months.getJSONObject(months.length() - 2));

        phone.back(); // the screen that opened the calendar finished itself: back to the dashboard
        phone.waitFor(NewSecureLoginActivity.class);
    }

    /**
     * A child on monthly attendance still gets the calendar, on this month and year, with a
     * background set for the month's first day.
     */
    @Test
    public void aMonthlyChildsAttendanceOpensTheCalendarOnThisMonth() {
        Phone phone = School.dashboard(School.PARENT_B, School.PASSWORD_B, "Rohan Fernandes");
        phone.tap("Attendance");
        CalendarActivity calendar = phone.waitFor(CalendarActivity.class);
        Calendar today = Calendar.getInstance();
        assertEquals(today.get(Calendar.MONTH) + 1, caldroid(calendar).getMonth());
        assertEquals(today.get(Calendar.YEAR), caldroid(calendar).getYear());
        DateTime first = new DateTime(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1, 1, 0, 0, 0, 0);
        assertTrue(caldroid(calendar).getBackgroundForDateTimeMap().containsKey(first));

        // Going back reaches the attendance-type screen, which offers only the monthly choice for
        // this child.
        phone.back();
        assertTrue(phone.shows("Monthly attendance"));
        assertFalse(phone.shows("Daily attendance"));
    }

    @Test
    public void withNoAttendanceTypeStoredTheScreenOffersAllThree() {
        // A fresh phone has no stored attendance type.
        Phone phone = new Phone();
        phone.start(SecureAttendanceActivity.class);
        for (String option : new String[] {"Daily attendance", "Monthly attendance", "Term-wise attendance"}) {
            assertTrue(option, phone.shows(option));
        }
    }
}
