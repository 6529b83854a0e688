/*
 * Lists the game's theme packs in a staggered grid and handles choosing, buying, replaying or
 * cross-promoting a pack, then hands off to the game screen with the chosen theme active. Setup
 * runs in onCreate, which takes the user and managers from the application's game handler, sorts
 * and filters the themes and attaches the grid adapter. More listeners are added in
 * onAttachedToWindow and onResume, and all of them are removed in onPause and onDestroy. Events
 * from the user, the store, the reward system and the dialogs arrive through onEvent and are
 * routed to coin updates, alerts and a dimming black overlay. The overlay's showing flag and
 * animator set are shared by the fade methods, the dim-background event and the saved instance
 * state.
 */
package com.alvolor.plexiword.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import bolts.Continuation;
import bolts.Task;

import com.alvolor.plexiwordandroid.R;
import com.alvolor.android.lib.alertview.AlertView;
import com.alvolor.events.Event;
import com.alvolor.events.EventCenter;
import com.alvolor.kaFacebookManager.kaFacebookManager;
import com.alvolor.plexiword.PlexiwordApplication;
import com.alvolor.plexiword.adapters.ThemePacksAdapter;
import com.alvolor.plexiword.dialogs.DialogAccount;
import com.alvolor.plexiword.dialogs.DialogIAP;
import com.alvolor.plexiword.dialogs.DialogOutOfPuzzles;
import com.alvolor.plexiword.dialogs.DialogPopupFragment;
import com.alvolor.plexiword.dialogs.DialogRateMe;
import com.alvolor.plexiword.dialogs.DialogSettings;
import com.alvolor.plexiword.dialogs.DialogThemePackConfirmation;
import com.alvolor.plexiword.fragments.ToolbarVC;
import com.alvolor.plexiword.handlers.GameHandler;
import com.alvolor.plexiword.interfaces.StoreInterface;
import com.alvolor.plexiword.lib.UserDefaults;
import com.alvolor.plexiword.managers.AnalyticsManager;
import com.alvolor.plexiword.managers.FacebookManager;
import com.alvolor.plexiword.managers.InterstitialManager;
import com.alvolor.plexiword.managers.PlexiwordSoundManager;
import com.alvolor.plexiword.managers.RateMePopupManager;
import com.alvolor.plexiword.managers.RewardManager;
import com.alvolor.plexiword.managers.ThemedPuzzleHandler;
import com.alvolor.plexiword.managers.ViewAnimationManager;
import com.alvolor.plexiword.models.BonusIAP;
import com.alvolor.plexiword.models.DimBackgroundParameters;
import com.alvolor.plexiword.models.IAPProduct;
import com.alvolor.plexiword.models.Theme;
import com.alvolor.plexiword.models.User;
import com.alvolor.plexiword.utils.AlertUtil;
import com.alvolor.sharedlibs.JSONHelper;
import com.alvolor.sharedlibs.kooAds.core.KooAdsProvider;
import com.alvolor.sharedlibs.servertimestamp.KaServerTimestamp;
import com.alvolor.sharedlibs.utils.Log;
import com.origamilabs.library.views.StaggeredGridView;
import com.safedk.android.utils.Logger;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen controller that acts as the listener for the toolbar, the grid, the purchase and settings
 * dialogs and the interstitial reward manager. Many manager references are cached from the game
 * handler in onCreate, and later callbacks depend on them.
 */
