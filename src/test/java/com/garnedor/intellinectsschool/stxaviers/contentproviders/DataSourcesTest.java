/*
 * Exercises Network's fetches and the local data sources together, without screens. Each test logs
 * in or calls Network directly, waits for the asynchronous stores, and reads back through the
 * DataSource methods the screens use. The checks are that a second fetch replaces rather than
 * duplicates stored rows, that portal lists are kept apart per standard and division, that a reply
 * is stored before its callback runs, and that the logout helper leaves every store empty. The
 * private helpers repeat the app's own steps and the screens' reads. call turns a callback-based
 * Network call into a blocking one.
 */
package com.garnedor.intellinectsschool.stxaviers.contentproviders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.garnedor.intellinectsschool.stxaviers.DataCallback;
import com.garnedor.intellinectsschool.stxaviers.Network;
import com.garnedor.intellinectsschool.stxaviers.models.Circular;
import com.garnedor.intellinectsschool.stxaviers.models.Event;
import com.garnedor.intellinectsschool.stxaviers.models.ExamTimetable;
import com.garnedor.intellinectsschool.stxaviers.models.FacilityDetails;
import com.garnedor.intellinectsschool.stxaviers.models.Message;
import com.garnedor.intellinectsschool.stxaviers.models.TimeTableDetails;
import com.garnedor.intellinectsschool.stxaviers.testing.AppTestCase;
import com.garnedor.intellinectsschool.stxaviers.testing.Host;
import com.garnedor.intellinectsschool.stxaviers.testing.Servers;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;
import java.util.function.Function;

/** The local store as Network fills it from the portal and the screens read it. */
public class DataSourcesTest extends AppTestCase {

    @Test
    public void publicNewsAndEventsAreReplacedByEachFetchAndEmptiedAtLogout() throws Exception {
        Context app = Host.app();
        // Fetches public news without logging in. The reply handed to the callback must not carry
        // the timeout or no-connection texts.
        String result = call(cb -> Network.getNews(app, cb));
        assertFalse(result.contains("Request timeout") || result.contains("NoConnection"));
        assertEquals("[4, 3, 2, 1]", ids(new NewsDataSource().getAllNews(app), n -> n.getId()));
        // getEvents takes no callback, so the store is polled until it has rows.
        Network.getEvents(app);
        Host.waitUntil("events", () -> !EventDataSource.getAllSecureEvents(app).isEmpty());
        Event meeting = EventDataSource.getAllSecureEvents(app).get(0);
        assertEquals("Parent-teacher meeting", meeting.getTitle());
        assertEquals("Classrooms", meeting.getEventTimeline().getVenue());
        assertEquals("[2, 3, 4]", ids(EventDataSource.getAllSecureEvents(app), e -> e.getId()));

        Servers.admin("add/news", "{\"day\": -1, \"title\": \"Bus route\", \"content\": \"Route 3 changes.\"}");
        Servers.admin("add/events", "{\"title\": \"Drill\", \"start\": {\"day\": 2, \"time\": \"09:00\"},"
                + " \"end\": {\"day\": 2, \"time\": \"10:00\"}, \"venue\": \"Ground\"}");
        call(cb -> Network.getNews(app, cb));
        call(cb -> Network.getRefreshedEvents(app, cb));
        // The added news item gets id 6 but is dated one day back, so it sits between 4 and 3. The
        // order is not by id, and five rows in total show that nothing was stored twice.
        assertEquals("[4, 6, 3, 2, 1]", ids(new NewsDataSource().getAllNews(app), n -> n.getId()));
        // The drill, id 5, set two days ahead, lands between events 2 and 3, again placed by its
        // date rather than its id.
        assertEquals("[2, 5, 3, 4]", ids(EventDataSource.getAllSecureEvents(app), e -> e.getId()));

        logout(app);
        assertTrue(new NewsDataSource().getAllNews(app).isEmpty());
        assertTrue(EventDataSource.getAllSecureEvents(app).isEmpty());
    }

