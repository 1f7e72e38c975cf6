/*
 * Checks the class and exam timetable screens for a logged-in parent by reading the cells of the
 * TableLayouts they build. The class timetable splits the week across two tables, each with its
 * own Time header row. A class without a timetable gets the no-data layout instead. The exam
 * screen builds one table per exam of the child's standard, including an exam added through
 * Servers.admin before login.
 */
package com.garnedor.intellinectsschool.stxaviers.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.garnedor.intellinectsschool.stxaviers.R;
import com.garnedor.intellinectsschool.stxaviers.testing.AppTestCase;
import com.garnedor.intellinectsschool.stxaviers.testing.Phone;
import com.garnedor.intellinectsschool.stxaviers.testing.School;
import com.garnedor.intellinectsschool.stxaviers.testing.Servers;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** The class and exam timetable tiles, against the portal's timetables (seed timetables.json, exam_timetables.json). */
public class TimetablesTest extends AppTestCase {

    /**
     * Returns the texts of one table row, cell by cell. Every child of the row must be a TextView,
     * or the cast throws.
     */
    private static List<String> row(TableLayout table, int i) {
        List<String> cells = new ArrayList<>();
        TableRow row = (TableRow) table.getChildAt(i);
        for (int c = 0; c < row.getChildCount(); c++) {
            cells.add(((TextView) row.getChildAt(c)).getText().toString());
        }
        return cells;
    }

    @Test
    public void theClassTimetableShowsTheWeekInTwoTablesUnderAHeaderRow() {
        Phone phone = School.dashboard(School.PARENT_B, School.PASSWORD_B, "Rohan Fernandes");
        phone.tap("Class Timetable");
        SecureClassTimetableActivity screen = phone.waitFor(SecureClassTimetableActivity.class);
        assertTrue(phone.shows("Rohan Fernandes"));
        assertTrue(phone.shows("10 - A"));
        TableLayout first = screen.findViewById(R.id.secure_ctt_table_1);
        TableLayout second = screen.findViewById(R.id.secure_ctt_table_2);
        assertEquals(8, first.getChildCount()); // header + 7 periods
        assertEquals(List.of("Time", "Mon", "Tue", "Wed"), row(first, 0));
        // The first period row holds the time, then the Mon, Tue and Wed subjects.
        assertEquals(List.of("12:30-13:10", "Algebra", "Geometry", "Algebra"), row(first, 1));
        assertEquals(List.of("Time", "Thu", "Fri", "Sat"), row(second, 0));
        // In the last period of the second table Saturday has no subject. The empty cell is kept
        // as an empty TextView rather than dropped, so the row still has four cells.
        assertEquals(List.of("16:45-17:20", "English", "Geometry", ""), row(second, 7));
    }

    @Test
    public void aClassWithoutATimetableShowsTheNoDataLayout() {
        Phone phone = School.dashboard(School.PARENT_B, School.PASSWORD_B, "Diya Fernandes");
        phone.tap("Class Timetable");
        SecureClassTimetableActivity screen = phone.waitFor(SecureClassTimetableActivity.class);
        assertTrue(phone.shows("No timetable for this class"));
        // The message alone is not enough; the timetable container must also be hidden.
        assertFalse(screen.findViewById(R.id.secure_ctt_available).isShown());
    }

    @Test
    public void theExamTimetableShowsATablePerExamOfTheClass() {
        // The second standard-10 exam is added on the portal before login, so the screen has it
        // alongside the seeded exam.
        Servers.admin("add/exam_timetables", "{\"exam_name\": \"Unit test 3\", \"standard\": \"10\", \"exam_details\": ["
                + "{\"date\": \"2031-07-14\", \"exam_time\": \"09:00-10:00\", \"subject\": \"History\", \"type_of_paper\": \"Oral\", \"syllabus\": \"Chapter 4\"}]}");
        Phone phone = School.dashboard(School.PARENT_B, School.PASSWORD_B, "Rohan Fernandes");
        phone.tap("Exam Timetable");
        SecureExamTimetableActivity screen = phone.waitFor(SecureExamTimetableActivity.class);
        LinearLayout holder = screen.findViewById(R.id.exam_table_holder);
        // There is one table per exam, with the seeded exam first and the added one second.
        assertEquals(2, holder.getChildCount());
        TableLayout prelims = (TableLayout) holder.getChildAt(0);
        // The table holds a header row plus three papers.
        assertEquals(4, prelims.getChildCount());
        assertEquals(List.of("Date", "Time", "Subject", "Type", "Syllabus"), row(prelims, 0));
        assertEquals(List.of("Algebra", "Written", "Whole syllabus"), row(prelims, 1).subList(2, 5));
        // The date is shown as day-month only: 2031-07-14 becomes 14-07.
        assertEquals(List.of("14-07", "09:00-10:00", "History", "Oral", "Chapter 4"), row((TableLayout) holder.getChildAt(1), 1));
    }
}
