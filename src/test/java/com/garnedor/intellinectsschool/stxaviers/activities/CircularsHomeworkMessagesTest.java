/*
 * Drives the Circulars, Homework and Messages lists end to end on a simulated phone. Each test
 * logs a parent in to one child's dashboard with School.dashboard, taps a tile and waits for rows
 * served by the seeded school. It then opens a row and compares every visible text of the details
 * screen, in order. Some tests first change data, either on the server through Servers.admin or
 * locally through the data sources, so those calls must come before the screen that reads them is
 * opened. Intents handed to other apps collect in phone.external, and the newest is the last
 * entry.
 */
package com.garnedor.intellinectsschool.stxaviers.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.garnedor.intellinectsschool.stxaviers.R;
import com.garnedor.intellinectsschool.stxaviers.contentproviders.CircularDataSource;
import com.garnedor.intellinectsschool.stxaviers.contentproviders.MessageDataSource;
import com.garnedor.intellinectsschool.stxaviers.testing.AppTestCase;
import com.garnedor.intellinectsschool.stxaviers.testing.Host;
import com.garnedor.intellinectsschool.stxaviers.testing.Phone;
import com.garnedor.intellinectsschool.stxaviers.testing.School;
import com.garnedor.intellinectsschool.stxaviers.testing.Servers;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;

/** The Circulars, Homework and Messages tiles, their details screen and attachments. */
public class CircularsHomeworkMessagesTest extends AppTestCase {

    /** The seed's day offset as the tables and the details screen show it. */
    private static String day(int offset) {
        // Formats today plus the offset as day-month with no year, the form the lists and details
        // screen print; on 20 March an offset of -12 gives "08-03".
        return LocalDate.now().plusDays(offset).format(DateTimeFormatter.ofPattern("dd-MM"));
    }

    @Test
    public void circularsOfTheChildsClassOpenWithTheirSubject() {
        Phone phone = School.dashboard(School.PARENT_B, School.PASSWORD_B, "Rohan Fernandes");
        phone.tap("Circulars");
        phone.waitFor("Class 10 preliminary exams");
        // Both rows must be present, so the list holds more than the one circular waited for.
        assertTrue(phone.shows("Winter break") && phone.shows("Fee payment"));
        // A circular for a different standard must not reach this child's list.
        assertFalse(phone.shows("Class 5 swimming lessons"));

        phone.tap("Fee payment"); // the last row: the row's position and the circular match
        phone.waitFor(SecureHMCDetailsActivity.class);
        // The expected order is heading, audience line, date, body, title and the download button;
        // opened from the list the heading is just "Circular", and the audience line has no dash
        // between standard and division.
        assertEquals(Arrays.asList("Circular", "Circular for 10 A", day(-12),
                "The second instalment of fees is due by the end of the month.", "Fee payment", "Download attachments"), phone.texts());
    }

    @Test
    public void homeworkOfTheClassAndDivisionOpens() {
        Phone phone = School.dashboard(School.PARENT_B, School.PASSWORD_B, "Rohan Fernandes");
        phone.tap("Homework");
        phone.waitFor("Solve the problem set on heights and distances.");
        // Homework set for another class is filtered out even though the server holds it.
        assertFalse(phone.shows("Draw and label a plant cell."));

        phone.tap("Mathematics");
        phone.waitFor(SecureHMCDetailsActivity.class);
        // Unlike the circular, the homework audience line separates standard and division with " -
        // ", and day(0) is today.
        assertEquals(Arrays.asList("Homework Details", "Homework for 10 - A", day(0),
                "Solve the problem set on heights and distances.", "Mathematics", "Download attachments"), phone.texts());
    }

    @Test
    public void messagesShowTheTeachersShortNameAndOpenWithTheSender() {
        Phone phone = School.dashboard(School.PARENT_A, School.PASSWORD_A, "Aarav Mehta");
        phone.tap("Messages");
        // The list shows a two-word sender as first initial, a dot and the second word, while the
        // details screen shows the full name.
        phone.waitFor("A.Desai");
        assertTrue(phone.shows("Please return the library books before the break."));

        phone.tap("A.Desai");
        phone.waitFor(SecureHMCDetailsActivity.class);
        assertEquals(Arrays.asList("Message Details", "Message for 5 - A", day(-6),
                "The class goes to the Nehru Science Centre on Friday. Please sign the consent form.", "Anita Desai",
                "Download attachments"), phone.texts());

        phone.back();
        phone.tap("Joseph"); // a one-word name is the sender too
        phone.waitFor(SecureHMCDetailsActivity.class);
        // This message has no attachments, so the list ends after the sender and has no download
        // button.
        assertEquals(Arrays.asList("Message Details", "Message for 5 - A", day(-1),
                "Please return the library books before the break.", "Joseph"), phone.texts());
    }

