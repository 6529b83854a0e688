/*
 * Title and body text shown for a redeemed credit, built by package code such as
 * RedeemCreditMessageBuilder.
 */
package com.alvolor.sharedlibs.redeemcredits;

public class RedeemCreditMessage {
    private String title;
    private String message;

    RedeemCreditMessage(String title, String message) {
        this.title = title;
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public String getTitle() {
        return title;
    }
}
