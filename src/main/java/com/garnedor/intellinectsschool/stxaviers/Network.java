/*
 * Wraps each call the app makes to the portal web service in a static method. The method builds a
 * URL or form body, queues a Volley StringRequest on the shared queue in Constants, and returns
 * before any reply arrives. Most reply listeners first log a Firebase Analytics event named after
 * the outcome. They then cache the raw body in shared preferences, pass it to a data source or
 * parser for local storage, or hand a string to the caller's DataCallback. Failures also arrive
 * through onSuccess, as text such as "Request timeout" or a value starting with "Error: ", so
 * callers must tell outcomes apart by the string. The per-user endpoints read school ID, user ID
 * and role from preferences, so those values must be stored before they are called.
 */
package com.garnedor.intellinectsschool.stxaviers;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.garnedor.intellinectsschool.stxaviers.contentproviders.CircularDataSource;
import com.garnedor.intellinectsschool.stxaviers.contentproviders.ClassTimetableDataSource;
import com.garnedor.intellinectsschool.stxaviers.contentproviders.EventDataSource;
import com.garnedor.intellinectsschool.stxaviers.contentproviders.ExamTimetableDataSource;
import com.garnedor.intellinectsschool.stxaviers.contentproviders.HomeworkDataSource;
import com.garnedor.intellinectsschool.stxaviers.contentproviders.MessageDataSource;
import com.garnedor.intellinectsschool.stxaviers.contentproviders.NewsDataSource;
import com.garnedor.intellinectsschool.stxaviers.fcm.GarnedorApp;
import com.garnedor.intellinectsschool.stxaviers.utils.DeviceID;
import com.garnedor.intellinectsschool.stxaviers.utils.SecureStudentProfileParser;
import com.garnedor.intellinectsschool.stxaviers.utils.StudentInfoParser;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static. The three shared fields below are created when the class is first
 * loaded, so GarnedorApp.getAppContext() must already return a usable context at that moment, or
 * initialising the class fails.
 */
public class Network {

    /**
     * Scratch bundle shared by almost every listener. Each listener assigns a fresh Bundle before
     * filling it, so values never carry over from one event to the next. getSecureMessagesRefresh
     * declares its own local Bundle instead and leaves this field untouched.
     */
    private static Bundle bundle;

    /**
     * Computed once at class load as the device ID followed by the fixed suffix "-192". login and
     * updateFacilities send it as the alias query parameter, so it does not change while the
     * process runs.
     */
    private static String alias = DeviceID.getDeviceId() + "-192";

    /**
     * The same preferences file that getStudentProfileData, getStudentProfileAttendance,
     * getAttendance and updateFcmKeyData open again through their Context argument. The keys read
     * through this field, such as fcm_token, key_of_school_id, key_of_uid and key_of_role, are
     * written by code outside this class.
     */
    private static SharedPreferences sharedPreferences = GarnedorApp.getAppContext().getSharedPreferences("St. Xaviers APP", Context.MODE_PRIVATE);

    /**
     * One analytics instance built from the application context and shared by every listener
     * except those in getSecureMessagesRefresh, which fetch their own instance from the context
     * they were given.
     */
    private static FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(GarnedorApp.getAppContext());

    /**
     * Reports connectivity by whether a host-name lookup succeeds. The calling thread blocks until
     * the single worker thread finishes, and the wait lasts as long as the lookup itself. The
     * Context argument is not read. The result is true when the lookup resolves and false on every
     * failure path.
     */
    public static boolean isInternetAvailable(final Context context) {
        final ExecutorService executorService = Executors.newSingleThreadExecutor();
        // Resolve a well-known host off the calling thread to check connectivity
        Callable<Boolean> callable = new Callable<Boolean>() {
            @Override
            public Boolean call() {
                try {
                    // A resolved address gives true. When the name cannot be resolved, getByName
                    // throws UnknownHostException, and that maps to false.
                    return !InetAddress.getByName("google.com").equals("");
                } catch (UnknownHostException e) {
                    return false;
                }
            }
        };
        try {
            // get() has no timeout, so this waits for the callable to return. InterruptedException
            // and ExecutionException thrown here fall through to the catch below.
            boolean isReachable = executorService.submit(callable).get();
            executorService.shutdown();
            return isReachable;
        } catch (Exception e) {

            // Interruption while waiting, or any failure inside the task, is reported as no
            // connectivity rather than passed to the caller.
            return false;
        }
    }

