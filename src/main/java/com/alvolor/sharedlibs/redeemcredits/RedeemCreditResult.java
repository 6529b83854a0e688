/*
 * Mutable holder for one accepted credit; RedeemCreditsChecker fills all three fields and passes
 * it to its listener.
 */
package com.alvolor.sharedlibs.redeemcredits;

public class RedeemCreditResult {
    public RedeemCreditType creditType;
    public int credit;
    public RedeemCreditMessage redeemCreditMessage;
}
