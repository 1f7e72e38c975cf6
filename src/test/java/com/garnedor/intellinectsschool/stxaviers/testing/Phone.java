package com.garnedor.intellinectsschool.stxaviers.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashSet;
import java.util.Set;
import java.util.List;

/**
 * The phone's screen under Robolectric: it starts the activities the app asks for (Robolectric
 * only records them), keeps the back stack, and finds, taps and types into what is on the screen
 * or in a dialog, the links of a shown web page, and the notifications when the app has no screen.
 * Intents for other apps (store, mail,
 * YouTube, chooser) are kept in {@link #external}.
 */
public class Phone {
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private final Set<ActivityController<? extends Activity>> paused = new HashSet<>();
    public final List<Intent> external = new ArrayList<>();

    public Activity start(Class<? extends Activity> activity) {
        launch(new Intent(Host.app(), activity));
        follow();
        return current();
    }

    /** Starts a screen with the given intent, as a tapped notification does. */
    public Activity start(Intent intent) {
        launch(intent);
        follow();
        return current();
    }

    public Activity current() {
        return stack.isEmpty() ? null : stack.peek().get();
    }

    /** Starts what the app asked to start and closes what it finished, until the screen is still. */
    public void follow() {
        for (int round = 0; round < 50; round++) {
            Host.waitUntil("main looper", () -> true);
            boolean changed = false;
            for (ActivityController<? extends Activity> c : new ArrayList<>(stack)) {
                if (c.get().isFinishing()) { // on top or under another screen
                    stack.remove(c);
                    close(c);
                    changed = true;
                }
            }
            Intent next;
            while ((next = shadowOf(Host.app()).getNextStartedActivity()) != null) {
                launch(next);
                changed = true;
            }
            if (!changed) {
                if (!stack.isEmpty() && paused.remove(stack.peek())) {
                    stack.peek().resume();
                }
                return;
            }
        }
    }

    /** The user allows what the app asks for in the system's permission dialog. */
    private void allow(Intent request) {
        String[] names = request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        shadowOf(Host.app()).grantPermissions(names);
        int[] results = new int[names.length];
        Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        Intent answer = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        shadowOf(current()).receiveResult(request, Activity.RESULT_OK, answer);
    }

