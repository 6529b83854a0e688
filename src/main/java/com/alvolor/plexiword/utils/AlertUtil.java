/*
 * Shows a one-button alert that announces free coins. The text depends on the NetworkStatus flag,
 * and the chosen format string is filled with the coin count, the timer duration in hours and,
 * when connected, the remaining time.
 */
package com.alvolor.plexiword.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.alvolor.plexiwordandroid.R;
import com.alvolor.sharedlibs.interstitialad.InterstitialAdRewardTimerInfo;

import java.util.Locale;

public class AlertUtil {

    private static String buildFreeCoinsMessage(Activity context, int coinsAwarded, InterstitialAdRewardTimerInfo timerInfo) {
        String result = "";

        // Offline text gets two format arguments and online text gets three, so each resource
        // string needs placeholders for those arguments in that order. Locale.ENGLISH keeps digits
        // Western whatever the device language.
        if(!NetworkStatus.isConnected()) {
            result = context.getResources().getString(R.string.popup_inactive_free_coins_message_no_internet);
            result = String.format(Locale.ENGLISH,
                    result,
                    coinsAwarded,
                    timerInfo.getDurationHours());
        }
        else {
            result = context.getResources().getString(R.string.popup_inactive_free_coins_message);
            result = String.format(Locale.ENGLISH,
                    result,
                    coinsAwarded,
                    timerInfo.getDurationHours(),
                    timerInfo.getRemaingTimeString());
        }

        return result;
    }

    public static void showSponsorsAlert(Activity context, int coinsAwarded, InterstitialAdRewardTimerInfo timerInfo) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle(R.string.popup_inactive_free_coins_title);
        builder.setMessage(buildFreeCoinsMessage(context, coinsAwarded, timerInfo));
        // The listener does nothing, and pressing the button simply closes the dialog, as
        // AlertDialog buttons do by default. Call this on the UI thread of a live Activity.
        builder.setNeutralButton(R.string.popup_inactive_free_coins_confirm_title, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Intentionally blank
            }
        });

        builder.create();

        builder.show();
    }

}