    @Test
    public void aMessageOrCircularWithoutADateStillShowsAndOpens() throws Exception {
        Phone phone = School.dashboard(School.PARENT_A, School.PASSWORD_A, "Aarav Mehta");
        // Rows are written straight into the local store after the dashboard is up but before the
        // tiles are tapped, so the lists read them on opening; the message has an empty date.
        new MessageDataSource().insertMessages(new JSONArray("[{\"trno\": 9, \"postDateGmt\": \"\", \"postContent\": \"Undated note\","
                + " \"standard\": \"5\", \"division\": \"A\", \"teacher\": \"Joseph\"}]"));
        // The circular's date is not a date at all, and the details screen must print it
        // unchanged.
        new CircularDataSource().setCirculars(Host.app(), new JSONArray("[{\"id\": \"9\", \"postTitle\": \"Undated circular\","
                + " \"postDate\": \"soon\", \"standard\": \"5\"}]"));
        phone.tap("Messages");
        phone.tap("Joseph");
        phone.waitFor("Undated note");
        // One back leaves the details screen and the second leaves the message list, returning to
        // the dashboard.
        phone.back();
        phone.back();
        phone.tap("Circulars");
        phone.tap("Undated circular");
        phone.waitFor(SecureHMCDetailsActivity.class);
        assertTrue(phone.shows("soon"));
    }

    @Test
    public void anAttachmentDownloadsIntoTheAppsFolderAndOpens() throws Exception {
        Phone phone = School.dashboard(School.PARENT_B, School.PASSWORD_B, "Rohan Fernandes");
        phone.tap("Circulars");
        phone.waitFor("Class 10 preliminary exams");
        // The download button sits inside a row, so it is clicked on the second child view of the
        // recycler instead of through a text tap.
        RecyclerView table = phone.current().findViewById(R.id.circular_recycler);
        table.getChildAt(1).findViewById(R.id.hmc_download).performClick();
        phone.follow();
        // After the download finishes, the attachment's file name is listed as a tappable entry.
        phone.waitFor("prelim-notice.pdf");

        // a viewer is installed: the file opens in it through the app's file provider
        Host.installViewers();
        phone.tap("prelim-notice.pdf");
        // The tap starts a download, so the network must settle before the file and the viewer
        // intent are checked.
        Host.waitForNetwork();
        phone.follow();

        File file = new File(Environment.getExternalStorageDirectory(), "St. Xaviers APP/Downloads/prelim-notice.pdf");
        // Decoding as ISO-8859-1 maps each byte to one character, so the first four characters are
        // the file's first four bytes, the PDF header.
        assertTrue(new String(Files.readAllBytes(file.toPath()), "ISO-8859-1").startsWith("%PDF"));
        // The newest external intent is a chooser that wraps the real view intent.
        Intent chooser = phone.external.get(phone.external.size() - 1);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        // The address goes through the app's file provider under external_files, and the space in
        // the folder name is encoded as %20.
        assertEquals("content://com.garnedor.intellinectsschool.stxaviers.provider/external_files/St.%20Xaviers%20APP/Downloads/prelim-notice.pdf",
                view.getData().toString());
    }