public class ThemePacksVC extends ViewController implements ToolbarVC.OnClickToolbarListener,
        StaggeredGridView.OnItemClickListener,
        DialogThemePackConfirmation.DialogThemePackConfirmationListener,
        DialogIAP.PopupIAPListener,
        DialogSettings.DialogSettingsListener,
        DialogAccount.AccountListener,
        InterstitialManager.InterstitialRewardTimerListener,
        InterstitialManager.InterstitialManagerListener
{
    private StaggeredGridView gridView;
    private ThemePacksAdapter themePacksAdapter = null;
    private PlexiwordSoundManager soundManager = null;
    private GameHandler handler;
    private User user;
    private ThemedPuzzleHandler themedPuzzleHandler;
    private AnalyticsManager analyticsManager;
    private InterstitialManager interstitialManager;
    private ToolbarVC toolbar;
    private StoreInterface storeInterface = null;
    /**
     * Preference key set to true each time this screen is created, so other code can tell that the
     * theme pack screen has been opened.
     */
    private String themePackClickedKey = "HasClickedThemePack";
    /**
     * Theme whose confirmation dialog is open or whose launch is underway. While it is non-null,
     * onItemClick ignores taps, so only one pack flow can be open at once.
     */
    private Theme pendingTheme = null;
    private Dialog consumeProgressDialog;
    /**
     * Set by onConsumeFailed to block a second progress dialog, and cleared by onConsumeSucceed
     * when it closes the waiting dialog.
     */
    private boolean purchaseInProgress = false;
    /**
     * Seconds to wait before showing the purchase error alert. The config key iapLoadingTimeout
     * can replace it, and 20 stays when that key is missing.
     */
    private int iapTimeoutSeconds = 20;
    private Handler timeoutHandler;
    private Runnable timeoutRunnable;
    /**
     * Non-null while a settings dialog is open, so didClickSettingsButton opens only one. It is
     * cleared by onDismissSettingsDialog and by didClickResetCurrentPuzzle.
     */
    private DialogSettings settingsDialog = null;
    /**
     * Keeps repeated taps on the reset confirmation from starting more than one background reset.
     */
    private boolean resetInProgress = false;
    private boolean popupShowing = false;
    private View blackBackgroundView;
    /**
     * Themes shown in the grid, sorted and possibly filtered by setupThemeAdapter. The same list
     * is passed back to the adapter after a purchase.
     */
    private ArrayList<Theme> themes;
    /**
     * Tracks the state the overlay is fading toward, not its current alpha. The fade methods check
     * it before posting work and set it on the UI thread, and it is saved across recreation.
     */
    private boolean blackBackgroundShowing;
    /**
     * Fade animation that is running, if any. It is cancelled before a new fade starts, and each
     * end listener resets it to null.
     */
    private AnimatorSet fadeAnimatorSet;

    /**
     * Fragment tag used to look up the all-puzzles-done dialog in onCreate and onBackPressed.
     */
    public static final String THEMES_ALL_DONE = "themesAllDone";

    /**
     * Theme keys that mark special-offer packs. In onItemClick they pick which other app to open
     * or which market page to show.
     */
    public static final String CROSSPROMO_PICTOWORD_THEME = "pictowordThemePack";
    public static final String CROSSPROMO_WORD_BEACH_THEME = "wordBeachThemePack";

    /**
     * A tap on the dim overlay closes the top popup first. Only when no popup is active does the
     * overlay itself fade out.
     */
    private void handleBlackBackgroundTap() {
        if (!gameHandler.getPopupManager().haveActivePopups()) {
            fadeOutBlackBackground(300);
        } else {
            gameHandler.getPopupManager().dismissActivePopup();
        }
    }

    /**
     * Toolbar is null until onAttachedToWindow finds the fragment, so coin updates that arrive
     * before that are skipped.
     */
    private void updateCoinsDisplay() {
        if (toolbar != null) {
            toolbar.setCoins(user.getHardCoins());
        }
    }

    private void setupThemeAdapter() {
        // Backgrounds may be null if the JSON asset fails to load, and the adapter receives
        // whatever came back.
        JSONObject themesJsonObject = loadThemeBackgrounds();
        themes = loadSortedThemes();

        // Fallback unlock level used when the game config or its crossPromoThemesUnlockLevel key
        // cannot be read. The catch swallows any exception.
        int unlockLevel = 15;
        final String jsonKeyThemesUnlockLevel = "crossPromoThemesUnlockLevel";
        try {
            JSONObject gameConfigs = handler.getGameConfig().getGameConfigs();
            unlockLevel = gameConfigs.getInt(jsonKeyThemesUnlockLevel);
        } catch (Exception e) {
            //Default fallback to 15 if we could not get the config.
        }

        // The +1 counts the puzzle about to be played. With the default of 15, a user with 14
        // solved puzzles gets 15 >= 15 and sees the offers, while one with 13 solved gets 14 < 15
        // and does not.
        boolean showSpecialOffers = user.getAllSolvedPuzzles().size() + 1 >= unlockLevel;
        ArrayList<Theme> filteredThemes = new ArrayList<>();
        for (Theme theme : themes) {
            if (theme.isSpecialOffer() && !showSpecialOffers) {
                continue;
            } else {
                filteredThemes.add(theme);
            }
        }

        // The sorted list is replaced only when at least one special offer was removed. Otherwise
        // the original sorted list is kept as is.
        if (filteredThemes.size() < themes.size()) {
            themes = filteredThemes;
        }

        ThemePacksAdapter adapter = new ThemePacksAdapter(this, themes);

        adapter.setThemeBackgrounds(themesJsonObject);
        adapter.setUser(user);
        adapter.setThemedPuzzledHandler(themedPuzzleHandler);

        gridView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // Stored only after the grid has the adapter, because onClickAcceptButton later reuses
        // this reference to refresh the data.
        themePacksAdapter = adapter;
    }

    // Work being done in background.
    private Task<Void> resetGameInBackground(Context getContext) {
        // Non-cancelable progress dialog shown on the calling thread before the work is handed to
        // the background.
        final ProgressDialog dialog = new ProgressDialog(getContext);
        dialog.setMessage("Resetting...");
        dialog.setCancelable(false);
        dialog.show();

        // Listener for puzzle updates is removed before the reset, so changes made by the reset
        // are not delivered to this screen.
        handler.getThemedPuzzleHandler().removeListener("com.alvolor.plexiwordandroid.EVENT_PUZZLES_UPDATED", this);

        // Final copies let the anonymous Callable and Continuation reach the user and handler.
        final User fUser = user;
        final GameHandler fGameHandler = handler;

        return Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                // Background part resets the user's progress, keeps the classic theme unlocked,
                // resets the interstitial manager, sets launchCount to 0 and switches to the
                // default theme.
                fUser.resetGame();
                fUser.addUnlockedTheme("classic");

                fGameHandler.getInterstitialManager().reset();

                // A launchCount of 0 makes resetGame, called from the continuation, give the user
                // the starting coins again.
                UserDefaults.putInt(getApplicationContext(), "launchCount", 0);

                //Changing theme to Default
                fGameHandler.getThemedPuzzleHandler().setThemeToDefault();

                return null;
            }
        }).onSuccess(new Continuation<Void, Void>() {
            // onSuccess runs this only when call() finished without throwing.
            @Override
            public Void then(Task<Void> task) throws Exception {
                // Order matters here: the game handler reset runs first, then the dialog closes,
                // this screen finishes, and resetGame picks the tutorial or home screen. resetGame
                // reads launchCount 0, seeds coins and sound, and stores 1.
                fGameHandler.resetGame();
                dialog.dismiss();
                finish();
                resetGame();
                return null;
            }
        });
    }
    
    private void startGameWithTheme(Theme selectedTheme) {
        // Clearing the pending theme lets grid taps work again if this screen is still around.
        pendingTheme = null;
        // Theme is made active before the game screen starts, so the game screen opens on it.
        themedPuzzleHandler.changeTheme(selectedTheme.getKey());
        Intent gameIntent = new Intent(ThemePacksVC.this, GameScreenVC.class);
        safeDkStartActivity(ThemePacksVC.this, gameIntent);
        ThemePacksVC.this.overridePendingTransition(R.anim.slide_right_in, com.alvolor.plexiwordandroid.R.anim.slide_right_out);
        ThemePacksVC.this.finish();
    }

    private void setBlackBackgroundVisibility(final int visibility) {
        if (blackBackgroundView == null) {
            return;
        }

        blackBackgroundView.setVisibility(visibility);
    }

    /**
     * Guard runs on the calling thread, and the flag is set inside the posted runnable. A call
     * that is already showing, or that has no overlay view, does nothing.
     */
    private void fadeInBlackBackground(final int duration, final float destinationTargetAlpha) {
        if (this.blackBackgroundView == null || this.blackBackgroundShowing) {
            return;
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                blackBackgroundShowing = true;
                // Cancelling the running set also fires its end listener. A cancelled fade-out
                // therefore sets the view to GONE, and the VISIBLE call that follows undoes that.
                if (fadeAnimatorSet != null) {
                    fadeAnimatorSet.cancel();
                }

                //if the black background is hidden, display it
                blackBackgroundView.setVisibility(View.VISIBLE);
                // Brings the overlay above the grid so it catches taps that would otherwise reach
                // the packs.
                blackBackgroundView.bringToFront();

                fadeAnimatorSet = new AnimatorSet();
                fadeAnimatorSet.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        fadeAnimatorSet = null;
                    }
                });
                fadeAnimatorSet.play(ViewAnimationManager.getFadeAnimator(blackBackgroundView, duration, 0f, destinationTargetAlpha));//fade from 0 to destinationTargetAlpha alpha
                fadeAnimatorSet.start();
            }
        });
    }

    private void showIAPDialog() {
        soundManager.playSoundGeneric();
        DialogIAP dialog = new DialogIAP();
        showPopup(dialog);
    }

    private void showPurchaseErrorAlert() {
        AlertView alertView = new AlertView(ThemePacksVC.this);
        alertView.setTitle("Connection");
        alertView.setMessage("Sorry, an error occurred during this purchase. Please verify your internet connectivity and try again.");
        alertView.setAcceptButtonTitle("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertView.show();
    }

    /**
     * Does nothing while the activity is finishing. An IllegalStateException from the popup
     * manager is logged instead of being thrown to the caller.
     */
    private void showPopup(DialogPopupFragment popup) {
        if (ThemePacksVC.this.isFinishing()) {
            return;
        }

        try {
            gameHandler.getPopupManager().showPopup(popup);
            popupShowing = true;
        } catch (IllegalStateException e) {
            popupShowing = false;
            Log.e("GameScreen", "Show Dialog Illegal state exception " + e.getMessage());
        }

        popupShowing = true;
    }

    private void checkBonusIAP() {
        // RewardManager returns null when no bonus offer is due. The offer is also skipped when
        // the store has no product for its ID.
        BonusIAP bonusIAP = RewardManager.getInstance().showBonusIAP();
        if (bonusIAP != null) {
            IAPProduct product = gameHandler.getStoreManager().getProduct(bonusIAP.getIAPProductID());

            if (product != null) {
                String duration = "" + bonusIAP.getHoursDuration();
                String buttonTitle = product.getButtonTitle();
                String bonusCoins = bonusIAP.getBonusCoins() + "";

                // Builds the message from the offer's hours, the product's button title and the
                // bonus coin count, all turned into strings by concatenation.
                String message = "Thank you for being a loyal fan. One-time " + duration + "hr offer: Buy the $" + buttonTitle + " IAP and get " + bonusCoins + " coins for free!";

                AlertView alertView = new AlertView(this);

                alertView.setTitle("Special Offer");
                alertView.setMessage(message);
                // Buy Now sits on the cancel-button slot and opens the IAP dialog, while Later on
                // the accept slot only closes the alert.
                alertView.setCancelButtonTitle("Buy Now", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        showIAPDialog();
                    }
                });
                alertView.setAcceptButtonTitle("Later", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                alertView.show();
            }
        }
    }

    private void setBlackBackgroundAlpha(float dimAlpha) {
        if (blackBackgroundView == null) {
            return;
        }

        // Alpha is written only when it differs from the view's current value.
        if (dimAlpha != blackBackgroundView.getAlpha()) {
            blackBackgroundView.setAlpha(dimAlpha);
        }
    }

    /**
     * Comparator that ranks themes using the current user's completion, replay and unlock state.
     */
    private class ThemeOrderComparator implements Comparator<Theme> {
        // Sort order (lowest priority value first):
        // 1. Unlocked, not completed
        // 2. Completed and being replayed
        // 3. Locked
        // 4. Completed, not replayed
        // Equal priorities are ordered by their UI order.

        public int compare (Theme theme1, Theme theme2) {

            int theme1Priority, theme2Priority;

            // Completion is checked before unlock state, so a completed pack gets 6 or 12 whether
            // or not it is unlocked. For example, an unlocked unfinished pack (4) against a locked
            // one (8) returns 4 - 8 = -4 and comes first.
            if (user.isThemeCompleted(theme1.getKey())) {
                theme1Priority = user.isThemePackKeyForReplay(theme1.getKey()) ? 6 : 12;
            } else {
                theme1Priority = user.isThemeUnlocked(theme1.getKey()) ? 4 : 8;
            }

            if (user.isThemeCompleted(theme2.getKey())) {
                theme2Priority = user.isThemePackKeyForReplay(theme2.getKey()) ? 6 : 12;
            } else {
                theme2Priority = user.isThemeUnlocked(theme2.getKey()) ? 4 : 8;
            }

            if (theme1Priority == theme2Priority) {
                // On equal priority the UI order decides. For example, orders 3 and 7 return -4,
                // so the pack with order 3 comes first.
                return theme1.getOrderInUI() - theme2.getOrderInUI();
            }

            return theme1Priority - theme2Priority;
        }
    }

    private ArrayList<Theme> loadSortedThemes() {
        // Collections.sort reorders the returned list in place and returns that same list.
        ArrayList<Theme> themes = themedPuzzleHandler.getAllThemes();
        Collections.sort(themes, new ThemeOrderComparator());
        return themes;
    }

    private void fadeOutBlackBackground(final int duration) {
        if (blackBackgroundView == null || !blackBackgroundShowing) {
            return;
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                blackBackgroundShowing = false;
                if (fadeAnimatorSet != null) {
                    fadeAnimatorSet.cancel();
                }

                // Set to VISIBLE again because cancelling a running fade could have triggered a
                // hide.
                blackBackgroundView.setVisibility(View.VISIBLE);
                fadeAnimatorSet = new AnimatorSet();

                fadeAnimatorSet.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Hides the overlay only after the fade to 0 ends, so it stops catching
                        // taps once it is invisible.
                        setBlackBackgroundVisibility(View.GONE);
                        fadeAnimatorSet = null;
                    }
                });
                // Every fade-out starts at 0.75 alpha, whatever alpha the overlay had before.
                fadeAnimatorSet.play(ViewAnimationManager.getFadeAnimator(blackBackgroundView, duration, 0.75f, 0f)); //fade from 0.75 to 0 alpha
                fadeAnimatorSet.start();
            }
        });
    }

    // Free coins
    public void checkFreeCoins() {
        // Does nothing until the user is loaded.
        if (user != null) {
            RewardManager rewardManager = RewardManager.getInstance();
            // useRewardFreeCoin hands over the pending free-coin amount, and any value of 0 or
            // less means there is nothing to give.
            int freeCoins = rewardManager.useRewardFreeCoin();

            if (freeCoins <= 0) {
                return;
            }

            // Coins are added and saved before the alert appears. The toolbar count is refreshed
            // only when the user taps the alert's button.
            user.addHardCoins(freeCoins);
            user.saveGameState();

            String freeCoinsMessage = "Thank you for being a fan. Here are " + freeCoins + " free coins just for you.";

            AlertDialog.Builder builder = new AlertDialog.Builder(ThemePacksVC.this);
            builder.setTitle("Thank You");
            builder.setMessage(freeCoinsMessage);
            builder.setCancelable(false);

            builder.setNegativeButton("Awesome", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    updateCoinsDisplay();
                }
            });

            builder.create();
            builder.show();

            gameHandler.getAnalyticsManager().logLocalyticsCampaignConvert("freecoins", freeCoins + "");
        }
    }

    public void checkPendingReward() {
        User user = gameHandler.getUser();
        // Pending coins move into hard coins and the pending amount is set to 0, so the same coins
        // are not added twice. For example, 50 pending and 200 held gives 250 held and 0 pending.
        // Nothing happens while the toolbar is missing.
        if (toolbar != null && user.getPendingCoins() != 0) {
            user.addHardCoins(user.getPendingCoins());
            user.setPendingCoins(0);
            updateCoinsDisplay();
            user.saveGameState();
        }
    }

    public void checkPushRateMe() {
        if (gameHandler.getUser() == null) {
            return;
        }

        // A pending amount of 0 or less, or a prompt that was already shown, ends the method
        // before any dialog is built.
        int coinsToReward = RewardManager.getInstance().getPendingRateMeRewardAmount();
        if (coinsToReward <= 0) return;

        if (RewardManager.getInstance().pendingRateMeHasShown()) return;

        DialogRateMe dialogRateMe = new DialogRateMe();

        dialogRateMe.setType(RateMePopupManager.RateMePopupType.RateMePopupTypePush);
        dialogRateMe.showLocation = "game";

        if (coinsToReward > 0) {
            dialogRateMe.viewType = RateMePopupManager.RateMeRewardType.WithReward;
        } else {
            dialogRateMe.viewType = RateMePopupManager.RateMeRewardType.WithNoReward;
        }

        // The attempt is logged and the popup shown before the campaign conversion is recorded.
        gameHandler.getRateMePopupManager().logRateMeAttempt(coinsToReward, "game");

        showPopup(dialogRateMe);

        gameHandler.getAnalyticsManager().logLocalyticsCampaignConvert("notifRate", coinsToReward + "");
    }

    @Override
    public void didClickHomeButton() {
        soundManager.playSoundGeneric();
        Intent i = new Intent(ThemePacksVC.this, HomeScreenVC.class);
        safeDkStartActivity(ThemePacksVC.this, i);
        ThemePacksVC.this.overridePendingTransition(R.anim.slide_right_in, com.alvolor.plexiwordandroid.R.anim.slide_right_out);
        ThemePacksVC.this.finish();
    }

    @Override
    public void didClickInterstitialAdsRewardButton(boolean rewardIsAvailable) {
        if(rewardIsAvailable){

            // claimReward returns the coin amount. addHardCoinsAndDispatchEvent fires the
            // coins-updated event that onEvent uses to refresh the toolbar.
            int reward = gameHandler.getInterstitialManager().claimReward();
            user.addHardCoinsAndDispatchEvent(reward);
            user.saveGameState();

            gameHandler.getAnalyticsManager().logCollectInterstitialReward(reward);

            toolbar.setInterstitialAdRewardButtonText("NO INTERNET");
            toolbar.shouldEnableInterstitialAdRewardButton(false);
        }
        else
        {
            // With no reward ready, the alert shows the reward amount and how long until it is
            // available.
            AlertUtil.showSponsorsAlert(this,gameHandler.getInterstitialManager().getReward(), gameHandler.getInterstitialManager().getRemainingTimeInfo());
        }
    }

    @Override
    public void didClickResetCurrentPuzzle(DialogAccount dialogAccount) {
        // Both the account and settings dialogs are closed with state loss allowed. settingsDialog
        // is cleared so the settings button can open a new one.
        dialogAccount.dismissAllowingStateLoss();

        if (settingsDialog != null) {
            settingsDialog.dismissAllowingStateLoss();
            settingsDialog = null;
        }

        soundManager.playSoundGeneric();

        Theme currentTheme = themedPuzzleHandler.getActiveTheme();

        // Only the active theme's saved puzzle is removed. Nothing happens when no theme is
        // active.
        if (currentTheme != null) {
            user.removeThemeWithSavedPuzzle(currentTheme.getKey());
        }
    }

    @Override
    public void didClickResetEntireGame(final DialogAccount dialogAccount) {
        soundManager.playSoundGeneric();

        AlertView alertView = new AlertView(ThemePacksVC.this);
        alertView.setTitle("Reset Game");
        alertView.setMessage("Are you sure you want to reset the game? You will lose all progress and coins earned!");
        // Cancel and the back-cancel path both re-enable the account dialog, which stays open.
        alertView.setCancelButtonTitle("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                dialogAccount.setEnabled(true);
            }
        });
        alertView.setAcceptButtonTitle("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                // The reset-game event is dispatched and the back button is disabled before the
                // background reset starts. resetInProgress makes extra Yes taps do nothing.
                if (!resetInProgress) {
                    gameHandler.getAnalyticsManager().logResetEntireGame();
                    EventCenter.defaultCenter().dispatchEvent("com.alvolor.plexiword.event.reset.game");
                    resetInProgress = true;
                    backButtonClickable = false;

                    resetGameInBackground(ThemePacksVC.this);
                }
            }
        });

        alertView.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialogAccount.setEnabled(true);
            }
        });

        alertView.show();
    }
    
    @Override
    public void didClickSettingsButton() {
        soundManager.playSoundGeneric();

        // Opens a dialog only when none is tracked, so repeated taps don't stack settings popups.
        if (settingsDialog == null) {
            settingsDialog = new DialogSettings();
            settingsDialog.setListener(this);
            showPopup(settingsDialog);
        }
    }

    @Override
    public void interstitialAdDidReward(KooAdsProvider provider, int reward) {
        // Coins from an ad reward are added through the event path, so the toolbar updates, and
        // then saved.
        user.addHardCoinsAndDispatchEvent(reward);
        user.saveGameState();
    }

    public JSONObject loadThemeBackgrounds() {
        try {
            // Reads the Themes.json asset in binary mode. Any exception is logged and null is
            // returned.
            return JSONHelper.convertJSONStringToJSONObject(this, "json/Themes.json", JSONHelper.JSONHelperMode.GET_FROM_BINARY);
        } catch (Exception e) {
            Log.e("ThemePacksVC", "Exception during JSONHelper conversion", e);
        }
        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // Request code 19121 goes to the store interface. Every other result goes to the
            // superclass and the social login manager, and exceptions from either path are logged.
            if (requestCode == 19121) {
                storeInterface.handleActivityResult(requestCode, resultCode, data);
            } else {
                super.onActivityResult(requestCode, resultCode, data);
                gameHandler.getFacebookManager().onActivityResult(requestCode, resultCode, data);
            }
        } catch (Exception e) {
            Log.e("ThemePacksVC", "Error with activity result code", e);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Toolbar fragment is found here rather than in onCreate, and every toolbar use elsewhere
        // in this class checks for null because of that.
        toolbar = (ToolbarVC) getSupportFragmentManager().findFragmentById(com.alvolor.plexiwordandroid.R.id.fragment_toolbar);
        
        if (toolbar != null) {
            toolbar.setupWithActivity(this);
            toolbar.soundManager = gameHandler.getSoundManager();
            toolbar.setCoins(user.getHardCoins());

            // Reward button is shown only when interstitial ads are enabled. Its text is set from
            // the reward string only when a reward is available right now.
            if (gameHandler.getInterstitialManager().isInterstitialAdEnabled()) {
                boolean isRewardAvailable = gameHandler.getInterstitialManager().isRewardAvailable();
                toolbar.showInterstitialAdRewardButton(true);
                toolbar.shouldEnableInterstitialAdRewardButton(isRewardAvailable);
                if (isRewardAvailable) {
                    toolbar.setInterstitialAdRewardButtonText(gameHandler.getInterstitialManager().getRewardString());
                }
            } else {
                toolbar.showInterstitialAdRewardButton(false);
            }
        }

        // Coin and purchase-consume listeners are added here and removed in onDestroy.
        user.addListener("com.alvolor.plexiword.event.user.coinsupdated", this);
        gameHandler.getStoreManager().getEventCenter().addListener("com.alvolor.plexiword.event.iap.consumesuccessful", this);
        gameHandler.getStoreManager().getEventCenter().addListener("com.alvolor.plexiword.event.iap.consumefailed", this);
    }

    @Override
    public void onBackPressed() {
        // Any open all-done dialog is closed before deciding where back leads.
        DialogOutOfPuzzles dialogOutOfPuzzles = (DialogOutOfPuzzles) getActiveDialog(THEMES_ALL_DONE);

        if (dialogOutOfPuzzles != null) {
            dialogOutOfPuzzles.dismiss();
        }

        String activeThemeKey = themedPuzzleHandler.getActiveTheme().getKey();
        // When the active pack is completed and not being replayed, back has no further effect, so
        // the user stays on this screen.
        if (user.isThemeCompleted(activeThemeKey) && !user.isThemePackKeyForReplay(activeThemeKey)) {
            return;
        }

        // Otherwise the game screen reopens on the active theme, the same way as when a pack is
        // picked.
        themedPuzzleHandler.changeTheme(activeThemeKey);
        Intent gameIntent = new Intent(this, GameScreenVC.class);
        safeDkStartActivity(this, gameIntent);
        overridePendingTransition(R.anim.slide_right_in, com.alvolor.plexiwordandroid.R.anim.slide_right_out);
        finish();
    }

    @Override
    public void onClickAcceptButton(DialogThemePackConfirmation dialogThemePackConfirmation, Button acceptButton, final Theme theme) {
        soundManager.playSoundGeneric();

        int themeCost = theme.getCost();
        int userCoins = user.getHardCoins();
        // Cleared up front so the grid accepts taps again in both the purchase and the
        // insufficient-coins branch.
        pendingTheme = null;

        // Buys when cost is at most the balance. For example, cost 100 with 250 coins leaves 150,
        // while cost 300 with 250 coins opens the store.
        if (themeCost <= userCoins) {
            PlexiwordApplication application = (PlexiwordApplication) getApplication();
            // This local gameHandler hides the inherited field and is taken from the application.
            GameHandler gameHandler = application.getGameHandler();
            AnalyticsManager analyticsManager = gameHandler.getAnalyticsManager();

            if (analyticsManager != null) {
                analyticsManager.logThemePackPurchase(theme);
            }

            // Unlock comes before the deduction. The negative amount goes through the event path,
            // so coin listeners see the new balance.
            user.addUnlockedTheme(theme.getKey());
            user.addHardCoinsAndDispatchEvent(-themeCost);

            // Adapter gets its data again and is set on the grid again, so the bought pack redraws
            // as unlocked.
            themePacksAdapter.setData(themes);
            themePacksAdapter.notifyDataSetChanged();
            gridView.setAdapter(themePacksAdapter);

            toolbar.setCoins(user.getHardCoins());

            //Code section to post spending credits event.
            Bundle bundle = new Bundle();
            bundle.putString("Coins", Integer.toString(themeCost));
            EventCenter.defaultCenter().dispatchEvent("com.alvolor.plexiword.event.spentcredits", this, bundle);

            // Clue word of the active puzzle goes to analytics, or an empty string when there is
            // no active puzzle.
            String clueType = "";

            if (themedPuzzleHandler.getActivePuzzle() != null) {
                clueType = themedPuzzleHandler.getActivePuzzle().getWord();
            }

            // Theme name logged is the one active before startGameWithTheme switches to the bought
            // pack.
            this.analyticsManager.logSpendCredits(theme.getKey(), "theme_pack", theme.getCost() + "", themedPuzzleHandler.getActiveTheme().getName(), clueType, "success", null);

            startGameWithTheme(theme);
        } else {
            // Store is flagged as opened for insufficient coins and its product list refreshed
            // before the IAP popup is shown.
            gameHandler.getStoreManager().openWithInsufficientCoins(true);
            gameHandler.getStoreManager().refreshProductsList();
            showPopup(new DialogIAP());
        }

        // Confirmation dialog closes in both branches, with state loss allowed.
        dialogThemePackConfirmation.dismissAllowingStateLoss();
    }

    @Override
    public void onClickCancelButton(DialogThemePackConfirmation dialogThemePackConfirmation, Button cancelButton, Theme theme) {
        pendingTheme = null;

        // A null button means the dialog was closed without a button tap, so no click sound plays.
        if (cancelButton != null) {
            soundManager.playSoundGeneric();
        }

        dialogThemePackConfirmation.dismiss();
    }

    public void onConsumeFailed(IAPProduct product, String iapError) {
        // Only the first failure shows the waiting dialog. Later failures return while
        // purchaseInProgress stays set.
        if (purchaseInProgress) return;

        purchaseInProgress = true;

        try {
            // Timeout comes from iapLoadingTimeout in the game config. A JSONException leaves the
            // previous value, 20 at first.
            iapTimeoutSeconds = gameHandler.getGameConfig().getGameConfigs().getInt("iapLoadingTimeout");
        } catch (JSONException e) {
            //Default fallback to 20 seconds. No Need to do anything.
        }

        // Full-screen translucent dialog that cannot be cancelled, so the user waits for the
        // result or the timeout.
        consumeProgressDialog = new Dialog(ThemePacksVC.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        consumeProgressDialog.requestWindowFeature(Window.FEATURE_PROGRESS);
        consumeProgressDialog.setContentView(com.alvolor.plexiwordandroid.R.layout.consume_progress_dialog);
        consumeProgressDialog.setCancelable(false);
        consumeProgressDialog.show();

        timeoutRunnable = new Runnable() {
            @Override
            public void run() {
                consumeProgressDialog.dismiss();
                showPurchaseErrorAlert();
            }
        };

        timeoutHandler = new Handler();
        // Delay is seconds times 1000. For example, 20 gives 20000 ms before the error alert
        // appears, unless onConsumeSucceed removes the runnable first.
        timeoutHandler.postDelayed(timeoutRunnable, iapTimeoutSeconds * 1000);
    }

    public void onConsumeSucceed(final IAPProduct product) {
        // Closes the waiting dialog and cancels the timeout only when a failure had opened them.
        if (purchaseInProgress) {
            purchaseInProgress = false;
            consumeProgressDialog.dismiss();
            timeoutHandler.removeCallbacks(timeoutRunnable);
        }

        AlertView alertView = new AlertView(ThemePacksVC.this);
        alertView.setTitle("Thank you");
        // Toolbar refreshes whether the alert is confirmed or cancelled.
        alertView.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                updateCoinsDisplay();
            }
        });
        alertView.setMessage(String.format("Thank you for your purchase. Here is %d coins.", product.getValue()));
        alertView.setAcceptButtonTitle("Confirm", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                updateCoinsDisplay();
                dialog.dismiss();
            }
        });

        alertView.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Stops setup when the activity is already finishing after the superclass call.
        if (this.isFinishing()) {
            return;
        }

        setContentView(com.alvolor.plexiwordandroid.R.layout.activity_themes);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Back button is turned off on this screen.
        backButtonClickable = false;
        UserDefaults.putBoolean(getApplicationContext(), themePackClickedKey, true);

        PlexiwordApplication application = (PlexiwordApplication) getApplication();
        // Managers are cached from the application's game handler. Later methods use these fields
        // as well as the inherited gameHandler.
        handler = application.getGameHandler();
        themedPuzzleHandler = handler.getThemedPuzzleHandler();
        user = handler.getUser();
        soundManager = handler.getSoundManager();
        storeInterface = handler.getStoreManager();
        analyticsManager = handler.getAnalyticsManager();
        interstitialManager = handler.getInterstitialManager();

        handler.initFacebookManager(this);
        handler.getFacebookManager().addListener(kaFacebookManager.EventFacebookLoggedIn, this);

        blackBackgroundView = findViewById(com.alvolor.plexiwordandroid.R.id.blackBackground);

        if (blackBackgroundView != null) {
            blackBackgroundView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    handleBlackBackgroundTap();
                }
            });
        }

        // On recreation, the saved overlay flag picks a fade in at the default alpha or a fade
        // out.
        if (savedInstanceState != null) {
            if (savedInstanceState.getBoolean("isShowingBlackBackground")) {
                fadeInBlackBackgroundDefault(300);
            } else {
                fadeOutBlackBackground(300);
            }
        }

        gridView = (StaggeredGridView) findViewById(com.alvolor.plexiwordandroid.R.id.theme_packs_grid_view);
        gridView.setOnItemClickListener(this);
        gridView.setSelector(com.alvolor.plexiwordandroid.R.drawable.selector_theme_pack_view);

        // Grid view must be found before this call, because setupThemeAdapter sets the adapter on
        // it.
        setupThemeAdapter();

        // When every pack is completed and none is being replayed, the all-done popup opens,
        // unless one with its tag already exists. An analytics entry is logged either way.
        if (themedPuzzleHandler.allThemesCompleted() && themedPuzzleHandler.noThemePacksReplayed()) {
            DialogOutOfPuzzles dialogOutOfPuzzles = (DialogOutOfPuzzles) getActiveDialog(THEMES_ALL_DONE);
            if (dialogOutOfPuzzles == null) {
                gameHandler.getPopupManager().setActivity(this); // onResume has not yet pointed the popups here
                showPopup(new DialogOutOfPuzzles());
            }

            String themeName = "";

            if (themedPuzzleHandler.getActiveTheme() != null) {
                themeName = themedPuzzleHandler.getActiveTheme().getName();
            }

            analyticsManager.logNoMorePuzzles(themeName, "finished_all_puzzles");
        }

        // Puzzle-update and download listeners are added here and removed in onDestroy. The
        // dim-background event drives the overlay.
        handler.getThemedPuzzleHandler().addListener("com.alvolor.plexiwordandroid.EVENT_PUZZLES_UPDATED", this);
        EventCenter.defaultCenter().addListener("com.alvolor.plexiword.EVENT_DOWNLOAD_FAILED", this);
        EventCenter.defaultCenter().addListener("com.alvolor.plexiword.EVENT_DOWNLOAD_SUCCEEDED", this);
        EventCenter.defaultCenter().addListener("com.alvolor.pictoword.dialog.dim.background", this);

        // This screen receives both interstitial manager callbacks. onResume sets the general
        // listener again.
        gameHandler.getInterstitialManager().setListener(this);
        gameHandler.getInterstitialManager().setRewardTimerListener(this);

        KaServerTimestamp.requestServerTimestamp("unixstamp");
    }

    @Override
    protected void onDestroy() {
        // When gameHandler is null, only the superclass teardown runs.
        if(gameHandler == null) {
            super.onDestroy();
            return;
        }

        gameHandler.getKooAdsManager().onDestroy(this);

        // Removes every listener this class adds in onCreate, onAttachedToWindow and onResume. The
        // store listeners are removed only when a store manager exists.
        user.removeListener("com.alvolor.plexiword.event.user.coinsupdated", this);
        handler.getThemedPuzzleHandler().removeListener("com.alvolor.plexiwordandroid.EVENT_PUZZLES_UPDATED", this);

        EventCenter.defaultCenter().removeListener("com.alvolor.plexiword.EVENT_DOWNLOAD_FAILED", this);
        EventCenter.defaultCenter().removeListener("com.alvolor.plexiword.EVENT_DOWNLOAD_SUCCEEDED", this);
        EventCenter.defaultCenter().removeListener("com.alvolor.plexiword.event.rewards.updated", this);
        EventCenter.defaultCenter().removeListener(DialogRateMe.EVENT_PUSH_RATE_ME_DISMISSED, this);
        EventCenter.defaultCenter().removeListener("com.alvolor.pictoword.dialog.dim.background", this);

        if (gameHandler.getStoreManager() != null) {
            gameHandler.getStoreManager().getEventCenter().removeListener("com.alvolor.plexiword.event.iap.consumesuccessful", this);
            gameHandler.getStoreManager().getEventCenter().removeListener("com.alvolor.plexiword.event.iap.consumefailed", this);
        }

        handler.getFacebookManager().removeListener(kaFacebookManager.EventFacebookLoggedIn, this);

        super.onDestroy();
    }

    @Override
    public void onEvent(@NonNull Event event) {
        // Superclass handles the event first. The switch then routes the user, puzzle, reward and
        // purchase events, and the if-chain below covers the rest.
        super.onEvent(event);

        switch (event.getName()) {
            case "com.alvolor.plexiword.event.user.coinsupdated":
                updateCoinsDisplay();
                break;
            case "com.alvolor.plexiwordandroid.EVENT_PUZZLES_UPDATED":
                onPuzzlesUpdated();
                break;
            case "com.alvolor.plexiword.event.rewards.updated":
                checkFreeCoins();
                checkBonusIAP();
                checkPushRateMe();
                break;
            case "com.alvolor.plexiword.event.iap.consumesuccessful":
                onConsumeSucceed((IAPProduct) event.getUserData());
                break;
            case "com.alvolor.plexiword.event.iap.consumefailed":
                // Consume-failed user data is a map holding the product under "product" and the
                // reason under "reason".
                HashMap<String, Object> data = (HashMap<String, Object>)event.getUserData();
                onConsumeFailed((IAPProduct)data.get("product"), (String) data.get("reason"));
                break;
        }

        if (event.getName().equals(kaFacebookManager.EventFacebookLoggedIn)) {
            UserDefaults.putBoolean(ThemePacksVC.this, "connectedToFacebook", true);
        } else if (event.getName().equals(DialogRateMe.EVENT_PUSH_RATE_ME_DISMISSED)) {
            @SuppressWarnings("unchecked")
            HashMap<String, Object> data = (HashMap<String, Object>) event.getUserData();
            // Map from the rate-me dialog carries "reward" and "rewardText". The reward is added
            // to the coins and the pending rate-me reward is marked as used before the thank-you
            // alert.
            Integer coinsToReward = (Integer) data.get("reward");
            int coinsToRewardText = (Integer) data.get("rewardText");

            user.addHardCoins(coinsToReward);

            RewardManager.getInstance().usePendingRateMeReward();

            String message;
            // Thank-you text includes the coin count only when the reward is positive.
            if (coinsToReward > 0) {
                message = String.format(Locale.getDefault(), "Thank you for your feedback.\nAs a token of appreciation, here are %d coins!", coinsToReward);
            } else {
                message = "Thank you for your time. Your feedback will help us make this game even better for all our fans and keep free updates coming.";
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(ThemePacksVC.this);
            builder.setTitle("Thank You");
            builder.setMessage(message);
            builder.setCancelable(false);

            builder.setNegativeButton("Cool", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    updateCoinsDisplay();
                }
            });

            builder.create();
            builder.show();

            gameHandler.getAnalyticsManager().logRateMeReward(coinsToReward);

            // Rate-me event is logged only for a nonzero reward, while the reward log runs every
            // time.
            if (coinsToReward != 0) {
                gameHandler.getAnalyticsManager().logRateMeEvent("game", "reward", coinsToReward + "", gameHandler.getRateMePopupManager().currentLevel);
            }
        } else if (event.getName().equals("EVENT_OFFERWALL_CLOSED")) {
            //Show Thank you dialog.
            AlertDialog.Builder builder = new AlertDialog.Builder(ThemePacksVC.this);
            builder.setTitle("");
            builder.setMessage("Thank you for checking out our special offers. If you completed one, it may take a day to process from our advertisers. Some offers take even longer.");
            builder.setCancelable(false);

            builder.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    updateCoinsDisplay();
                }
            });

            builder.create();
            builder.show();
        } else if (event.getName().equals("com.alvolor.plexiword.event.offerwall.did.reward")) {
            @SuppressWarnings("unchecked")
            HashMap<String, Object> userData = (HashMap<String, Object>) event.getUserData();
            int reward = (int) userData.get("reward");

            // Offer-wall rewards of 0 or less show no alert.
            if (reward <= 0) {
                return;
            }

            String name = (String) userData.get("name");
            String message = "You have completed an offer from " + name + "! You have been rewarded " + reward + " coins";

            AlertView alertView = new AlertView(this);
            alertView.setTitle("Offer Complete");
            alertView.setMessage(message);
            alertView.setCancelButtonTitle("Awesome!", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Tapping the alert moves any pending coins into the balance and refreshes the
                    // toolbar through checkPendingReward.
                    checkPendingReward();
                }
            });

            alertView.show();

        } else if (event.getName().equals("com.alvolor.pictoword.dialog.dim.background")) {
            // Dim parameters arrive as the event source, not as user data.
            DimBackgroundParameters dimBackgroundParameters = (DimBackgroundParameters) event.getSource();

            // Dimming fades in only when a popup is open and the overlay is not already showing,
            // and otherwise just sets the alpha. Undimming fades out only when no popup remains
            // and the overlay is showing.
            if (dimBackgroundParameters.shouldDim()) {
                //if popup is showing and blackBackgroundView is not showing then fade in the blackbackground
                if (gameHandler.getPopupManager().haveActivePopups() && !blackBackgroundShowing) {
                    fadeInBlackBackground(300, dimBackgroundParameters.getDimAlpha());

                } else { //If the popup is not showing then just set the dim
                    setBlackBackgroundAlpha(dimBackgroundParameters.getDimAlpha());
                }
            } else {
                //If we don't have active popups and black background is visible then fade out,
                if (!gameHandler.getPopupManager().haveActivePopups() && blackBackgroundShowing) {
                    fadeOutBlackBackground(300);
                }
            }
        }
    }

    @Override
    public void onItemClick(StaggeredGridView parent, View view, int position, long id) {
        // Something is open, or soon will be; don't let them do other shenanigans.
        if (pendingTheme != null) {
            return;
        }

        // Theme is read from the adapter at the tapped position.
        Theme theme = (Theme)parent.getAdapter().getItem(position);

        if (theme.isSpecialOffer()) {
            Intent launchIntent;
            String marketUri = null;
            String appScheme = null;

            // Each cross-promo key has a config entry holding a URL-encoded market link, which is
            // decoded here. Any failure falls back to the fixed market URI for that package.
            if (theme.getKey().equalsIgnoreCase(CROSSPROMO_PICTOWORD_THEME)) {
                appScheme = "com.alvolor.pictowordandroid";
                try {
                    JSONObject configs = handler.getGameConfig().getGameConfigs();
                    String url = configs.getString("pictowordThemePackAppUrlScheme");
                    url = URLDecoder.decode(url, "UTF-8");
                    Log.e("ThemePacks", url);
                    marketUri = url;
                } catch (Exception e) {
                    marketUri = "market://details?id=com.alvolor.pictowordandroid";
                }
            } else if (theme.getKey().equalsIgnoreCase(CROSSPROMO_WORD_BEACH_THEME)) {
                appScheme = "com.alvolor.wordxbeachandroid";
                try {
                    JSONObject configs = handler.getGameConfig().getGameConfigs();
                    String url = configs.getString("wordBeachThemePackAppUrlScheme");
                    url = URLDecoder.decode(url, "UTF-8");
                    Log.e("ThemePacks", url);
                    marketUri = url;
                } catch (Exception e) {
                    marketUri = "market://details?id=com.alvolor.wordxbeachandroid";
                }
            }

            // Installed app is launched by its package name. When the package manager has no
            // launch intent, the market URI is opened instead.
            launchIntent = this.getPackageManager().getLaunchIntentForPackage(appScheme);

            if (launchIntent != null) {
                safeDkStartActivity(this, launchIntent);
            } else {
                launchIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(marketUri));
                safeDkStartActivity(this, launchIntent);
            }

            return;
        }

        boolean themePackIsCompleted = user.isThemeCompleted(theme.getKey());
        // Replay state here comes from the themed puzzle handler, while the sort comparator asks
        // the user object.
        boolean themePackIsForReplay = themedPuzzleHandler.isThemePackReplayedUsingThemeKey(theme.getKey());

        // A completed pack that is not being replayed asks before restarting. Yes marks it for
        // replay and starts it, and No just closes the prompt.
        if (themePackIsCompleted && !themePackIsForReplay) {
            AlertDialog.Builder builder = new AlertDialog.Builder(ThemePacksVC.this);
            builder.setTitle("Replay");
            builder.setMessage("Would you like to restart the " + theme.getName() + " Theme Pack?\n(Replaying puzzles will not earn coins)");

            builder.setCancelable(false);
            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    themedPuzzleHandler.addThemePackForReplay(theme);
                    startGameWithTheme(theme);
                    dialog.cancel();
                }
            });

            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });

            builder.create();
            builder.show();
        } else {
            // Set before either branch so further taps are ignored until the confirmation closes
            // or the game starts.
            pendingTheme = theme;

            boolean themeIsUnlocked = user.isThemeUnlocked(theme.getKey());
            // Locked packs go through the purchase confirmation. Unlocked ones start at once.
            if (!themeIsUnlocked) {
                DialogThemePackConfirmation dialogThemePackConfirmation = new DialogThemePackConfirmation();
                dialogThemePackConfirmation.setListener(this);
                dialogThemePackConfirmation.setTheme(theme);
                showPopup(dialogThemePackConfirmation);
            } else {
                startGameWithTheme(pendingTheme);
                soundManager.playSoundGeneric();
            }
        }
    }

    @Override
    public void onOpenAppInfo() {
        //Unused
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Rate-me and rewards-updated listeners are active only between onResume and onPause.
        EventCenter.defaultCenter().removeListener(DialogRateMe.EVENT_PUSH_RATE_ME_DISMISSED, this);
        EventCenter.defaultCenter().removeListener("com.alvolor.plexiword.event.rewards.updated", this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (this.storeInterface != null) {
            // Store gets resume handling before the popup manager and listeners are pointed at
            // this activity.
            storeInterface.handleOnResume();
        }

        gameHandler.getPopupManager().setActivity(this);
        gameHandler.getInterstitialManager().setListener(this);

        FacebookManager facebookManager = gameHandler.getFacebookManager();

        if (facebookManager != null) {
            facebookManager.onResume();
        }

        updateCoinsDisplay();
        EventCenter.defaultCenter().addListener(DialogRateMe.EVENT_PUSH_RATE_ME_DISMISSED, this);
        EventCenter.defaultCenter().addListener("com.alvolor.plexiword.event.rewards.updated", this);

        // Reward checks run on every resume, besides when a rewards-updated event arrives.
        checkFreeCoins();
        checkBonusIAP();
        checkPushRateMe();
    }

    @Override
    public void onRewardAvailable(int reward) {
        // Every interstitial callback below returns early when the toolbar has not been found yet.
        if (toolbar == null) {
            return;
        }

        toolbar.shouldEnableInterstitialAdRewardButton(true);
    }

    @Override
    public void onRewardButtonStatusChange(boolean hasInternet) {
        if (toolbar == null) {
            return;
        }

        toolbar.shouldEnableInterstitialAdRewardButton(hasInternet);
    }

    @Override
    public void onRewardStatusChange(boolean usedReward) {
        if (toolbar == null) {
            return;
        }

        // usedReward controls whether the button is shown. Whether it is enabled follows the
        // manager's current reward availability.
        toolbar.showInterstitialAdRewardButton(usedReward);
        toolbar.shouldEnableInterstitialAdRewardButton(gameHandler.getInterstitialManager().isRewardAvailable());
    }

    @Override
    public void onRewardTimerStatusChange(String timerText) {
        if (toolbar == null) {
            return;
        }

        toolbar.setInterstitialAdRewardButtonText(timerText);
    }

    @Override
    public void onAdStatusChange(boolean activateAds) {
        //Unused.
    }

    @Override
    public void onInterstitialAdClose(KooAdsProvider provider) {
        //Unused.
    }

    @Override
    public void onInterstitialAdShow(KooAdsProvider kooAdsProvider) {
        //Unused.
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stored so onCreate can restore the overlay state after recreation.
        outState.putBoolean("isShowingBlackBackground", blackBackgroundShowing);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void resetGame() {
        PlexiwordApplication application = (PlexiwordApplication) getApplication();
        GameHandler handler = application.getGameHandler();
        User user = handler.getUser();

        // Users who haven't finished the tutorial go to the tutorial screen, and all others go
        // home. Both transitions have no animation.
        if (!user.getHasFinishedTutorial()) {
            handler.getAnalyticsManager().logTutorialStart();
            Intent gameIntent = new Intent(ThemePacksVC.this, GameScreenTutorialVC.class);
            safeDkStartActivity(ThemePacksVC.this, gameIntent);
            ThemePacksVC.this.overridePendingTransition(0, 0);
        } else {
            Intent i = new Intent(ThemePacksVC.this, HomeScreenVC.class);
            safeDkStartActivity(ThemePacksVC.this, i);
            ThemePacksVC.this.overridePendingTransition(0, 0);
        }

        int launchCount = UserDefaults.getInt(getApplicationContext(), "launchCount");

        // A launchCount of 0 turns sound on and sets coins to the configured userInitialCoin, or
        // 300 when that can't be read, then saves.
        if (launchCount == 0) {
            UserDefaults.putBoolean(getApplicationContext(), "isSoundEnabled", true); //sound is on by default on first launch

            int userCoins = 300;

            try {
                JSONObject gameConfig = handler.getGameConfig().getGameConfigs();
                userCoins = gameConfig.getInt("userInitialCoin");
            } catch (JSONException e) {
                Log.printStackTrace(e);
            }

            handler.getUser().setHardCoins(userCoins);
            handler.getUser().saveGameState();
        }

        // Count is stored after the increment. For example, after a reset it goes from 0 to 1, so
        // the next call won't give starting coins again.
        launchCount++;
        UserDefaults.putInt(getApplicationContext(), "launchCount", launchCount);
    }

    /**
     * Fades in to the default 0.75 alpha.
     */
    private void fadeInBlackBackgroundDefault(final int duration) {
        fadeInBlackBackground(duration, 0.75f);
    }

    public static void safeDkStartActivity(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        // Null intents are ignored after the log line. All others are started with the given
        // context.
        if (intent == null) {
            return;
        }

        context.startActivity(intent);
    }

    private void onPuzzlesUpdated() {
    }
    
    @Override
    public void didClickIAPButton() {
        showIAPDialog();
    }

    @Override
    public void didDismissPopupIAP() {
    }

    /**
     * Finds a fragment by tag in the support fragment manager, or returns null when none has that
     * tag.
     */
    public Fragment getActiveDialog(String dialog) {
        return getSupportFragmentManager().findFragmentByTag(dialog);
    }

    @Override
    public String getName() {
        return "themepacks_screen";
    }

    //Settings Dialog Interface
    @Override
    public void onShowOptPopup() {
        //Unused.
    }

    @Override
    public void onDismissSettingsDialog(DialogSettings dialogSettings) {
        // Clearing the reference lets the settings button open a new dialog.
        settingsDialog = null;
    }
}