    @Test
    public void portalListsHoldEachChildsRowsReplacedByEachFetchAndEmptiedAtLogout() throws Exception {
        Context app = Host.app();
        login("9811100002", "Fern7305"); // children 5002 (7 B) and 5003 (10 A)
        fetchPortalLists(app);
        // The five fetches have no callbacks and finish in any order, so every store is polled
        // until each holds its expected count.
        Host.waitUntil("portal lists", () -> examTimetables(app, "Preliminary examination", "10").size() == 1
                && timetable("10", "A") != null
                && new HomeworkDataSource().getAllHomeworkStdDiv("10", "A").size() == 1
                && messages(app, "10", "A").size() == 1 && circulars(app, "10").size() == 3);

        // Messages are filtered by exact standard and division, so the two children see separate
        // rows, 103 and 104.
        assertEquals("[103]", ids(messages(app, "7", "B"), m -> m.getTrno()));
        assertEquals("[104]", ids(messages(app, "10", "A"), m -> m.getTrno()));
        assertEquals("[203]", ids(new HomeworkDataSource().getAllHomeworkStdDiv("7", "B"), h -> h.getId()));
        // the class's circulars and those for all classes, newest first
        assertEquals("[302, 301]", ids(circulars(app, "7"), c -> c.getId()));
        assertEquals("[303, 302, 301]", ids(circulars(app, "10"), c -> c.getId()));
        // Class 7 B has no seeded timetable, and the store answers null rather than an empty list.
        assertNull(timetable("7", "B"));
        ArrayList<TimeTableDetails> periods = timetable("10", "A");
        assertEquals(8, periods.size());
        // Row 0 of a stored timetable is a header holding the labels, which is why seven periods
        // give eight rows.
        assertEquals("Time Mon Thu", periods.get(0).getTime() + " " + periods.get(0).getMon() + " " + periods.get(0).getThur());
        assertEquals("12:30-13:10 Algebra", periods.get(1).getTime() + " " + periods.get(1).getMon());
        ExamTimetable prelim = examTimetables(app, "Preliminary examination", "10").get(0);
        assertEquals(3, prelim.getExam_details().size());
        // Exam dates are stored as dd-MM-yyyy text, so the format is checked rather than a value.
        assertTrue(prelim.getExam_details().get(0).getExam_date().matches("\\d\\d-\\d\\d-\\d{4}"));
        // Exam timetables are filtered by standard as well as by exam name.
        assertTrue(examTimetables(app, "Preliminary examination", "7").isEmpty());

        // Adds one row of each kind for 7 B, so the second fetch must bring these in while 10 A
        // stays as it was.
        Servers.admin("add/messages", "{\"day\": 0, \"postTitle\": \"Play\", \"postContent\": \"Rehearsal.\","
                + " \"standard\": \"7\", \"division\": \"B\", \"teacher\": \"Kavita Rao\"}");
        Servers.admin("add/homework", "{\"day\": 0, \"title\": \"Map\", \"subject\": \"Geography\", \"content\": \"Rivers.\","
                + " \"standard\": \"7\", \"division\": \"B\"}");
        Servers.admin("add/circulars", "{\"day\": 0, \"postTitle\": \"Trip\", \"postContent\": \"Class 7 trip.\", \"standard\": \"7\"}");
        Servers.admin("add/timetables", "{\"period\": \"1\", \"standard\": \"7\", \"division\": \"B\", \"timetableDetails\":"
                + " [{\"period\": \"1\", \"time\": \"07:30-08:10\", \"mon\": \"Hindi\"}]}");
        Servers.admin("add/exam_timetables", "{\"exam_name\": \"Unit test\", \"standard\": \"7\", \"exam_details\":"
                + " [{\"day\": 3, \"exam_time\": \"09:00-10:00\", \"subject\": \"Hindi\"}]}");
        fetchPortalLists(app);
        Host.waitUntil("second fetch", () -> messages(app, "7", "B").size() == 2
                && new HomeworkDataSource().getAllHomeworkStdDiv("7", "B").size() == 2
                && circulars(app, "7").size() == 3 && timetable("7", "B") != null
                && examTimetables(app, "Unit test", "7").size() == 1);
        // The new message 106 is listed before 103. Class 10 A still has only 104, so the refetch
        // neither duplicated rows nor mixed classes.
        assertEquals("[106, 103]", ids(messages(app, "7", "B"), m -> m.getTrno()));
        assertEquals("[104]", ids(messages(app, "10", "A"), m -> m.getTrno()));
        assertEquals("[206, 203]", ids(new HomeworkDataSource().getAllHomeworkStdDiv("7", "B"), h -> h.getId()));
        assertEquals("[305, 302, 301]", ids(circulars(app, "7"), c -> c.getId()));
        // The one-period timetable added for 7 B reads back as two rows: the header plus that
        // period.
        assertEquals(2, timetable("7", "B").size());
        assertEquals(8, timetable("10", "A").size());
        ExamTimetableDataSource exams = new ExamTimetableDataSource();
        // Exam names are listed once each across standards: Preliminary examination comes from
        // standard 10 and Unit test from standard 7.
        assertEquals("[Preliminary examination, Unit test]", exams.getExamNames().toString());
        assertEquals(1, examTimetables(app, "Preliminary examination", "10").size());

        logout(app);
        assertTrue(messages(app, "7", "B").isEmpty());
        assertTrue(new HomeworkDataSource().getAllHomeworkStdDiv("7", "B").isEmpty());
        assertTrue(circulars(app, "7").isEmpty());
        // After logout the timetable read returns null again, as it does for a class that has
        // none.
        assertNull(timetable("10", "A"));
        assertTrue(exams.getExamNames().isEmpty());
    }

