/*
 * Applies credits redeemed through RedeemCreditsChecker to the current User. Coins are added as
 * pending, no-ads sets a flag, and opt-out permanently opts out users under GDPR or CCPA and then
 * prompts a restart. After a result is handled, a redeem-success event carrying it is dispatched,
 * and showRedeemSuccessDialog consumes pending coins when its dialog closes. setUser must be
 * called before any credit arrives.
 */
package com.alvolor.plexiword.managers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import androidx.annotation.NonNull;

import com.alvolor.android.lib.alertview.AlertView;
import com.alvolor.events.EventCenter;
import com.alvolor.plexiword.helpers.RestartUtil;
import com.alvolor.plexiword.models.User;
import com.alvolor.sharedlibs.KaAppStateTracker;
import com.alvolor.sharedlibs.redeemcredits.RedeemCreditMessage;
import com.alvolor.sharedlibs.redeemcredits.RedeemCreditResult;
import com.alvolor.sharedlibs.redeemcredits.RedeemCreditType;
import com.alvolor.sharedlibs.redeemcredits.RedeemCreditsChecker;
import com.alvolor.sharedlibs.userConsent.KaUserConsentManager;

public class RedeemCreditsManager implements RedeemCreditsChecker.RedeemCreditsListener {

    /**
     * Created lazily by sharedInstance() on first call.
     */
    public static RedeemCreditsManager sharedInstance;

    private User user;

    private AnalyticsManager analyticsManager;


    private RedeemCreditsManager() {


        // Creating the singleton registers it with the checker, so results reach receivedCredits
        // only after sharedInstance() has been called.
        RedeemCreditsChecker.sharedInstance().setListener(RedeemCreditsManager.this);

    }

    public static RedeemCreditsManager sharedInstance() {
        if (sharedInstance == null) {
            sharedInstance = new RedeemCreditsManager();
        }
        return sharedInstance;
    }

    @Override
    public void receivedCredits(@NonNull final RedeemCreditResult redeemCreditResult) {
        // Credit types not listed skip the switch but still dispatch the success event below.
        switch (redeemCreditResult.creditType) {
            case COIN:
                // Coins stay pending until the success dialog consumes them on OK or cancel.
                this.user.addPendingCoins(redeemCreditResult.credit);
                this.user.saveGameState();
                break;
            case NOADS:
                user.setHasNoAds(true);
                EventCenter.defaultCenter().dispatchEvent("com.alvolor.plexiword.event.user.no.ads");
                break;
            case OPTOUT:
                // Users under neither GDPR nor CCPA return here, so no success event is dispatched
                // for them.
                if (!KaUserConsentManager.isUserAffectedByGDPR() && !KaUserConsentManager.isUserAffectedByCCPA()) {
                    return;
                }
                KaUserConsentManager.permanentlyOptOutUser();

                // The dialog is attached to whichever activity the tracker reports as active, and
                // its button restarts the app from that activity.
                AlertDialog.Builder builder = new AlertDialog.Builder(KaAppStateTracker.getActiveActivity());
                builder.setTitle("Plexiword");
                builder.setMessage("You are now opted out! Please restart the app\nfor the changes to take effect.")
                        .setNegativeButton("Restart", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                RestartUtil.restart(KaAppStateTracker.getActiveActivity());
                            }
                        });
                builder.create();
                builder.show();

                break;
        }

        // Listeners receive this manager as the sender and the full result, which they can pass to
        // showRedeemSuccessDialog.
        EventCenter.defaultCenter().dispatchEvent("com.alvolor.plexiword.event.redeem.successfull", RedeemCreditsManager.this, redeemCreditResult);


    }

    public void showRedeemSuccessDialog(@NonNull final RedeemCreditResult redeemCreditResult, @NonNull final Activity activity) {

        final AlertView alertView = new AlertView(activity);
        final RedeemCreditMessage redeemMessage = redeemCreditResult.redeemCreditMessage;
        alertView.setTitle(redeemMessage.getTitle());
        // Consuming coins on cancel as well as on OK credits them however the dialog is closed.
        alertView.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

                if(redeemCreditResult.creditType == RedeemCreditType.COIN){
                    user.consumePendingCoinsAndDispatchEvent();
                }
            }
        });
        alertView.setMessage(redeemMessage.getMessage());
        alertView.setAcceptButtonTitle("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(redeemCreditResult.creditType == RedeemCreditType.COIN){
                    user.consumePendingCoinsAndDispatchEvent();
                }
                dialog.dismiss();
            }
        });
        alertView.show();
    }

    public void checkRedeemCredits() {
        // Results come back through receivedCredits, because this instance is the checker's
        // listener.
        RedeemCreditsChecker.sharedInstance().check();
    }

    public void setAnalyticsManager(@NonNull AnalyticsManager analyticsManager) {
        this.analyticsManager = analyticsManager;
    }

    public void setContext(@NonNull Context context) {
        // The context is handed to the checker and not kept here.
        RedeemCreditsChecker.sharedInstance().setContext(context);
    }

    public void setUser(@NonNull User user) {
        this.user = user;
    }
}