    @SuppressWarnings("unchecked")
    private void launch(Intent intent) {
        Class<? extends Activity> activity = null;
        ComponentName component = intent.getComponent();
        if (component == null && Host.PACKAGE.equals(intent.getPackage())) { // an action of the app's own, e.g. a notification's
            ResolveInfo found = Host.app().getPackageManager().resolveActivity(intent, 0);
            component = found == null ? null : new ComponentName(Host.PACKAGE, found.activityInfo.name);
        }
        if (component != null && component.getClassName().startsWith("com.")) {
            try {
                activity = (Class<? extends Activity>) Class.forName(component.getClassName());
            } catch (ClassNotFoundException e) {
                activity = null;
            }
        }
        if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction())) {
            allow(intent);
            return;
        }
        if (activity == null) {
            external.add(intent);
            return;
        }
        int newTask = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        if ((intent.getFlags() & newTask) == newTask) { // Android ignores CLEAR_TASK without NEW_TASK
            while (!stack.isEmpty()) {
                close(stack.pop());
            }
        } else if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            for (ActivityController<? extends Activity> c : stack) {
                if (c.get().getClass() == activity) {
                    while (stack.peek() != c) {
                        close(stack.pop());
                    }
                    close(stack.pop());
                    break;
                }
            }
        }
        if (!stack.isEmpty() && paused.add(stack.peek())) {
            stack.peek().pause();
        }
        stack.push(Robolectric.buildActivity(activity, intent).setup());
    }

    private void close(ActivityController<? extends Activity> controller) {
        if (!paused.remove(controller)) {
            controller.pause();
        }
        controller.stop().destroy();
    }

    /** The showing dialog, if any. */
    public Dialog dialog() {
        Dialog showing = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) {
                showing = d;
            }
        }
        return showing;
    }

    private View root() {
        Dialog d = dialog();
        if (d == null && current() == null) {
            throw new AssertionError("no screen");
        }
        return d != null ? d.getWindow().getDecorView() : current().getWindow().getDecorView();
    }

    /** The texts on the screen (the showing dialog's if there is one) and the pages web views show. */
    public List<String> texts() {
        List<String> texts = new ArrayList<>();
        if (dialog() != null || current() != null) {
            collect(root(), texts);
        }
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        PhoneWebView page = view instanceof WebView ? Shadow.extract(view) : null;
        if (page != null && page.pageUrl() != null) {
            texts.add("[page " + page.pageUrl() + "]");
            texts.addAll(page.text());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    public boolean shows(String text) {
        for (String t : texts()) {
            if (t.contains(text)) {
                return true;
            }
        }
        return false;
    }

    public void waitFor(String text) {
        Host.waitUntil("\"" + text + "\" on " + current().getClass().getSimpleName(), () -> {
            follow();
            return shows(text);
        });
    }

    public <T extends Activity> T waitFor(Class<T> screen) {
        Host.waitUntil(screen.getSimpleName() + " (on " + current().getClass().getSimpleName() + ")", () -> {
            follow();
            return screen.isInstance(current());
        });
        return screen.cast(current());
    }

    /**
     * Taps the shown view whose text is the given text (or, failing that, contains it, or is
     * described so), then lets its animation (a dialog, the drawer) run.
     */
    public void tap(String text) {
        if (dialog() == null && current() == null) {
            openNotification(text);
            return;
        }
        View view = find(root(), text, true);
        if (view == null) {
            view = find(root(), text, false);
        }
        if (view == null) {
            ArrayList<View> described = new ArrayList<>();
            root().findViewsWithText(described, text, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
            view = described.isEmpty() ? null : described.get(0);
        }
        if (view == null) {
            WebView web = find(root(), WebView.class);
            if (web != null && Shadow.<PhoneWebView>extract(web).follow(text)) { // a link on the page
                follow();
                return;
            }
            throw new AssertionError("no \"" + text + "\" on screen: " + texts());
        }
        while (!view.hasOnClickListeners() && view.getParent() instanceof View && !(view.getParent() instanceof AdapterView)) {
            view = (View) view.getParent();
        }
        if (!view.hasOnClickListeners() && view.getParent() instanceof AdapterView) { // a row of a list, e.g. a dialog's choices
            AdapterView<?> list = (AdapterView<?>) view.getParent();
            int position = list.getPositionForView(view);
            list.performItemClick(view, position, list.getItemIdAtPosition(position));
        } else {
            view.performClick();
        }
        frames();
        follow();
    }

    /** With none of the app's screens shown, a tap on a notification's title opens it (an auto-cancel one goes). */
    private void openNotification(String title) {
        NotificationManager manager = (NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE);
        for (StatusBarNotification posted : manager.getActiveNotifications()) {
            Notification notification = posted.getNotification();
            if (title.equals(String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE)))) {
                if ((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0) {
                    manager.cancel(posted.getTag(), posted.getId());
                }
                try {
                    notification.contentIntent.send();
                } catch (PendingIntent.CanceledException e) {
                    throw new AssertionError(e);
                }
                follow();
                return;
            }
        }
        throw new AssertionError("no screen, and no notification \"" + title + "\"");
    }

    /** A long press on the first shown view with the text or description (e.g. the map's "Map"). */
    public void hold(String text) {
        ArrayList<View> found = new ArrayList<>();
        root().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT | View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        found.removeIf(v -> !v.isShown());
        if (found.isEmpty()) {
            throw new AssertionError("no \"" + text + "\" on screen: " + texts());
        }
        View view = found.get(0);
        while (!view.isLongClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performLongClick();
        frames();
        follow();
    }

    /** Lets animations (a dialog, the drawer) run for a while, drawing frames as the screen would. */
    private void frames() {
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            if (!stack.isEmpty()) {
                computeScroll(current().getWindow().getDecorView());
            }
        }
    }

    private static void computeScroll(View view) {
        view.computeScroll();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                computeScroll(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** The first shown text view with the text that can be tapped (it or a view around it listens). */
    private static View find(View view, String text, boolean exact) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView) {
            String t = ((TextView) view).getText().toString();
            if ((exact ? t.equals(text) : t.contains(text)) && tappable(view)) {
                return view;
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text, exact);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static boolean tappable(View view) {
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.hasOnClickListeners() || v.getParent() instanceof AdapterView) {
                return true;
            }
        }
        return false;
    }

    /** Types into the field whose hint is the given one, or into the only field on the screen. */
    public void type(String hint, String text) {
        List<EditText> fields = new ArrayList<>();
        fields(root(), fields);
        for (EditText field : fields) {
            if (hint.equals(String.valueOf(field.getHint()))) {
                field.setText(text);
                return;
            }
        }
        if (fields.size() == 1) {
            fields.get(0).setText(text);
            return;
        }
        throw new AssertionError("no field \"" + hint + "\" on screen");
    }

    private static void fields(View view, List<EditText> found) {
        if (view instanceof EditText && view.isShown()) {
            found.add((EditText) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                fields(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }

    /** The user's finger pulls the screen's list down from its top, past the point that starts a refresh. */
    public void pullDown() {
        SwipeRefreshLayout layout = find(root(), SwipeRefreshLayout.class);
        if (layout == null || !layout.isEnabled()) {
            throw new AssertionError("nothing to pull down on " + current().getClass().getSimpleName());
        }
        long start = SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f;
        layout.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int y = 40; y <= 600; y += 40) {
            layout.dispatchTouchEvent(MotionEvent.obtain(start, start + y, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(start, start + 700, MotionEvent.ACTION_UP, x, 600, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The spinner's animation ends in a draw pass, which tells the layout to start the refresh;
        // Robolectric does not draw, so that end is delivered here.
        try {
            Method animationEnd = View.class.getDeclaredMethod("onAnimationEnd");
            animationEnd.setAccessible(true);
            for (int i = 0; i < layout.getChildCount(); i++) {
                if (layout.getChildAt(i) instanceof ImageView) {
                    animationEnd.invoke(layout.getChildAt(i));
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        follow();
    }

    /** The first shown view of the type on the screen. */
    public static <T extends View> T find(View view, Class<T> type) {
        if (!view.isShown()) {
            return null;
        }
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The back key: closes a showing dialog that allows it, else goes back on the screen. */
    public void back() {
        Dialog d = dialog();
        if (d != null) {
            d.onBackPressed();
        } else if (current() != null) {
            current().onBackPressed();
        }
        follow();
    }
}