    @Test
    public void refreshCallbacksSeeTheStoredReply() throws Exception {
        Context app = Host.app();
        login("9811100001", "Mehta4821"); // child 5001, 5 A
        // Sets the first child's prefs as the child picker would before the secure fetches run.
        pickChild(0);
        call(cb -> Network.getSecureNews(app, cb));
        call(cb -> Network.getSecureMessagesRefresh(app, cb));
        assertEquals("[4, 3, 2, 1]", ids(new NewsDataSource().getAllSecureNews(app), n -> n.getId()));
        assertEquals("[102, 101]", ids(messages(app, "5", "A"), m -> m.getTrno()));

        Servers.admin("add/news", "{\"day\": 0, \"title\": \"Results\", \"content\": \"Term results are out.\"}");
        Servers.admin("add/messages", "{\"day\": 0, \"postTitle\": \"Quiz\", \"postContent\": \"Quiz on Monday.\","
                + " \"standard\": \"5\", \"division\": \"A\", \"teacher\": \"Anita Desai\"}");
        Servers.admin("set", "{\"path\": \"students.5001.bloodGroup\", \"value\": \"AB+\"}");
        SharedPreferences prefs = app.getSharedPreferences("St. Xaviers APP", Context.MODE_PRIVATE);
        // The callback passed to Network reads the store itself, so the check passes only if the
        // reply is stored before the callback runs. The 4 seeded news plus the added one give 5.
        assertEquals("5 news", call(cb -> Network.getSecureNews(app,
                r -> cb.onSuccess(new NewsDataSource().getAllSecureNews(app).size() + " news"))));
        assertEquals("3 messages", call(cb -> Network.getSecureMessagesRefresh(app,
                r -> cb.onSuccess(messages(app, "5", "A").size() + " messages"))));
        // The same holds for the profile: the new blood group must already be in the blood_group
        // pref when the callback runs. The default "none" marks a missing pref.
        assertEquals("AB+", call(cb -> Network.getStudentProfileData(app,
                r -> cb.onSuccess(prefs.getString("blood_group", "none")))));

        logout(app);
        assertTrue(new NewsDataSource().getAllSecureNews(app).isEmpty());
    }

    @Test
    public void loginStoresFacilitiesAndChildrenAndUnknownFacilitiesReadInactive() throws Exception {
        Context app = Host.app();
        login("9811100002", "Fern7305");
        SharedPreferences prefs = app.getSharedPreferences("St. Xaviers APP", Context.MODE_PRIVATE);
        // Login keeps the children as a JSON array in the childData pref; child() formats each
        // entry's id, class, division and board.
        JSONArray children = new JSONArray(prefs.getString("childData", "[]"));
        assertEquals(2, children.length());
        assertEquals("5002 7 B ICSE", child(children, 0));
        assertEquals("5003 10 A SSC", child(children, 1));
        assertEquals("192", prefs.getString("key_of_school_id", null));

        FacilityDataSource facilities = new FacilityDataSource();
        // Facilities are read back by name. active is the string "1" or "0", and class_details is
        // stored as a JSON array string.
        FacilityDetails learning = facilities.getFacilityByName(app, "Learning Management");
        assertEquals("1", learning.getActive());
        assertEquals("http://portal.example/learning/login.php", learning.getLink());
        assertEquals("SSC", new JSONArray(learning.getClass_details()).getJSONObject(0).getString("board"));
        assertEquals("0", facilities.getFacilityByName(app, "Library Management").getActive());
        // A name the portal never sent still yields a FacilityDetails, with active "0" and "[]" as
        // class details, rather than null.
        FacilityDetails unknown = facilities.getFacilityByName(app, "Canteen");
        assertEquals("0", unknown.getActive());
        assertEquals("[]", unknown.getClass_details());

        // The path is given as an array of keys. Logging in again must overwrite the stored
        // facility with the changed value.
        Servers.admin("set", "{\"path\": [\"facilities\", \"Library Management\", \"active\"], \"value\": \"1\"}");
        login("9811100002", "Fern7305");
        assertEquals("1", facilities.getFacilityByName(app, "Library Management").getActive());

        logout(app);
        // Once the store is emptied, facilities fall back to the inactive answer given for unknown
        // names.
        assertEquals("0", facilities.getFacilityByName(app, "News").getActive());
    }

    // ---- the app's own steps -------------------------------------------------------------------

