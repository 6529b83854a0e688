/*
 * Credit kinds keyed by the type string in server results; toString returns that same label.
 */
package com.alvolor.sharedlibs.redeemcredits;

public enum RedeemCreditType {
    UNKNOWN("unknown"),
    COIN("coin"),
    NOADS("noAds"),
    OPTOUT("optOut");

    private String label;

    RedeemCreditType(String label) {
        this.label = label;
    }

    /**
     * Matching is case-sensitive. Unrecognized text, such as "Coin", yields UNKNOWN rather than
     * null.
     */
    public static RedeemCreditType enumValue(String text) {
        if (text.equals("unknown")) return UNKNOWN;
        if (text.equals("coin")) return COIN;
        if (text.equals("noAds")) return NOADS;
        if (text.equals("optOut")) return OPTOUT;

        return UNKNOWN;
    }

    @Override
    public String toString() {
        return label;
    }
}
