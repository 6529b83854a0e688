package com.alvolor.helpchatter.util;

import support.sdk.internal.remote.SdkCore;
import support.sdk.internal.logging.SdkLogger;
import support.sdk.internal.security.ParamSigner;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.usage.StorageStatsManager;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.text.Html;
import android.text.Spanned;
import android.text.format.DateFormat;
import android.text.format.Formatter;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;

import androidx.core.app.NotificationManagerCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.alvolor.helpchatter.Helpchatter;
import com.alvolor.helpchatter.R;
import com.alvolor.helpchatter.CustomDialog;
import com.alvolor.helpchatter.callback.ActionCallback;

import cz.msebera.android.httpclient.conn.ssl.SSLSocketFactory;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide helper reached through getInstance(); init() must run before any method that uses
 * the context or the time format.
 */
public class Utilities {
    public interface TokenCallback {
    	void onTokenReceived(String pushToken);
    }
    
    private String logPrefix;
    private Context context;
    
    private SimpleDateFormat timeFormat;

    /**
     * Creates the single instance lazily on first call. It has no locking, so the first call is
     * expected from one thread.
     */
    public static Utilities getInstance() {
        if (instance == null)
            instance = new Utilities();

        return instance;
    }

    public void init(Context context, String logPrefix) {
    	this.context = context;
        this.logPrefix = logPrefix;

        // Fixed US pattern, so times read like "3:05 PM" whatever the device locale.
        // SimpleDateFormat is not thread-safe, and this one instance is shared by formatTime and
        // getDateLabel.
        timeFormat = new SimpleDateFormat("h:mm a", Locale.US);

        // The support flag starts false and is set only if this block finishes without an
        // exception.
        try {
            // Probe the AsyncHttpClient dependency
            Class<?> probe = SSLSocketFactory.class;
            asyncHttpSupported = true;
        } catch (Exception | LinkageError e) {
            Log.i("Helpchatter", "Not support AsyncHttpClient: " + e);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    public void setTapListener(View view, ActionCallback action) {
        // The touch handler returns false, so the view's own touch handling still runs.
        view.setOnTouchListener((v, event) -> onTouch(action, v, event));
    }

    public void getFirebaseToken(final TokenCallback callback) {
        // Check if play service is available
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        // Any result other than SUCCESS takes the fallback path, which asks Helpchatter for a
        // token instead of Firebase.
        final int resultCode = googleApiAvailability.isGooglePlayServicesAvailable(context);

        if (resultCode == ConnectionResult.SUCCESS) {
            // On this path the callback fires later, from the task listener. On the else path it
            // fires before this method returns.
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> onTokenFetched(callback, task));
        }
        else {
            String pushToken = Helpchatter.getInstance().getFirebaseToken();
            callback.onTokenReceived(pushToken);
        }
    }

    public void handleMessage(String text) {
    }

    public void logInfo(String label, String text) {
        // Logs are silently dropped until Helpchatter reports it is initialised. The label is sent
        // as "prefix;label".
        if (Helpchatter.getInstance().isInit())
            SdkCore.getInstance().log(logPrefix + ";" + label, text);
    }

    public void logError(String label, String text, Exception e) {
        if (Helpchatter.getInstance().isInit())
            SdkCore.getInstance().logException(logPrefix + ";" + label, text, e);
    }

    public boolean isSameDay(long time1, long time2) {
        Calendar calendar1 = Calendar.getInstance();
        calendar1.setTime(new Date(time1));

        Calendar calendar2 = Calendar.getInstance();
        calendar2.setTime(new Date(time2));

        return (calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR)
                && calendar1.get(Calendar.DAY_OF_YEAR) == calendar2.get(Calendar.DAY_OF_YEAR));
    }

