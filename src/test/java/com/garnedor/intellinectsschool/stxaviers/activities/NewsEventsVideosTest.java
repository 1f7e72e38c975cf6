/*
 * Checks the public news, events and videos tiles on Home, served by the test school after
 * School.home's first fetch. Lists are checked for order with assertInOrder and for the absence of
 * items out of range; the refresh tests add data through Servers.admin after the list is open and
 * then pull down. Tests run on a 360 by 2000 dp screen.
 */
package com.garnedor.intellinectsschool.stxaviers.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.garnedor.intellinectsschool.stxaviers.testing.AppTestCase;
import com.garnedor.intellinectsschool.stxaviers.testing.Phone;
import com.garnedor.intellinectsschool.stxaviers.testing.School;
import com.garnedor.intellinectsschool.stxaviers.testing.Servers;
import com.google.android.youtube.player.YouTubeStandalonePlayer;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.time.LocalDate;
import java.time.format.TextStyle;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/** News, events and videos, from Home's tiles after the app's first fetch. */
@Config(qualifiers = "w360dp-h2000dp")
public class NewsEventsVideosTest extends AppTestCase {

    /**
     * Each item's first index must be greater than the previous item's, so a missing item (index
     * -1) always fails; with texts [a, b, c], the items c then a fail because a sits at 0, before
     * c at 2.
     */
    private static void assertInOrder(List<String> texts, String... items) {
        int last = -1;
        for (String item : items) {
            int at = texts.indexOf(item);
            assertTrue(item + " after the one before it in " + texts, at > last);
            last = at;
        }
    }

    @Test
    public void newsIsListedNewestFirstWithTheSwipeHintOnlyTheFirstTime() {
        Phone phone = School.home();
        phone.tap("News");
        List<String> texts = phone.texts();
        // News is listed newest first.
        assertInOrder(texts, "Christmas celebration", "Winter uniform", "New science laboratory", "Annual sports day results");
        // An item dated after today is withheld from the list.
        assertFalse("news dated after today", phone.shows("Winter break begins tomorrow"));
        assertTrue(phone.shows("Pull down to refresh"));

        phone.back();
        phone.tap("News");
        assertTrue(phone.shows("Christmas celebration"));
        // The swipe hint shows on the first visit only, not when the screen is opened again.
        assertFalse(phone.shows("Pull down to refresh"));
    }

    @Test
    public void pullingNewsDownShowsWhatTheSchoolAddedSince() {
        Phone phone = School.home();
        phone.tap("News");
        // The item is added after the list is open, so it can appear only after the pull-down.
        Servers.admin("add/news", "{\"day\": 0, \"title\": \"Holiday homework\", \"content\": \"See the circular.\"}");
        phone.pullDown();
        phone.waitFor("Holiday homework");
        // Either the refresh notice or the new item satisfies the check, as the notice may already
        // be gone.
        assertTrue(phone.shows("Refreshed") || phone.shows("Holiday homework"));
    }

    @Test
    public void aSchoolWithoutNewsShowsTheNoDataLayout() {
        Servers.admin("set", "{\"path\": \"news\", \"value\": []}");
        Phone phone = School.home();
        phone.tap("News");
        assertTrue(phone.shows("No news yet"));
    }

    @Test
    public void eventsAreGroupedUnderMonthHeadersInDateOrderAndRefresh() {
        // Using the second day of next month puts the event under next month's header whatever
        // today's date is.
        LocalDate nextMonth = LocalDate.now().plusMonths(1).withDayOfMonth(2);
        Servers.admin("add/events", "{\"title\": \"Sports meet\", \"description\": \"Inter-school meet.\","
                + " \"start\": {\"date\": \"" + nextMonth + "\", \"time\": \"09:00\"},"
                + " \"end\": {\"date\": \"" + nextMonth + "\", \"time\": \"15:00\"}, \"recurrenceDate\": \"\","
                + " \"venue\": \"Ground\", \"contactName\": \"Mr. Joseph\", \"contactPhone\": \"022-2683-0194\", \"isAllDay\": false}");
        Phone phone = School.home();
        phone.tap("Events");
        String thisMonth = LocalDate.now().getMonth().getDisplayName(TextStyle.FULL, Locale.US);
        String month = nextMonth.getMonth().getDisplayName(TextStyle.FULL, Locale.US);
        // Each month header comes before its own events, and months come in date order.
        assertInOrder(phone.texts(), thisMonth, "Parent-teacher meeting", "Christmas concert", month, "Sports meet");
        // Events that ended before today are dropped.
        assertFalse("ended before today", phone.shows("Science exhibition"));

        // The event uses a day offset instead of a date, here tomorrow, and after the refresh it
        // must slot into date order among the existing events.
        Servers.admin("add/events", "{\"title\": \"Book fair\", \"description\": \"\", \"start\": {\"day\": 1, \"time\": \"10:00\"},"
                + " \"end\": {\"day\": 1, \"time\": \"12:00\"}, \"recurrenceDate\": \"\", \"venue\": \"Library\","
                + " \"contactName\": \"Office\", \"contactPhone\": \"022-2683-0192\", \"isAllDay\": false}");
        phone.pullDown();
        phone.waitFor("Book fair");
        assertInOrder(phone.texts(), "Parent-teacher meeting", "Book fair", "Christmas concert");
    }

    @Test
    public void everyVideoOfTheChannelIsListedAndATapAsksThePlayerToPlayIt() {
        Phone phone = School.home();
        phone.tap("Youtube");
        // Every video of the channel is listed in the channel's order.
        assertInOrder(phone.texts(), "Carol practice", "Science exhibition", "Sports day 2026", "Annual day 2026");

        phone.tap("Annual day 2026");
        Intent play = phone.external.get(phone.external.size() - 1);
        // The tap sends the player an intent carrying the video's id.
        assertEquals("stxAnnual26", play.getStringExtra(YouTubeStandalonePlayer.EXTRA_VIDEO_ID));
    }

    @Test
    public void theSecureNewsScreenRefreshesToTheSchoolsNews() {
        Phone phone = School.loggedIn(School.PARENT_A, School.PASSWORD_A);
        phone.start(SecureNewsActivity.class);
        // This screen does not show the school's news until a refresh.
        assertFalse(phone.shows("Christmas celebration"));
        phone.pullDown();
        phone.waitFor("Christmas celebration");
        assertInOrder(phone.texts(), "Christmas celebration", "Winter uniform");
    }
}