    /**
     * Fetches Constants.YOUTUBE_URL and caches the unparsed body under the key "YT RESP". Readers
     * of that key must parse it themselves. A failed fetch writes nothing, so whatever an earlier
     * success stored stays in place. No callback is taken, so screens learn of new data only by
     * reading the preference.
     */
    public static void getYoutubeVideos(Context context) {
        StringRequest stringRequest = new StringRequest(Request.Method.GET, Constants.YOUTUBE_URL
                , new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                bundle = new Bundle();
                // The same outcome string fills ITEM_ID, ITEM_NAME and CONTENT_TYPE and also names
                // the event, so each success or failure appears as its own event. Every listener
                // in this class follows this pattern with its own name.
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "YoutubeVideosFetchSuccess");
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "YoutubeVideosFetchSuccess");
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "YoutubeVideosFetchSuccess");
                analytics.logEvent("YoutubeVideosFetchSuccess", bundle);
                // These three settings follow every logged event in this class. They switch
                // collection on, set a minimum session of 2000 ms, and set a session timeout of
                // 300000 ms, which is 300000 / 1000 / 60 = 5 minutes. Because they are repeated in
                // each listener, changing them means editing every copy.
                analytics.setAnalyticsCollectionEnabled(true);
                analytics.setMinimumSessionDuration(2000);
                analytics.setSessionTimeoutDuration(300000);

                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("YT RESP", response);

                // apply() updates the in-memory preferences at once and writes to disk in the
                // background. A read in this process right after sees the new body, even before it
                // reaches disk.
                editor.apply();

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "YoutubeVideosFetchFailed");
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "YoutubeVideosFetchFailed");
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "YoutubeVideosFetchFailed");
                analytics.logEvent("YoutubeVideosFetchFailed", bundle);
                analytics.setAnalyticsCollectionEnabled(true);
                analytics.setMinimumSessionDuration(2000);
                analytics.setSessionTimeoutDuration(300000);

                Log.e("YT ERROR", error + "");
            }
        });

        // The request runs later on Volley's workers. This method returns immediately, so the
        // cached body appears only once the listener above has run.
        Constants.REQUEST_QUEUE.add(stringRequest);
    }

    /**
     * Fetches news for the date string in Constants.mStringDate. SCHOOL_ID is fixed at 192 in the
     * URL rather than read from preferences as getSecureNews does. The caller receives the string
     * returned by NewsDataSource.setNewsData, not the raw reply.
     */
    public static void getNews(final Context context, final DataCallback dataCallback) {
        String url = "http://portal.example/dashboard/WS/index_main.php?action=news&newsDate="
                + Constants.mStringDate + "&SCHOOL_ID=192";
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "NewsFetchSuccess");
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "NewsFetchSuccess");
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "NewsFetchSuccess");
                analytics.logEvent("NewsFetchSuccess", bundle);
                analytics.setAnalyticsCollectionEnabled(true);
                analytics.setMinimumSessionDuration(2000);
                analytics.setSessionTimeoutDuration(300000);

                Log.e("News Response: ", response);
                try {
                    NewsDataSource newsDataSource = new NewsDataSource();
                    // setNewsData runs between open and close on the thread that delivers the
                    // reply. A JSONException from it jumps to the catch, which reports "Error: "
                    // followed by the exception text through onSuccess.
                    newsDataSource.open(context);
                    String resp = newsDataSource.setNewsData(response);
                    newsDataSource.close(context);
                    dataCallback.onSuccess(resp);

                } catch (JSONException e) {
                    e.printStackTrace();
                    dataCallback.onSuccess("Error: " + e);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "NewsFetchFailed");
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "NewsFetchFailed");
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "NewsFetchFailed");
                analytics.logEvent("NewsFetchFailed", bundle);
                analytics.setAnalyticsCollectionEnabled(true);
                analytics.setMinimumSessionDuration(2000);
                analytics.setSessionTimeoutDuration(300000);

                Log.e("News Error: ", error + "");
                // Errors are sorted by exact class. A TimeoutError gives "Request timeout", a
                // NoConnectionError gives "NoConnection", and anything else, including every error
                // that carries an HTTP response, gives "Error: " plus the error text.
                // getClass().equals matches only that exact class, not subclasses.
                if (error.networkResponse == null) {
                    if (error.getClass().equals(TimeoutError.class)) {
                        // Show timeout error message
                        dataCallback.onSuccess("Request timeout");
                    } else if (error.getClass().equals(NoConnectionError.class)) {
                        dataCallback.onSuccess("NoConnection");
                    } else {
                        dataCallback.onSuccess("Error: " + error);
                    }
                } else {
                    dataCallback.onSuccess("Error: " + error);
                }
            }
        });
        Constants.REQUEST_QUEUE.add(stringRequest);
    }

    /**
     * Runs the same date-based events query as getRefreshedEvents but reports to no caller. The
     * raw body goes as a String to EventDataSource.insertEvents, which does its own parsing.
     * Failures only log an analytics event.
     */
    public static void getEvents(final Context context) {
        String url = "http://portal.example/dashboard/WS/index_main.php?action=events&eventDate="
                + Constants.mStringDate + "&SCHOOL_ID=192";
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "EventsFetchSuccess");
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "EventsFetchSuccess");
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "EventsFetchSuccess");
                analytics.logEvent("EventsFetchSuccess", bundle);
                analytics.setAnalyticsCollectionEnabled(true);
                analytics.setMinimumSessionDuration(2000);
                analytics.setSessionTimeoutDuration(300000);

                try {
                    EventDataSource eventDataSource = new EventDataSource();
                    eventDataSource.open(context);
                    eventDataSource.insertEvents(context, response);
                    eventDataSource.close(context);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "EventsFetchFailed");
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "EventsFetchFailed");
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "EventsFetchFailed");
                analytics.logEvent("EventsFetchFailed", bundle);
                analytics.setAnalyticsCollectionEnabled(true);
                analytics.setMinimumSessionDuration(2000);
                analytics.setSessionTimeoutDuration(300000);

            }
        });
        Constants.REQUEST_QUEUE.add(stringRequest);
    }

    /**
     * Registers a mobile number against this device's ID and hands the raw reply, or "Error: "
     * plus the error text, to onSuccess. The number is placed in the query string exactly as
     * given, without Uri.encode, so it must not contain query characters such as &, # or spaces.
     */
    public static void registration(Context context, String mobileNumber, final DataCallback dataCallback) {
        String url = "http://portal.example/dashboard/WS/index_main.php?action=newloginservice_registration_deviceId&mobilenumber="
                + mobileNumber + "&deviceId=" + DeviceID.getDeviceId() + "&SCHOOL_ID=192";

        Log.e("mobilenumber", mobileNumber);
        Log.e("deviceId", DeviceID.getDeviceId());

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "RegistrationSuccess");
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "RegistrationSuccess");
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "RegistrationSuccess");
                analytics.logEvent("RegistrationSuccess", bundle);
                analytics.setAnalyticsCollectionEnabled(true);
                analytics.setMinimumSessionDuration(2000);
                analytics.setSessionTimeoutDuration(300000);

                dataCallback.onSuccess(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "RegistrationFailed");
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "RegistrationFailed");
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "RegistrationFailed");
                analytics.logEvent("RegistrationFailed", bundle);
                analytics.setAnalyticsCollectionEnabled(true);
                analytics.setMinimumSessionDuration(2000);
                analytics.setSessionTimeoutDuration(300000);

                Log.e("Registration Error", error + " ");
                dataCallback.onSuccess("Error: " + error);
            }
        });
        Constants.REQUEST_QUEUE.add(stringRequest);
    }

    /**
     * Sends the ID, password, device ID, stored FCM token and alias as query parameters. The ID
     * and password pass through Uri.encode, so characters such as & or spaces cannot split the
     * query. If no token has been stored yet, the literal text "Token not fetched" is sent in its
     * place.
     */
    public static void login(final Context context, final String id_no, final String password, final DataCallback dataCallback) {
        String url = "http://portal.example/dashboard/WS/index_main.php?action=newloginservice&username=" + Uri.encode(id_no)
                + "&deviceId=" + DeviceID.getDeviceId()
                + "&boxcarToken=" + sharedPreferences.getString("fcm_token", "Token not fetched")
                + "&alias=" + alias
                + "&loginType=1"
                + "&password=" + Uri.encode(password)
                + "&SCHOOL_ID=192";

        Log.e("LoginFCM", sharedPreferences.getString("fcm_token", "") + "****");
        Log.e("LoginDeviceId", DeviceID.getDeviceId());

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "LoginSuccess");
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "LoginSuccess");
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "LoginSuccess");
                analytics.logEvent("LoginSuccess", bundle);
                analytics.setAnalyticsCollectionEnabled(true);
                analytics.setMinimumSessionDuration(2000);
                analytics.setSessionTimeoutDuration(300000);

                Log.e("Login Resp", response);
                // StudentInfoParser receives the reply together with the password and runs before
                // onSuccess. Its parsing call therefore finishes before the caller is notified
                // with the same raw reply.
                StudentInfoParser infoParser = new StudentInfoParser(context);
                infoParser.parseStudentData(response, password);
                dataCallback.onSuccess(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "LoginFailed");
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "LoginFailed");
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "LoginFailed");
                analytics.logEvent("LoginFailed", bundle);
                analytics.setAnalyticsCollectionEnabled(true);
                analytics.setMinimumSessionDuration(2000);
                analytics.setSessionTimeoutDuration(300000);

                Log.e("Login Error", String.valueOf(error));
                // An error that carries an HTTP response becomes "Error: " plus the error text. An
                // error without a response that is neither an exact TimeoutError nor an exact
                // NoConnectionError matches no branch, and onSuccess is not called for it.
                if (error.networkResponse == null) {
                    if (error.getClass().equals(TimeoutError.class)) {
                        // Show timeout error message
                        dataCallback.onSuccess("Request timeout");
                    } else if (error.getClass().equals(NoConnectionError.class)) {
                        dataCallback.onSuccess("NoConnection");
                    }
                } else {
                    dataCallback.onSuccess("Error: " + error);
                }
            }
        });
        // The first attempt times out after 2500 ms and uses Volley's default retry count and
        // backoff multiplier. Volley grows the timeout by timeout × multiplier on each retry, so
        // with the default multiplier of 1 a retry waits 2500 + 2500 × 1 = 5000 ms.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                2500,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        Constants.REQUEST_QUEUE.add(stringRequest);
    }

    /**
     * Sends the same URL and parameters as login but passes the raw reply straight to onSuccess
     * without running StudentInfoParser. It sets no retry policy, so the request keeps its
     * default. Its no-connection text is "Failed to connect server" instead of login's
     * "NoConnection", and unmatched errors without a response again reach no callback.
     */
    public static void updateFacilities(Context context, String id_no, final String password, final DataCallback dataCallback) {
        String url = "http://portal.example/dashboard/WS/index_main.php?action=newloginservice&username=" + Uri.encode(id_no)
                + "&deviceId=" + DeviceID.getDeviceId()
                + "&boxcarToken=" + sharedPreferences.getString("fcm_token", "Token not fetched")
                + "&alias=" + alias
                + "&loginType=1"
                + "&password=" + Uri.encode(password)
                + "&SCHOOL_ID=192";
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "FacilityUpdateSuccess");
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "FacilityUpdateSuccess");
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "FacilityUpdateSuccess");
                analytics.logEvent("FacilityUpdateSuccess", bundle);
                analytics.setAnalyticsCollectionEnabled(true);
                analytics.setMinimumSessionDuration(2000);
                analytics.setSessionTimeoutDuration(300000);

                dataCallback.onSuccess(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "FacilityUpdateFailed");
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "FacilityUpdateFailed");
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "FacilityUpdateFailed");
                analytics.logEvent("FacilityUpdateFailed", bundle);
                analytics.setAnalyticsCollectionEnabled(true);
                analytics.setMinimumSessionDuration(2000);
                analytics.setSessionTimeoutDuration(300000);

                Log.e("Login Error", String.valueOf(error));
                if (error.networkResponse == null) {
                    if (error.getClass().equals(TimeoutError.class)) {
                        // Show timeout error message
                        dataCallback.onSuccess("Request timeout");
                    } else if (error.getClass().equals(NoConnectionError.class)) {
                        dataCallback.onSuccess("Failed to connect server");
                    }
                } else {
                    dataCallback.onSuccess("Error: " + error);
                }
            }
        });
        Constants.REQUEST_QUEUE.add(stringRequest);
    }

    /**
     * Registers the stored FCM token with the portal and ignores the reply, since both listeners
     * are empty. It differs from sendToken only in its fallbacks: a missing token is sent as an
     * empty value, and a missing school ID falls back to 192.
     */
    public static void sendTokenPostLogin() {
        String url = "http://portal.example/dashboard/WS/index_main.php?action=registrationservice_save&registrationId="
                + sharedPreferences.getString("fcm_token", "")
                + "&mobilePlatformId=1"
                + "&projectAppNumber=YOUR_FCM_SENDER_ID"
                + "&SCHOOL_ID=" + sharedPreferences.getString("key_of_school_id", "192");

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        Constants.REQUEST_QUEUE.add(stringRequest);
    }

    /**
     * Same request as sendTokenPostLogin, with different fallbacks. A missing token becomes "Token
     * not fetched", and a missing school ID has no fallback, so string concatenation writes the
     * text null into the URL.
     */
    public static void sendToken() {
        String url = "http://portal.example/dashboard/WS/index_main.php?action=registrationservice_save&registrationId="
                + sharedPreferences.getString("fcm_token", "Token not fetched")
                + "&mobilePlatformId=1"
                + "&projectAppNumber=YOUR_FCM_SENDER_ID"
                + "&SCHOOL_ID=" + sharedPreferences.getString("key_of_school_id", null);

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        Constants.REQUEST_QUEUE.add(stringRequest);

    }

    /**
     * The per-user fetches below share this query tail: school ID and role as strings, user ID
     * read with getLong and defaulting to 0, and this device's ID. Any string key not yet stored
     * appears in the URL as the text null.
     */
    public static void getSecureMessages(final Context context) {
        String url = "http://portal.example/dashboard/WS/index_main.php?action=GetMessage_Sample"
                + "&SCHOOL_ID=" + sharedPreferences.getString("key_of_school_id", null)
                + "&deviceId=" + DeviceID.getDeviceId()
                + "&userId=" + sharedPreferences.getLong("key_of_uid", 0)
                + "&role=" + sharedPreferences.getString("key_of_role", null);

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "MessageFetchSuccess");
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "MessageFetchSuccess");
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "MessageFetchSuccess");
                analytics.logEvent("MessageFetchSuccess", bundle);
                analytics.setAnalyticsCollectionEnabled(true);
                analytics.setMinimumSessionDuration(2000);
                analytics.setSessionTimeoutDuration(300000);

                try {
                    // The reply is parsed here, before the background task starts, so a body that
                    // is not a JSON array skips the insert entirely and only prints a stack trace.
                    // Only the database work moves to AsyncTask's executor. jsonArray is final so
                    // the Runnable can capture it.
                    final JSONArray jsonArray = new JSONArray(response);
                    AsyncTask.execute(new Runnable() {
                        @Override
                        public void run() {
                            MessageDataSource messageDataSource = new MessageDataSource();
                            try {
                                messageDataSource.open(context);
                                messageDataSource.insertMessages(jsonArray);
                                messageDataSource.close(context);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "MessageFetchFailed");
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "MessageFetchFailed");
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "MessageFetchFailed");
                analytics.logEvent("MessageFetchFailed", bundle);
                analytics.setAnalyticsCollectionEnabled(true);
                analytics.setMinimumSessionDuration(2000);
                analytics.setSessionTimeoutDuration(300000);

            }
        });
        Constants.REQUEST_QUEUE.add(stringRequest);
    }

    /**
     * Follows the same flow as getSecureMessages. The reply is parsed on the delivering thread,
     * then opened, stored with setHomeworkData and closed inside an AsyncTask. No callback is
     * taken, so nothing tells a caller when the stored homework has changed.
     */
    public static void getSecureHomework(final Context context) {
        String url = "http://portal.example/dashboard/WS/index_main.php?action=GetHomework"
                + "&SCHOOL_ID=" + sharedPreferences.getString("key_of_school_id", null)
                + "&deviceId=" + DeviceID.getDeviceId()
                + "&userId=" + sharedPreferences.getLong("key_of_uid", 0)
                + "&role=" + sharedPreferences.getString("key_of_role", null);

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "HomeworkFetchSuccess");
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "HomeworkFetchSuccess");
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "HomeworkFetchSuccess");
                analytics.logEvent("HomeworkFetchSuccess", bundle);
                analytics.setAnalyticsCollectionEnabled(true);
                analytics.setMinimumSessionDuration(2000);
                analytics.setSessionTimeoutDuration(300000);

                try {
                    final JSONArray jsonArray = new JSONArray(response);
                    AsyncTask.execute(new Runnable() {
                        @Override
                        public void run() {
                            HomeworkDataSource homeworkDataSource;
                            try {
                                homeworkDataSource = new HomeworkDataSource();
                                homeworkDataSource.open(context);
                                homeworkDataSource.setHomeworkData(context, jsonArray);
                                homeworkDataSource.close(context);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "HomeworkFetchFailed");
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "HomeworkFetchFailed");
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "HomeworkFetchFailed");
                analytics.logEvent("HomeworkFetchFailed", bundle);
                analytics.setAnalyticsCollectionEnabled(true);
                analytics.setMinimumSessionDuration(2000);
                analytics.setSessionTimeoutDuration(300000);

            }
        });
        Constants.REQUEST_QUEUE.add(stringRequest);
    }

    /**
     * Unlike messages and homework, both the parse and the CircularDataSource write run on the
     * thread that delivers the reply. The write therefore finishes before this listener returns.
     */
    public static void getSecureCirculars(final Context context) {
        String url = "http://portal.example/dashboard/WS/index_main.php?action=GetCircular"
                + "&SCHOOL_ID=" + sharedPreferences.getString("key_of_school_id", null)
                + "&deviceId=" + DeviceID.getDeviceId()
                + "&userId=" + sharedPreferences.getLong("key_of_uid", 0)
                + "&role=" + sharedPreferences.getString("key_of_role", null);

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "CircularFetchSuccess");
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "CircularFetchSuccess");
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "CircularFetchSuccess");
                analytics.logEvent("CircularFetchSuccess", bundle);
                analytics.setAnalyticsCollectionEnabled(true);
                analytics.setMinimumSessionDuration(2000);
                analytics.setSessionTimeoutDuration(300000);

                try {
                    JSONArray array = new JSONArray(response);
                    CircularDataSource circularDataSource = new CircularDataSource();
                    circularDataSource.open(context);
                    circularDataSource.setCirculars(context, array);
                    circularDataSource.close(context);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "CircularFetchFailed");
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "CircularFetchFailed");
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "CircularFetchFailed");
                analytics.logEvent("CircularFetchFailed", bundle);
                analytics.setAnalyticsCollectionEnabled(true);
                analytics.setMinimumSessionDuration(2000);
                analytics.setSessionTimeoutDuration(300000);

            }
        });
        Constants.REQUEST_QUEUE.add(stringRequest);
    }

    public static void getClassTimetable(final Context context) {
        String url = "http://portal.example/dashboard/WS/index_main.php?action=getTimeTable"
                + "&SCHOOL_ID=" + sharedPreferences.getString("key_of_school_id", null)
                + "&deviceId=" + DeviceID.getDeviceId()
                + "&userId=" + sharedPreferences.getLong("key_of_uid", 0)
                + "&role=" + sharedPreferences.getString("key_of_role", null);

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {

                bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "ClassTimetableFetchSuccess");
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "ClassTimetableFetchSuccess");
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "ClassTimetableFetchSuccess");
                analytics.logEvent("ClassTimetableFetchSuccess", bundle);
                analytics.setAnalyticsCollectionEnabled(true);
                analytics.setMinimumSessionDuration(2000);
                analytics.setSessionTimeoutDuration(300000);

                // Here both the JSON parse and the database write run inside the AsyncTask, which
                // is why response is declared final. A parse failure is caught and printed on the
                // background thread, and no table is written.
                AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONArray array = new JSONArray(response);
                            ClassTimetableDataSource classTimetableDataSource = new ClassTimetableDataSource();
                            classTimetableDataSource.open(context);
                            classTimetableDataSource.setClassTimetable(context, array);
                            classTimetableDataSource.close(context);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "ClassTimetableFetchFailed");
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "ClassTimetableFetchFailed");
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "ClassTimetableFetchFailed");
                analytics.logEvent("ClassTimetableFetchFailed", bundle);
                analytics.setAnalyticsCollectionEnabled(true);
                analytics.setMinimumSessionDuration(2000);
                analytics.setSessionTimeoutDuration(300000);

            }
        });
        Constants.REQUEST_QUEUE.add(stringRequest);
    }

    /**
     * Mirrors getClassTimetable but uses the getExamTimeTable action and ExamTimetableDataSource.
     * The parse and write again both happen on AsyncTask's background executor, and nothing is
     * reported to a caller.
     */
    public static void getExamTimeTable(final Context context) {
        String url = "http://portal.example/dashboard/WS/index_main.php?action=getExamTimeTable"
                + "&SCHOOL_ID=" + sharedPreferences.getString("key_of_school_id", null)
                + "&deviceId=" + DeviceID.getDeviceId()
                + "&userId=" + sharedPreferences.getLong("key_of_uid", 0)
                + "&role=" + sharedPreferences.getString("key_of_role", null);

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {

                bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "ExamTimetableFetchSuccess");
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "ExamTimetableFetchSuccess");
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "ExamTimetableFetchSuccess");
                analytics.logEvent("ExamTimetableFetchSuccess", bundle);
                analytics.setAnalyticsCollectionEnabled(true);
                analytics.setMinimumSessionDuration(2000);
                analytics.setSessionTimeoutDuration(300000);

                AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONArray array = new JSONArray(response);
                            ExamTimetableDataSource examTimetableDataSource = new ExamTimetableDataSource();
                            examTimetableDataSource.open(context);
                            examTimetableDataSource.setExamTimetable(context, array);
                            examTimetableDataSource.close(context);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "ExamTimetableFetchFailed");
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "ExamTimetableFetchFailed");
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "ExamTimetableFetchFailed");
                analytics.logEvent("ExamTimetableFetchFailed", bundle);
                analytics.setAnalyticsCollectionEnabled(true);
                analytics.setMinimumSessionDuration(2000);
                analytics.setSessionTimeoutDuration(300000);

            }
        });
        Constants.REQUEST_QUEUE.add(stringRequest);
    }

    /**
     * POSTs a form to Student_api.php with the StudentInfo action. Volley builds the body from
     * getParams below when it sends the request. The school ID is read once when this method runs,
     * but intellinectId is read later, at body-building time, so a value stored in between is
     * still picked up.
     */
    public static void getStudentProfileData(final Context context, final DataCallback dataCallback) {

        final SharedPreferences preferences = context.getSharedPreferences("St. Xaviers APP", Context.MODE_PRIVATE);
        final String schoolId = preferences.getString("key_of_school_id", null);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "http://portal.example/dashboard/WS/Student_api.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "SPDFetchSuccess");
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "SPDFetchSuccess");
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "SPDFetchSuccess");
                analytics.logEvent("SPDFetchSuccess", bundle);
                analytics.setAnalyticsCollectionEnabled(true);
                analytics.setMinimumSessionDuration(2000);
                analytics.setSessionTimeoutDuration(300000);

                try {
                    JSONObject obj = new JSONObject(response);

                    SecureStudentProfileParser secureStudentProfileParser = new SecureStudentProfileParser();
                    secureStudentProfileParser.parseStudent(context, obj);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // This call sits after the try, so onSuccess receives the raw reply even when the
                // JSON parse or SecureStudentProfileParser failed.
                dataCallback.onSuccess(response);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "SPDFetchFailed");
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "SPDFetchFailed");
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "SPDFetchFailed");
                analytics.logEvent("SPDFetchFailed", bundle);
                analytics.setAnalyticsCollectionEnabled(true);
                analytics.setMinimumSessionDuration(2000);
                analytics.setSessionTimeoutDuration(300000);

                // Uses the same exact-class sorting as login, but sends "Failed to connect server"
                // for a NoConnectionError and logs each case. Errors without a response that match
                // neither class reach no callback.
                if (error.networkResponse == null) {
                    if (error.getClass().equals(TimeoutError.class)) {
                        // Show timeout error message
                        Log.e("Network", "Request timeout");
                        dataCallback.onSuccess("Request timeout");
                    } else if (error.getClass().equals(NoConnectionError.class)) {
                        Log.e("Network", "Failed to connect server");
                        dataCallback.onSuccess("Failed to connect server");
                    }
                } else {
                    Log.e("Network", "Unknown error");
                    dataCallback.onSuccess("Error: " + error);
                }
            }
        }) {
            // Volley calls this when it encodes the POST body, turning each entry into
            // form-encoded key=value pairs.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                map.put("school_id", schoolId);
                map.put("action", "StudentInfo");
                map.put("intellinectid", preferences.getString("intellinectId", null));
                return map;
            }
        };
        // Starts with a 2000 ms timeout and a 2.0 multiplier. If a retry happens, its timeout
        // becomes 2000 + 2000 × 2.0 = 6000 ms.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                2000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                2.0f));
        Constants.REQUEST_QUEUE.add(stringRequest);
    }

    /**
     * Caches the MonthWiseAttendanceCount reply under attendance_frag_data. onSuccess receives an
     * empty string on both success and failure, so the callback only signals completion. The
     * caller must read the data from preferences, where a failure leaves any earlier value
     * unchanged.
     */
    public static void getStudentProfileAttendance(Context context, final DataCallback dataCallback) {

        final SharedPreferences preferences = context.getSharedPreferences("St. Xaviers APP", Context.MODE_PRIVATE);
        final String schoolId = preferences.getString("key_of_school_id", null);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "http://portal.example/dashboard/WS/Student_api.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "SPAFetchSuccess");
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "SPAFetchSuccess");
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "SPAFetchSuccess");
                analytics.logEvent("SPAFetchSuccess", bundle);
                analytics.setAnalyticsCollectionEnabled(true);
                analytics.setMinimumSessionDuration(2000);
                analytics.setSessionTimeoutDuration(300000);

                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("attendance_frag_data", response);
                editor.apply();
                dataCallback.onSuccess("");
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "SPAFetchFailed");
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "SPAFetchFailed");
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "SPAFetchFailed");
                analytics.logEvent("SPAFetchFailed", bundle);
                analytics.setAnalyticsCollectionEnabled(true);
                analytics.setMinimumSessionDuration(2000);
                analytics.setSessionTimeoutDuration(300000);
                dataCallback.onSuccess("");

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                Log.e("schid", schoolId);
                map.put("school_id", schoolId);
                map.put("action", "MonthWiseAttendanceCount");
                // The intellinectid value is read from a different preference key than the one
                // getStudentProfileData uses. board and class_id are also sent, and each is read
                // when Volley builds the body, not when the method is called.
                map.put("intellinectid", preferences.getString("garnedor_id", null));
                map.put("board", preferences.getString("board", null));
                map.put("class_id", preferences.getString("class_id", null));
                return map;
            }
        };
        Constants.REQUEST_QUEUE.add(stringRequest);
    }

    /**
     * Fetches daily attendance for the stored studentId and caches the raw reply under
     * attendance_resp. The editor is created up front and captured by the listener, and nothing is
     * written until a reply arrives. Errors only log analytics, so the cached value stays as it
     * was.
     */
    public static void getAttendance(Context context) {
        final SharedPreferences preferences = context.getSharedPreferences("St. Xaviers APP", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = preferences.edit();
        String url = "http://portal.example/dashboard/WS/index_main.php?action=getDailyAttendance"
                + "&SCHOOL_ID=" + preferences.getString("key_of_school_id", null)
                + "&deviceId=" + DeviceID.getDeviceId()
                + "&userId=" + preferences.getLong("key_of_uid", 0)
                + "&role=" + preferences.getString("key_of_role", null)
                + "&student_id=" + preferences.getString("studentId", null)
                + "&type=daily";
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "AttendanceFetchSuccess");
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "AttendanceFetchSuccess");
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "AttendanceFetchSuccess");
                analytics.logEvent("AttendanceFetchSuccess", bundle);
                analytics.setAnalyticsCollectionEnabled(true);
                analytics.setMinimumSessionDuration(2000);
                analytics.setSessionTimeoutDuration(300000);

                editor.putString("attendance_resp", response);
                editor.apply();

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "AttendanceFetchFailed");
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "AttendanceFetchFailed");
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "AttendanceFetchFailed");
                analytics.logEvent("AttendanceFetchFailed", bundle);
                analytics.setAnalyticsCollectionEnabled(true);
                analytics.setMinimumSessionDuration(2000);
                analytics.setSessionTimeoutDuration(300000);
            }
        });
        Constants.REQUEST_QUEUE.add(stringRequest);
    }

    /**
     * Runs the same query as getEvents but logs no analytics and reports to a caller. The events
     * are inserted first, then onSuccess receives the raw reply, even if insertEvents threw a
     * JSONException. A failed request arrives as "Error: " plus the error text.
     */
    public static void getRefreshedEvents(final Context context, final DataCallback dataCallback) {
        String url = "http://portal.example/dashboard/WS/index_main.php?action=events&eventDate="
                + Constants.mStringDate + "&SCHOOL_ID=192";
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    EventDataSource eventDataSource = new EventDataSource();
                    eventDataSource.open(context);
                    eventDataSource.insertEvents(context, response);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                dataCallback.onSuccess(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dataCallback.onSuccess("Error: " + error);
            }
        });
        Constants.REQUEST_QUEUE.add(stringRequest);
    }

    /**
     * Sends the same request as getSecureMessages, but analytics uses a local FirebaseAnalytics
     * instance and a local Bundle that shadows the static field.
     */
    public static void getSecureMessagesRefresh(final Context context, final DataCallback dataCallback) {
        String url = "http://portal.example/dashboard/WS/index_main.php?action=GetMessage_Sample"
                + "&SCHOOL_ID=" + sharedPreferences.getString("key_of_school_id", null)
                + "&deviceId=" + DeviceID.getDeviceId()
                + "&userId=" + sharedPreferences.getLong("key_of_uid", 0)
                + "&role=" + sharedPreferences.getString("key_of_role", null);

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "SecureMessageRefreshSuccess");
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "SecureMessageRefreshSuccess");
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "SecureMessageRefreshSuccess");
                firebaseAnalytics.logEvent("SecureMessageRefreshSuccess", bundle);
                firebaseAnalytics.setAnalyticsCollectionEnabled(true);
                firebaseAnalytics.setMinimumSessionDuration(2000);
                firebaseAnalytics.setSessionTimeoutDuration(300000);

                try {
                    final JSONArray jsonArray = new JSONArray(response);
                    // The Runnable is built and run() is called directly, so the insert runs on
                    // the delivering thread and completes before onSuccess receives the raw reply.
                    // If the body is not a JSON array, the catch below runs and the callback is
                    // not called.
                    new Runnable() {
                        @Override
                        public void run() {
                            MessageDataSource messageDataSource = new MessageDataSource();
                            try {
                                messageDataSource.open(context);
                                messageDataSource.insertMessages(jsonArray);
                                messageDataSource.close(context);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }.run();
                    dataCallback.onSuccess(response);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            // A failed request only logs analytics, so the caller's callback is not called for
            // errors either.
            @Override
            public void onErrorResponse(VolleyError error) {
                FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "SecureMessageRefreshFailed");
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "SecureMessageRefreshFailed");
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "SecureMessageRefreshFailed");
                firebaseAnalytics.logEvent("SecureMessageRefreshFailed", bundle);
                firebaseAnalytics.setAnalyticsCollectionEnabled(true);
                firebaseAnalytics.setMinimumSessionDuration(2000);
                firebaseAnalytics.setSessionTimeoutDuration(300000);
            }
        });
        Constants.REQUEST_QUEUE.add(stringRequest);
    }

    /**
     * Sends the same news query as getNews, but takes SCHOOL_ID from preferences and stores
     * through NewsDataSource's openSecure, setSecureNews and closeSecure.
     */
    public static void getSecureNews(final Context context, final DataCallback dataCallback) {
        String url = "http://portal.example/dashboard/WS/index_main.php?action=news&newsDate="
                + Constants.mStringDate + "&SCHOOL_ID=" + sharedPreferences.getString("key_of_school_id", null);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "SecureNewsFetchSuccess");
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "SecureNewsFetchSuccess");
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "SecureNewsFetchSuccess");
                analytics.logEvent("SecureNewsFetchSuccess", bundle);
                analytics.setAnalyticsCollectionEnabled(true);
                analytics.setMinimumSessionDuration(2000);
                analytics.setSessionTimeoutDuration(300000);

                try {
                    final JSONArray finalJsonArray = new JSONArray(response);
                    // run() is called directly, so the secure news write completes on this thread
                    // before onSuccess. The callback receives the raw reply even when parsing
                    // failed. A failed request sends the lowercase string "error" instead.
                    new Runnable() {
                        @Override
                        public void run() {
                            NewsDataSource newsDataSource = new NewsDataSource();
                            newsDataSource.openSecure(context);
                            newsDataSource.setSecureNews(finalJsonArray, context);
                            newsDataSource.closeSecure(context);
                        }
                    }.run();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                dataCallback.onSuccess(response);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "SecureNewsFetchFailed");
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "SecureNewsFetchFailed");
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "SecureNewsFetchFailed");
                analytics.logEvent("SecureNewsFetchFailed", bundle);
                analytics.setAnalyticsCollectionEnabled(true);
                analytics.setMinimumSessionDuration(2000);
                analytics.setSessionTimeoutDuration(300000);
                dataCallback.onSuccess("error");
            }
        });
        Constants.REQUEST_QUEUE.add(stringRequest);
    }
    /**
     * GETs the fixed fee payment URL and passes either its body or "Error: " plus the error text
     * to onSuccess, logging both cases. No parsing or storage happens here.
     */
    public static void initFeePay(Context context,final DataCallback dataCallback) {

        String  url = "http://portal.example/dashboard/feepay/";

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("fee pay", response);
                dataCallback.onSuccess(response);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("fee pay", String.valueOf(error));
                dataCallback.onSuccess("Error: " + error);

            }
        });

        Constants.REQUEST_QUEUE.add(stringRequest);
    }


    /**
     * POSTs the updateToken action with the stored username, password, mobile number and role,
     * plus the device ID and the current FCM token. school_id is fixed at 192 rather than read
     * from preferences. The four credential values are read once when the method runs, while the
     * token is read when Volley builds the body.
     */
    public static void updateFcmKeyData(Context context, final DataCallback dataCallback) {
         SharedPreferences preferences = context.getSharedPreferences("St. Xaviers APP", Context.MODE_PRIVATE);

        final String username = preferences.getString("username", null);
        final String password = preferences.getString("password", null);
        final String mobile = preferences.getString("key_of_mobile_number", null);
        final String role = preferences.getString("key_of_role", null);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "http://portal.example/dashboard/WS/Student_api.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    // The caller receives the raw reply before the JSON check. The parsed object
                    // is thrown away, so a non-JSON reply only prints a stack trace after
                    // onSuccess has already run.
                    dataCallback.onSuccess(response);
                    new JSONObject(response);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            // Errors are only logged. onSuccess is not called, so a caller waiting on it gets no
            // result after a failed request.
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("REsponse from fcm", error + "***8");
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                map.put("school_id", "192");
                map.put("action", "updateToken");
                map.put("username", username);
                map.put("password", password);
                map.put("mobile", mobile);
                map.put("role", role);
                map.put("device_id", DeviceID.getDeviceId());
                // If no token has been stored, the literal text "Token not fetched" is sent as the
                // token value.
                map.put("token", sharedPreferences.getString("fcm_token", "Token not fetched"));

                return map;
            }
        };
        Constants.REQUEST_QUEUE.add(stringRequest);
    }
}
