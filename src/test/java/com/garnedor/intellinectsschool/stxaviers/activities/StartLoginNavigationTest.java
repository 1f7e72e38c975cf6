/*
 * Walks the app from the splash screen through Home, registration, login, terms, child selection
 * and the dashboard, and covers the drawer, logout, the daily refresh, the term's end and the
 * update prompt. Most tests start from a School helper that brings the app to one stage (home,
 * registered, logged in or a child's dashboard). Server state is changed through Servers.admin
 * before or after that, as each check needs. Stored login data is read back from the app's shared
 * preferences named "St. Xaviers APP".
 */
package com.garnedor.intellinectsschool.stxaviers.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.garnedor.intellinectsschool.stxaviers.Constants;
import com.garnedor.intellinectsschool.stxaviers.R;
import com.garnedor.intellinectsschool.stxaviers.contentproviders.FacilityDataSource;
import com.garnedor.intellinectsschool.stxaviers.contentproviders.MessageDataSource;
import com.garnedor.intellinectsschool.stxaviers.testing.AppTestCase;
import com.garnedor.intellinectsschool.stxaviers.testing.Host;
import com.garnedor.intellinectsschool.stxaviers.testing.Phone;
import com.garnedor.intellinectsschool.stxaviers.testing.School;
import com.garnedor.intellinectsschool.stxaviers.testing.Servers;

import com.solravex.vtlib.VehicleTrackerActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;

/** The app's start, registration, login and navigation, through its own screens. */
@Config(qualifiers = "w360dp-h2000dp")
public class StartLoginNavigationTest extends AppTestCase {

