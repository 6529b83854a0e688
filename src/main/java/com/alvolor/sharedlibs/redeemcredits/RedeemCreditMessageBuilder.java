/*
 * Maps a credit type and amount to user-facing text. Every type starts with the title "Thank You"
 * and an empty body, and each case only replaces what it needs.
 */
package com.alvolor.sharedlibs.redeemcredits;

import java.util.Locale;

public class RedeemCreditMessageBuilder {
    private RedeemCreditMessageBuilder() {
    }

    public static RedeemCreditMessage getRedeemMessage(RedeemCreditType creditType, int credit) {
        String title = "Thank You";
        String intro = "";
        switch (creditType) {
            case COIN:
                // A positive amount gives a count line formatted in the device locale, so 50
                // becomes "You have just received 50 coins.". Zero or a negative amount switches
                // the title to "Sorry" and uses the apology text.
                if (credit > 0) {
                    intro = "You have just received "+String.format(Locale.getDefault(), "%d coins.", credit);
                } else {
                    title = "Sorry";
                    intro = "Sorry, we had a bug that gave too many coins. " +
                            "We've now fixed the bug and removed the coins. " +
                            "As a thank you for being a loyal fan, we've given you a bunch of coins as well!";
                }
                break;
            case NOADS:
                intro = "You have just received the \"No Ads\" feature.";
                break;
            case OPTOUT:
                intro = "You are now opted out! Please restart the app for the changes to take effect.";
                break;
            // UNKNOWN keeps the default title with an empty body.
            default:
                break;
        }
        return new RedeemCreditMessage(title, intro);
    }
}
