/*
 * Holds string tokens as static constants, split into a gameplay/social group and a
 * checkout/purchase group; the private constructor stops the class from being instantiated.
 */
package com.alvolor.plexiword.managers;

public class AdjustConstants {

    private AdjustConstants() {}

    public static final String ADJ_TUTORIAL_COMPLETE = "x7cncn";
    public static final String ADJ_PUZZLE_COMPLETE = "j8eajq";
    public static final String ADJ_USED_CREDITS = "6f6chf";
    public static final String ADJ_FB_SHARE = "j8zc57";
    public static final String ADJ_FB_LOGIN = "r6b6e2";

    /**
     * Tokens for the steps of a purchase flow: starting checkout, success, and cancellation.
     */
    public static final String ADJ_INITIATE_CHECKOUT = "1zc7ff";
    public static final String ADJ_PURCHASE_SUCCESSFUL = "awel0p";
    public static final String ADJ_PURCHASE_CANCELLED = "dst6it";
}
