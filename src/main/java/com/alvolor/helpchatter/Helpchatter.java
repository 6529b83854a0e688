/*
 * Holds the chat's shared state in one lazily made instance: the application context, the app and
 * user ids, the push token and the feature switches. setUp fills this state and sets init, which
 * openHelpchatter and push registration wait for. The token may arrive before or after set-up;
 * whichever of initAndRegisterPush and unitySetFirebaseToken comes second registers it. onResume
 * and onPause start and stop shake detection. One "helpchatter" preferences file carries the
 * install id and the last app and user ids.
 */
package com.alvolor.helpchatter;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.alvolor.helpchatter.util.Utilities;
import com.alvolor.helpchatter.util.YouTubeHelper;

import java.lang.ref.WeakReference;
import java.util.UUID;

import org.json.JSONObject;

/**
 * The help chat's static face for the app: set up once from the main activity (initAndRegisterPush),
 * opened from Settings -> Ask Us, from an "hc" push and from a notification's hcClick extra.
 * The chat server is the "helpchatter.serverUrl" system property (UserSession's serverUrl setting);
 * unset, UserSession's own default stays.
 */
public class Helpchatter {
    private static Helpchatter instance;

    /**
     * The application context from setUp; it is null before that, which getAppKey, getUDID and the
     * hcClick path in onResume check.
     */
    private Context context;
    /**
     * Weak, so the shared instance does not keep an activity alive; it stays empty until
     * initAndRegisterPush, which leaves shake detection off until then.
     */
    private WeakReference<Activity> activity = new WeakReference<>(null);
    private boolean init;
    private String bundleId = "";
    private String username = "";
    private String companyName = "";
    private String firebaseToken = "";
    private String serverUrl = "";
    private boolean sendingImage;
    private boolean sendingVideo;
    private boolean shakePopup;
    /**
     * Non-null while registered with the sensor manager; startShakeDetection returns early when it
     * is set, so repeated resumes don't register twice.
     */
    private SensorEventListener shakeListener;

    public static Helpchatter getInstance() {
        if (instance == null) {
            instance = new Helpchatter();
        }
        return instance;
    }

    public static void setInitMessage(String message) {
        MessageManager.getInstance().setWelcomeMessage(message);
    }

    public static void enableShakePopup(boolean enable) {
        getInstance().shakePopup = enable;
    }

    public static void enableSendingImage(boolean enable) {
        getInstance().sendingImage = enable;
    }

    public static void enableSendingVideo(boolean enable) {
        getInstance().sendingVideo = enable;
    }

    /**
     * Sets the chat up for this app and user, and registers the push token when one is known.
     */
    public static void initAndRegisterPush(Activity activity, String bundleId, String username) {
        Helpchatter helpchatter = getInstance();
        // Kept before set-up so that the shake detector started in onResume has an activity to
        // listen on.
        helpchatter.activity = new WeakReference<>(activity);
        helpchatter.setUp(activity.getApplicationContext(), bundleId, username);
        // A token that arrived earlier through unitySetFirebaseToken is registered now.
        if (!helpchatter.firebaseToken.isEmpty()) {
            ServerApiHelper.getInstance().registerPush(helpchatter.firebaseToken);
        }
    }

    public static void unitySetFirebaseToken(String token) {
        Helpchatter helpchatter = getInstance();
        helpchatter.firebaseToken = token == null ? "" : token;
        // Before set-up the token is only kept; initAndRegisterPush registers it later.
        if (helpchatter.init && !helpchatter.firebaseToken.isEmpty()) {
            ServerApiHelper.getInstance().registerPush(helpchatter.firebaseToken);
        }
    }

    public static void onPause() {
        getInstance().stopShakeDetection();
    }

