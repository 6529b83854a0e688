package com.alvolor.plexiword;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.alvolor.plexiword.services.PlexiFirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * Does the Android host's part for a run under Robolectric: launches MainActivity, follows the
 * activities that the app starts and finishes, runs the main looper and waits for background work,
 * and reads the screen back. Used by Play (the start command) and the start test.
 */
public class AppHost {
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /** The request code each activity on the stack was started with (-1: no result wanted). */
    private final List<Integer> requestCodes = new ArrayList<>();
    private final List<String> outsideIntents = new ArrayList<>();
    /** Results of finished activities, waiting for their callers' next resume. */
    private final Map<Activity, List<Runnable>> results = new HashMap<>();
    /** How many of outsideIntents the screen has shown. */
    private int shownIntents;
    private ShadowActivity.PermissionsRequest answered;

    public void start() {
        push(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class), -1);
        settle(3000);
    }

    /** Opens one of the app's screens on top, as another screen of the app would. */
    public void open(Class<? extends Activity> screen) {
        push(new Intent(RuntimeEnvironment.getApplication(), screen), -1);
        settle(1000);
    }

    public Activity current() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** Intents the app started that no activity of its own answers (browser, share, store...). */
    public List<String> outsideIntents() {
        return outsideIntents;
    }

    /** Runs the main looper, lets background threads finish and follows started or finished activities. */
    public void settle(long millis) {
        long end = SystemClock.uptimeMillis() + millis;
        int quiet = 0;
        while (quiet < 3 || SystemClock.uptimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            sleep(50);
            quiet = follow() ? 0 : quiet + 1;
        }
    }

    private boolean follow() {
        boolean changed = false;
        ShadowActivity.IntentForResult started;
        while (!stack.isEmpty() && (started = shadowOf(current()).getNextStartedActivityForResult()) != null) {
            Intent next = started.intent;
            shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(); // the same start
            if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction())) {
                continue; // the system's permission dialog: the screen shows the open request
            }
            if (next.getComponent() == null) {
                outsideIntents.add(describe(next));
                continue;
            }
            push(next, started.requestCode);
            changed = true;
        }
        // A finished activity closes wherever it stands; its result waits for its caller's next resume.
        boolean topClosed = false;
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> done = stack.get(i);
            if (!done.get().isFinishing()) {
                continue;
            }
            Stage stage = stage(done.get());
            topClosed |= i == stack.size() - 1 && stage != Stage.STOPPED;
            stack.remove(i);
            int requestCode = requestCodes.remove(i);
            if (stage == Stage.RESUMED) done.pause();
            if (stage != Stage.STOPPED) done.stop();
            done.destroy();
            if (requestCode >= 0 && i > 0) {
                Activity caller = stack.get(i - 1).get();
                results.computeIfAbsent(caller, key -> new ArrayList<>()).add(() ->
                        shadowOf(caller).callOnActivityResult(requestCode, shadowOf(done.get()).getResultCode(), shadowOf(done.get()).getResultIntent()));
            }
            changed = true;
        }
        if (topClosed && !stack.isEmpty()) {
            ActivityController<? extends Activity> back = stack.get(stack.size() - 1);
            if (stage(back.get()) == Stage.STOPPED) back.restart();
            List<Runnable> waiting = results.remove(back.get());
            if (waiting != null) waiting.forEach(Runnable::run);
            back.resume();
        }
        return changed;
    }

    private static Stage stage(Activity activity) {
        return ActivityLifecycleMonitorRegistry.getInstance().getLifecycleStageOf(activity);
    }

    @SuppressWarnings("unchecked")
    private void push(Intent intent, int requestCode) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            if (!stack.isEmpty() && stage(current()) == Stage.RESUMED) {
                stack.get(stack.size() - 1).pause().stop();
            }
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
            // Only the first activity is its task's root (MainActivity started again over a running game closes itself).
            shadowOf(controller.get()).setIsTaskRoot(stack.isEmpty());
            stack.add(controller.setup());
            requestCodes.add(requestCode);
        } catch (ClassNotFoundException e) {
            outsideIntents.add(describe(intent));
        }
    }

    /** An intent for another app: its action and data, target app, and what a chooser or mail carries. */
    private static String describe(Intent intent) {
        StringBuilder out = new StringBuilder(String.valueOf(intent.getAction()));
        if (intent.getData() != null) out.append(' ').append(intent.getData());
        if (intent.getPackage() != null || intent.getComponent() != null) out.append(" to ").append(intent.getPackage() != null ? intent.getPackage() : intent.getComponent().getPackageName());
        if (intent.hasExtra(Intent.EXTRA_TITLE)) out.append(" \"").append(intent.getCharSequenceExtra(Intent.EXTRA_TITLE)).append('"');
        if (intent.hasExtra(Intent.EXTRA_EMAIL)) out.append(" mail to ").append(String.join(", ", intent.getStringArrayExtra(Intent.EXTRA_EMAIL)));
        if (intent.hasExtra(Intent.EXTRA_SUBJECT)) out.append(" subject \"").append(intent.getCharSequenceExtra(Intent.EXTRA_SUBJECT)).append('"');
        if (intent.hasExtra(Intent.EXTRA_TEXT)) out.append(" text \"").append(String.valueOf(intent.getCharSequenceExtra(Intent.EXTRA_TEXT)).replace('\n', ' ')).append('"');
        if (intent.hasExtra(Intent.EXTRA_STREAM)) out.append(" stream ").append((Object) intent.getParcelableExtra(Intent.EXTRA_STREAM));
        Intent inner = intent.getParcelableExtra(Intent.EXTRA_INTENT);
        return inner == null ? out.toString() : out.append(" of ").append(describe(inner)).toString();
    }

    /** The dialogs on screen, newest first: a destroyed activity's windows are gone with it, as Android removes them. */
    private static List<Dialog> openDialogs() {
        List<Dialog> open = new ArrayList<>();
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog dialog = shown.get(i);
            Context owner = dialog.getContext();
            while (owner instanceof ContextWrapper && !(owner instanceof Activity)) {
                owner = ((ContextWrapper) owner).getBaseContext();
            }
            if (dialog.isShowing() && dialog.getWindow() != null && !(owner instanceof Activity && ((Activity) owner).isDestroyed())) {
                open.add(dialog);
            }
        }
        return open;
    }

    /** The root views to look at: an open dialog first, then the activity's window. */
    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        for (Dialog dialog : openDialogs()) {
            if (!roots.contains(dialog.getWindow().getDecorView())) {
                roots.add(dialog.getWindow().getDecorView());
            }
        }
        if (current() != null) {
            roots.add(current().getWindow().getDecorView());
        }
        return roots;
    }

    public View find(String target) {
        for (View root : roots()) {
            View found = find(root, target);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private View find(View view, String target) {
        if (!view.isShown()) {
            return null;
        }
        if (target.equals(idName(view)) || view instanceof TextView && target.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), target);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Scrolls the lists on screen, as a finger would, until a row shows the target. */
    private View scrollTo(String target) {
        for (View root : roots()) {
            for (android.widget.AbsListView list : lists(root, new ArrayList<>())) {
                for (int i = 0; i < list.getCount(); i++) {
                    list.setSelection(i);
                    shadowOf(Looper.getMainLooper()).idle();
                    View found = find(list, target);
                    if (found != null) {
                        return found;
                    }
                }
            }
        }
        return null;
    }

    private static List<android.widget.AbsListView> lists(View view, List<android.widget.AbsListView> found) {
        if (view instanceof android.widget.AbsListView && view.isShown()) {
            found.add((android.widget.AbsListView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                lists(((ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }

    /** Taps the view as a finger would: a touch down and up on its centre, which also clicks it. */
    public boolean tap(String target) {
        View view = find(target);
        if (view == null) {
            view = scrollTo(target);
        }
        if (view == null) {
            return false;
        }
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        boolean handled = view.dispatchTouchEvent(down) | view.dispatchTouchEvent(up);
        if (!handled) {
            // A finger on a label lands on the nearest clickable view around it (a grid item, a row).
            View label = view;
            while (!view.isClickable() && view.getParent() instanceof View) {
                if (view.getParent() instanceof android.widget.AdapterView) {
                    android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) view.getParent();
                    int position = list.getPositionForView(view);
                    list.performItemClick(view, position, list.getItemIdAtPosition(position));
                    settle(500);
                    return true;
                }
                view = (View) view.getParent();
            }
            if (view.isClickable()) {
                view.performClick();
            } else {
                // None around it: the finger lands on what lies under the label (a word on a button).
                int[] at = new int[2];
                label.getLocationInWindow(at);
                down.offsetLocation(at[0], at[1]);
                up.offsetLocation(at[0], at[1]);
                view.dispatchTouchEvent(down);
                view.dispatchTouchEvent(up);
            }
        }
        settle(500);
        return true;
    }

    /** Types into the text field as a keyboard would: it takes the focus, then the text. */
    public boolean type(String target, String text) {
        View view = find(target);
        if (!(view instanceof TextView)) {
            return false;
        }
        view.requestFocus();
        ((TextView) view).setText(text);
        settle(300);
        return true;
    }

    /** Answers the current screen's open permission request as the system's dialog would. */
    public boolean answerPermission(boolean allow) throws IOException {
        ShadowActivity.PermissionsRequest request = current() == null ? null : shadowOf(current()).getLastRequestedPermission();
        if (request == null || request == answered) {
            return false;
        }
        answered = request;
        if (allow) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
            if (System.getProperty("plexiword.dataDir") != null) {
                // the phone keeps the grant for the app's next starts
                Files.write(Paths.get(System.getProperty("plexiword.dataDir"), "granted-permissions"), Arrays.asList(request.requestedPermissions),
                        StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            }
        }
        int[] grants = new int[request.requestedPermissions.length];
        Arrays.fill(grants, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        current().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, grants);
        settle(500);
        return true;
    }

    /** Moves the clock to the next scheduled alarm and delivers it, as the phone does when that time comes. */
    public boolean alarm() throws PendingIntent.CanceledException {
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        if (alarm == null) {
            return false;
        }
        boolean wallClock = alarm.type == AlarmManager.RTC || alarm.type == AlarmManager.RTC_WAKEUP;
        long due = alarm.triggerAtTime - (wallClock ? System.currentTimeMillis() : SystemClock.elapsedRealtime());
        ShadowSystemClock.advanceBy(Duration.ofMillis(Math.max(0, due)));
        alarm.operation.send();
        settle(1000);
        return true;
    }

    /** Presses Home: the top activity is paused and stopped, and the app goes to the background. */
    public void home() {
        stack.get(stack.size() - 1).pause().stop();
        settle(1500);
    }

    /** Brings the app back from the background to its top activity. */
    public void reopen() {
        stack.get(stack.size() - 1).restart().resume();
        settle(500);
    }

    public void back() {
        List<Dialog> dialogs = openDialogs();
        if (!dialogs.isEmpty()) {
            dialogs.get(0).onBackPressed();
        } else if (current() != null) {
            current().onBackPressed();
        }
        settle(500);
    }

    public String screen() {
        StringBuilder out = new StringBuilder();
        out.append("activity: ").append(current() == null ? "none" : current().getClass().getSimpleName()).append('\n');
        List<Dialog> dialogs = openDialogs();
        if (!dialogs.isEmpty()) {
            out.append("dialog: ").append(dialogs.get(0).getClass().getSimpleName()).append('\n');
        }
        ShadowActivity.PermissionsRequest request = current() == null ? null : shadowOf(current()).getLastRequestedPermission();
        if (request != null && request != answered) {
            out.append("permission request: ").append(String.join(", ", request.requestedPermissions)).append(" (allow / deny)\n");
        }
        for (; shownIntents < outsideIntents.size(); shownIntents++) {
            out.append("other app: ").append(outsideIntents.get(shownIntents)).append('\n');
        }
        for (View root : roots()) {
            dump(root, 0, out);
        }
        return out.toString();
    }

    private void dump(View view, int depth, StringBuilder out) {
        if (!view.isShown()) {
            return;
        }
        String id = idName(view);
        String text = view instanceof TextView ? shownText(((TextView) view).getText()) : null;
        String image = null;
        if (view instanceof ImageView) {
            // Letter tiles show their art as the background, pictures as the image.
            image = drawableName(((ImageView) view).getDrawable());
            image = image != null ? image : drawableName(view.getBackground());
        }
        if (id != null || text != null && !text.isEmpty() || image != null) {
            out.append("  ".repeat(Math.min(depth, 12))).append(view.getClass().getSimpleName());
            if (id != null) out.append(" #").append(id);
            if (text != null && !text.isEmpty()) out.append(" \"").append(text.replace('\n', ' ')).append('"');
            if (image != null) out.append(" [").append(image).append(']');
            out.append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                dump(group.getChildAt(i), depth + 1, out);
            }
        }
    }

    /** The text as it shows: a picture set in place of a token (an image span) reads as "<image>". */
    private static String shownText(CharSequence text) {
        StringBuilder shown = new StringBuilder(text);
        if (text instanceof Spanned) {
            Spanned spanned = (Spanned) text;
            ImageSpan[] images = spanned.getSpans(0, text.length(), ImageSpan.class);
            Arrays.sort(images, (a, b) -> spanned.getSpanStart(b) - spanned.getSpanStart(a)); // the last first
            for (ImageSpan image : images) {
                shown.replace(spanned.getSpanStart(image), spanned.getSpanEnd(image), "<image>");
            }
        }
        return shown.toString();
    }

    private static String idName(View view) {
        if (view.getId() == View.NO_ID || view.getId() >>> 24 != 0x7f) {
            return null;
        }
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String drawableName(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        int resId = shadowOf(drawable).getCreatedFromResId();
        if (resId <= 0) {
            // A picture decoded from a file or an asset has no resource name.
            return drawable instanceof android.graphics.drawable.BitmapDrawable ? "picture" : null;
        }
        return RuntimeEnvironment.getApplication().getResources().getResourceEntryName(resId);
    }

    /** Draws the current window (or the open dialog) into a PNG file. */
    public void shot(String file) throws IOException {
        View root = roots().get(0);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream stream = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
    }

    /** Delivers a push message with the given data to the app's messaging service, as Firebase would. */
    public void receivePush(Map<String, String> data) {
        RemoteMessage.Builder message = new RemoteMessage.Builder("plexiword@fcm.googleapis.com");
        for (Map.Entry<String, String> entry : data.entrySet()) {
            message.addData(entry.getKey(), entry.getValue());
        }
        Robolectric.buildService(PlexiFirebaseMessagingService.class).create().get().onMessageReceived(message.build());
        settle(500);
    }

    /** The notifications posted and not dismissed, newest last. */
    public List<Notification> notifications() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications();
    }

    public String notificationsText() {
        StringBuilder out = new StringBuilder();
        for (Notification notification : notifications()) {
            Intent target = notification.contentIntent == null ? null : shadowOf(notification.contentIntent).getSavedIntent();
            out.append("notification: ").append(notification.extras.get(Notification.EXTRA_TITLE)).append(" / ")
                    .append(notification.extras.get(Notification.EXTRA_TEXT)).append(" -> ")
                    .append(target == null ? "nothing" : target.getComponent().getClassName().replaceAll(".*\\.", "")).append('\n');
        }
        return out.toString();
    }

    /** Taps the posted notification whose text is the given one (or the newest for ""). */
    public boolean tapNotification(String text) throws PendingIntent.CanceledException {
        List<Notification> posted = notifications();
        for (int i = posted.size() - 1; i >= 0; i--) {
            Notification notification = posted.get(i);
            if (notification.contentIntent != null && (text.isEmpty() || text.equals(String.valueOf(notification.extras.get(Notification.EXTRA_TEXT))))) {
                notification.contentIntent.send();
                settle(1000);
                return true;
            }
        }
        return false;
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