    /** RegisterActivity then DirectLoginActivity: bind this device to the number, then log in. */
    private static void login(String mobile, String password) {
        Context app = Host.app();
        // Registration runs first, then login. A login reply that is not a JSON object fails the
        // test with the reply itself as the message.
        call(cb -> Network.registration(app, mobile, cb));
        String reply = call(cb -> Network.login(app, mobile, password, cb));
        assertTrue(reply, reply.startsWith("{"));
    }

    /** SelectChildRecyclerAdapter: the picked child's prefs. */
    private static void pickChild(int index) throws Exception {
        SharedPreferences prefs = Host.app().getSharedPreferences("St. Xaviers APP", Context.MODE_PRIVATE);
        // Copies the chosen childData entry into the flat prefs keys. studName is the first word
        // of the name, and the other keys are copied as they stand.
        JSONObject child = new JSONArray(prefs.getString("childData", "[]")).getJSONObject(index);
        prefs.edit().putString("studName", child.getString("name").split(" ")[0]).putString("sName", child.getString("name"))
                .putString("schoolClass", child.getString("schoolClass")).putString("schoolDiv", child.getString("schoolDiv"))
                .putString("studentId", child.getString("studentId")).putString("studentProfile", child.getString("studentProfile"))
                .putString("attendanceType", child.getString("attendanceType"))
                .putString("schoolBoard", child.getString("schoolBoard"))
                .putString("intellinectId", child.getString("intellinectid"))
                .putString("studentPassword", child.getString("studentPassword"))
                .putBoolean("loggedInFlag", true).apply();
    }

    /** NewSecureLoginActivity's fetches of the parent's lists. */
    private static void fetchPortalLists(Context app) {
        // These fetches start together without callbacks, so callers must wait on the stores
        // themselves.
        Network.getSecureCirculars(app);
        Network.getSecureMessages(app);
        Network.getSecureHomework(app);
        Network.getClassTimetable(app);
        Network.getExamTimeTable(app);
    }

    /** HomeActivity's logout: every store opened, emptied and closed. */
    private static void logout(Context app) {
        // These are the eight stores a test expects empty after logout. A store left out of this
        // list would keep its rows and fail the isEmpty and null checks.
        for (DataSource store : new DataSource[] {new NewsDataSource(), new EventDataSource(), new CircularDataSource(),
                new HomeworkDataSource(), new MessageDataSource(), new ClassTimetableDataSource(),
                new ExamTimetableDataSource(), new FacilityDataSource()}) {
            store.open(app);
            store.deleteTables(app);
            store.close(app);
        }
    }

    // ---- reads as the screens make them --------------------------------------------------------

    private static List<Message> messages(Context app, String standard, String division) {
        return new MessageDataSource().getAllMessageStdDiv(app, standard, division);
    }

    private static List<Circular> circulars(Context app, String standard) {
        return new CircularDataSource().getAllCirculars(app, standard);
    }

    private static ArrayList<TimeTableDetails> timetable(String standard, String division) {
        try {
            // The JSONException becomes an AssertionError so this read can sit inside waitUntil
            // lambdas, which cannot throw checked exceptions.
            return new ClassTimetableDataSource().getClassTimetable(standard, division);
        } catch (org.json.JSONException e) {
            throw new AssertionError(e);
        }
    }

    private static ArrayList<ExamTimetable> examTimetables(Context app, String exam, String standard) {
        ExamTimetableDataSource source = new ExamTimetableDataSource();
        // Unlike the other reads, this source is opened before the query and closed in finally, so
        // it is closed even when parsing fails.
        source.open(app);
        try {
            return source.getExamTimeTableExamAndStandardWise(exam, standard);
        } catch (org.json.JSONException e) {
            throw new AssertionError(e);
        } finally {
            source.close(app);
        }
    }

    private static String child(JSONArray children, int i) throws Exception {
        JSONObject c = children.getJSONObject(i);
        return c.getString("studentId") + " " + c.getString("schoolClass") + " " + c.getString("schoolDiv") + " "
                + c.getString("schoolBoard");
    }

    /**
     * Maps each row to the chosen id, keeping list order, and returns List.toString of the result:
     * for example "[4, 3, 2, 1]", or "[]" for no rows.
     */
    private static <T> String ids(List<T> rows, Function<T, Object> id) {
        List<Object> ids = new ArrayList<>();
        for (T row : rows) {
            ids.add(id.apply(row));
        }
        return ids.toString();
    }

    /** Makes a Network call and returns what it hands its callback. */
    private static String call(Consumer<DataCallback> request) {
        AtomicReference<String> result = new AtomicReference<>();
        // DataCallback is satisfied by storing the reply. The wait ends only once a non-null
        // string arrives, so the request must call back with one.
        request.accept(result::set);
        Host.waitUntil("the callback", () -> result.get() != null);
        return result.get();
    }
}