    public String getDateLabel(long time) {
        Calendar selectedCalendar = Calendar.getInstance();
        Date selectedDate = new Date(time);
        selectedCalendar.setTime(selectedDate);

        Calendar todayCalendar = Calendar.getInstance();
        // Year and day-of-year are compared together, so the same calendar day in another year is
        // not labelled as today.
        if (todayCalendar.get(Calendar.YEAR) == selectedCalendar.get(Calendar.YEAR)
                && todayCalendar.get(Calendar.DAY_OF_YEAR) == selectedCalendar.get(Calendar.DAY_OF_YEAR)) {
            return getString(R.string.hc_today_text) + " | " + timeFormat.format(selectedDate);
        }
        else {
            Calendar yesterdayCalendar = Calendar.getInstance();
            // Rolling back one day through Calendar handles the year boundary: on the first day of
            // a year, "yesterday" is the last day of the previous year.
            yesterdayCalendar.add(Calendar.DAY_OF_YEAR, -1);
            if (yesterdayCalendar.get(Calendar.YEAR) == selectedCalendar.get(Calendar.YEAR)
                    && yesterdayCalendar.get(Calendar.DAY_OF_YEAR) == selectedCalendar.get(Calendar.DAY_OF_YEAR)) {
                return getString(R.string.hc_yesterday_text) + " | " + timeFormat.format(selectedDate);
            }
            else {
                // Older dates get the full weekday, month, day and year, with no time part.
                return DateFormat.format("EEEE MMMM dd, yyyy", selectedCalendar).toString();
            }
        }
    }

    
    public boolean areNotificationsEnabled(Context context) {
        NotificationManagerCompat notificationManagerCompat =
                NotificationManagerCompat.from(context);
        return notificationManagerCompat.areNotificationsEnabled();
    }

    public boolean isDeepLink(Intent intent) {
        String action = intent.getAction();
        SdkLogger.debug("Helpchatter", "#isDeepLink: action=" + action + ",ACTION_VIEW=" + Intent.ACTION_VIEW);
        // Only an ACTION_VIEW intent that carries a data URI counts as a deep link.
        if (Intent.ACTION_VIEW.equals(action)) {
            Uri uri = intent.getData();
            SdkLogger.debug("Helpchatter", "#isDeepLink: uri=" + uri);
            return uri != null;
        }
        return false;
    }

    

    public String buildUrl(HashMap<String, String> params, String url) {
        String param = "";
        if (params.size() > 0)
            param += "?";
        // Keys and values are added exactly as given. The order follows HashMap iteration, so it
        // is not fixed.
        for (String key:params.keySet()) {
            String value = params.get(key);
            if (!param.equals("?"))
                param += "&";
            param += key + "=" + value;
        }
        return url + param;
    }

