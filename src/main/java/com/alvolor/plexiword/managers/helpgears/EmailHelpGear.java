/*
 * Opens an email chooser for support requests, filled in with a recipient, a subject and a body
 * carrying device and app details. The one-argument show() delegates to the two-argument one,
 * which ignores its data map and always returns true. The recipient comes from a datasource set
 * through setEmailDatasource() when one is present, and otherwise from a fixed address. The
 * notification, push and token hooks of the base class are empty or return false here.
 */
package com.alvolor.plexiword.managers.helpgears;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import com.alvolor.android.lib.appinfo.AppInfo;
import com.alvolor.plexiword.lib.kaUDID;
import com.alvolor.sharedlibs.KASupport.Interfaces.EmailDatasource;
import com.alvolor.sharedlibs.KASupport.KAHelpGear;
import com.alvolor.sharedlibs.KaEmail;
import com.alvolor.sharedlibs.utils.KaLocationManager;

import java.util.HashMap;
import java.util.Locale;

public class EmailHelpGear extends KAHelpGear {

    /**
     * Replaced with a new instance on every show() call; only the latest one is kept.
     */
    private KaEmail kaEmail;
    private EmailDatasource emailDatasource;

    @Override
    public boolean show(Activity activity)
    {
        show(activity, null);
        return true;
    }

    @Override
    public boolean show(Activity activity, HashMap data) {

        // The device id and app build version fill the first two slots of the message body.
        String udid = kaUDID.getInstance(activity).getAndroidId();
        String appVersion = AppInfo.getBuildVersion();

        kaEmail = new KaEmail(activity);

        // The datasource is read at each show() call, so setEmailDatasource() only has to run
        // before the email is shown, not before construction.
        if(emailDatasource != null)
        {
            kaEmail.recipients = new String[]{emailDatasource.getEmail()};
        }
        else
        {
            kaEmail.recipients = new String[]{"customer_care@support.example"};
        }

        kaEmail.subject = "Plexiword Android Support";

        // The technical line lists app version, manufacturer, model, SDK level and country code in
        // that order. Locale.US keeps the %d SDK number in ASCII digits whatever the device locale
        // is.
        kaEmail.messageBody = String.format(Locale.US, "UDID: %s \nTechnical: %s / %s %s / %d / %s \n\n(Please enter your issue here)",
                udid,
                appVersion,
                Build.MANUFACTURER,
                Build.MODEL,
                Build.VERSION.SDK_INT,
                KaLocationManager.getCountryCode());

        kaEmail.chooserTitle = "Send Examplesoft Support Email";

        kaEmail.sendEmail();

        return true;
    }

    @Override
    public boolean isNotificationSupported(Bundle bundleFromNotification) {
        return false;
    }

    @Override
    public void createLocalNotification(Context context, Bundle notificationData) {}

    @Override
    public void showHeadsUpNotification(Context context) {}

    @Override
    public void setEmailDatasource(EmailDatasource emailDatasource) {
        this.emailDatasource = emailDatasource;
    }

    @Override
    public String getName() {
        return "Email";
    }

    @Override
    public void handlePush(Context context, Bundle notificationData) {}

    @Override
    public void registerFCMToken(Context context, String token) {}

    @Override
    public void registerGCMToken(Context context, String token) {}
}