    @Test
    public void theAppStartsAtHomeLoggedOutWithItsDrawer() {
        Phone phone = new Phone();
        phone.start(SplashActivity.class);
        // Advances the main looper by 1.5 seconds so the splash screen's delay passes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        phone.waitFor(HomeActivity.class);
        // Three rationale dialogs appear, one per permission, and each is accepted.
        for (int i = 0; i < 3; i++) {
            phone.tap("OK"); // the reasons for the permissions; the user allows each
        }
        Host.waitForNetwork();
        // On failure, the message lists all visible texts.
        assertTrue(phone.texts().toString(), phone.shows("Register"));
        phone.tap("Open menu");
        assertTrue(phone.shows("FAQ"));
        assertTrue(phone.shows("Help-Ticket"));
        phone.tap("FAQ");
        // The shadow web view records the last address loaded, so the FAQ entry must load the FAQ
        // address.
        assertEquals(Constants.FAQ_URL, shadowOf((WebView) phone.current().findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    public void registrationRefusesBadNumbersAndGoesOnToLoginForAKnownOne() {
        Phone phone = School.home();
        phone.tap("Register");
        // The second tap submits the empty form.
        phone.tap("Register");
        assertTrue(phone.shows("Please enter mobile number registered with the school."));
        phone.tap("Ok");
        // A five-digit number fails the format check before the school is asked.
        phone.type("Mobile number", "98111");
        phone.tap("Register");
        assertTrue(phone.shows("Invalid mobile number, please check the entered number."));
        phone.tap("Ok");
        // A well-formed number the school does not know is refused by the server, shown as a
        // toast.
        phone.type("Mobile number", "9811100003");
        phone.tap("Register");
        Host.waitUntil("the school's answer", () -> ShadowToast.getLatestToast() != null);
        assertEquals("Mobile number is not registered, please contact school admin.", ShadowToast.getTextOfLatestToast());

        phone.type("Mobile number", School.PARENT_A);
        phone.tap("Register");
        phone.waitFor(LoginActivity.class);
        // The login screen opens with the registered number already filled in.
        assertTrue(phone.shows(School.PARENT_A));
    }

    @Test
    public void loginRefusesAWrongPasswordAndReachesTheTerms() {
        Phone phone = School.registered(School.PARENT_A);
        // Submitting with no password shows a prompt instead of asking the server.
        phone.tap("Login");
        assertTrue(phone.shows("Please enter the mobile number and the password"));
        phone.tap("Ok");
        phone.type("Password", "Mehta0000");
        phone.tap("Login");
        phone.waitFor("Wrong mobile number or password");
        phone.tap("Ok");
        phone.type("Password", School.PASSWORD_A);
        phone.tap("Login");
        phone.waitFor(TermsAndConditionsActivity.class);
        // The password is stored in shared preferences (mode 0, private) only after a successful
        // login.
        assertEquals(School.PASSWORD_A, Host.app().getSharedPreferences("St. Xaviers APP", 0).getString("password", null));
    }

    @Test
    public void anSmsFromTheSchoolLogsIn() {
        Phone phone = School.registered(School.PARENT_A);
        // The app reads the username and password out of an SMS from the school's sender and logs
        // in with them.
        Host.receiveSms("STXVHS", "Dear parent, your username " + School.PARENT_A + " password " + School.PASSWORD_A
                + " mobile app login for St. Xaviers");
        phone.waitFor(TermsAndConditionsActivity.class);
        assertTrue(Host.app().getSharedPreferences("St. Xaviers APP", 0).getString("childData", "").contains("Aarav Mehta"));
    }

    @Test
    public void anSmsWithAWrongPasswordLeavesNoneStored() {
        Phone phone = School.registered(School.PARENT_A);
        Host.receiveSms("STXVHS", "Dear parent, your username " + School.PARENT_A + " password Mehta0000 mobile app login");
        phone.waitFor(TermsAndConditionsActivity.class); // where the screen goes on, refused or not
        // A refused login leaves no password stored.
        assertNull(Host.app().getSharedPreferences("St. Xaviers APP", 0).getString("password", null));
    }

    @Test
    public void aPasswordWithSignsThatUrlsReserveLogsIn() {
        // The password holds &, #, %, + and a space, all with special meaning in URLs, and the
        // whole check is the School.loggedIn call below.
        Servers.admin("set", "{\"path\": \"parents.list.9811100001.password\", \"value\": \"Me&h#ta 48%21+\"}");
        School.loggedIn(School.PARENT_A, "Me&h#ta 48%21+");
    }

    @Test
    public void acceptingTheTermsShowsTheChildren() {
        Phone phone = School.loggedIn(School.PARENT_B, School.PASSWORD_B);
        phone.tap("I accept the terms and conditions");
        phone.waitFor(SelectChildActivity.class);
        // Both children of this parent are offered.
        assertTrue(phone.shows("Diya Fernandes"));
        assertTrue(phone.shows("Rohan Fernandes"));
    }

    @Test
    public void aChildsDashboardHasOnlyTheTilesTheSchoolAllowsIt() {
        Phone phone = School.dashboard(School.PARENT_B, School.PASSWORD_B, "Diya Fernandes");
        assertTrue(phone.shows("Messages"));
        assertTrue(phone.shows("Bus Tracking"));
        assertFalse("switched off", phone.shows("Library"));
        assertFalse("SSC 8-10 only", phone.shows("Learning"));
    }

    @Test
    public void aScreenSwitchedOffShowsItsDetailsPage() {
        Phone phone = School.dashboard(School.PARENT_A, School.PASSWORD_A, "Aarav Mehta");
        // The facility is switched off on the server after the dashboard is open.
        Servers.admin("set", "{\"path\": \"facilities.Exam Timetable.active\", \"value\": \"0\"}");
        phone.back(); // to Home, which refreshes the facilities once a day
        phone.waitFor(HomeActivity.class);
        Host.waitForNetwork();
        phone.tap("Open menu");
        phone.tap("Exam Timetable"); // still in the drawer saved by the dashboard
        // A switched-off screen opens this details page instead of the screen itself.
        phone.waitFor(NativeWebViewAdvertisement.class);
        assertTrue(phone.shows("Exam Timetable"));
        phone.waitFor("Examination timetable"); // the facility's details, on the page the screen shows
    }

    @Test
    public void theDrawerAfterLoginOpensAScreen() {
        Phone phone = School.dashboard(School.PARENT_A, School.PASSWORD_A, "Aarav Mehta");
        phone.back();
        phone.waitFor(HomeActivity.class);
        phone.tap("Open menu");
        assertTrue(phone.shows("Home"));
        phone.tap("Bus Tracking");
        // Bus Tracking opens the tracker screen from the drawer.
        assertNotNull(phone.waitFor(VehicleTrackerActivity.class));
        phone.waitFor("Route 1 - Andheri East at 19.1169,72.8765"); // the child's bus on the map, at its latest fix
    }

    @Test
    public void homesWebTilesOpenTheSchoolsPages() {
        Phone phone = School.home();
        // Each tile label is paired with the address constant it must load.
        String[][] pages = {{"School Website", Constants.SCHOOL_WEBSITE}, {"Facebook", Constants.FACEBOOK_URL},
                {"Principal's Message", Constants.PRINCIPALS_MESSAGE_URL}, {"Facilities", Constants.FACILITIES_URL},
                {"Contact Us", Constants.CONTACT_US}, {"About Us", Constants.ABOUT_US}};
        for (String[] page : pages) {
            phone.tap(page[0]);
            WebView web = phone.waitFor(WebViewActivity.class).findViewById(R.id.web_view);
            // Each tile is checked through the address the web view last loaded, then closed.
            assertEquals(page[1], shadowOf(web).getLastLoadedUrl());
            phone.back();
        }
    }

    @Test
    public void helpOpensTheHelpTicketWhichMailsTheSchool() {
        Phone phone = School.home();
        phone.tap("Register");
        phone.tap("Help");
        phone.waitFor(TickectHelpActivity.class);
        phone.type("Describe your problem", "The app shows no homework.");
        phone.tap("Send");
        // The help ticket leaves the app as a mail intent carrying the typed text.
        Intent mail = phone.external.get(phone.external.size() - 1);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("The app shows no homework."));
    }

    @Test
    public void logoutEmptiesTheStoreAndReturnsHomeLoggedOut() {
        Phone phone = School.dashboard(School.PARENT_A, School.PASSWORD_A, "Aarav Mehta");
        phone.back();
        phone.waitFor(HomeActivity.class);
        phone.tap("Logout");
        phone.tap("OK");
        // Lets the logout's delay pass before Home is checked again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        phone.waitFor(HomeActivity.class);
        assertTrue(phone.shows("Register"));
        // Logout empties the local message store.
        assertTrue(new MessageDataSource().getAllMessageStdDiv(Host.app(), "5", "A").isEmpty());
        // The Message facility is reset to inactive ("0").
        assertEquals("0", new FacilityDataSource().getFacilityByName(Host.app(), "Message").getActive());
    }

    @Test
    public void theDailyRefreshUpdatesTheFacilities() {
        Phone phone = School.dashboard(School.PARENT_A, School.PASSWORD_A, "Aarav Mehta");
        Servers.admin("set", "{\"path\": \"facilities.Library Management.active\", \"value\": \"1\"}");
        phone.back();
        phone.waitFor(HomeActivity.class);
        Host.waitForNetwork();
        // Returning to Home runs the daily refresh, which writes the new active flag into the
        // local facility store.
        assertEquals("1", new FacilityDataSource().getFacilityByName(Host.app(), "Library Management").getActive());
    }

    @Test
    public void theTermsEndDayLogsOut() {
        // Today in day-month form, the form the term end takes on the server.
        String today = new SimpleDateFormat("dd-MM", Locale.US).format(new Date());
        Servers.admin("set", "{\"path\": \"school.termEnd\", \"value\": \"" + today + "\"}");
        Phone phone = School.dashboard(School.PARENT_A, School.PASSWORD_A, "Aarav Mehta");
        phone.back();
        phone.waitFor(HomeActivity.class);
        phone.waitFor("The school term has ended");
        phone.tap("OK");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        phone.waitFor("Register");
        // The term-end dialog is not shown again after logout.
        assertTrue("asked once", phone.dialog() == null);
    }

    @Test
    public void aNewerVersionInTheStoreOffersAnUpdate() {
        // The store reports version 10.15 for this package, and Home offers an update.
        Servers.admin("store", "{\"package\": \"" + Host.PACKAGE + "\", \"version\": \"10.15\"}");
        Phone phone = School.home();
        phone.waitFor("An update is available");
        phone.tap("Update");
        Intent store = phone.external.get(phone.external.size() - 1);
        // Update opens the package's store page on the web.
        assertEquals("https://play.google.com/store/apps/details?id=" + Host.PACKAGE, store.getDataString());
    }
}