    public String signParams(JSONObject params) {
        HashMap<String, String> stringParams = new HashMap<>();
        // org.json returns null from names() when the object has no keys, so params must hold at
        // least one entry.
        JSONArray keys = params.names();
        try {
            for (int i = 0; i < keys.length(); i++) {
                String key = keys.getString(i);
                // getString turns every value into text, so numbers and booleans are signed in
                // their string form.
                stringParams.put(key, params.getString(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ParamSigner.sign(stringParams, Helpchatter.getAppKey());
    }

    public long getAvailableMemory() {
        final Runtime runtime = Runtime.getRuntime();
        // All three values are in bytes, despite the MB in the names. The result is how much the
        // heap can still grow, e.g. max 256 MiB minus 40 MiB used leaves 216 MiB.
        final long usedMemInMB=(runtime.totalMemory() - runtime.freeMemory());
        final long maxHeapSizeInMB=runtime.maxMemory();
        final long availHeapSizeInMB = maxHeapSizeInMB - usedMemInMB;

        return availHeapSizeInMB;
    }

    public void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();

        // Hiding needs a focused view's window token. If nothing has focus, nothing happens.
        if (view != null && imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public String getString(int resId) {
        return context.getResources().getString(resId);
    }

    public void showAlert(Context context, int titleResId, int messageResId) {
        final CustomDialog dialog = new CustomDialog(context);
        dialog.setTitle(titleResId);
        dialog.setMessage(messageResId);
        dialog.setPositiveButton(R.string.hc_button_ok, (dlg, which) -> dismissDialog(dialog, dlg, which));
        dialog.show();
    }

    public void showSystemErrorDialog() {

        Context context = Helpchatter.getInstance().getContext();

        final CustomDialog dialog = new CustomDialog(context);
        dialog.setTitle(R.string.hc_system_error_title);
        dialog.setMessage(R.string.hc_system_error_message);
        dialog.setPositiveButton(R.string.hc_button_ok, (dialog1, which) -> sendErrorEmail(dialog1, which));
        dialog.setNegativeButton(R.string.hc_button_cancel, null);
        dialog.show();
    }

    public void checkAvailableMemory(Context context, 
    		final long checkSize, 
    		final ActionCallback okAction, 
    		final ActionCallback cancelAction) {
        final long availableMemory = getAvailableMemory();
        // With enough memory, okAction runs at once, so it must be non-null here. The dialog path
        // tolerates null for both actions.
        if (checkSize > availableMemory) {
        	SdkLogger.info("Helpchatter", "checkSize=" + checkSize + ",availableMemory=" + availableMemory);
	        final CustomDialog dialog = new CustomDialog(context);
	        dialog.setTitle(R.string.hc_popup_title);
	        dialog.setMessage(R.string.hc_available_memory_alert_message);
	        // OK still goes ahead with okAction, so the user can choose to continue despite the
	        // warning.
	        dialog.setPositiveButton(R.string.hc_button_ok, (dialog1, which) -> runOkAction(okAction, dialog1, which));
	        dialog.setNegativeButton(R.string.hc_button_cancel, (dialog1, which) -> runCancelAction(cancelAction, dialog1, which));
	        dialog.show();
        }
        else {
        	okAction.onAction();
        }
    }
    
    public String[] getStorageInfo(boolean internalOnly) {
        // Returns {free, total} as formatted sizes. An entry stays "" if the managers are missing
        // or any step throws.
        String[] sizes = {"", ""};

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            StorageStatsManager storageStatsManager = (StorageStatsManager) context.getSystemService(Context.STORAGE_STATS_SERVICE);
            StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
            try {
                if (storageManager != null && storageStatsManager != null) {
                    long availableSize = Environment.getDataDirectory().getFreeSpace();

                    sizes[0] = Formatter.formatFileSize(context, availableSize);

                    String volumeId = storageManager.getPrimaryStorageVolume().getUuid();
                    // A primary volume with a null UUID is the internal default volume, which
                    // StorageStatsManager addresses as UUID_DEFAULT.
                    UUID rootUUID = volumeId == null ? StorageManager.UUID_DEFAULT : UUID.fromString(volumeId);
                    sizes[1] = Formatter.formatFileSize(context, storageStatsManager.getTotalBytes(rootUUID));
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        else {
            try {
                long availableSize = Environment.getDataDirectory().getFreeSpace();
                long totalSize = Environment.getDataDirectory().getTotalSpace();

                sizes[0] = Formatter.formatFileSize(context, availableSize);
                sizes[1] = Formatter.formatFileSize(context, totalSize);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        return sizes;
    }

    public String formatTime(long time) {
        Date date = new Date(time);
        return timeFormat.format(date);
    }

    public Spanned linkifyToHtml(String text) {
        List<String> urls = extractUrls(text);

        // Every occurrence of each distinct URL is replaced. Pattern.quote makes dots, question
        // marks and other metacharacters in the URL match literally.
        String result = text;
        // Longest URLs go first, each swapped for a placeholder, so a shorter URL that is a prefix
        // of a longer one cannot match inside an inserted link.
        Collections.sort(urls, (a, b) -> b.length() - a.length());
        List<String> anchors = new ArrayList<String>();
        for(String url: urls) {
            String placeholder = "\u0000" + anchors.size() + "\u0000";
            // Video links show the text "Link" instead of the raw URL.
            if (YouTubeHelper.getInstance().isYoutubeUrl(url) || YouTubeHelper.getInstance().isVideoFile(url)) {
            	String quotedText = Pattern.quote(url);
            	result = result.replaceAll(quotedText, placeholder);
            	anchors.add("<a href=\"" + url + "\">Link</a>");
            }
            else {
            	String quotedText = Pattern.quote(url);
            	result = result.replaceAll(quotedText, placeholder);
            	anchors.add("<a href=\"" + url + "\">" + url + "</a>");
            }
        }
        for (int i = 0; i < anchors.size(); i++)
            result = result.replace("\u0000" + i + "\u0000", anchors.get(i));

        // HTML parsing ignores raw newlines, so they are converted to breaks after the links have
        // been inserted.
        result = result.replaceAll("\n", "<br />");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(result, Html.FROM_HTML_MODE_COMPACT);
        }
        else {
            return Html.fromHtml(result);
        }
    }

    public String getCountryName() {
        String countryName;
        Locale locale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            locale = context.getResources().getConfiguration().getLocales().get(0);
        else
            locale = context.getResources().getConfiguration().locale;

        // Country name is always in English, e.g. "Germany" for a de_DE locale.
        countryName = locale.getDisplayCountry(Locale.US);
        return countryName;
    }

    

    

    public void toggleKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(
                Activity.INPUT_METHOD_SERVICE);

        if (imm != null) {
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
    }
    
    public boolean isProcessForeground(Context context, String packageName) {

    	final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    	final List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();

    	if (procInfos == null) {
    		return false;
    	}
    	
    	final int processState = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
    	for (final ActivityManager.RunningAppProcessInfo procInfo : procInfos) {
    		// Only a process whose name equals the package name matches, i.e. the app's main
    		// process, not ":suffix" processes.
    		if ((procInfo.importance == processState) && (procInfo.processName.equals(packageName))) {
    			return true;
    		}
    	}
    	
    	return false;
    }

    

    public List<String> extractUrls(String input) {

        List<String> result = new ArrayList<String>();

        // Matches URLs with the http, https, ftp, gopher, telnet or file schemes, with either //
        // or backslashes after the colon.
        String pattern = "((https?|ftp|gopher|telnet|file):((//)|(\\\\))+[\\w\\d:#@%/;$()~_?\\+\\-=\\\\\\.&]*)";

        Pattern p = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(input);
        
        while (m.find()) {
            String urlStr = input.substring(m.start(0), m.end(0));
            // Keeps each URL once, in order of first appearance.
            if (result.contains(urlStr)) {
            	continue;
            }
            result.add(urlStr);
        }
        return result;
    }

    public String getLanguage() {
        Locale locale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            locale = context.getResources().getConfiguration().getLocales().get(0);
        else
            locale = context.getResources().getConfiguration().locale;

        return locale.getLanguage();
    }

    public void copyToClipboard(String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("Copied Text", text);
        clipboard.setPrimaryClip(clip);
    }

    public boolean isAsyncHttpSupported() {
        return asyncHttpSupported;
    }

    public boolean isEs6Supported() {
        // Lollipop and older always report no support, without reading the user agent.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP)
            return false;

        try {
            String webViewUserAgent = WebSettings.getDefaultUserAgent(context);
            SdkLogger.info("Helpchatter", "Default User Agent: " + webViewUserAgent);
            String[] splitWebViewUserAgent = webViewUserAgent.split(" ");
            for (int i = 0; i < splitWebViewUserAgent.length; i++) {
                String data = splitWebViewUserAgent[i];

                if (data.startsWith("Chrome/")) {
                    String[] webViewVersion = data.split("/");
                    // Takes the major version from the Chrome token, e.g. "Chrome/61.0.3163.98"
                    // gives 61, which passes. A parse failure falls through to false.
                    int version = Integer.parseInt(webViewVersion[1].split("\\.")[0]);

                    return version >= 61;
                }
            }
        } catch (Exception e) {
            SdkLogger.error("Helpchatter", "#Utilities.isSupportES6: Error! " + e);
        }

        return false;
    }

    private boolean onTouch(ActionCallback action, View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // The down position is kept in instance fields shared by every view using this
                // listener, so only one gesture is tracked at a time.
                touchDownX = event.getX();
                touchDownY = event.getY();
                break;
            }
            case MotionEvent.ACTION_UP: {
                float touchUpX = event.getX();
                float touchUpY = event.getY();
                float threshold = 10.0f;

                // A tap is an up event within 10 px of the down point on both axes, e.g. down
                // (100,100) and up (108,95) fires. performClick runs either way, for
                // accessibility.
                if (Math.abs(touchUpX - touchDownX) <= threshold && Math.abs(touchUpY - touchDownY) <= threshold)
                    action.onAction();
                view.performClick();
            }

            default:
                break;
        }

        return false;
    }

    private static void onTokenFetched(TokenCallback callback, Task<String> task) {
        String token;

        if (!task.isSuccessful()) {
            SdkLogger.error("Helpchatter", "getFirebaseToken: Fetching FCM registration token failed", task.getException());
            // A failed fetch still calls back, with an empty token.
            token = "";
        }
        else {
            token = task.getResult();
        }

        callback.onTokenReceived(token);
    }

    private static void dismissDialog(CustomDialog dialog, DialogInterface dlg, int which) {
        // Dismisses the dialog object itself; the interface and button arguments are unused.
        dialog.dismiss();
    }

    private void sendErrorEmail(DialogInterface dialog, int which) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            String mailSubject = getString(R.string.hc_system_error_email_subject);
            String uuid = Helpchatter.getUDID();
            final String sdkVersion = "19.0.2.2";
            final String deviceName = android.os.Build.MODEL;
            final String androidVersion = "" + android.os.Build.VERSION.SDK_INT;

            // These stay the literal text "null" when package info is unavailable.
            String appVersion = "null";
            String appName = "null";
            String bundleId = "null";

            if (packageInfo != null) {
                appName = packageInfo.applicationInfo.loadLabel(context.getPackageManager()).toString();
                bundleId = packageInfo.packageName;
                appVersion = packageInfo.versionName;
            }

            String mailDescription = getString(R.string.hc_system_error_email_description);

            // Body layout: "App Name: name(package)", the UDID, then app/SDK/model/API level
            // joined by "/", then the description in parentheses.
            String mailContent = "App Name: " + appName + "("
                    + bundleId + ")\nUDID: " + uuid + 
                    "\nTechnical: " + appVersion + "/" + sdkVersion + "/" +
                    deviceName + "/" + androidVersion + "\n\n(" + mailDescription + ")";
            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            // The intent does not have a URI, so declare a MIME type
            emailIntent.setType("text/plain");
            emailIntent.putExtra(Intent.EXTRA_EMAIL,
                    new String[]{"support@helpdesk.example"}); // recipients
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, mailSubject);
            emailIntent.putExtra(Intent.EXTRA_TEXT, mailContent);
            context.startActivity(emailIntent);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    private static void runOkAction(ActionCallback okAction, DialogInterface dialog, int which) {
        if (okAction != null)
            okAction.onAction();
    }

    private static void runCancelAction(ActionCallback cancelAction, DialogInterface dialog, int which) {
        if (cancelAction != null)
            cancelAction.onAction();
    }

    private static Utilities instance;
    private float touchDownX;
    private float touchDownY;
    private boolean asyncHttpSupported;
    private final int maxCount=10;
}