    @Test
    public void aPushedMessageOpensOnTheDetailsScreen() throws Exception {
        Phone phone = new Phone();
        // The attachment field is a JSON array written as a string, holding URL-encoded addresses;
        // the name listed after downloading is the decoded address's last path segment.
        String message = "{\"alert\": \"Message\", \"attachment\": \"[\\\"http%3A%2F%2Fportal.example%2Ffiles%2Fconsent-form.pdf\\\"]\","
                + " \"schoolId\": \"192\", \"standard\": \"5\", \"division\": \"A\", \"date\": \"14-03\", \"content\": \"Sign the consent form.\","
                + " \"sent_by\": \"Anita Desai\", \"title\": \"Field trip\"}";
        // The notification's click action names the details screen's action and data.result
        // carries the message, so tapping the notification opens that screen with this payload.
        Host.push(new JSONObject().put("notification", new JSONObject().put("title", "New message")
                .put("click_action", "com.garnedor.intellinectsschool.stxaviers.HMC_DETAILS"))
                .put("data", new JSONObject().put("result", message)).toString(), false);
        phone.tap("New message");
        // Opened from a push the heading is "Message Details" and the date is the payload's own
        // text.
        assertEquals(Arrays.asList("Message Details", "Message for 5 - A", "14-03", "Sign the consent form.", "Anita Desai",
                "Download attachments"), phone.texts());
        phone.tap("Download attachments");
        phone.waitFor("consent-form.pdf");

        // a circular for a whole standard shows its title where a message shows its sender
        phone.start(new Intent(Host.app(), SecureHMCDetailsActivity.class).putExtra("result", "{\"alert\": \"Circular\","
                + " \"attachment\": \"[]\", \"schoolId\": \"192\", \"standard\": \"10\", \"division\": \"null\","
                + " \"date\": \"15-03\", \"content\": \"Exams begin next month.\", \"title\": \"Preliminary exams\"}"));
        assertEquals(Arrays.asList("Circular Details", "Circular for 10", "15-03", "Exams begin next month.", "Preliminary exams"),
                phone.texts());
    }

    @Test
    public void aFileNoAppCanOpenOffersAViewerFromTheStore() {
        Phone phone = new Phone();
        // A plain-text attachment is used so that no installed app can open it.
        phone.start(new Intent(Host.app(), SecureHMCDetailsActivity.class).putExtra("result", "{\"alert\": \"Message\","
                + " \"attachment\": \"[\\\"http%3A%2F%2Fportal.example%2Ffiles%2Fphoto-guidelines.txt\\\"]\", \"schoolId\": \"192\","
                + " \"standard\": \"10\", \"division\": \"A\", \"date\": \"14-03\", \"content\": \"Forms\", \"sent_by\": \"Joseph\"}"));
        phone.tap("Download attachments");
        phone.tap("photo-guidelines.txt");
        Host.waitForNetwork();
        phone.follow();
        // When nothing can handle the file, a dialog says so instead of a chooser.
        assertTrue(phone.shows("No application found to open this attachment"));
        phone.tap("OK");
        // Confirming the dialog sends the user to a store listing for a viewer through a market
        // address.
        assertEquals("market://details?id=cn.wps.moffice_eng", phone.external.get(phone.external.size() - 1).getDataString());
    }

    @Test
    public void pullingDownShowsAMessageTheSchoolAdded() {
        Phone phone = School.dashboard(School.PARENT_B, School.PASSWORD_B, "Rohan Fernandes");
        phone.tap("Messages");
        phone.waitFor("Board exam forms must be submitted with two photographs."); // a single message is listed

        // The school adds a message for today at noon for standard 10 division A after the list is
        // already open, so only a refresh can show it.
        Servers.admin("add/messages", "{\"day\": 0, \"time\": \"12:00:00\", \"postTitle\": \"Sports day\", \"postContent\":"
                + " \"Sports day is on Friday.\", \"standard\": \"10\", \"division\": \"A\", \"teacher\": \"Rita Iyer\", \"files\": []}");
        phone.pullDown();
        phone.waitFor("R.Iyer");
        // The earlier message stays listed next to the new one, so the refresh adds rows instead
        // of replacing them.
        assertTrue(phone.shows("Sports day is on Friday.") && phone.shows("Joseph"));
    }

    @Test
    public void aClassWithNothingShowsTheNoDataLayout() {
        // Homework and messages are emptied on the server before login, so both lists must show
        // their empty layouts.
        Servers.admin("set", "{\"path\": \"homework\", \"value\": []}");
        Servers.admin("set", "{\"path\": \"messages\", \"value\": []}");
        // Setting circular 302's standard to 5 gives this child's circular list exactly one row,
        // so the screen must show that row and not its empty layout.
        Servers.admin("set", "{\"path\": \"circulars.302.standard\", \"value\": \"5\"}");
        Phone phone = School.dashboard(School.PARENT_B, School.PASSWORD_B, "Diya Fernandes");
        phone.tap("Homework");
        phone.waitFor("No homework");
        phone.back();
        phone.tap("Messages");
        phone.waitFor("No messages");
        phone.back();
        phone.tap("Circulars");
        phone.waitFor("Fee payment"); // a single circular is listed
        assertFalse(phone.shows("No circulars"));
    }
}