    /**
     * Opens the chat when the app was started from a chat notification, and listens for a shake
     * while the popup is enabled.
     */
    public static void onResume(Intent intent) {
        Helpchatter helpchatter = getInstance();
        // Without a context from set-up, the extra stays on the intent and nothing opens.
        if (intent != null && intent.hasExtra("hcClick") && helpchatter.context != null) {
            Intent chat = new Intent(helpchatter.context, HelpchatterActivity.class);
            chat.putExtra("hcClick", intent.getBundleExtra("hcClick"));
            // Starting an activity from the application context needs a new task.
            chat.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Removing the extra stops a later onResume with the same intent from opening the chat
            // again.
            intent.removeExtra("hcClick");
            helpchatter.context.startActivity(chat);
        }
        helpchatter.startShakeDetection();
    }

    public static void openHelpchatter() {
        Helpchatter helpchatter = getInstance();
        if (!helpchatter.init) {
            return;
        }
        Intent chat = new Intent(helpchatter.context, HelpchatterActivity.class);
        chat.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        helpchatter.context.startActivity(chat);
    }

    /**
     * An "hc" push: while the chat is on screen its socket brings the message; otherwise a
     * notification opens the chat with the push's data as the hcClick extra.
     */
    public static void handleFirebaseMessage(Context context, Bundle data, int smallIcon, int largeIcon) {
        if (ActivityTracker.getInstance().isRunning()) {
            return;
        }
        Intent chat = new Intent(context, HelpchatterActivity.class);
        chat.putExtra("hcClick", data);
        chat.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // FLAG_IMMUTABLE exists from API 23; FLAG_UPDATE_CURRENT puts the newest push's extras
        // into a pending intent already made with this request code.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0x4863, chat, flags);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        String channelId = "helpchatter";
        // Notification channels exist from Android 8; creating one with an id that already exists
        // doesn't add another.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(channelId, "Help chat", NotificationManager.IMPORTANCE_DEFAULT));
        }
        // The title falls back to the app's label, and the text falls back to body, then to an
        // empty string.
        String title = data.getString("title", context.getApplicationInfo().loadLabel(context.getPackageManager()).toString());
        String message = data.getString("message", data.getString("body", ""));
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(smallIcon)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), largeIcon))
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        // The same constant as the pending intent's request code is used as the notification id,
        // so each push replaces the last chat notification instead of adding one.
        manager.notify(0x4863, builder.build());
    }

    /**
     * The key that signs the payloads (resource hc_app_key).
     */
    public static String getAppKey() {
        Context context = getInstance().context;
        return context == null ? "" : context.getString(R.string.hc_app_key);
    }

    /**
     * This install's id, made once and kept.
     */
    public static String getUDID() {
        Context context = getInstance().context;
        if (context == null) {
            return "";
        }
        SharedPreferences preferences = context.getSharedPreferences("helpchatter", Context.MODE_PRIVATE);
        String udid = preferences.getString("hcUDID", null);
        if (udid == null) {
            udid = UUID.randomUUID().toString();
            // commit writes at once, so the id is stored before it is returned; every later call
            // reads the same id.
            preferences.edit().putString("hcUDID", udid).commit();
        }
        return udid;
    }

    /**
     * Opened from a notification, the chat may start before the app set it up: the app and user
     * kept from the last set-up are used.
     */
    public void handleHcClick(Activity activity, Bundle hcClick) {
        if (!init) {
            // With no earlier set-up, the package name and an empty user name are used.
            SharedPreferences preferences = activity.getSharedPreferences("helpchatter", Context.MODE_PRIVATE);
            setUp(activity.getApplicationContext(),
                    preferences.getString("hcBundleId", activity.getPackageName()),
                    preferences.getString("hcUserName", ""));
        }
    }

    public void setAppInfo(String data) {
        try {
            JSONObject info = new JSONObject(data);
            // Without a companyName key, or when the text is not JSON, the previous name stays.
            companyName = info.optString("companyName", companyName);
        } catch (Exception e) {
            Utilities.getInstance().logError("Helpchatter", "setAppInfo error", e);
        }
    }

    public boolean canSendingImage() {
        return sendingImage;
    }

    public boolean canSendingVideo() {
        return sendingVideo;
    }

    public String getBundleId() {
        return bundleId;
    }

    public String getCompanyName() {
        return companyName;
    }

    public Context getContext() {
        return context;
    }

    public String getFirebaseToken() {
        return firebaseToken;
    }

    public String getUsername() {
        return username;
    }

    public boolean isInit() {
        return init;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    private void setUp(Context context, String bundleId, String username) {
        this.context = context;
        this.bundleId = bundleId;
        this.username = username;
        // Read again at each set-up; it is an empty string when the property is unset.
        serverUrl = System.getProperty("helpchatter.serverUrl", "");
        // Saved for handleHcClick, which rebuilds the set-up when the chat is opened from a
        // notification first.
        context.getSharedPreferences("helpchatter", Context.MODE_PRIVATE).edit()
                .putString("hcBundleId", bundleId).putString("hcUserName", username).apply();
        Utilities.getInstance().init(context, "Helpchatter");
        YouTubeHelper.getInstance().init(context);
        UserSession.getInstance().setServerUrl(serverUrl);
        UserSession.getInstance().setUserInfo(bundleId, username);
        // Set last, so isInit turns true only after every step above has run.
        init = true;
    }

    /**
     * A shake on the app's screen keeps a picture of it and offers to send it to support.
     */
    private void startShakeDetection() {
        final Activity current = activity.get();
        // Nothing happens while the popup is off, before an activity is known, or while a listener
        // is already registered.
        if (!shakePopup || current == null || shakeListener != null) {
            return;
        }
        SensorManager sensorManager = (SensorManager) current.getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // Without an accelerometer no listener is made, and the next resume tries again.
        if (sensor == null) {
            return;
        }
        shakeListener = new SensorEventListener() {
            private long lastShake;

            @Override
            public void onSensorChanged(SensorEvent event) {
                // Each axis is turned into multiples of g, so a phone at rest reads about 1 in
                // total.
                float x = event.values[0] / SensorManager.GRAVITY_EARTH;
                float y = event.values[1] / SensorManager.GRAVITY_EARTH;
                float z = event.values[2] / SensorManager.GRAVITY_EARTH;
                long now = System.currentTimeMillis();
                // Example: a reading of (20, 15, 9.81) m/s² gives about (2.04, 1.53, 1.00) g and a
                // magnitude near 2.74, above 2.7, so the popup fires; further shakes within 3000
                // ms are ignored.
                if (Math.sqrt(x * x + y * y + z * z) > 2.7 && now - lastShake > 3000) {
                    lastShake = now;
                    showShakePopup(current);
                }
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {
            }
        };
        sensorManager.registerListener(shakeListener, sensor, SensorManager.SENSOR_DELAY_UI);
    }

    private void stopShakeDetection() {
        Activity current = activity.get();
        if (shakeListener != null && current != null) {
            SensorManager sensorManager = (SensorManager) current.getSystemService(Context.SENSOR_SERVICE);
            sensorManager.unregisterListener(shakeListener);
        }
        // Cleared even when the activity is gone, so the next start registers a fresh listener.
        shakeListener = null;
    }

    private void showShakePopup(Activity current) {
        // No popup is shown when the screen picture could not be kept.
        if (!ShakePhotoStore.capture(current)) {
            return;
        }
        CustomDialog dialog = new CustomDialog(current);
        dialog.setTitle(R.string.hc_popup_title);
        dialog.setMessage(R.string.hc_shake_popup_message);
        // OK opens the chat, which does nothing before set-up; Cancel discards the kept picture.
        dialog.setPositiveButton(R.string.hc_button_ok, (d, which) -> openHelpchatter());
        dialog.setNegativeButton(R.string.hc_button_cancel, (d, which) -> ShakePhotoStore.clear());
        dialog.show();
    }
}
