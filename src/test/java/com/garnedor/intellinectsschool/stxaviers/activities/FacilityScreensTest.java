package com.garnedor.intellinectsschool.stxaviers.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.garnedor.intellinectsschool.stxaviers.Constants;
import com.garnedor.intellinectsschool.stxaviers.R;
import com.garnedor.intellinectsschool.stxaviers.testing.AppTestCase;
import com.garnedor.intellinectsschool.stxaviers.testing.Host;
import com.garnedor.intellinectsschool.stxaviers.testing.Phone;
import com.garnedor.intellinectsschool.stxaviers.testing.School;
import com.garnedor.intellinectsschool.stxaviers.testing.Servers;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/** The Learning and Evaluation tiles (web pages of the portal) and the static screens of the dashboard. */
@Config(shadows = {FacilityScreensTest.PostingWebView.class, FacilityScreensTest.SystemDownloads.class,
        FacilityScreensTest.LegacyStorageRequest.class})
public class FacilityScreensTest extends AppTestCase {

    /** A web view that remembers what the app posted to it (Robolectric's keeps only loadUrl). */
    @Implements(WebView.class)
    public static class PostingWebView extends ShadowWebView {
        String postedUrl;
        byte[] postedData;

        @Implementation
        protected void postUrl(String url, byte[] postData) {
            postedUrl = url;
            postedData = postData;
        }
    }

    /** The system's download manager also answers a finished download's type (Robolectric's cursor lacks it). */
    @Implements(DownloadManager.class)
    public static class SystemDownloads extends ShadowDownloadManager {
        @Implementation
        protected String getMimeTypeForDownloadedFile(long id) {
            return String.valueOf(shadowOf(getRequest(id)).getMimeType());
        }
    }

    /**
     * The phone gives an app of targetSdk 25 the legacy external storage, where a download may go
     * to any folder (Robolectric's request accepts only the standard public folders).
     */
    @Implements(DownloadManager.Request.class)
    public static class LegacyStorageRequest extends ShadowDownloadManager.ShadowRequest {
        @RealObject
        private DownloadManager.Request request;

        @Implementation
        @Override
        protected DownloadManager.Request setDestinationInExternalPublicDir(String dirType, String subPath) {
            File folder = Environment.getExternalStoragePublicDirectory(dirType);
            folder.mkdirs();
            setDestinationFromBase(folder, subPath);
            return request;
        }
    }

    @Test
    public void learningPostsTheChildsLoginAndAFileFromThePageLandsInTheDownloads() throws Exception {
        Phone phone = School.dashboard(School.PARENT_B, School.PASSWORD_B, "Rohan Fernandes");
        phone.tap("Learning");
        SecureLearningActivity screen = phone.waitFor(SecureLearningActivity.class);
        WebView web = (WebView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        PostingWebView page = Shadow.extract(web);
        assertEquals("http://portal.example/learning/login.php", page.postedUrl);
        assertEquals("username=STX5003&password=Rohan5003", new String(page.postedData));
        String file = "http://portal.example/learning/files/algebra-revision.pdf";
        String html = Servers.request("POST", page.postedUrl, new String(page.postedData));
        assertTrue(html, html.contains("Learning material for Rohan Fernandes") && html.contains(file));

        // the page loads, then the child taps the file's link
        page.getWebViewClient().onPageStarted(web, page.postedUrl, null);
        assertTrue(phone.shows("Loading..."));
        page.getWebViewClient().onPageFinished(web, page.postedUrl);
        assertNull(phone.dialog());
        page.getDownloadListener().onDownloadStart(file, "Mozilla/5.0", "attachment; filename=\"algebra-revision.pdf\"", "application/pdf", 0);

        // the system's download manager fetches the file to the request's destination and says so
        DownloadManager downloads = (DownloadManager) Host.app().getSystemService(Context.DOWNLOAD_SERVICE);
        long id;
        try (Cursor queued = downloads.query(new DownloadManager.Query())) {
            assertTrue(queued.moveToFirst());
            id = queued.getLong(queued.getColumnIndex(DownloadManager.COLUMN_ID));
        }
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(downloads).getRequest(id));
        assertEquals(file, request.getUri().toString());
        File target = new File(request.getDestination().getPath());
        assertTrue(target.getPath(), target.getPath().endsWith("/St. Xaviers APP/Downloads/algebra-revision.pdf"));
        target.getParentFile().mkdirs();
        try (InputStream in = new URL(file).openStream()) {
            Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        Host.app().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        phone.follow();

        assertTrue(new String(Files.readAllBytes(target.toPath())).startsWith("%PDF"));
        Intent open = phone.external.get(phone.external.size() - 1);
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("application/pdf", open.getType());
    }

    @Test
    public void evaluationLoadsThePortalsPageWithTheLogin() {
        Phone phone = School.dashboard(School.PARENT_B, School.PASSWORD_B, "Rohan Fernandes");
        phone.tap("Evaluation");
        SecureEvaluationActivity screen = phone.waitFor(SecureEvaluationActivity.class);
        WebView web = screen.findViewById(R.id.web_view_global);
        String url = shadowOf(web).getLastLoadedUrl();
        assertEquals("http://portal.example/evaluation/index.php?txtActionType=getEvaluationDetails&txtSchoolCode=STXVHS"
                + "&txtGarnedorId=STX5003&txtPassword=" + School.PASSWORD_B + "&btnSubmit=Submit", url);
        String html = Servers.request("GET", url, null);
        assertTrue(html, html.contains("Evaluation: Rohan Fernandes") && html.contains("Algebra"));
        assertTrue(phone.shows("Loading..."));
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        assertNull(phone.dialog());
    }

    /** What a tap on one of the tiles the dashboard inflates (but does not lay out) starts. */
    private static void tapTile(Phone phone, int tile) {
        NewSecureLoginActivity dashboard = (NewSecureLoginActivity) phone.current();
        dashboard.LaunchNewSecureIntent(dashboard.getLayoutInflater().inflate(tile, null));
        phone.follow();
    }

    @Test
    public void libraryQuizFeedbackFaqAndSettingsOpenAndSettingsOpensTheTerms() {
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
