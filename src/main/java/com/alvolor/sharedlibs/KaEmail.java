/*
 * Builds an ACTION_SEND intent of type message/rfc822 from the public fields and opens a chooser
 * so the user can pick an email app. send first checks that some activity can handle that type; if
 * none can, it calls the listener's onFail and stops. Each null field is left out of the intent.
 */
package com.alvolor.sharedlibs;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.Html;

import com.safedk.android.utils.Logger;

import java.util.List;

public class KaEmail {
    /*----------------------------- Variables -----------------------------*/
    private Activity activity;

    public String[] recipients;
    public String cc;
    public String bcc;
    public String subject;
    public String messageBody;
    public String attachment;
    public String chooserTitle = "";
    public boolean isHTML = false;

    public interface EventListener {
        void onFail();
    }

    @SuppressWarnings("unused")
    public KaEmail(Activity activity) {
        this.activity = activity;
    }

    public void send(KaEmail.EventListener listener) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("message/rfc822");

        PackageManager packageManager = activity.getPackageManager();
        // The check runs on the bare intent before any extras are added, so only the MIME type
        // decides it.
        List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, PackageManager.GET_ACTIVITIES);
        boolean isIntentSafe = activities.size() != 0;

        if (!isIntentSafe) {
            if (listener != null) {
                listener.onFail();
            }

            return;
        }

        if (recipients != null) {
            intent.putExtra(Intent.EXTRA_EMAIL, recipients);
        }

        if (cc != null) {
            // cc and bcc are passed as one-element arrays, like recipients.
            intent.putExtra(Intent.EXTRA_CC, new String[]{cc});
        }

        if (bcc != null) {
            intent.putExtra(Intent.EXTRA_BCC, new String[]{bcc});
        }

        if (subject != null) {
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        }

        if (messageBody != null) {
            CharSequence content = messageBody;

            // With isHTML set, the body is sent as styled text from Html.fromHtml instead of the
            // raw markup.
            if (isHTML) {
                content = Html.fromHtml(messageBody);
            }

            intent.putExtra(Intent.EXTRA_TEXT, content);
        }

        if (attachment != null) {
            // The attachment string is parsed as a URI; a bare file path becomes a URI with no
            // scheme.
            intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(attachment));
        }

        safeDkStartActivity(activity, Intent.createChooser(intent, chooserTitle));
    }

    /**
     * Logs a fixed marker line, then starts the activity unless the intent is null.
     */
    public static void safeDkStartActivity(Activity activity, Intent intent){
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null)
            return;
        activity.startActivity(intent);
    }

    public void sendEmail(){
        // Passes no listener, so a device with no email app gives no signal.
        send(null);
    }
}
