package com.garnedor.intellinectsschool.stxaviers;

import android.graphics.drawable.Drawable;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.garnedor.intellinectsschool.stxaviers.fcm.GarnedorApp;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

/**
 * The app's shared values: the school's page URLs, the request queue every Network call uses, the
 * drawables DrawablePainter tints, the drawer's items and a few flags and preference key names.
 */
public class Constants {

    public static RequestQueue REQUEST_QUEUE = Volley.newRequestQueue(GarnedorApp.getAppContext());

    /** Today as the portal's newsDate/eventDate parameter. */
    public static String mStringDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    /** Today as dd-MM-yyyy; the login reply's currentDate and HomeActivity overwrite it. */
    public static String CURRENT_DATE = new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(new Date());
    /** The login reply's termEndDate; empty until a login in this process. */
    public static String TERM_END_DATE = "";

    public static boolean FIRST_RUN = true;
    public static int NEW_SECURE_LOGIN_REQUEST_LIMITER = 5;
    public static int ATTENDANCE_CHECK = 0;

    // preference key names
    public static final String LAST_FCM_UPDATE_DATE = "last_fcm_update_date";
    public static final String SWIPE_NEWS = "swipe_news";

    private static final String SCHOOL_PAGES = "http://portal.example/school/";
    public static final String SCHOOL_WEBSITE = SCHOOL_PAGES + "website.html";
    public static final String FACEBOOK_URL = SCHOOL_PAGES + "facebook.html";
    public static final String PRINCIPALS_MESSAGE_URL = SCHOOL_PAGES + "principals-message.html";
    public static final String FACILITIES_URL = SCHOOL_PAGES + "facilities.html";
    public static final String CONTACT_US = SCHOOL_PAGES + "contact-us.html";
    public static final String ABOUT_US = SCHOOL_PAGES + "about-us.html";
    public static final String TERMS_URL = SCHOOL_PAGES + "terms.html";
    public static final String FAQ_URL = SCHOOL_PAGES + "faq.html";

    public static final String YOUTUBE_API_KEY = "stxvhs-local-youtube-key";
    /** The school channel's videos, newest first. */
    public static final String YOUTUBE_URL = "https://www.googleapis.com/youtube/v3/search?key=" + YOUTUBE_API_KEY
            + "&channelId=UCstxvhs0192SchoolChannel&part=snippet,id&order=date&maxResults=50";

    // tinted by DrawablePainter.paintDrawables()
    public static Drawable NDA_IMAGE, EVENTS_CLOCK, MOBILE_ICON, USER_ICON, PASSWORD_ICON, COG_ICON,
            ATTACHMENT_ICON, DOWNLOAD_ICON, CALENDER_ICON, DESCRIPTION_ICON, SUBJECT_ICON, BACK_ARROW,
            LOGOUT_BUTTON, RIGHT_ARROW, PHONE_ICON, VENUE_ICON;

    /** The drawer before login: what IntentManager opens for a logged-out user. */
    public static final String[] NAV_ITEMS = {"FAQ", "Help-Ticket"};
    public static final int[] NAV_ICONS = {R.drawable.ic_description, R.drawable.ic_nav_help_ticket};
    public static final int[] NAV_ICONS_WHITE = {R.drawable.ic_nav_white, R.drawable.ic_nav_white};

    /** The drawer after login: Home and the dashboard's tiles (NewSecureLoginLayoutSetter). */
    public static String[] NAV_ITEMS_POST_LOGIN;
    public static final int[] NAV_ICONS_POST_LOGIN_WHITE = new int[14];

    static {
        Arrays.fill(NAV_ICONS_POST_LOGIN_WHITE, R.drawable.ic_nav_white);
    }
}
