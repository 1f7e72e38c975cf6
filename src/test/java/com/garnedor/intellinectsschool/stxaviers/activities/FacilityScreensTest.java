/*
 * Checks the portal-backed Learning and Evaluation screens and the dashboard's other tiles.
 * Learning and Evaluation load portal pages under the child's login; a file tapped in Learning is
 * saved to the app's Downloads folder and handed to a viewer through phone.external. Tiles that
 * the dashboard inflates but does not lay out are reached through tapTile, which hands an inflated
 * tile view straight to the dashboard's launcher.
 */
package com.garnedor.intellinectsschool.stxaviers.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;

import com.garnedor.intellinectsschool.stxaviers.Constants;
import com.garnedor.intellinectsschool.stxaviers.R;
import com.garnedor.intellinectsschool.stxaviers.testing.AppTestCase;
import com.garnedor.intellinectsschool.stxaviers.testing.Host;
import com.garnedor.intellinectsschool.stxaviers.testing.Phone;
import com.garnedor.intellinectsschool.stxaviers.testing.School;
import com.garnedor.intellinectsschool.stxaviers.testing.Servers;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

/** The Learning and Evaluation tiles (web pages of the portal) and the static screens of the dashboard. */
public class FacilityScreensTest extends AppTestCase {

    @Test
    public void learningLogsTheChildInAndATappedFileDownloadsAndOpens() throws Exception {
        // The characters &, = and + change meaning in a form body, so the learning page opening
        // for the child shows the password reached the portal intact.
        Servers.admin("set", "{\"path\": \"students.5003.studentPassword\", \"value\": \"Ro&han=50+03\"}"); // sent form-encoded
        Phone phone = School.dashboard(School.PARENT_B, School.PASSWORD_B, "Rohan Fernandes");
        phone.tap("Learning");
        phone.waitFor(SecureLearningActivity.class);
        phone.waitFor("Learning material for Rohan Fernandes"); // the page the child's login opens
        // No dialog may remain once the page has loaded.
        assertNull(phone.dialog());
        phone.tap("Algebra revision notes");
        // Polls, following each started screen, until an intent leaves the app, which marks the
        // download as done and the viewer asked.
        Host.waitUntil("the file opened", () -> {
            phone.follow();
            return !phone.external.isEmpty();
        });

        File file = new File(Environment.getExternalStoragePublicDirectory("/St. Xaviers APP/Downloads/"), "algebra-revision.pdf");
        assertTrue(new String(Files.readAllBytes(file.toPath()), "ISO-8859-1").startsWith("%PDF"));
        // The first intent out of the app is the viewer for the downloaded PDF.
        Intent open = phone.external.get(0);
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("application/pdf", open.getType());
    }

    @Test
    public void evaluationShowsTheChildsMarksAndBackLeavesIt() {
        Phone phone = School.dashboard(School.PARENT_B, School.PASSWORD_B, "Rohan Fernandes");
        phone.tap("Evaluation");
        phone.waitFor(SecureEvaluationActivity.class);
        phone.waitFor("Evaluation: Rohan Fernandes"); // the portal accepted the login in the address
        assertTrue(phone.shows("Algebra"));
        assertNull("the spinner goes when the page has loaded", phone.dialog());
        phone.back();
        // Back leaves the portal page and returns to the dashboard screen.
        phone.waitFor(NewSecureLoginActivity.class);
    }

    /** What a tap on one of the tiles the dashboard inflates (but does not lay out) starts. */
    private static void tapTile(Phone phone, int tile) {
        // The current screen must be the dashboard, or the cast fails.
        NewSecureLoginActivity dashboard = (NewSecureLoginActivity) phone.current();
        // The tile layout is inflated with no parent, and that view is passed as the tapped view.
        dashboard.LaunchNewSecureIntent(dashboard.getLayoutInflater().inflate(tile, null));
        phone.follow();
    }

    @Test
    public void libraryQuizFeedbackFaqAndSettingsOpenAndSettingsOpensTheTerms() {
        // Library is off by default for this school, so it is switched on before login for its
        // tile to appear.
        Servers.admin("set", "{\"path\": [\"facilities\", \"Library Management\", \"active\"], \"value\": \"1\"}");
        Phone phone = School.dashboard(School.PARENT_A, School.PASSWORD_A, "Aarav Mehta");
        phone.tap("Library");
        phone.waitFor(SecureLibraryActivity.class);
        assertTrue(phone.shows("The library will be available here soon."));
        phone.back();
        phone.tap("Quiz");
        phone.waitFor(SecureQuizActivity.class);
        phone.back();
        tapTile(phone, R.layout.new_secure_login_feedback_layout);
        phone.waitFor(SecureFeedbackActivity.class);
        phone.back();
        tapTile(phone, R.layout.new_secure_login_faq_layout);
        phone.waitFor(WebViewActivity.class);
        // The web screen shows the loaded address in brackets, so this checks which URL the FAQ
        // tile loaded.
        assertTrue(phone.shows("[page " + Constants.FAQ_URL + "]"));
        phone.back();
        tapTile(phone, R.layout.new_secure_login_settings_layout);
        phone.waitFor(SecureSettingsActivity.class);
        assertTrue(phone.shows("Settings"));
        phone.tap("Terms and Condition");
        phone.waitFor(TermsAndConditionsActivity.class);
        assertTrue(phone.shows("[page " + Constants.TERMS_URL + "]"));
    }
}
