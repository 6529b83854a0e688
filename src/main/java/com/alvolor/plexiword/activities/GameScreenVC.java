/*
 * Runs the main puzzle screen: it loads the active theme's next puzzle or a saved one, moves
 * letters between the sandbox and guessbox fragments, charges for boosts, and hands a solved
 * puzzle to the win screen before loading the next one. Fragments, dialogs and the ad, store,
 * quest and Facebook managers call back through the listener interfaces, and app-wide
 * notifications arrive through onEvent. Listeners are added in onCreate, onAttachedToWindow and
 * onResume, and are removed in onPause and removeListeners. Shared state lives in fields such as
 * puzzle, user, the popup flags read by canShowPopup, and the overlay flag used by the fade
 * methods. A solve credits pending coins and stores log data in UserDefaults; the return from the
 * win screen through onActivityResult refreshes the puzzle, and checkPendingReward and
 * checkPendingCompleteLevelLog settle the coins and the log later.
 */
package com.alvolor.plexiword.activities;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import bolts.Continuation;
import bolts.Task;

import com.ironsource.mediationsdk.integration.IntegrationHelper;
import com.alvolor.android.lib.alertview.AlertView;
import com.alvolor.android.lib.appinfo.AppInfo;
import com.alvolor.android.lib.savefilehelper.SaveFileHelper;
import com.alvolor.events.Event;
import com.alvolor.events.EventCenter;
import com.alvolor.kaFacebookManager.kaFacebookManager;
import com.alvolor.plexiword.PlexiwordApplication;
import com.alvolor.plexiword.boosts.RemoveLetter;
import com.alvolor.plexiword.boosts.RevealLetter;
import com.alvolor.plexiword.dialogs.DialogAccount;
import com.alvolor.plexiword.dialogs.DialogAgeGateNoAdsIAP;
import com.alvolor.plexiword.dialogs.DialogBoost;
import com.alvolor.plexiword.dialogs.DialogFreeCoinInterstitial;
import com.alvolor.plexiword.dialogs.DialogIAP;
import com.alvolor.plexiword.dialogs.DialogNewPuzzle;
import com.alvolor.plexiword.dialogs.DialogNewVersion;
import com.alvolor.plexiword.dialogs.DialogQuestCompleted;
import com.alvolor.plexiword.dialogs.DialogRateMe;
import com.alvolor.plexiword.dialogs.DialogSettings;
import com.alvolor.plexiword.dialogs.DialogThemeCompleted;
import com.alvolor.plexiword.enums.GuessBoxStatus;
import com.alvolor.plexiword.fragments.BannerAdsHolderFragment;
import com.alvolor.plexiword.fragments.BoostButtonsVC;
import com.alvolor.plexiword.fragments.Cheat;
import com.alvolor.plexiword.fragments.GoogleSearchTipVC;
import com.alvolor.plexiword.fragments.GuessboxNewFragment;
import com.alvolor.plexiword.fragments.LeftInGameButtonsVC;
import com.alvolor.plexiword.fragments.OfferwallAvailableTipVC;
import com.alvolor.plexiword.fragments.PictureBoxVC;
import com.alvolor.plexiword.fragments.PuzzleHelperVC;
import com.alvolor.plexiword.fragments.RateMeNotificationTipVC;
import com.alvolor.plexiword.fragments.SandboxNewFragment;
import com.alvolor.plexiword.fragments.ToolbarVC;
import com.alvolor.plexiword.fragments.VideoAdAvailableTipVC;
import com.alvolor.plexiword.handlers.GameHandler;
import com.alvolor.plexiword.helpers.GameScreenScreenshotHelper;
import com.alvolor.plexiword.helpers.NotificationSettingsHelper;
import com.alvolor.plexiword.helpers.PopupPositionHelper;
import com.alvolor.plexiword.helpers.SavePuzzleStateHelper;
import com.alvolor.plexiword.helpers.StoragePermissionHelper;
import com.alvolor.plexiword.helpers.StoreIdentifier;
import com.alvolor.plexiword.helpers.StringHelper;
import com.alvolor.plexiword.helpers.SupportHelper;
import com.alvolor.plexiword.helpers.UIScaler;
import com.alvolor.plexiword.interfaces.GuessboxLetterOnClickListener;
import com.alvolor.plexiword.interfaces.SandboxLetterOnClickListener;
import com.alvolor.plexiword.interfaces.StoreInterface;
import com.alvolor.plexiword.lib.UserDefaults;
import com.alvolor.plexiword.managers.AnalyticsManager;
import com.alvolor.plexiword.managers.BannerAdManager;
import com.alvolor.plexiword.managers.BoostManager;
import com.alvolor.plexiword.managers.FacebookManager;
import com.alvolor.plexiword.managers.InterstitialManager;
import com.alvolor.plexiword.managers.MetricsConstants;
import com.alvolor.plexiword.managers.PlexiwordSoundManager;
import com.alvolor.plexiword.managers.PopupManager;
import com.alvolor.plexiword.managers.RateMePopupManager;
import com.alvolor.plexiword.managers.RedeemCreditsManager;
import com.alvolor.plexiword.managers.RewardManager;
import com.alvolor.plexiword.managers.SocialShareManager;
import com.alvolor.plexiword.managers.ThemePackDownloadProgressManager;
import com.alvolor.plexiword.managers.ThemedPuzzleHandler;
import com.alvolor.plexiword.managers.VideoAdManager;
import com.alvolor.plexiword.managers.ViewAnimationManager;
import com.alvolor.plexiword.managers.quests.PlexiwordQuestManager;
import com.alvolor.plexiword.models.BonusIAP;
import com.alvolor.plexiword.models.Boost;
import com.alvolor.plexiword.models.DimBackgroundParameters;
import com.alvolor.plexiword.models.IAPProduct;
import com.alvolor.plexiword.models.Letter;
import com.alvolor.plexiword.models.Picture;
import com.alvolor.plexiword.models.Puzzle;
import com.alvolor.plexiword.models.SocialItem;
import com.alvolor.plexiword.models.Theme;
import com.alvolor.plexiword.models.User;
import com.alvolor.plexiword.models.VideoAd;
import com.alvolor.plexiword.models.VideoAdOriginData;
import com.alvolor.plexiword.models.ads.BannerAd;
import com.alvolor.plexiword.models.quests.Quest;
import com.alvolor.plexiword.popups.PopupPictureBox;
import com.alvolor.plexiword.receivers.NotificationBroadcastReceiver;
import com.alvolor.plexiword.utils.AlertUtil;
import com.alvolor.plexiwordandroid.R;
import com.alvolor.sharedlibs.JSONHelper;
import com.alvolor.sharedlibs.KASupport.KASupport;
import com.alvolor.sharedlibs.errorlog.KaErrorLog;
import com.alvolor.sharedlibs.kooAds.core.KooAdType;
import com.alvolor.sharedlibs.kooAds.core.KooAdsProvider;
import com.alvolor.sharedlibs.kooAds.interfaces.AdsManagerInterface;
import com.alvolor.sharedlibs.kooAds.providers.KooAdsOfferwallProvider;
import com.alvolor.sharedlibs.playstoreutil.KaPlayStoreUtil;
import com.alvolor.sharedlibs.purchasing.amazon.Market;
import com.alvolor.sharedlibs.redeemcredits.RedeemCreditResult;
import com.alvolor.sharedlibs.servertimestamp.KaServerTimestamp;
import com.alvolor.sharedlibs.utils.KaHandlerThread;
import com.alvolor.sharedlibs.utils.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity registers itself with each fragment, dialog and manager whose listener interface it
 * implements, so their callbacks land here directly. Most callbacks end by refreshing the guessbox
 * and sandbox from the current puzzle, saving its state, or changing one of the popup flags below.
 */
public class GameScreenVC extends ViewController implements SandboxLetterOnClickListener, GuessboxLetterOnClickListener, PuzzleHelperVC.PuzzleHelperListener, Puzzle.PuzzleListener, ToolbarVC.OnClickToolbarListener, PictureBoxVC.OnClickPictureBoxListener, PopupPictureBox.OnClickPopupPictureBox, Cheat.CheatListener, DialogAccount.AccountListener, DialogNewVersion.PoupNewVersionListener, DialogBoost.BoostPopupListener, DialogIAP.PopupIAPListener, DialogNewPuzzle.DialogNewPuzzleListener, DialogThemeCompleted.DialogThemeCompletedListener, DialogSettings.DialogSettingsListener, VideoAdAvailableTipVC.VideoAdAvailableTipVCListener, RateMeNotificationTipVC.RateMeNotificationTipVCListener, OfferwallAvailableTipVC.OfferwallAvailableTipVCListener, DialogFreeCoinInterstitial.DialogFreeCoinInterstitialListener, InterstitialManager.InterstitialManagerListener, PlexiwordQuestManager.PlexiwordQuestManagerQuestProgressListener, DialogQuestCompleted.DialogQuestCompletedListener, InterstitialManager.InterstitialRewardTimerListener,  LeftInGameButtonsVC.LeftInGameButtonsListener, BoostButtonsVC.BoostButtonsListener,  VideoAdManager.VideoAdManagerListener, BannerAdManager.BannerAdManagerListener {
    /**
     * Tag of the menu dialog. While a fragment with this tag is attached, didClickSandboxNewLetter
     * and didClickGuessboxNewLetter ignore letter taps.
     */
    public static final String DIALOG_MENU_NAME = "MENU_POPUP";
    /**
     * The saved path is this prefix, then the theme key, then "_" and SAVED_PUZZLE_FILENAME, with
     * no separator; the key "classic" gives "savedPuzzleclassic_currentPuzzle.json".
     * didSolvePuzzle writes that path and setupSavedPuzzle reads it.
     */
    public static final String SAVED_PUZZLE_DIR = "savedPuzzle";
    public static final String SAVED_PUZZLE_FILENAME = "currentPuzzle.json";
    /**
     * Extra gap in unscaled units that adjustZoomRectForBanner adds below the banner; it goes
     * through UIScaler before use.
     */
    public static final int PADDING_SIZE = 10;
    /**
     * Request code checked first in onActivityResult: a cancelled result is logged as a share
     * attempt and returns at once, any other result is logged as a success and falls through to
     * the general handling.
     */
    public static final int REQUEST_CODE_SHARE_BLUETOOTH = 101;
    /**
     * Picture popup on screen, if any. While it is set, canShowPopup returns false and
     * onSaveInstanceState leaves out the overlay flag; setupPuzzle and onDestroy destroy it.
     */
    @Nullable
    private PopupPictureBox currentPopup;
    /**
     * Loading dialog shown by onConsumeFailed while a purchase consume is retried;
     * onConsumeSucceed or the timeout runnable dismisses it.
     */
    @Nullable
    private Dialog iapLoadingDialog;
    /**
     * Posted to iapTimeoutHandler with a delay of iapTimeoutSeconds; it swaps the loading dialog
     * for the connection error alert unless onConsumeSucceed removes it first.
     */
    @Nullable
    private Runnable iapTimeoutRunnable;
    @Nullable
    private Handler iapTimeoutHandler;
    @Nullable
    private View blackBackgroundView;
    /**
     * Logical state of the dark overlay, changed inside the UI runnables of the fade methods
     * before their animations end. fadeInBlackBackground only runs when it is false and
     * fadeOutBlackBackground only when it is true, so a repeated call is ignored.
     */
    private boolean isBlackBackgroundShowing;
    /**
     * Fade animation currently running on the overlay. Each new fade cancels it first, and its end
     * listener resets it to null.
     */
    @Nullable
    private AnimatorSet dimAnimatorSet;
    /**
     * Non-null only while the zoom-in of a picture runs. A second tap in zoomPicture or a tap on
     * the overlay in dismissOverlay ends it instead of starting another zoom.
     */
    @Nullable
    Animator zoomAnimator;
    /**
     * Close action for the zoomed picture built in zoomPicture; dismissOverlay and taps on the
     * zoomed view run it on the UI thread, and enableButtonsAfterZoom resets it.
     */
    @Nullable
    private Runnable zoomCloseRunnable;
    @Nullable
    private Cheat cheat;
    @Nullable
    private AlertView thankYouAlert;
    /**
     * isUserWatchingAd is set when a video ad play is attempted and cleared on success, failure
     * and onResume; while it is true, ad preload and connectivity callbacks do not re-check the
     * video ad tip.
     */
    private boolean isVideoAdAttempting;
    private boolean isUserWatchingAd;
    /**
     * Set at the end of onAttachedToWindow; until then onConfigurationChanged does not refresh the
     * puzzle UI.
     */
    private boolean hasAttachedToWindow;
    @Nullable
    private PictureBoxVC pictureBox;
    @Nullable
    private ToolbarVC toolbar;
    /**
     * Weak reference so the holder view is looked up again with findViewById whenever it has been
     * collected.
     */
    @Nullable
    private WeakReference<View> sandboxHolderRef;
    @Nullable
    private SandboxNewFragment sandboxFragment;
    @Nullable
    private GuessboxNewFragment guessboxFragment;
    @Nullable
    protected RateMePopupManager mRateMePopupManager;
    @Nullable
    protected PlexiwordSoundManager mSoundManager;
    @Nullable
    private PuzzleHelperVC puzzleHelper;
    @Nullable
    private GoogleSearchTipVC googleSearchTip;
    @Nullable
    private OfferwallAvailableTipVC offerwallTip;
    protected Puzzle puzzle;
    @Nullable
    private RateMeNotificationTipVC rateMeTip;
    @Nullable
    private VideoAdAvailableTipVC videoAdTip;
    @Nullable
    private LeftInGameButtonsVC leftInGameButtons;
    @Nullable
    private BoostButtonsVC boostButtons;
    @Nullable
    protected ThemedPuzzleHandler themedPuzzleHandler;
    @Nullable
    private BannerAdsHolderFragment bannerFragment;
    @Nullable
    protected User user;
    /**
     * Set when a Facebook share must wait for login; the logged-in event shares once and clears
     * it, and a failed login clears it without sharing.
     */
    private boolean shouldSharePuzzleOnLogin;
    /**
     * Set by onOpenAppInfo; checkFreeHintsSettings opens the settings dialog once and clears it.
     */
    private boolean pendingSettingsOpen = false;
    @Nullable
    private WeakReference<DialogNewVersion> newVersionDialogRef;
    /**
     * True from showAppUpdate until the Go or Not Now button is pressed. It blocks canShowPopup,
     * and while it is true an app update config change dismisses the dialog and may show it again.
     */
    private boolean isNewVersionPopupPending = false;
    private boolean isBoostPopupShowing = false;
    private boolean isIapPopupShowing = false;
    /**
     * Guards the reset confirmation against a second tap and stops the background save in onEvent
     * while the reset runs.
     */
    private boolean isResettingGame = false;
    private boolean isWaitingForThemePuzzles = false;
    /**
     * Cleared by disableScreen and set by enableScreen; dispatchKeyEvent only opens settings from
     * the menu key while it is true.
     */
    private boolean isScreenEnabled = true;
    public boolean isMenuActive = false;
    /**
     * Set when showDialog succeeds and cleared by the dismiss callbacks; one of the five
     * conditions in canShowPopup.
     */
    private boolean isPopupShowing = false;
    @Nullable
    private DialogSettings settingsDialog = null;
    @Nullable
    private DialogNewPuzzle newPuzzleDialog = null;
    /**
     * Stops onConsumeFailed from stacking a second loading dialog; onConsumeSucceed clears it.
     */
    private boolean isConsumingIap = false;
    /**
     * Seconds before the consume loading dialog gives up; onConsumeFailed replaces the default of
     * 20 with the "iapLoadingTimeout" config value when it can read one.
     */
    private int iapTimeoutSeconds = 20;
    /**
     * Screen rectangles of the two small pictures, measured in zoomPicture only when either is
     * still null.
     */
    @Nullable
    private Rect pictureBoxRect1 = null;
    @Nullable
    private Rect pictureBoxRect2 = null;
    /**
     * Target rectangle of the zoom, filled from the zoomed view on the first zoom and shifted down
     * by adjustZoomRectForBanner when the banner overlaps it.
     */
    @NonNull
    private final Rect zoomedViewRect = new Rect();
    @Nullable
    private View zoomedView = null;
    @NonNull
    final AccelerateInterpolator accelerateInterpolator = new AccelerateInterpolator();
    @NonNull
    private final DecelerateInterpolator decelerateInterpolator = new DecelerateInterpolator();
    /**
     * True between onResume and onPause; videoAdManagerOnRewardUser only credits pending coins
     * right away while it is true.
     */
    private boolean isResumed = false;

    /**
     * Screen size classes for which setVideoAdHintGuide moves the video ad tip guide: Large to 65%
     * and XLarge to 75% of the width.
     */
    private enum VideoAdHintSize {
        Large,
        XLarge
    }

    /**
     * Set once setVideoAdHintGuide has moved the guide, so checkVideoAdPopup does not move it
     * again.
     */
    private boolean isVideoAdGuideAdjusted = false;

    /**
     * Only runs when a banner is shown. spaceBelow is the scaled height of banner plus toolbar and
     * spaceAbove is the zoom target's top edge; with 180 and 120, and a scaled padding of 10, the
     * rectangle moves down by 60 + 10 = 70 pixels while its height stays the same.
     */
    private void adjustZoomRectForBanner() {
        if (BannerAdManager.shouldShowBannerAd()) {
            final int spaceBelow = UIScaler.getScaledSize(PopupPositionHelper.getHeightOfBannerAndToolbar(getResources()));
            final int spaceAbove = zoomedViewRect.top;
            if (spaceBelow > spaceAbove) {
                // The banner and toolbar reach into the zoom area.
                final int deltaSpace = (spaceBelow - spaceAbove) + UIScaler.getScaledSize(PADDING_SIZE);

                // Move the zoom rectangle down, but keep the same height.
                zoomedViewRect.set(zoomedViewRect.left,
                        zoomedViewRect.top + deltaSpace,
                        zoomedViewRect.right,
                        zoomedViewRect.bottom + deltaSpace);
            }
        }
    }
    /**
     * Only called on Android 13 and later from onResume, and only when the helper says the retry
     * interval has passed. Each of the three outcomes ends in onNotificationEnabled or
     * onNotificationDisabled, both of which store the prompt time that the interval is measured
     * from.
     */
    @RequiresApi(api = Build.VERSION_CODES.TIRAMISU)
    private void askNotificationPermission() {
        if (!NotificationSettingsHelper.shouldAskPermissionAfterInterval(getApplicationContext())) {
            return;
        }

        NotificationSettingsHelper.checkPermission(this, Manifest.permission.POST_NOTIFICATIONS, new NotificationSettingsHelper.PermissionAskListener() {
            @Override
            public void onPermissionAlreadyGranted() {
                onNotificationEnabled();
            }

            @Override
            public void onPermissionAsk() {
                notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
            }

            @Override
            public void onPermissionDenied() {
                onNotificationDisabled();
            }
        });
    }
    /**
     * Registered in a field initializer so the launcher exists before the activity starts, as
     * AndroidX requires. The callback ignores the granted Boolean and reads the actual
     * notification setting instead, so a permission granted but with notifications switched off
     * still counts as disabled.
     */
    private final ActivityResultLauncher<String> notificationPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), new ActivityResultCallback<Boolean>() {
                @Override
                public void onActivityResult(Boolean result) {
                    if (NotificationSettingsHelper.isNotificationEnabled(getApplicationContext())) {
                        onNotificationEnabled();
                    } else {
                        onNotificationDisabled();
                    }
                }
            });
    /**
     * Shows a blocking progress dialog, clears user progress, interstitial state and saved flags
     * on a background task, then finishes this screen and calls resetGame to start the next one.
     * The returned task is not awaited by didClickResetEntireGame.
     */
    @NonNull
    private Task<Void> resetEntireGame(final @NonNull Context context) {
        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Resetting...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        // do a background thread to prevent freezing
        return Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                // Reinitializing the game.
                user.resetGame();
                gameHandler.getInterstitialManager().reset();
                // Unlocking the first theme.

                user.addUnlockedTheme("classic");
                // Marking the launch as initial game.
                UserDefaults.putInt(getApplicationContext(), "launchCount", 0);
                UserDefaults.putBoolean(getApplicationContext(), "oneTimeOfferShown", false);
                UserDefaults.putBoolean(getApplicationContext(), "rateMeNotificationTipPressed", false);
                //reset theme when restarting game
                gameHandler.getThemedPuzzleHandler().setThemeToDefault();
                return null;
            }
        }).onSuccess(new Continuation<Void, Void>() {
            @Override
            public Void then(Task<Void> task) throws Exception {
                gameHandler.resetGame();
                progressDialog.dismiss();
                // Leave this screen and start over.
                finish();
                resetGame();
                return null;
            }
        });
    }
    /**
     * With reset false it first tries to restore the active theme's saved puzzle and only loads a
     * fresh one when that fails; with reset true it skips the saved puzzle. The theme label is
     * hidden first and shown again only once a puzzle exists, so a null puzzle leaves it hidden.
     */
    private void updatePuzzleView(boolean reset) {
        if (googleSearchTip != null) {
            googleSearchTip.reset();
        }
        TextView textThemePackLabel = findViewById(R.id.textThemePackLabel);
        if (textThemePackLabel != null) {
            textThemePackLabel.setVisibility(View.GONE);
        }
        View themePackLabelBGView = findViewById(R.id.themePackLabelBG);
        if (themePackLabelBGView != null) {
            themePackLabelBGView.setVisibility(View.GONE);
        }

        if (reset || !setupSavedPuzzle(false)) {
            setupPuzzle();
            if (puzzle != null) {
                // A freshly loaded puzzle starts with the normal guessbox status; a restored
                // puzzle gets its status from setupSavedPuzzle instead.
                setGuessboxStatus(GuessBoxStatus.GuessboxNormal);
            }
        }

        if (puzzle == null) {
            return;
        }

        // The undo button is enabled only while at least one letter sits in the guessbox.
        int letterOnGuessBox = puzzle.getLetterOnGuessbox();
        if (letterOnGuessBox > 0) {
            puzzleHelper.enableUndoButton();
        } else {
            puzzleHelper.disableUndoButton();
        }

        // Only the first image of the puzzle is given to the picture box here.
        Picture picture = puzzle.getImages().get(0);
        pictureBox.setPicture1(picture);
        Theme currentTheme = themedPuzzleHandler.getActiveTheme();

        if (themePackLabelBGView!= null) {
            themePackLabelBGView.setVisibility(View.VISIBLE);
        }
        if (textThemePackLabel != null) {
            textThemePackLabel.setVisibility(View.VISIBLE);
            textThemePackLabel.setText(currentTheme.getName());
        }

        if (toolbar != null) {
            toolbar.setCoins(user.getHardCoins());
            String activeThemeKey = themedPuzzleHandler.getActiveTheme().getKey();
            // The level shown is the number of solved puzzles in the active theme, not a global
            // count.
            toolbar.setLevel(themedPuzzleHandler.getTotalNumberOfSolvedPuzzlesInThemeKey(activeThemeKey));
            toolbar.showInterstitialAdRewardButton(gameHandler.getInterstitialManager().isRewardsEnabled());
            toolbar.shouldEnableInterstitialAdRewardButton(gameHandler.getInterstitialManager().isRewardAvailable());
        }

        // animated false and force false, unlike the no-argument versions, which force a redraw.
        refreshGuessboxView(false, false);
        refreshSandboxView(false, false);
        checkShuffleBoost();
    }


    /**
     * Skips a null or disabled puzzle; didSolvePuzzle disables the puzzle, so nothing is saved
     * through here after a solve. The force flag is passed to the helper unchanged, and when the
     * helper reports the save, the puzzle's theme is recorded on the user as having a saved
     * puzzle.
     */
    private void savePuzzleState(boolean force) {
        if (puzzle != null && puzzle.isEnable()) {
            SavePuzzleStateHelper.getInstance().save(force, this.getApplicationContext(), puzzle, new SavePuzzleStateHelper.SavePuzzleStateHelperListener() {
                @Override
                public void onPuzzleFinishSave(Puzzle puzzle) {
                    // update has saved puzzle on Theme
                    if (user != null) {
                        user.addThemeWithSavedPuzzle(puzzle.getTheme());
                    }
                }
            });

        }
    }

    /**
     * Safe no-op when the layout has no overlay view; fadeOutBlackBackground calls it from its
     * animation end listener.
     */
    private void setBlackBackgroundVisibility(int visibility) {
        if (blackBackgroundView == null) {
            return;
        }

        blackBackgroundView.setVisibility(visibility);
    }
    /**
     * Takes the next puzzle from the theme handler, makes it active, starts it and updates the
     * boosts. When the handler returns null the old puzzle field becomes null and nothing else
     * happens, which updatePuzzleView then checks.
     */
    private void loadNextPuzzle() {
        puzzle = themedPuzzleHandler.getNextPuzzle();

        if (puzzle != null) {
            puzzle.setListener(this);
            themedPuzzleHandler.setActivePuzzle(puzzle);
            puzzle.startPuzzle(true);
            gameHandler.getBoostManager().updateBoosts();
            // The Facebook and boost managers get only a weak reference, so they do not keep the
            // puzzle alive.
            WeakReference<Puzzle> puzzleWeakReference = new WeakReference<>(puzzle);
            try {
                gameHandler.getFacebookManager().setPuzzle(puzzleWeakReference);
                gameHandler.getBoostManager().setPuzzle(puzzleWeakReference);
            } catch (NullPointerException e) {
                if (gameHandler != null) {
                    if (gameHandler.getFacebookManager() == null) {
                        KaErrorLog.getSharedInstance().logError("setNextPuzzle: getFacebookManager returned null", "");
                    }
                } else {
                    KaErrorLog.getSharedInstance().logError("setNextPuzzle: gameHandler is null", "");
                }
            }
        }
    }

    /**
     * Brings the black background and the banner to the front, or the toolbar when {@code hideToolbar} is true.
     *
     * @param hideToolbar : whether the toolbar is brought to the front instead of the black background
     */
    private void bringToolbarToFront(boolean hideToolbar) {
        // The banner layout is raised above the overlay just after the overlay is raised, so the
        // banner stays visible over the dim layer.
        if ((blackBackgroundView != null) && !hideToolbar) {
            blackBackgroundView.bringToFront();

            View bannerLayout = findViewById(R.id.bannerLayout);
            if (bannerLayout != null) {
                bannerLayout.bringToFront();
                setBannerBackgroundVisible(true, false);
            }
        }

        if ((toolbar != null) && (toolbar.getView() != null)) {
            if (hideToolbar) {
                toolbar.getView().bringToFront();
            }
        }

    }

    /**
     * Show/Hide banner ad fragment background
     */
    private void setBannerBackgroundVisible(final boolean show, final boolean animated) {
        // Skips the call when the banner fragment has no view yet; the change itself is posted to
        // the UI thread.
        if ((bannerFragment != null) && (bannerFragment.getView() != null)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    bannerFragment.showBannerAdBackground(show, animated);
                }
            });
        }
    }

    /**
     * Does nothing when the overlay view is missing or already showing. The flag is set inside the
     * UI runnable, the previous fade is cancelled, and the overlay is made visible and raised
     * before fading from alpha 0 to maxAlpha; the banner is then raised above it with its
     * background animated in.
     */
    private void fadeInBlackBackground(final int duration, final float maxAlpha) {
        if (blackBackgroundView == null) {
            return;
        }

        if (!isBlackBackgroundShowing) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    isBlackBackgroundShowing = true;

                    if (dimAnimatorSet != null) {
                        dimAnimatorSet.cancel();
                    }

                    // Display the black background view on top of guessboxFragment and sandboxFragment
                    blackBackgroundView.setVisibility(View.VISIBLE);
                    blackBackgroundView.bringToFront();

                    dimAnimatorSet = new AnimatorSet();
                    dimAnimatorSet.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(final Animator animation) {
                            dimAnimatorSet = null;
                        }
                    });

                    Animator fadeAnimator = ViewAnimationManager.getFadeAnimator(blackBackgroundView, duration, 0, maxAlpha);
                    dimAnimatorSet.play(fadeAnimator);
                    dimAnimatorSet.start();

                    // Ensure the banner ad is also brought to front
                    View bannerAd = findViewById(R.id.bannerLayout);
                    if (bannerAd != null) {
                        bannerAd.bringToFront();
                    }
                    setBannerBackgroundVisible(true, true);
                }
            });
        }
    }
    /**
     * Returns early while the activity is finishing. Each dialog passed here must also implement
     * PopupManager.Popup, because it is cast to that type. An IllegalStateException from the popup
     * manager leaves isPopupShowing false, so canShowPopup still allows other popups.
     */
    private void showDialog(@NonNull DialogFragment dialog, @NonNull String tag) {
        if (isFinishing()) {
            return;
        }

        try {
            gameHandler.getPopupManager().showPopup((PopupManager.Popup) dialog);
            isPopupShowing = true;
        } catch (IllegalStateException e) {
            isPopupShowing = false;
            Log.e("GameScreen", "Show Dialog Illegal state exception " + e.getMessage());
        }

    }

    /**
     * Shows the free coins popup for the active theme, then turns on interstitial ads in automatic
     * mode and turns on rewards right away, before the player answers;
     * didClickYesDialogFreeCoinInterstitial only switches the mode to manual.
     */
    private void showFreeCoinInterstitial() {
        DialogFreeCoinInterstitial dialog = new DialogFreeCoinInterstitial();
        dialog.theme = gameHandler.getThemedPuzzleHandler().getActiveTheme();
        dialog.listener = this;
        showDialog(dialog, "INTERSTITIAL_COIN_POPUP");

        gameHandler.getInterstitialManager().optPopupShown();
        gameHandler.getInterstitialManager().enableAd(true, InterstitialManager.AdEnableType.AUTO);
        gameHandler.getInterstitialManager().enableRewards(true);
        gameHandler.getAnalyticsManager().logEnableInterstitialAdPopupWithState("show");
    }

    private void showConnectionErrorAlert() {
        AlertView alertView = new AlertView(this);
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
     * Two-step credit: the reward is first added to pending coins and saved, and only the Awesome
     * button moves all pending coins into hard coins and saves again. A reward of 0 or less shows
     * nothing. The dialog cannot be cancelled, so the button is the only way to close it.
     */
    public void checkFreeCoins() {
        if (user == null) {
            return;
        }

        int reward = RewardManager.getInstance().useRewardFreeCoin();
        if (reward <= 0) {
            return;
        }

        user.addPendingCoins(reward);
        user.saveGameState();

        String txtFreeCoins = "Thank you for being a fan. Here are " + reward + " free coins just for you.";
        String title = "Thank You";

        // build the alertDialog builder.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(txtFreeCoins);
        builder.setCancelable(false);
        builder.setNegativeButton("Awesome", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();

                // Moves every pending coin, including any earned before this popup, and resets the
                // pending amount to 0.
                user.addHardCoins(user.getPendingCoins());
                user.setPendingCoins(0);
                user.saveGameState();
                updateCoinsDisplay();
            }
        });

        builder.create();
        // show alertdialog.
        builder.show();

        if (gameHandler != null) {
            gameHandler.getAnalyticsManager().logLocalyticsCampaignConvert("freecoins", "" + reward);
        }
    }

    public void checkFreeHintsSettings() {
        if (pendingSettingsOpen) {
            didClickSettingsButton();
            pendingSettingsOpen = false;
        }
    }

    /**
     * Shows the offer only when the reward manager returns a bonus and the store knows its
     * product. With a 24 hour bonus of 500 coins the text reads "One-time 24hr offer: Buy the $"
     * plus the product's button title plus " IAP and get 500 coins for free!". Buy Now opens the
     * store with showIAPPopup(false).
     */
    public void checkBonusIAP() {
        if (gameHandler == null) {
            Log.e("GameScreen", "checkBonusIAP failed: gameHandler is null");
            return;
        }

        BonusIAP bonus = RewardManager.getInstance().showBonusIAP();
        if (bonus == null) {
            return;
        }

        IAPProduct product = gameHandler.getStoreManager().getProduct(bonus.getIAPProductID());
        if (product == null) {
            return;
        }

        String hoursDuration = "" + bonus.getHoursDuration();
        String price = product.getButtonTitle();
        String reward = "" + bonus.getBonusCoins();
        String message = "Thank you for being a loyal fan. One-time " + hoursDuration + "hr offer: Buy the $" + price + " IAP and get " + reward + " coins for free!";

        AlertView alertView = new AlertView(this);
        alertView.setTitle("Special Offer");
        alertView.setMessage(message);
        alertView.setCancelButtonTitle("Buy Now", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                showIAPPopup(false);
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

    /**
     * After the alert, the boost instances and button labels are refreshed so the free use shows
     * on the buttons at once.
     */
    public void checkFreeBoosts() {
        if (RewardManager.getInstance().showFreeBoost() == null) {
            return;
        }

        String message = "Thank you for playing Plexiword. Here is a free hint from Alvolor.";

        AlertView alertView = new AlertView(this);
        alertView.setTitle("Free Hint");
        alertView.setMessage(message);
        alertView.setCancelButtonTitle("Awesome!", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertView.show();

        if (gameHandler != null) {
            gameHandler.getBoostManager().updateBoosts();
        }

        if (boostButtons != null) {
            boostButtons.setUpLabels();
            updateBoostButtonPrices();
        }
    }

    /**
     * A wait of 0 credits the pending coins without delay; video ad callbacks use 800 ms instead.
     */
    public void checkPendingReward() {
        final int waitTime = 0;
        checkPendingReward(waitTime);
    }

    /**
     * Shows the push rate-me dialog once for a pending reward: it returns when there is no reward
     * or the reward dialog was already shown. The dismissal comes back as
     * DialogRateMe.EVENT_PUSH_RATE_ME_DISMISSED in onEvent, which pays the coins.
     */
    public void checkPushRateMe() {
        if (gameHandler == null) {
            Log.e("GameScreen", "checkPushRateMe failed: gameHandler is null");
            return;
        }

        if (gameHandler.getUser() == null) {
            return;
        }

        int rewardAmount = RewardManager.getInstance().getPendingRateMeRewardAmount();
        if (rewardAmount <= 0) {
            return;
        }

        if (RewardManager.getInstance().pendingRateMeHasShown()) {
            return;
        }

        DialogRateMe dialog = new DialogRateMe();
        dialog.setType(RateMePopupManager.RateMePopupType.RateMePopupTypePush);
        dialog.showLocation = "game";
        if (rewardAmount > 0) {
            dialog.viewType = RateMePopupManager.RateMeRewardType.WithReward;
        } else {
            dialog.viewType = RateMePopupManager.RateMeRewardType.WithNoReward;
        }
        gameHandler.getRateMePopupManager().logRateMeAttempt(rewardAmount, "game");
        showDialog(dialog, "RATEME_POPUP");
        gameHandler.getAnalyticsManager().logLocalyticsCampaignConvert("notifRate", "" + rewardAmount);
    }

    /**
     * Nothing changes when shuffle is unlocked. Otherwise the button is shown locked after the
     * tutorial and hidden during it.
     */
    protected void checkShuffleBoost() {
        boolean shuffleBoostUnlocked = user.isBoostUnlocked("shuffle");

        if (!shuffleBoostUnlocked) {
            if (user.getHasFinishedTutorial()) {
                puzzleHelper.lockShuffleButton();
            } else {
                puzzleHelper.hideShuffleButton();
            }
        }
    }

    /**
     * Cheat action: adds 1500 hard coins, saves, and runs the ad SDK integration check.
     */
    @Override
    public void didClickAddCoins() {
        user.addHardCoinsAndDispatchEvent(1500);
        user.saveGameState();
        IntegrationHelper.validateIntegration(this);
    }

    /**
     * Cheat action: runs RevealLetter once per character of the word, so each letter gets a reveal
     * attempt, then redraws both letter areas.
     */
    @Override
    public void didClickAnswerPuzzle() {
        Puzzle puzzle = this.puzzle;
        int len = puzzle.getWord().length();
        for (int i = 0; i < (len); ++i) {
            new RevealLetter().playEffectForPuzzle(puzzle);
        }

        refreshGuessboxView();
        refreshSandboxView();
    }

    /**
     * Go and Not Now both clear the pending update flag, which lets canShowPopup allow other
     * popups again.
     */
    @Override
    public void didClickGoButton() {
        mSoundManager.playSoundGeneric();
        isNewVersionPopupPending = false;
    }

    /**
     * Ignored once the puzzle is correct or while the menu dialog is attached. After a letter goes
     * back to the sandbox, a wrong or almost guessbox returns to normal, and the search tip closes
     * when it was almost.
     */
    @Override
    public void didClickGuessboxNewLetter(final @NonNull Letter letter, final int index) {
        if ((puzzle.status != Puzzle.PuzzleStatus.Correct) && getActiveDialog(DIALOG_MENU_NAME) == null) {
            // Move this letter to sandbox.
            boolean success = puzzle.removeLetterFromGuessbox(letter.getIdentifier());

            if (success) {
                if (puzzle.getLetterOnGuessbox() == 0) {
                    puzzleHelper.disableUndoButton();
                }

                mSoundManager.playSoundLetter();

                if ((guessboxFragment.getStatus() == GuessBoxStatus.GuessboxWrong) ||
                        (guessboxFragment.getStatus() == GuessBoxStatus.GuessboxAlmost)) {
                    // If the guessbox was wrong, need to update the state and the guessbox.
                    if (guessboxFragment.getStatus() == GuessBoxStatus.GuessboxAlmost) {
                        if (googleSearchTip != null) {
                            googleSearchTip.hide(true);
                        }
                    }

                    mSoundManager.playSoundLetter();
                    setGuessboxStatus(GuessBoxStatus.GuessboxNormal);
                }

                refreshGuessboxView();
                refreshSandboxView();
            }
        }
    }

    /**
     * Forces a save of the current puzzle before leaving for the home screen.
     */
    @Override
    public void didClickHomeButton() {

        mSoundManager.playSoundGeneric();
        savePuzzleState(true);
        startActivity(new Intent(this, HomeScreenVC.class));
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
        finish();
    }

    /**
     * Repeated taps are ignored while the store popup is showing; didDismissPopupIAP clears the
     * flag.
     */
    @Override
    public void didClickIAPButton() {
        if (isIapPopupShowing) {
            return;
        }

        mSoundManager.playSoundGeneric();
        showIAPPopup(false);
    }

    /**
     * With a reward ready, the coins returned by claimReward are added, saved and logged, and the
     * toolbar button is disabled. Otherwise an alert shows the reward amount and the remaining
     * timer instead.
     */
    @Override
    public void didClickInterstitialAdsRewardButton(boolean isRewardAvailable) {
        if (isRewardAvailable) {
            // Add hard coins.
            int hardCoins = gameHandler.getInterstitialManager().claimReward();
            user.addHardCoinsAndDispatchEvent(hardCoins);
            user.saveGameState();

            // Log it to Analytics.
            gameHandler.getAnalyticsManager().logCollectInterstitialReward(hardCoins);

            // Update the toolbar.
            toolbar.setInterstitialAdRewardButtonText("NO INTERNET");
            toolbar.shouldEnableInterstitialAdRewardButton(false);
        } else {
            // Display the sponsors alert.
            int reward = gameHandler.getInterstitialManager().getReward();
            com.alvolor.sharedlibs.interstitialad.InterstitialAdRewardTimerInfo timeDescription = gameHandler.getInterstitialManager().getRemainingTimeInfo();
            AlertUtil.showSponsorsAlert(this, reward, timeDescription);
        }
    }

    @Override
    public void didClickNotNowButton() {
        mSoundManager.playSoundGeneric();
        isNewVersionPopupPending = false;
    }

    /**
     * Ignored while the menu is active or when the tip is already hidden; otherwise it hides this
     * tip and the video ad tip.
     */
    @Override
    public void didClickOfferwallAvailableTip() {
        if (!isMenuActive) {
            if (offerwallTip != null) {
                if (offerwallTip.isHidden) {
                    return;
                }

                offerwallTip.hide();
            }
            videoAdTip.hide();

        }
    }

    /**
     * Ignored once the puzzle is correct. The other buttons are disabled before the zoom;
     * didClickPopupPictureBox and enableButtonsAfterZoom enable them again.
     */
    @Override
    public void didClickPictureBox(@NonNull Picture picture) {
        if (puzzle.status == Puzzle.PuzzleStatus.Correct) {
            return;
        }

        EventCenter.defaultCenter().dispatchEvent("com.alvolor.plexiwordandroid.EVENT_DISABLE_BUTTONS", "GameScreenVC");

        mSoundManager.playSoundPicture();
        showBlackBackground(200);
        zoomPicture(picture);
    }

    /**
     * Plays the zoom-out animation on the popup's border and image, destroys the popup, re-enables
     * the buttons and gives the quest popup a chance to show.
     */
    @Override
    public void didClickPopupPictureBox(@NonNull PopupPictureBox popup) {
        mSoundManager.playSoundPicture();
        popup.getBorder().startAnimation(AnimationUtils.loadAnimation(this, R.anim.zoom_out_popupwindow));
        popup.getImage().startAnimation(AnimationUtils.loadAnimation(this, R.anim.zoom_out_popupwindow));

        currentPopup = null;
        popup.destroy();
        EventCenter.defaultCenter().dispatchEvent("com.alvolor.plexiwordandroid.EVENT_ENABLE_BUTTONS");
        showQueuedQuestCompletedPopup("default");
    }

    /**
     * Ignored while the menu is active or when the tip is hidden. Pressing it hides both tips and
     * stores rateMeNotificationTipPressed, which keeps checkRateMeTip from showing the tip again
     * until a full game reset clears the value.
     */
    @Override
    public void didClickRateMeNotificationTip() {
        if (!isMenuActive) {
            Log.e("Now", " Can");
            if (rateMeTip.isHidden) {
                return;
            }

            rateMeTip.hide();
            videoAdTip.hide();

            UserDefaults.putBoolean(this, "rateMeNotificationTipPressed", true);
            if (StoreIdentifier.identifyStore(StoreIdentifier.Store.Amazon)) {
                Market.launch(this, AppInfo.getPackageName(this), null);
            } else {
                // On non-Amazon builds a market scheme link is built from the last path component
                // of the rate-me URL, and both the link and the full URL go to the Play Store
                // helper.
                String priceURL = gameHandler.getRateMePopupManager().getUrl();
                String marketURL = "market://" + StringHelper.getLastPathComponent(priceURL);
                KaPlayStoreUtil.launchPlayStore(this, marketURL, priceURL);
            }
        }
    }

    /**
     * Closes both dialogs, then reloads the puzzle with reset true, so the saved puzzle is skipped
     * and a fresh puzzle comes from the theme handler.
     */
    @Override
    public void didClickResetCurrentPuzzle(@NonNull DialogAccount dialog) {
        dialog.dismissAllowingStateLoss();
        if (settingsDialog != null) {
            settingsDialog.dismissAllowingStateLoss();
            settingsDialog = null;
        }

        isPopupShowing = false;
        gameHandler.getAnalyticsManager().logResetCurrentPuzzle();

        mSoundManager.playSoundGeneric();

        updatePuzzleView(true);
        updateBoostButtonPrices();
        refreshBoostButtons();

    }

    /**
     * Both Cancel and a cancel by the system enable the account dialog again. Yes starts the reset
     * once, blocks the back button and broadcasts the reset before resetEntireGame runs.
     */
    @Override
    public void didClickResetEntireGame(@NonNull final DialogAccount dialog) {
        mSoundManager.playSoundGeneric();

        AlertView alertView = new AlertView(this);
        alertView.setTitle("Reset Game");
        alertView.setMessage("Are you sure you want to reset the game? You will lose all progress and coins earned!");
        alertView.setCancelButtonTitle("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface alert, int i) {
                alert.dismiss();
                dialog.setEnabled(true);
            }
        });
        alertView.setAcceptButtonTitle("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface alert, int which) {
                alert.dismiss();
                if (!isResettingGame) {
                    // Set the flag to ignore a second tap.
                    isResettingGame = true;
                    gameHandler.getAnalyticsManager().logResetEntireGame();
                    EventCenter.defaultCenter().dispatchEvent("com.alvolor.plexiword.event.reset.game");
                    backButtonClickable = false;
                    resetEntireGame(GameScreenVC.this);
                }
            }
        });
        alertView.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface alert) {
                dialog.setEnabled(true);
            }
        });

        alertView.show();
    }

    /**
     * The letter sound plays before the move is tried, so a failed move still sounds. A successful
     * move enables undo, redraws both areas and saves without forcing.
     */
    @Override
    public void didClickSandboxNewLetter(final @NonNull Letter letter, int index) {

        // In case the puzzle is correct or the dialog menu appears, you're not allowed to
        // click the letter in the sandbox.
        if ((puzzle.status != Puzzle.PuzzleStatus.Correct) && (getActiveDialog(DIALOG_MENU_NAME) == null)) {
            mSoundManager.playSoundLetter();

            // Move this letter to the guessbox.
            boolean success = puzzle.moveLetterToGuessbox(letter.getIdentifier());

            if (success) {
                puzzleHelper.enableUndoButton();
                refreshGuessboxView();
                refreshSandboxView();
                savePuzzleState(false);
            }
        }
    }

    /**
     * Buttons are disabled first, and the current notification setting is broadcast so the
     * settings dialog can show it. The null check on settingsDialog keeps a second tap or menu key
     * press from opening a second dialog; onDismissSettingsDialog clears it.
     */
    @Override
    public void didClickSettingsButton() {
        EventCenter.defaultCenter().dispatchEvent("com.alvolor.plexiwordandroid.EVENT_DISABLE_BUTTONS", "GameScreenVC");

        if (NotificationSettingsHelper.isNotificationEnabled(getBaseContext())) {
            EventCenter.defaultCenter().dispatchEvent("com.alvolor.plexiword.event.notificaiton.enabled");
        } else {
            EventCenter.defaultCenter().dispatchEvent("com.alvolor.plexiword.event.notificaiton.disabled");
        }

        mSoundManager.playSoundGeneric();
        if (settingsDialog == null) {
            settingsDialog = new DialogSettings();
            settingsDialog.setListener(this);
            showDialog(settingsDialog, "SETTINGS_POPUP");
        }
    }

    /**
     * With storage permission the screenshot is made before sharing, because sharePuzzle reads its
     * location. Without it the permission request is made and its answer is handled in
     * onRequestPermissionsResult, which does not start a share.
     */
    @Override
    public void didClickShareButton() {
        if (StoragePermissionHelper.isStoragePermissionAllowed(this)) {
            // permission granted
            GameScreenScreenshotHelper.generateScreenshot(this);
            sharePuzzle();
        } else {
            // storage permission request comes from  onRequestPermissionsResult
            StoragePermissionHelper.checkPermission(this);
        }
    }

    /**
     * Unlocked shuffle reorders the sandbox and redraws it animated and forced. Locked shuffle
     * offers the unlock; the price appears only in the message, and the charge is made by
     * unlockShuffleBoost, whose result decides whether the button unlocks.
     */
    @Override
    public void didClickShuffleButton() {
        if ((puzzle == null || isMenuActive)) {
            return;
        }

        boolean boostUnlocked = user.isBoostUnlocked("shuffle");

        if (boostUnlocked) {
            // Shuffle!
            puzzle.shuffleSandbox();
            refreshSandboxView(true, true);
            refreshGuessboxView();

            // Play sound.
            mSoundManager.playSoundGeneric();
        } else {
            // Display an unlock alert.
            WeakReference<Puzzle> puzzleWeakReference = new WeakReference<>(puzzle);
            try {
                gameHandler.getBoostManager().setPuzzle(puzzleWeakReference);
            } catch (NullPointerException e) {
            }
            final PuzzleHelperVC helperVC = puzzleHelper;
            final BoostManager boostManager = gameHandler.getBoostManager();

            AlertView alertView = new AlertView(this);
            alertView.setTitle("Unlock Shuffle");
            alertView.setMessage("Unlock shuffle feature for 250 coins?");
            alertView.setCancelButtonTitle("Confirm", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    boolean unlocked = boostManager.unlockShuffleBoost();
                    if (unlocked) {
                        helperVC.unlockShuffleButton();
                    }
                    dialog.dismiss();
                }
            });
            alertView.setAcceptButtonTitle("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alertView.show();
        }
    }

    /**
     * Restarts the active theme at the chosen position. A replayed theme is added for replay
     * again; otherwise its solved list and the popup trigger are cleared. The loop then takes
     * puzzles in order and marks each one before the chosen position as solved. With puzzleIndex 3
     * and 10 puzzles, the first two are marked solved, each bumping the popup trigger unless the
     * popup is already due, and the third becomes the current puzzle.
     */
    @Override
    public void didClickSkipPuzzle(int puzzleIndex) {
        Theme currentTheme = themedPuzzleHandler.getActiveTheme();
        String currentThemeKey = currentTheme.getKey();
        InterstitialManager interstitialManager = gameHandler.getInterstitialManager();
        boolean themeUsesReplay = themedPuzzleHandler.isThemePackReplayedUsingThemeKey(currentThemeKey);

        if (themeUsesReplay) {
            themedPuzzleHandler.addThemePackForReplay(currentTheme);

        } else {
            user.clearSolvedPuzzlesOnTheme(currentThemeKey);

            interstitialManager.resetOptPopupTrigger();
        }

        themedPuzzleHandler.refreshPuzzles();

        int len = themedPuzzleHandler.getAvailablePuzzles().size();

        Puzzle puzzle = null;

        int index = 0;
        while (index < len) {
            puzzle = themedPuzzleHandler.getNextPuzzle();
            index = index + 1;

            if (puzzleIndex == index) {
                break;
            }

            themedPuzzleHandler.addSolvedPuzzle(puzzle);
            if (!interstitialManager.canShowOptPopup()) {
                interstitialManager.increaseOptPopupTrigger();
            }
        }

        // A theme with no available puzzles leaves puzzle null, so only the user state is saved.
        if (puzzle == null) {
            user.saveGameState();
            return;
        }


        this.puzzle = puzzle;
        user.saveGameState();
        // The new puzzle is saved before it is started and shown, so leaving now restores it.
        savePuzzleState(true);

        this.puzzle.startPuzzle(true);
        refreshPuzzleUi();

    }

    @Override
    public void didClickThemesButton() {
        Log.e("ThemePacks", "Theme packs pressed");

        // The banner view is removed from this layout before leaving for the theme packs screen.
        BannerAdManager.removeBannerAdFromParent();

        Intent themePackIntent = new Intent(this, ThemePacksVC.class);
        startActivity(themePackIntent);
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
        finish();

    }

    /**
     * Undo empties the whole guessbox, not just the last letter. A wrong or almost status is reset
     * on the fragment directly and the slider is hidden; the sandbox is redrawn before the
     * guessbox.
     */
    @Override
    public void didClickUndoButton() {
        if (puzzle == null) {
            return;
        }
        puzzle.clearGuessbox();

        if ((guessboxFragment.getStatus() == GuessBoxStatus.GuessboxWrong) ||
                guessboxFragment.getStatus() == GuessBoxStatus.GuessboxAlmost) {
            // If the guessbox was wrong, need to update the state and the guessbox.
            if (guessboxFragment.getStatus() == GuessBoxStatus.GuessboxAlmost) {
                if (googleSearchTip != null) {
                    googleSearchTip.hide(true);
                }
            }

            guessboxFragment.setStatus(GuessBoxStatus.GuessboxNormal);
            puzzleHelper.hideSlider();
        }

        refreshSandboxView();
        refreshGuessboxView();
        puzzleHelper.disableUndoButton();
        mSoundManager.playSoundGeneric();
    }

    /**
     * Ignored while the menu is active or when the tip is hidden. Otherwise it hides all three
     * tips and plays a video ad with "game" as the origin.
     */
    @Override
    public void didClickVideoAdAvailableTip() {

        if (!isMenuActive) {
            if (videoAdTip.isHidden) {
                return;
            }

            if (offerwallTip != null) {
                offerwallTip.hide();
            }

            rateMeTip.hide();
            videoAdTip.hide();

            VideoAdOriginData originData = new VideoAdOriginData("game", null);
            gameHandler.getVideoAdManager().playAvailableVideoAd(originData);

        }
    }

    /**
     * The popup has already turned ads on in automatic mode; Yes only switches the mode to manual
     * and logs the choice.
     */
    @Override
    public void didClickYesDialogFreeCoinInterstitial(@NonNull DialogFreeCoinInterstitial dialog, @NonNull View v) {
        gameHandler.getInterstitialManager().setEnableType(InterstitialManager.AdEnableType.MANUAL);
        gameHandler.getAnalyticsManager().logSelectInterstitialAdsOption("Enabled","manual");
        gameHandler.getAnalyticsManager().logEnableInterstitialAdPopupWithState("YES");
    }

    /**
     * Clears both popup flags so canShowPopup allows the next popup, then offers the queued quest
     * popup.
     */
    @Override
    public void didDismissBoostPopup() {
        isPopupShowing = false;

        isBoostPopupShowing = false;

        showQueuedQuestCompletedPopup("default");
    }

    /**
     * When the mode is still automatic, the popup was closed without Yes and is logged as "later".
     * With the theme finished, the out-of-puzzles popup follows.
     */
    @Override
    public void didDismissDialogFreeCoinInterstitial(@NonNull DialogFreeCoinInterstitial dialog) {
        isPopupShowing = false;

        if (gameHandler.getInterstitialManager().getEnableType() == InterstitialManager.AdEnableType.AUTO) {
            gameHandler.getAnalyticsManager().logSelectInterstitialAdsOption("Enabled","automatic");
            gameHandler.getAnalyticsManager().logEnableInterstitialAdPopupWithState("later");
        }
        isPopupShowing = false;

        // Display the popup to buy more puzzles if necessary.
        ThemedPuzzleHandler.ThemeState themeState = themedPuzzleHandler.getCurrentThemeState();
        if (themeState == ThemedPuzzleHandler.ThemeState.PuzzlesAllDone) {
            showOutOfPuzzlesPopup();
        }
    }

    /**
     * Clearing both flags comes first, because showOutOfPuzzlesPopup checks canShowPopup before it
     * shows anything. The store inventory is queried again after the store closes.
     */
    @Override
    public void didDismissPopupIAP() {
        isPopupShowing = false;

        isIapPopupShowing = false;

        showQueuedQuestCompletedPopup("default");

        // Display the popup to buy more puzzles if necessary.
        ThemedPuzzleHandler.ThemeState themeState = themedPuzzleHandler.getCurrentThemeState();
        if (themeState == ThemedPuzzleHandler.ThemeState.PuzzlesAllDone) {
            showOutOfPuzzlesPopup();
        }

        gameHandler.getStoreManager().queryInventory();
    }

    /**
     * Hides the banner fragment and logs the failure with this screen's name as the source.
     */
    @Override
    public void didFailToPresentBannerAd(@NonNull BannerAd bannerAd) {
        bannerAd.setBannerAdSource("game_screen");
        if (bannerFragment != null) {
            bannerFragment.hideBannerAdsFragment();
        }
        GameHandler.getInstance().getAnalyticsManager().logBannerAd(bannerAd, MetricsConstants.Status.FAILED, getName());
    }

    /**
     * Wrong and almost both play the error sound; the guessbox status change is posted to the UI
     * thread.
     */
    @Override
    public void didGuessWrong() {
        setGuessboxStatus(GuessBoxStatus.GuessboxWrong);
        mSoundManager.playSoundError();
    }

    /**
     * While an ad is being watched the tip is left alone; otherwise the newly preloaded ad may
     * bring up the video ad tip.
     */
    @Override
    public void didPreloadVideoAd(@NonNull VideoAd videoAd, @Nullable String mediationAdapter) {
        Log.d("GameScreen", "didPreloadVideoAd(videoAd, mediationAdapter): executing");
        if (isUserWatchingAd) {
            Log.d("GameScreen", "didPreloadVideoAd(videoAd, mediationAdapter) result: user is watching an ad");
            return;
        } else {
            checkVideoAdPopup();
        }

    }

    /**
     * Only freshly fetched banners are logged, so a banner shown again is not counted twice. The
     * lifetime value is the provider's event value times 1000, cast to int; 0.0025 gives 2.5,
     * which becomes 2.
     */
    @Override
    public void didPresentBannerAd(@NonNull BannerAd bannerAd) {
        if (bannerAd.isRecentlyFetched()){
            bannerAd.setBannerAdSource("game_screen");
            GameHandler.getInstance().getAnalyticsManager().logBannerAd(bannerAd, MetricsConstants.Status.SUCCESS, getName());
            GameHandler.getInstance().getAnalyticsManager().logLifeTimeValueEvent("banner", (int)( 1000.0 *bannerAd.getProvider().getEventValue()));
        }
    }
    /**
     * During the tutorial applyGuessboxStatus turns the almost status into wrong.
     */
    @Override
    public void didSolveAlmost() {
        setGuessboxStatus(GuessBoxStatus.GuessboxAlmost);
        mSoundManager.playSoundError();
    }

    /**
     * Called when the puzzle has been solved.
     */
    @Override
    public void didSolvePuzzle() {
        // Buttons are disabled first so no letter or boost can change the puzzle while the solve
        // is handled.
        EventCenter.defaultCenter().dispatchEvent("com.alvolor.plexiwordandroid.EVENT_DISABLE_BUTTONS", "GameScreenVC");

        try {
            JSONObject jsonObject = puzzle.toJSON();
            // Same path scheme as setupSavedPuzzle, keyed by the puzzle's theme. The solved state
            // is written here and not through savePuzzleState, which skips a disabled puzzle; a
            // JSON error simply skips this write.
            String savedPath = SAVED_PUZZLE_DIR + puzzle.getTheme() + "_" + SAVED_PUZZLE_FILENAME;
            SaveFileHelper.save(this.getApplicationContext(), savedPath, jsonObject.toString(), null, true);
        } catch (JSONException e) {
            // failsafe will be fine
        }
        // Removing the theme from the user's saved list means setupSavedPuzzle will not reload
        // this solved puzzle unless it is called with isPuzzleSolved true.
        user.removeThemeWithSavedPuzzle(puzzle.getTheme());

        // disable this listener to avoid crash when exit screen before reward showing up
        puzzle.setListener(null);
        backButtonClickable = false;

        // A disabled puzzle is skipped by savePuzzleState, so no later save overwrites the solved
        // state.
        puzzle.setEnable(false);

        setGuessboxStatus(GuessBoxStatus.GuessboxCorrect);

        // Dispatch a puzzle completed notification.
        Bundle dict = new Bundle();
        dict.putString("puzzleId", puzzle.getIdentifier());
        dict.putString("puzzleWord", puzzle.getWord());
        EventCenter.defaultCenter().dispatchEvent("com.alvolor.plexiword.event.puzzlecompleted", this, dict);

        // Play sound.
        mSoundManager.playSoundWin();

        // The reward goes to pending coins, not hard coins; checkPendingReward moves it into hard
        // coins after the win screen. A replayed puzzle gives 0.
        int reward = getPuzzleReward();

        // Update the user's pending coins.
        user.addPendingCoins(reward);

        // Save the player progress.
        saveProgress();

        if (boostButtons != null) {
            boostButtons.disableButtons();
        }

        // The screen stays disabled until onActivityResult returns from the win screen and calls
        // enableScreen.
        disableScreen();
        showWinScreenWithReward(reward, true);
    }

    /**
     * Opens the settings when the menu key is released.
     */
    @SuppressLint("RestrictedApi")
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The menu key opens settings only on key up, only after the tutorial and only while the
        // screen is enabled; the event is always passed on to the superclass.
        if (gameHandler.getUser().getHasFinishedTutorial()) {
            if (isScreenEnabled) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        didClickSettingsButton();
                    }
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * The failure is logged with its adapter, the tip is checked again, and the watching flag is
     * cleared so later preload callbacks work.
     */
    @Override
    public void failedToPlayVideoAd(@NonNull VideoAd videoAd, @NonNull String errorMessage, @Nullable String mediationAdapter) {
        videoAd.mediationAdapter = mediationAdapter;
        gameHandler.getVideoAdManager().logVideoAd(videoAd, VideoAdManager.VideoAdEventType.VideoAdEventType_Failure, errorMessage);
        checkVideoAdPopup();
        isUserWatchingAd = false;
    }

    /**
     * Listeners are removed before the activity finishes so no event reaches this screen after it
     * leaves; onDestroy removes them again.
     */
    @Override
    public void finish() {
        // Remove the listeners.
        removeListeners();

        super.finish();
    }

    /**
     * Looks the view up again when the weak reference is missing or cleared. The NonNull mark
     * assumes the layout has a sandboxHolder view.
     */
    @NonNull
    public View getSandboxHolderView() {
        if ((sandboxHolderRef == null) || (sandboxHolderRef.get() == null)) {
            View view = findViewById(R.id.sandboxHolder);
            sandboxHolderRef = new WeakReference<View>(view);
        }

        return sandboxHolderRef.get();
    }

    /**
     * Finds an attached fragment by its tag; null means no dialog with that tag.
     */
    public Fragment getActiveDialog(String dialogTag) {
        return getSupportFragmentManager().findFragmentByTag(dialogTag);
    }

    protected int getLayoutId() {
        return R.layout.activity_gamescreen;
    }

    @Override
    @NonNull
    public String getName() {
        return "game_screen";
    }

    /**
     * All values are stored as strings, because checkPendingCompleteLevelLog reads them back with
     * getString. The solved count and coins are read at call time, after saveProgress has added
     * the puzzle but before pending coins are credited.
     */
    protected Bundle getPuzzleLogData(int reward, @NonNull Puzzle completedPuzzle) {
        Bundle bundle = new Bundle();
        bundle.putString("puzzleId", completedPuzzle.getIdentifier());
        bundle.putString("puzzleOrder", completedPuzzle.getOrder() + "");
        bundle.putString("puzzleTheme", completedPuzzle.getTheme());
        bundle.putString("solvedPuzzleSize", user.getAllSolvedPuzzles().size() + "");
        bundle.putString("userHardCoins", user.getHardCoins() + "");
        bundle.putString("reward", reward + "");
        return bundle;
    }

    protected int getPopupParentId() {
        return R.id.layoutGameScreen;
    }

    /**
     * The guessbox letters are copied into a new list before being put into the intent, with the
     * reward and the ad flag as extras.
     */
    @NonNull
    protected Intent getWinScreenIntent(int reward, boolean showAd) {
        ArrayList<Letter> answerCopy = new ArrayList<>(puzzle.getGuessbox());

        Intent intent = new Intent(getBaseContext(), WinScreenVC.class);
        intent.putParcelableArrayListExtra("com.alvolor.plexiword.LETTERBOX_DATA", answerCopy);
        intent.putExtra("com.alvolor.plexiword.COIN_REWARD", reward);
        intent.putExtra("com.alvolor.plexiword.SHOULD_SHOW_AD", showAd);
        return intent;
    }

    /**
     * Credits the reward straight to hard coins and saves, without the pending step.
     */
    @Override
    public void interstitialAdDidReward(@NonNull KooAdsProvider provider, int reward) {
        user.addHardCoinsAndDispatchEvent(reward);
        user.saveGameState();
        Log.e("GAMESCREEN", "KIIP INTER AD REWARD " +reward);
    }


    /**
     * Function called when user is attempting to play the video ad
     *
     * @param videoAd
     */
    @Override
    public void isAttemptingToPlayVideoAd(@NonNull VideoAd videoAd, @Nullable String mediationAdapter) {
        // Stores the adapter on the ad for logging, logs the attempt, and sets both flags that
        // stop tip re-checks while the ad plays.
        videoAd.mediationAdapter = mediationAdapter;
        gameHandler.getVideoAdManager().logVideoAd(videoAd, VideoAdManager.VideoAdEventType.VideoAdEventType_Attempt, null);
        isVideoAdAttempting = true;
        isUserWatchingAd = true;
    }

    /**
     * Banners may be requested and shown only while the activity is resumed and the game handler
     * exists; both methods use the same test.
     */
    @Override
    public boolean isBannerRequestAvailable() {
        return getState() == TrackedFragmentActivity.ActivityState.StateResumed && gameHandler != null;
    }
    @Override
    public boolean isBannerShowAvailable() {
        return getState() == TrackedFragmentActivity.ActivityState.StateResumed && gameHandler != null;
    }
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, @Nullable Intent data) {
        if(requestCode==REQUEST_CODE_SHARE_BLUETOOTH){
            AnalyticsManager analyticsManager = gameHandler.getAnalyticsManager();
            String coins = StringHelper.getCurrencyFormattedStringInt(gameHandler.getUser().getHardCoins());
            if(resultCode==RESULT_CANCELED){
                analyticsManager.logShare("Bluetooth Device", puzzle.getIdentifier(), "no", "attempt", coins);
                return;
            }
            analyticsManager.logShare("Bluetooth Device", puzzle.getIdentifier(), "no", "success", coins);
        }
        Log.e("ACTIVITYRESULT",requestCode + " " +resultCode);
        if (gameHandler == null) {
            Log.e("GameScreen", "onActivityResult failed: gameHandler is null");
        }

        try {
            if (requestCode == 19121) {
                // let the store manager handle the billing result
                gameHandler.getStoreManager().handleActivityResult(requestCode, resultCode, data);
            } else {
                //handle rest of cases here
                super.onActivityResult(requestCode, resultCode, data);

                // WinScreenVC.RESULT_CODE is the request code used by showWinScreenWithReward, so the
                // else branch runs on return from the win screen. Every other code goes to the
                // Facebook manager.
                if (requestCode != WinScreenVC.RESULT_CODE) {
                    //forward onActivityResult call to the Facebook manager
                    gameHandler.getFacebookManager().onActivityResult(requestCode, resultCode, data);
                    EventCenter.defaultCenter().dispatchEvent("com.alvolor.plexiwordandroid.EVENT_ENABLE_BUTTONS");
                } else {
                    // Returned from the win screen; show the free coins popup if it is due.
                    gameHandler.getInterstitialManager().increaseOptPopupTrigger();
                    // The popup trigger grows by one with each return from the win screen. The
                    // free coins popup is offered only to users who never bought an IAP; new users
                    // under an enabled age gate also need the age gate to have been shown.
                    if (gameHandler.getInterstitialManager().canShowOptPopup()) {
                        if (user != null && !user.hasBoughtIAP()) {
                            if (gameHandler.getAgeGateManager().isAgeGateNewUser() && gameHandler.getAgeGateManager().isEnabled()) {
                                if (user.hasShownAgeGate()) {
                                    showFreeCoinInterstitial();
                                }
                            } else {
                                showFreeCoinInterstitial();
                            }
                        }
                    }
                    EventCenter.defaultCenter().dispatchEvent("com.alvolor.plexiwordandroid.EVENT_ENABLE_BUTTONS");
                    // Refreshes the puzzle, which loads the next one because the solved puzzle's
                    // saved record was removed, then restarts ad triggers and enables the screen
                    // before the tips, banner and new-puzzles check run.
                    refreshPuzzleUi();
                    gameHandler.getAdSettings().onPuzzleStart();
                    enableScreen();

                    checkRateMeTip();
                    checkVideoAdPopup();
                    //launch Banner Native
                    BannerAdManager.sharedInstance().onGameScreenAppearFromWinScreen();
                    checkNewThemePuzzlesDialog();
                    backButtonClickable = true;
                }
            }
        } catch (Exception ex) {
            EventCenter.defaultCenter().dispatchEvent("com.alvolor.plexiwordandroid.EVENT_ENABLE_BUTTONS");
            Log.e("GameScreenVC", "Error with activity result code", ex);
        }
    }

    /**
     * Order matters: the layout and game handler are set first, then the fragments are looked up
     * and wired, then listeners are registered, and the first puzzle is shown only after the
     * helper, toolbar and picture box are set up with this activity.
     */
    @Override
    @SuppressLint("SourceLockedOrientationActivity")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A restart of an already finishing activity skips the whole setup.
        if (isFinishing()) {
            return;
        }

        Log.e("GameScreen", "onCreate");

        setContentView(getLayoutId());

        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Buttons may still be disabled from an earlier screen, so they are enabled before the new
        // puzzle appears.
        EventCenter.defaultCenter().dispatchEvent("com.alvolor.plexiwordandroid.EVENT_ENABLE_BUTTONS");

        gameHandler = ((PlexiwordApplication) getApplication()).getGameHandler();

        boolean hasFinishedTutorial = gameHandler.getUser().getHasFinishedTutorial();

        mRateMePopupManager = gameHandler.getRateMePopupManager();
        mSoundManager = gameHandler.getSoundManager();

        // create all the fragments
        toolbar = (ToolbarVC) getSupportFragmentManager().findFragmentById(R.id.toolbarFragment);
        if (toolbar != null) {
            toolbar.soundManager = mSoundManager;
        }

        // sandboxFragment and guessboxFragment are used without null checks, so the layout must
        // contain both fragments.
        sandboxFragment = (SandboxNewFragment) getSupportFragmentManager().findFragmentById(R.id.sandboxFragment);
        sandboxFragment.updateWithGameConfig(gameHandler.getGameConfig());
        sandboxFragment.setIsTutorial(!hasFinishedTutorial);

        guessboxFragment = (GuessboxNewFragment) getSupportFragmentManager().findFragmentById(R.id.guessboxFragment);
        guessboxFragment.updateWithGameConfig(gameHandler.getGameConfig());

        puzzleHelper = (PuzzleHelperVC) getSupportFragmentManager().findFragmentById(R.id.puzzleHelperFragment);

        pictureBox = (PictureBoxVC) getSupportFragmentManager().findFragmentById(R.id.pictureboxFragment);

        googleSearchTip = (GoogleSearchTipVC) getSupportFragmentManager().findFragmentById(R.id.googleSearchTipFragment);

        rateMeTip = (RateMeNotificationTipVC) getSupportFragmentManager().findFragmentById(R.id.rateMeFragment);

        videoAdTip = (VideoAdAvailableTipVC) getSupportFragmentManager().findFragmentById(R.id.videoAdHintFragment);

        leftInGameButtons = (LeftInGameButtonsVC) getSupportFragmentManager().findFragmentById(R.id.leftInGameButtonsFragment);
        if (leftInGameButtons != null) {
            leftInGameButtons.setButtonsListener(this);
        }

        // Connect listening to buttons events
        boostButtons = (BoostButtonsVC) getSupportFragmentManager().findFragmentById(R.id.boostButtonsFragment);

        if (boostButtons != null) {
            boostButtons.setBoostButtonsListener(this);
        }

        // The tip gets its reward now; checkVideoAdPopup sets it again each time it shows the tip.
        if (videoAdTip != null) {
            videoAdTip.setReward(gameHandler.getVideoAdManager().getVideoAdReward());
        }

        // A tap on the overlay closes the zoomed picture or the top popup through dismissOverlay.
        blackBackgroundView = findViewById(R.id.blackBackground);
        if (blackBackgroundView != null) {
            blackBackgroundView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissOverlay();
                }
            });
        }

        // Restores the overlay after recreation. The flag is absent when a picture popup was open,
        // which reads as false and leads to a fade out that does nothing unless the overlay is
        // showing.
        if (savedInstanceState != null) {
            if (savedInstanceState.getBoolean("isShowingBlackBackground")) {
                showBlackBackground(300);
            } else {
                fadeOutBlackBackground(300);
            }
        }

        bannerFragment = (BannerAdsHolderFragment) getSupportFragmentManager().findFragmentById(R.id.bannerView);
        if (bannerFragment != null) {
            View bannerLayoutContainer = findViewById(R.id.bannerLayout);
            if (bannerLayoutContainer != null) {
                bannerFragment.setLayout(bannerLayoutContainer);
            }
        }

        gameHandler.getKooAdsManager().onCreate(this);

        // These app events stay registered until removeListeners runs; the events added in
        // onResume are removed again in onPause.
        EventCenter.defaultCenter().addListener("com.alvolor.plexiword.event.APP_ENTERED_FOREGROUND", this);
        EventCenter.defaultCenter().addListener("com.alvolor.plexiword.event.notification.NEW_MESSAGE", this);
        EventCenter.defaultCenter().addListener("com.alvolor.plexiword.event.IN_APP_NOTIFICATION_CLICKED", this);
        EventCenter.defaultCenter().addListener("com.alvolor.plexiword.event.settings.user.enabled.ads", this);
        EventCenter.defaultCenter().addListener("com.alvolor.plexiword.event.settings.user.disabled.ads", this);
        EventCenter.defaultCenter().addListener("com.alvolor.plexiword.event.user.no.ads", this);
        EventCenter.defaultCenter().addListener("com.alvolor.plexiword.event.iap.restore", this);
        EventCenter.defaultCenter().addListener("com.alvolor.plexiword.event.iap.restorablecheckfinished", this);
        EventCenter.defaultCenter().addListener("com.alvolor.plexiword.event.APP_ON_RESUME", this);
        EventCenter.defaultCenter().addListener("com.alvolor.plexiword.dialog.hide.toolbar", this);
        EventCenter.defaultCenter().addListener("com.alvolor.pictoword.dialog.dim.background", this);

        // Theme updates drive updateNewPuzzlesProgress, and user coin updates drive
        // updateCoinsDisplay.
        gameHandler.getThemedPuzzleHandler().addListener("com.alvolor.plexiwordandroid.EVENT_PUZZLES_UPDATED", this);
        user = gameHandler.getUser();
        user.addListener("com.alvolor.plexiword.event.user.coinsupdated", this);
        gameHandler.initFacebookManager(this);
        EventCenter.defaultCenter().addListener("trueBackground", this);
        // Once the tutorial is finished, set up ads, interstitial rewards and Facebook listeners.
        if (hasFinishedTutorial) {
            // Ad activity, interstitial callbacks, Facebook events, banner callbacks and offerwall
            // rewards are only wired after the tutorial, so the tutorial screen gets none of them.
            gameHandler.getKooAdsManager().setActivity(this);

            gameHandler.getInterstitialManager().setListener(this);
            gameHandler.getInterstitialManager().setRewardTimerListener(this);
            gameHandler.getFacebookManager().addListener(kaFacebookManager.EventFacebookLoggedIn, this);
            gameHandler.getFacebookManager().addListener(kaFacebookManager.EventFacebookShareCompleted, this);
            gameHandler.getFacebookManager().addListener(kaFacebookManager.EventFacebookLogInFailed, this);

            SocialShareManager.getInstance().facebookManager = gameHandler.getFacebookManager();

            // Shows the reward timer text on the toolbar right away when a reward is ready.
            boolean isRewardAvailable = gameHandler.getInterstitialManager().isRewardAvailable();
            if ((toolbar != null) && isRewardAvailable) {
                toolbar.setInterstitialAdRewardButtonText(gameHandler.getInterstitialManager().getRewardString());
            }

            shouldSharePuzzleOnLogin = false;
            BannerAdManager.setBannerAdManagerListener(this);
            EventCenter.defaultCenter().addListener("com.alvolor.plexiword.event.offerwall.did.reward", this);
        }

        // hide cheat buttons here
        if (!AppInfo.debuggable()) {
            // Cheat buttons are hidden unless the build is debuggable.
            View cheat = (Button) findViewById(R.id.cheatMain);
            if (cheat != null) {
                cheat.setVisibility(View.GONE);
            }
        }
        // When an offerwall provider is available it is asked to check for credits earned
        // elsewhere.
        KooAdsProvider provider = gameHandler.getKooAdsManager().getAvailableProviderOfType(KooAdType.KooAdTypeOfferwall);

        if (provider != null) {
            ((KooAdsOfferwallProvider) provider).checkCredits();
        }

        // Bring the toolbar and its puzzle number to the front.
        View toolbarView = findViewById(R.id.toolbarFragment);
        View puzzleNumberView = findViewById(R.id.toolbarPuzzleNumber);

        if ((toolbarView != null) && (puzzleNumberView != null)) {
            toolbarView.bringToFront();
            puzzleNumberView.bringToFront();
        }

        // A fresh server timestamp is requested and redeem credits are checked on every creation.
        KaServerTimestamp.requestServerTimestamp("unixstamp");
        gameHandler.checkRedeemCredits(this);
        // setup fragments
        themedPuzzleHandler = gameHandler.getThemedPuzzleHandler();
        // The toolbar is set up only after the tutorial, like its listeners above; the helper and
        // picture box are always set up.
        puzzleHelper.setupWithActivity(this);
        if (hasFinishedTutorial) {
            if (toolbar != null) {
                toolbar.setupWithActivity(this);
            }
        }
        pictureBox.setupWithActivity(this);

        // show puzzle
        refreshPuzzleUi();
        // The puzzle is shown before ad settings are told a puzzle started and before the ad
        // triggers start.
        gameHandler.getAdSettings().onPuzzleStart();
        startAdTriggers();
    }

    /**
     * The picture popup and the ad manager are released before listeners are removed and the
     * superclass is destroyed.
     */
    @Override
    protected void onDestroy() {
        if (currentPopup != null) {
            currentPopup.destroy();
            currentPopup = null;
        }
        if (gameHandler != null) {
            AdsManagerInterface adsManager = gameHandler.getKooAdsManager();
            if (adsManager != null) {
                adsManager.onDestroy(this);
            }
        }

        BannerAdManager.sharedInstance().onDestroyActivity(this);
        //clean up listeners
        removeListeners();

        super.onDestroy();
    }

    /**
     * Called when the settings dialog is dismissed.
     */
    @Override
    public void onDismissSettingsDialog(@NonNull DialogSettings dialog) {
        // Closing settings while the menu is active keeps isPopupShowing true; otherwise it
        // becomes false. The dialog field is cleared so the next settings tap can create a new
        // one.
        isPopupShowing = isMenuActive;
        settingsDialog = null;
    }

    /**
     * Handles every event name registered by this screen with one chain of string comparisons;
     * unknown names fall through doing nothing after the superclass handles the event.
     */
    @Override
    public void onEvent(@NonNull Event event) {
        super.onEvent(event);
        String eventName = event.getName();

        // The user data of this event is expected to be a RedeemCreditResult.
        if (eventName.equals("com.alvolor.plexiword.event.redeem.successfull")) {
            // displays the redeem success dialog
            RedeemCreditsManager.sharedInstance().showRedeemSuccessDialog((RedeemCreditResult) event.getUserData(), this);
        } else if (eventName.equals(kaFacebookManager.EventFacebookLoggedIn)) {
            // A login stores the connected flag, runs a pending share once, and claims reward 0
            // from the reward manager; a SocialItem coming back is logged as an incentivized
            // login.
            UserDefaults.putBoolean(this, "connectedToFacebook", true);
            if (shouldSharePuzzleOnLogin) {
                shouldSharePuzzleOnLogin = false;
                gameHandler.getFacebookManager().sharePuzzle();
                gameHandler.getAnalyticsManager().logFacebookShare();
            }
            SocialItem item = (SocialItem) RewardManager.getInstance().claim(user, 0);
            if (item != null) {
                gameHandler.getAnalyticsManager().logSuccessIncentivizedFacebookLogin(item.getHashValue());
            }
        } else if (eventName.equals(DialogBoost.BOOST_NOT_ENOUGH_COINS)) {
            // Sent by payForBoost when coins run short; the store opens in its insufficient coins
            // mode.
            showIAPPopup(true);
        } else if (eventName.equals(kaFacebookManager.EventFacebookLogInFailed)) {
            shouldSharePuzzleOnLogin = false;
            // A failed login drops the pending share and removes reward 0.
            RewardManager.getInstance().removeReward(0);
        } else if (eventName.equals(kaFacebookManager.EventFacebookShareCompleted)) {
            // Only a share event without user data claims reward 0 and is logged; the puzzle id is
            // empty when no puzzle is loaded.
            if (event.getUserData() == null) {
                SocialItem item = (SocialItem) RewardManager.getInstance().claim(user, 0);
                if (item != null) {
                    gameHandler.getAnalyticsManager().logSuccessIncentivizedFacebookShare(item.getHashValue());
                }
                String puzzleIdentifier = "";
                if (puzzle != null) {
                    puzzleIdentifier = puzzle.getIdentifier();
                }

                String coinsString = StringHelper.getCurrencyFormattedStringInt(gameHandler.getUser().getHardCoins());
                gameHandler.getAnalyticsManager().logShare("Facebook", puzzleIdentifier, "no", "success", coinsString);
            }
        } else if (eventName.equals("com.alvolor.plexiword.event.user.coinsupdated")) {
            updateCoinsDisplay();
        } else if (eventName.equals("com.alvolor.plexiword.event.APP_ENTERED_FOREGROUND")) {
            if (gameHandler.getAppUpdate().shouldShowAppUpdate()) {
                showAppUpdate();
            }
        } else if (eventName.equals("com.alvolor.plexiword.event.applaunch")) {
            if (gameHandler.getAppUpdate().shouldShowAppUpdate()) {
                showAppUpdate();
            }
        } else if (eventName.equals("com.alvolor.plexiwordandroid.EVENT_PUZZLES_UPDATED")) {
            updateNewPuzzlesProgress();
        } else if (eventName.equals("com.alvolor.plexiword.event.APP_ENTERED_BACKGROUND")) {
            // The puzzle is saved with force on going to the background, except during a reset of
            // the whole game.
            if (!isResettingGame) {
                // Save the current puzzle.
                savePuzzleState(true);
            }
        } else if (eventName.equals("com.alvolor.plexiwordandroid.EVENT_APPUPDATE_CONFIG_UPDATED")) {
            // While an update popup is pending it is dismissed first, and shown again only if the
            // new config still asks for it. A missing reference is only logged.
            if (isNewVersionPopupPending) {
                try {
                    newVersionDialogRef.get().dismiss();
                } catch (Exception exp) {
                    Log.e("GameScreenVC", "Wasn't able to get new version popup.", exp);
                }
                if (gameHandler.getAppUpdate().shouldShowAppUpdate()) {
                    showAppUpdate();
                }
            }

            KaServerTimestamp.requestServerTimestamp("unixstamp");
        } else if (eventName.equals("com.alvolor.plexiword.event.iap.consumesuccessful")) {
            // Purchases of the amazing pack are skipped here, found by comparing IAP ids as
            // integers; ids that are not numbers are logged, and the purchase then goes on to
            // onConsumeSucceed.
            IAPProduct amazingPackItem = gameHandler.getStoreManager().getAmazingPack();
            Object userData = event.getUserData();

            if (userData instanceof IAPProduct) {
                IAPProduct productItem = (IAPProduct) userData;
                if (amazingPackItem != null) {
                    try {
                        if (Integer.parseInt(productItem.getIapId()) == Integer.parseInt(gameHandler.getStoreManager().getAmazingPack().getIapId())) {
                            return;
                        }
                    } catch (java.lang.NumberFormatException e) {
                        Log.e("GameScreen", "NumberFormatException at IAP Consume: " + e.getMessage());
                    }
                }
                onConsumeSucceed(productItem);
            } else {
                Log.e("GameScreen", "IAP_CONSUME_SUCCESSFUL event has incorrect product data");
            }
        } else if (eventName.equals("com.alvolor.plexiword.event.iap.consumefailed")) {
            // The user data must be a map with a "product" and a "reason" entry.
            HashMap<String, Object> userData = (HashMap<String, Object>) event.getUserData();
            IAPProduct productItem = (IAPProduct) userData.get("product");
            String failureReason = (String) userData.get("reason");
            onConsumeFailed(productItem, failureReason);
        } else if (eventName.equals("com.alvolor.plexiword.event.rewards.updated")) {
            refreshPendingRewards();
        } else if (eventName.equals(DialogRateMe.EVENT_PUSH_RATE_ME_DISMISSED)) {
            // The reward is added to hard coins straight away, before the thank-you dialog, and
            // the pending rate-me reward is marked as used.
            HashMap<String, Object> userData = (HashMap<String, Object>) event.getUserData();
            int reward = (Integer) userData.get("reward");

            user.addHardCoins(reward);
            RewardManager.getInstance().usePendingRateMeReward();

            String message = "Your feedback will help us make this game better! Thank you.";
            // A reward of 50 gives "Here is 50 coins for your time..."; a reward of 0 keeps the
            // plain thank-you message.
            if (reward > 0) {
                message = String.format(Locale.getDefault(), "Here is %d coins for your time. Your feedback will help us make this game better! Thank you.", reward);
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Thank You");
            builder.setMessage(message);
            builder.setCancelable(false);
            builder.setNegativeButton("Cool", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                    updateCoinsDisplay();
                }
            });

            builder.create();
            builder.show();

            gameHandler.getAnalyticsManager().logRateMeReward(reward);

            if (reward != 0) {
                gameHandler.getAnalyticsManager().logRateMeEvent("game", "reward", "" + reward, gameHandler.getRateMePopupManager().currentLevel);
            }
        } else if (eventName.equals("testtapjoy")) {
            // Cheat test events pass their coin amount as an Integer and run the cheat test on the
            // UI thread; the cheat is set through setCheat.
            int amount = (Integer) event.getUserData();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    cheat.testTapjoyCoin(amount);
                }
            });
        } else if (eventName.equals("testsupersonic")) {
            int amount = (Integer) event.getUserData();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    cheat.testSupersonicCoin(amount);
                }
            });
        } else if (eventName.equals("testfyber")) {
            int amount = (Integer) event.getUserData();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    cheat.testFyberCoin(amount);
                }
            });
        } else if (eventName.equals("com.alvolor.plexiword.event.offerwall.did.reward")) {
            // Rewards of 0 or less show nothing. The alert only announces the offer; pressing
            // Awesome credits pending coins through checkPendingReward.
            HashMap<String, Object> userData = (HashMap<String, Object>) event.getUserData();
            int reward = (Integer) userData.get("reward");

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
                    // Dispense any pending rewards the user may have.
                    checkPendingReward();
                }
            });
            alertView.show();
        } else if (eventName.equals("trueBackground")) {
            // A new app session is reported to the ad manager.
            gameHandler.getKooAdsManager().onAppNewSession();
        } else if (eventName.equals("com.alvolor.plexiword.event.IN_APP_NOTIFICATION_CLICKED")) {
            // Show support when the in-app notification is clicked
            SupportHelper.getInstance().show(this);
        } else if (eventName.equals("com.alvolor.plexiword.event.settings.user.enabled.ads")) {
            // Turning ads on sets the ad SDKs up again, and turning them off stops preloading of
            // every ad type; both re-check the video ad tip.
            gameHandler.setupAds(this, this);
            checkVideoAdPopup();
        } else if (eventName.equals("com.alvolor.plexiword.event.settings.user.disabled.ads")) {
            gameHandler.getKooAdsManager().stopPreloadingAdsOfType(KooAdType.KooAdTypeAny);
            checkVideoAdPopup();
        } else if (eventName.equals("com.alvolor.plexiword.event.user.no.ads")) {
            user.setEnabledAds(false);
            gameHandler.getInterstitialManager().enableAd(false, InterstitialManager.AdEnableType.MANUAL);
            gameHandler.getInterstitialManager().enableRewards(false);
            EventCenter.defaultCenter().dispatchEvent("com.alvolor.plexiword.event.settings.user.disabled.ads");
        } else if (eventName.equals("com.alvolor.plexiword.event.iap.restore")) {
            // close the age gate dialog here
            DialogAgeGateNoAdsIAP dialog = (DialogAgeGateNoAdsIAP) getActiveDialog("AGE_GATE_BLOCKING_NO_ADS_IAP_POPUP");
            // A restore closes the blocking age gate dialog and enables the screen that the dialog
            // disabled.
            if (dialog != null) {
                dialog.dismissAllowingStateLoss();
                enableScreen();
            }
        } else if (eventName.equals("com.alvolor.plexiword.event.iap.restorablecheckfinished")) {
            // This block check age gate popup after IAP restorable check finished
            checkAgeGatePopup();
        } else if (eventName.equals("com.alvolor.plexiword.event.APP_ON_RESUME")) {
            // The timed interstitial only shows when canShowPopup finds no popup in the way.
            if (canShowPopup()) {
                // Show timer interstitial on game screen when app comes from background if there is no active dialog
                gameHandler.getInterstitialManager().showAdByTimer("game_screen");
            }
        } else if (eventName.equals("com.alvolor.plexiword.dialog.hide.toolbar")) {
            // The event source carries the hideToolbar flag as a Boolean.
            bringToolbarToFront((Boolean) event.getSource());
        } else if (eventName.equals("com.alvolor.pictoword.dialog.dim.background")) {
            // To dim, the overlay fades in when a popup is active and the overlay is not yet
            // showing; otherwise only its alpha is set. To undim, it fades out only when no popup
            // is active and the overlay is showing.
            DimBackgroundParameters param = (DimBackgroundParameters) event.getSource();
            if (param.shouldDim()) {
                if (gameHandler.getPopupManager().haveActivePopups() && !isBlackBackgroundShowing) {
                    fadeInBlackBackground(300, param.getDimAlpha());
                } else {
                    setBlackBackgroundAlpha(param.getDimAlpha());
                }
            } else {
                if (!gameHandler.getPopupManager().haveActivePopups() && isBlackBackgroundShowing) {
                    fadeOutBlackBackground(300);
                }
            }
        }
    }

    /**
     * Banner refresh stops and the two listeners added in onResume are removed, so rate-me and
     * reward updates are not handled while paused.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (gameHandler != null) {
            gameHandler.getKooAdsManager().onPause(this);
        }

        BannerAdManager.sharedInstance().stopBannerRefresh();
        EventCenter.defaultCenter().removeListener(DialogRateMe.EVENT_PUSH_RATE_ME_DISMISSED, this);
        EventCenter.defaultCenter().removeListener("com.alvolor.plexiword.event.rewards.updated", this);

        isResumed = false;
    }

    /**
     * Code 112 stores storagePermission as false on denial and stores nothing when granted; code
     * 111 stores getContactsPermission as true or false. An empty result array counts as a denial.
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode, final @NonNull String[] permissions, final @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // gets a permission results (allow or deny) then saves it in a boolean.
        switch (requestCode) {
            case 112: {
                if (grantResults.length != 0 && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    Log.e("Screenshot", "Permission has been granted by user");
                } else {
                    // permission denied
                    UserDefaults.putBoolean(this, "storagePermission", false);
                    Log.e("Screenshot", "Permission has been denied by user");
                }
                break;
            }

            case 111: {
                if (grantResults.length != 0 && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    UserDefaults.putBoolean(this, "getContactsPermission", true);
                    Log.e("getaccounts", "Permission has been granted by user");
                } else {
                    // permission denied
                    UserDefaults.putBoolean(this, "getContactsPermission", false);

                }
                return;
            }

        }
    }

    /**
     * Runs the pending completion log first, then returns early without a game handler or user.
     * The reward and rate-me listeners are added here so they mirror their removal in onPause.
     */
    @Override
    protected void onResume() {
        super.onResume();
        isResumed = true;
        checkPendingCompleteLevelLog();

        if (gameHandler == null) {
            Log.e("GameScreen", "onResume failed: gameHandler is null");
            return;
        }

        if (user == null) {
            Log.e("GameScreen", "onResume failed: user is null");
            return;
        }

        FacebookManager facebookManager = gameHandler.getFacebookManager();
        if (facebookManager != null) {
            facebookManager.onResume();
        }

        gameHandler.getStoreManager().setActivity(this);

        checkRateMeTip();

        checkVideoAdPopup();

        updateBoostButtonPrices();
        // Returning to the screen ends any ad session, so both flags are cleared.
        isVideoAdAttempting = false;
        isUserWatchingAd = false;

        EventCenter.defaultCenter().addListener(DialogRateMe.EVENT_PUSH_RATE_ME_DISMISSED, this);

        StoreInterface storeManager = gameHandler.getStoreManager();
        if (storeManager != null) {
            storeManager.handleOnResume();
        }

        EventCenter.defaultCenter().addListener("com.alvolor.plexiword.event.rewards.updated", this);
        if (gameHandler.getUser().getHasFinishedTutorial()) {
            gameHandler.getKooAdsManager().onResume(this);
        }

        gameHandler.getPopupManager().setActivity(this);

        BannerAdManager.sharedInstance().setActivity(this);
        // The store, popup manager and banner manager are pointed at this activity before the ads
        // are set up.
        gameHandler.setupAds(this, this);

        // Once the amazing pack has been consumed, an open thank-you alert is dismissed.
        if (gameHandler.hasConsumedAmazingPack()) {
            if (thankYouAlert != null) {
                thankYouAlert.dismiss();
            }
        }

        // After the tutorial an update prompt takes priority; the notification prompt is asked
        // only when there is no update to show, and only on Android 13 and later.
        if (user.getHasFinishedTutorial()) {
            if (gameHandler.getAppUpdate().shouldShowAppUpdate()) {
                showAppUpdate();
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                askNotificationPermission();
            }
        }

        if (KASupport.getInstance().hasPendingConversation()) {
            SupportHelper.getInstance().show(this);
        }

        // Rewards are refreshed before the banner is updated and refreshing resumes.
        refreshPendingRewards();
        updateBannerAd();

        BannerAdManager.sharedInstance().resumeBannerRefresh();
        BannerAdManager.sharedInstance().showPendingBannerAd();
        // The age gate is checked here only after the first inventory query has finished;
        // otherwise the restorable check finished event triggers it.
        if (gameHandler.isFinishedFirstQueryInventory()) {
            checkAgeGatePopup();
        }
    }

    /**
     * All four interstitial reward callbacks return early without a toolbar.
     */
    @Override
    public void onRewardAvailable(int hardCoins) {
        if (toolbar == null) {
            return;
        }

        toolbar.shouldEnableInterstitialAdRewardButton(true);
    }

    @Override
    public void onRewardButtonStatusChange(boolean enabled) {
        if (toolbar == null) {
            return;
        }

        toolbar.shouldEnableInterstitialAdRewardButton(enabled);
    }

    /**
     * Shows or hides the reward button, then enables it only when a reward is ready.
     */
    @Override
    public void onRewardStatusChange(boolean enabled) {
        if (toolbar == null) {
            return;
        }

        toolbar.showInterstitialAdRewardButton(enabled);
        toolbar.shouldEnableInterstitialAdRewardButton(gameHandler.getInterstitialManager().isRewardAvailable());
    }

    @Override
    public void onRewardTimerStatusChange(@NonNull String notification) {
        if (toolbar == null) {
            return;
        }

        toolbar.setInterstitialAdRewardButtonText(notification);
    }

    /**
     * The overlay flag is saved only when no picture popup is open, so onCreate fades out instead
     * of dimming after recreation in that case.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Log.e("save gamescreen", "onSaveInstance " + isMenuActive);
        outState.putBoolean("isMenuActive", isMenuActive);
        if (currentPopup == null) {
            outState.putBoolean("isShowingBlackBackground", isBlackBackgroundShowing);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (gameHandler != null) {
            gameHandler.getKooAdsManager().onStart(this);
        }

        Log.e("GameScreen", "onStart");
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onShowOptPopup() {
    }

    @Override
    public void onAdStatusChange(boolean enabled) {
        checkVideoAdPopup();
    }


    @Override
    public void onInterstitialAdShow(@NonNull KooAdsProvider provider) {

    }

    @Override
    public void onInterstitialAdClose(@NonNull KooAdsProvider provider) {

    }

    /**
     * Passes the view creation on to the superclass unchanged.
     */
    @Override
    public View onCreateView(View p, String key, Context context, AttributeSet attrs) {
        return super.onCreateView(p, key, context, attrs);
    }

    /**
     * The flag is read by checkFreeHintsSettings, which refreshPendingRewards calls.
     */
    @Override
    public void onOpenAppInfo() {
        // The app info button has opened.
        // This flag is used to open the settings of the game.
        pendingSettingsOpen = true;
    }

    /**
     * Quest data is stored on every completion; the queued popup is offered only for visible
     * quests that ask for it.
     */
    @Override
    public void questDidComplete(@NonNull Quest quest) {
        user.updateQuestData(quest);

        if (!quest.isHidden() && quest.shouldShowQuestCompletePopup()) {
            showQueuedQuestCompletedPopup("default");
        } else {
            Log.e("QM GS", "QUEST DID COMPLETE ELSE");
        }
    }

    @Override
    public void questDidProgress(@NonNull Quest quest) {
        user.updateQuestData(quest);
    }

    /**
     * The quest reward goes straight into hard coins with a coin update event.
     */
    @Override
    public void questRewardWasCollected(@NonNull Quest quest) {
        user.addHardCoinsAndDispatchEvent(quest.getRewardAmount());
        user.updateQuestData(quest);
    }

    /**
     * Default refreshes skip the animation but force the fragment to redraw.
     */
    protected void refreshGuessboxView() {
        refreshGuessboxView(false, true);
    }

    protected void refreshSandboxView() {
        refreshSandboxView(false, true);
    }

    /**
     * Removes every listener this screen adds, including those from onAttachedToWindow and
     * onResume, and detaches the puzzle listener. Manager listeners are only removed when the
     * handler and each manager exist.
     */
    protected void removeListeners() {
        EventCenter.defaultCenter().removeListener("com.alvolor.plexiword.event.redeem.successfull", this);
        EventCenter.defaultCenter().removeListener("com.alvolor.plexiwordandroid.EVENT_APPUPDATE_CONFIG_UPDATED", this);
        EventCenter.defaultCenter().removeListener("com.alvolor.plexiword.event.APP_ENTERED_FOREGROUND", this);
        EventCenter.defaultCenter().removeListener("com.alvolor.plexiword.event.APP_ENTERED_BACKGROUND", this);
        EventCenter.defaultCenter().removeListener(DialogBoost.BOOST_NOT_ENOUGH_COINS, this);
        EventCenter.defaultCenter().removeListener("com.alvolor.plexiword.event.notification.NEW_MESSAGE", this);
        EventCenter.defaultCenter().removeListener("com.alvolor.plexiword.event.IN_APP_NOTIFICATION_CLICKED", this);
        EventCenter.defaultCenter().removeListener("com.alvolor.plexiword.event.settings.user.enabled.ads", this);
        EventCenter.defaultCenter().removeListener("com.alvolor.plexiword.event.settings.user.disabled.ads", this);
        EventCenter.defaultCenter().removeListener("com.alvolor.plexiword.event.rewards.updated", this);
        EventCenter.defaultCenter().removeListener(DialogRateMe.EVENT_PUSH_RATE_ME_DISMISSED, this);
        EventCenter.defaultCenter().removeListener("com.alvolor.plexiword.event.user.no.ads", this);
        EventCenter.defaultCenter().removeListener("com.alvolor.plexiword.event.offerwall.did.display", this);
        EventCenter.defaultCenter().removeListener("com.alvolor.plexiword.event.offerwall.did.reward", this);
        EventCenter.defaultCenter().removeListener("com.alvolor.plexiword.event.iap.restore", this);
        EventCenter.defaultCenter().removeListener("com.alvolor.plexiword.event.iap.restorablecheckfinished", this);
        EventCenter.defaultCenter().removeListener("com.alvolor.plexiword.event.APP_ON_RESUME", this);
        EventCenter.defaultCenter().removeListener("com.alvolor.plexiword.dialog.hide.toolbar", this);
        EventCenter.defaultCenter().removeListener("com.alvolor.pictoword.dialog.dim.background", this);
        EventCenter.defaultCenter().removeListener("trueBackground", this);
        if (puzzle != null) {
            puzzle.setListener(null);
        }

        if (gameHandler != null) {
            gameHandler.getThemedPuzzleHandler().removeListener("com.alvolor.plexiwordandroid.EVENT_PUZZLES_UPDATED", this);

            if (gameHandler.getFacebookManager() != null) {
                gameHandler.getFacebookManager().removeListener(kaFacebookManager.EventFacebookLoggedIn, this);
                gameHandler.getFacebookManager().removeListener(kaFacebookManager.EventFacebookShareCompleted, this);
                gameHandler.getFacebookManager().removeListener(kaFacebookManager.EventFacebookLogInFailed, this);
            }

            if (gameHandler.getUser() != null) {
                gameHandler.getUser().removeListener("com.alvolor.plexiword.event.user.coinsupdated", this);
            }

            if (gameHandler.getStoreManager() != null) {
                gameHandler.getStoreManager().getEventCenter().removeListener("com.alvolor.plexiword.event.iap.consumesuccessful", this);
                gameHandler.getStoreManager().getEventCenter().removeListener("com.alvolor.plexiword.event.iap.consumefailed", this);
            }
        }
    }

    /**
     * Starts the tutorial or the home screen, then handles launch counting. A count of 0 turns
     * sound on and sets the starting hard coins; the count is then increased by one.
     */
    @Override
    public void resetGame() {
        PlexiwordApplication plexiwordApplication = (PlexiwordApplication) getApplication();
        GameHandler gameHandler = plexiwordApplication.getGameHandler();

        if (!gameHandler.getUser().getHasFinishedTutorial()) {
            gameHandler.getAnalyticsManager().logTutorialStart();
            Intent intent = new Intent(this, GameScreenTutorialVC.class);
            startActivity(intent);
        } else {
            startActivity(new Intent(this, HomeScreenVC.class));
        }

        overridePendingTransition(0, 0);

        int launches = UserDefaults.getInt(getApplicationContext(), "launchCount");

        if (launches == 0) {
            // Enable sound.
            UserDefaults.putBoolean(getApplicationContext(), "isSoundEnabled", true);

            int initialPuzzleCount = 0;
            try {
                // The starting coins come from the "userInitialCoin" config key, with 300 when it
                // cannot be read.
                initialPuzzleCount = gameHandler.getGameConfig().getGameConfigs().getInt("userInitialCoin");
            } catch (JSONException e) {
                Log.printStackTrace(e);
                initialPuzzleCount = 300;
            }

            gameHandler.getUser().setHardCoins(initialPuzzleCount);
            gameHandler.getUser().saveGameState();
        }

        // After a full reset the count goes from 0 to 1, so the first-launch branch runs once per
        // reset.
        int newLaunches = launches + 1;

        // Save the new value to user defaults.
        UserDefaults.putInt(getApplicationContext(), "launchCount", newLaunches);

    }

    /**
     * Only adds the puzzle to the solved list and saves the user; pending coins are credited
     * elsewhere.
     */
    protected void saveProgress() {
        // add the puzzle into the solved dict
        themedPuzzleHandler.addSolvedPuzzle(puzzle);

        // save changes into user defaults
        user.saveGameState();
    }

    /**
     * Posted to the UI thread; applyGuessboxStatus may turn an almost status into wrong during the
     * tutorial, and the fragment receives the applied status.
     */
    protected void setGuessboxStatus(@NonNull final GuessBoxStatus newStatus) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // apply new status
                GuessBoxStatus appliedStatus = applyGuessboxStatus(newStatus, user.getHasFinishedTutorial());

                guessboxFragment.setStatus(appliedStatus);
            }
        });
    }

    /**
     * Chooses by theme state: available puzzles load the next one, and a finished theme is
     * recorded as completed and removed from replay, then its last saved puzzle is shown as solved
     * with the out-of-puzzles popup. Other states do nothing, which leaves puzzle unchanged.
     */
    protected void setupPuzzle() {
        ThemedPuzzleHandler.ThemeState themeState = themedPuzzleHandler.getCurrentThemeState();

        if (currentPopup != null) {
            currentPopup.destroy();
            currentPopup = null;
        }

        switch (themeState) {
            case PuzzlesAvailable:
                loadNextPuzzle();
                break;

            case PuzzlesAllDone:
            case PuzzlesAllDoneWithDownloadable:
                // Mark the theme as completed and show the last solved puzzle.
                Theme activeTheme = themedPuzzleHandler.getActiveTheme();
                String activeThemeKey = activeTheme.getKey();
                user.addCompletedTheme(activeThemeKey);
                user.removeThemePackKeyForReplay(activeThemeKey);
                user.saveGameState();
                // isPuzzleSolved true loads the saved file even though the theme was removed from
                // the user's saved list, and marks the puzzle correct.
                setupSavedPuzzle(true);

                showOutOfPuzzlesPopup();
                gameHandler.getAnalyticsManager().logAllComplete(MetricsConstants.PuzzleCompleteType.ALL);
                gameHandler.getAnalyticsManager().logNoMorePuzzles(themedPuzzleHandler.getActiveTheme().getName(), "finished_all_puzzles");
                break;

            default:
                break;
        }
    }

    /**
     * Returns true only when a saved puzzle was loaded and made current. It fails without a user,
     * when the theme has no saved puzzle and isPuzzleSolved is false, when the file does not load,
     * or when the saved puzzle is already solved in normal play.
     */
    public boolean setupSavedPuzzle(boolean isPuzzleSolved) {
        if (user == null) {
            return false;
        }

        Theme activeTheme = themedPuzzleHandler.getActiveTheme();
        boolean hasSavedPuzzle = activeTheme != null && user.hasSavedPuzzle(activeTheme.getKey());

        String savedFilename = activeTheme.getKey() + "_" + SAVED_PUZZLE_FILENAME;
        // With isPuzzleSolved true the saved-puzzle record on the user is not required.
        if (!hasSavedPuzzle && !isPuzzleSolved) {
            return false;
        }


        final String path = SAVED_PUZZLE_DIR + savedFilename;
        JSONObject obj = SaveFileHelper.loadDataAsJSONObject(getApplicationContext(), path);

        if (obj == null) {
            return false;
        }

        // The loaded object is written to a string and parsed again, so the object that gets the
        // theme added is a fresh copy.
        byte[] data = obj.toString().getBytes();
        if (data.length > 0) {
            String jsonStr = new String(data);
            JSONObject jObj = JSONHelper.convertToJSONObject(jsonStr);
            Puzzle newPuzz = new Puzzle();

            // Take the theme from the known puzzle with the same identifier.
            if (jObj != null) {
                try {
                    String identifier = jObj.getString("identifier");
                    // The saved JSON gets its theme from the known puzzle with the same identifier
                    // before it is applied; a JSON error leaves the new puzzle without that data.
                    Puzzle puzzleWithTheme = themedPuzzleHandler.getPuzzle(identifier);
                    String theme = puzzleWithTheme.getTheme();
                    jObj.put("theme", theme);

                    newPuzz.updateData(jObj);
                } catch (JSONException jsonException) {
                    Log.printStackTrace(jsonException);
                }
            }

            // Is this puzzle solved already?
            boolean isPuzzleSolvedAlready = !isPuzzleSolved && user.getSolvedPuzzles(newPuzz.getTheme()).contains(newPuzz.getIdentifier());
            // In normal play a saved puzzle that is already solved is not restored, and
            // updatePuzzleView then loads a fresh one.
            if (isPuzzleSolvedAlready) {
                return false;
            }

            // Set it as the current puzzle, and restore all the relevant information like the active theme.
            this.puzzle = newPuzz;
            // The restored puzzle becomes the current one and the theme handler's active puzzle,
            // like loadNextPuzzle does.
            puzzle.setListener(this);
            themedPuzzleHandler.setActivePuzzle(this.puzzle);

            // Create the guessbox status.
            GuessBoxStatus guessboxStatus = GuessBoxStatus.GuessboxNormal;
            // The guessbox status follows the saved puzzle status: almost, wrong and correct map
            // across, and anything else stays normal.
            switch (this.puzzle.status) {
                case Almost:
                    guessboxStatus = GuessBoxStatus.GuessboxAlmost;
                    break;

                case Wrong:
                    guessboxStatus = GuessBoxStatus.GuessboxWrong;
                    break;

                case Correct:
                    guessboxStatus = GuessBoxStatus.GuessboxCorrect;
                    break;

                default:
                    break;
            }

            // If the puzzle is solved already, set the correct guessbox status.
            if (isPuzzleSolved) {
                // A forced solved load marks the puzzle correct whatever status was saved.
                this.puzzle.status = Puzzle.PuzzleStatus.Correct;
                guessboxStatus = GuessBoxStatus.GuessboxCorrect;
            }

            setGuessboxStatus(guessboxStatus);
            WeakReference<Puzzle> puzzleWeakReference = new WeakReference<>(this.puzzle);
            gameHandler.getFacebookManager().setPuzzle(puzzleWeakReference);

            return true;
        }

        return false;
    }

    /**
     * Only one update dialog is ever created: an attached one is reused and only its reference is
     * updated. The pending flag is set even when the dialog already existed.
     */
    public void showAppUpdate() {
        DialogNewVersion dialog = (DialogNewVersion) getActiveDialog("NEW_VERSION_POPUP");

        // Create the dialog only when none is active, so only one `AppUpdate` popup is shown
        boolean isNewDialog = false;

        if (dialog == null) {
            dialog = new DialogNewVersion();
            isNewDialog = true;
        }

        newVersionDialogRef = new WeakReference<DialogNewVersion>(dialog);
        if (isNewDialog) {
            showDialog(dialog, "NEW_VERSION_POPUP");
        }

        isNewVersionPopupPending = true;
    }

    /**
     * Returns while the store popup is showing. Buttons are disabled only when the menu is not
     * active; the store is told whether coins ran short and its products are refreshed before the
     * dialog shows.
     */
    public void showIAPPopup(boolean notEnoughCoins) {
        if (isIapPopupShowing) {
            Log.e("GAMESCREENVC","IAP DIALOG ACTIVE");
            return;
        }
        if (!isMenuActive) {
            EventCenter.defaultCenter().dispatchEvent("com.alvolor.plexiwordandroid.EVENT_DISABLE_BUTTONS", "GameScreenVC");
            Log.e("DIALOGMENU","showIapPopup disable buttons");
        }

        isIapPopupShowing = true;

        gameHandler.getStoreManager().openWithInsufficientCoins(notEnoughCoins);
        gameHandler.getStoreManager().refreshProductsList();

        showDialog(new DialogIAP(), "IAP   UserDefaults.putLong(this.context,UserDefaults.STARTERPACK_PROMO_START,System.currentTimeMillis());_POPUP");
    }

    /**
     * Builds the quest completed dialog for the given quest and shows it through showDialog.
     */
    protected void showQuestCompletedPopup(Quest quest) {
        DialogQuestCompleted dialog = DialogQuestCompleted.newInstance(quest);
        showDialog(dialog, "QUEST_COMPLETED_POPUP");
    }

    /**
     * Clears the watched-ad and win-reward flags on the handler, then opens the win screen after
     * 2000 ms. The completion log bundle is stored before the screen opens, so
     * checkPendingCompleteLevelLog can send it once this screen resumes.
     */
    protected void showWinScreenWithReward(final int reward, final boolean showAd) {
        gameHandler.watchedAd(false);
        gameHandler.setWatchingAd(false);
        gameHandler.setWinScreenRewarded(false);

        Handler handler = new Handler();
        // Open the win screen after 2 seconds
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Bundle extras = getPuzzleLogData(reward, puzzle);
                UserDefaults.putBundle(GameScreenVC.this, "logCompleteLevelData", extras);

                // turn off background ad fragment on the win screen
                BannerAdManager.removeBannerAdFromParent();

                // Create the win screen intent.
                Intent intent = getWinScreenIntent(reward, showAd);
                // onActivityResult checks request code WinScreenVC.RESULT_CODE to run the
                // return-from-win-screen path.
                startActivityForResult(intent, WinScreenVC.RESULT_CODE);
                // The win screen is started for a result, and the same intent is set as this
                // activity's own result.
                setResult(RESULT_OK, intent);

                // Start activity with custom animations.
                overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
            }
        }, 2000);

    }

    /**
     * Logs the success, lets the manager check for a pending reward, re-checks the tip, and
     * credits pending coins after 800 ms before clearing the watching flag.
     */
    @Override
    public void successfullyPlayed(@NonNull VideoAd videoAd, @Nullable String mediationAdapter) {
        videoAd.mediationAdapter = mediationAdapter;
        gameHandler.getVideoAdManager().logVideoAd(videoAd, VideoAdManager.VideoAdEventType.VideoAdEventType_Success, null);
        gameHandler.getVideoAdManager().checkForPendingReward();
        // Trigger check if there are other ads available
        checkVideoAdPopup();

        // Check for any pending rewards.

        checkPendingReward(800);
        isUserWatchingAd = false;

    }

    /**
     * Connectivity changes are ignored while an ad is being watched.
     */
    @Override
    public void videoAdManagerOnConnectivityChanged() {
        if (isUserWatchingAd) {
            return;
        }
        checkVideoAdPopup();
    }


    /**
     * The reward is stored through the video ad manager; pending coins are only credited now when
     * the screen is resumed, otherwise refreshPendingRewards credits them on the next resume.
     */
    @Override
    public void videoAdManagerOnRewardUser(@NonNull String provider, @NonNull String ad32savedData, int amount) {
        gameHandler.getVideoAdManager().rewardUser(ad32savedData, amount);
        if (isResumed) {
            checkPendingReward(800);
        }
    }

    /**
     * Reads the user from the game handler rather than the user field. Any nonzero pending amount
     * is added as hard coins with the event sent after waitTime, then reset to 0 and saved; with
     * 50 pending and a wait of 800, the coins show 800 ms later.
     */
    public void checkPendingReward(int waitTime) {
        User localUser = null;

        if (gameHandler != null) {
            localUser = gameHandler.getUser();
        }

        if (localUser == null) {
            return;
        }

        // Test for pending coins.
        if (localUser.getPendingCoins() != 0) {
            // Update coins, and save
            localUser.addHardCoinsAndDispatchEventWithDelay(localUser.getPendingCoins(), waitTime);

            localUser.setPendingCoins(0);
            localUser.saveGameState();
        }
    }

    /**
     * The guessbox letters are copied so the fragment never holds the puzzle's own list; an empty
     * list is not passed to the fragment.
     */
    protected void refreshGuessboxView(boolean animated, boolean force) {
        ArrayList<Letter> answerCopy = new ArrayList<>(puzzle.getGuessbox());

        if (answerCopy.size() == 0) {
            return;
        }

        if (guessboxFragment != null) {
            guessboxFragment.setDataWithAnimation(answerCopy, animated, force);
        }
    }

    /**
     * Same copy and empty check as refreshGuessboxView, for the sandbox letters.
     */
    protected void refreshSandboxView(boolean animated, boolean force) {
        ArrayList<Letter> answerCopy = new ArrayList<>(puzzle.getSandbox());
        if (answerCopy.size() == 0) {
            return;
        }

        if (sandboxFragment != null) {
            sandboxFragment.setData(answerCopy, animated, force);
        }

    }

    /**
     * Both theme pack callbacks clear the dialog's listener and go to the theme packs screen; only
     * the theme completed dialog is dismissed here.
     */
    @Override
    public void onClickThemePack(@NonNull DialogThemeCompleted dialog, View view) {
        dialog.dismissAllowingStateLoss();
        dialog.listener = null;
        didClickThemesButton();
    }

    @Override
    public void onClickThemePack(@NonNull DialogNewPuzzle dialog, View view) {
        dialog.listener = null;
        didClickThemesButton();
    }

    /*
     * Private Methods
     */
    private void refreshPendingRewards() {
        // Runs the whole reward round on the UI thread: the video ad reward check, pending coins
        // after 800 ms, notification data, free coins, free boosts, push rate-me and bonus offer,
        // pending settings, then the boost buttons and boost counts.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (gameHandler == null) {
                    Log.e("GameScreen", "refresh failed: gameHandler is null");
                    return;
                }

                // Check for any pending rewards.
                gameHandler.getVideoAdManager().checkForPendingReward();
                checkPendingReward(800);
                processNotificationData();
                checkRewards();
                checkFreeHintsSettings();
                refreshBoostButtons();
                updateBoostButtonPrices();

                gameHandler.getBoostManager().updateBoosts();
            }
        });
    }

    /**
     * Each check returns on its own when it has nothing to show, so several alerts can appear in
     * one round.
     */
    private void checkRewards() {
        checkFreeCoins();
        checkFreeBoosts();
        checkPushRateMe();
        checkBonusIAP();
    }

    /**
     * The tip is shown once the solved count reaches the "rateMePuzzleInitial" config value, as
     * long as no rate-me reward was received and the tip was never pressed; with 10 configured, 10
     * solved puzzles qualify.
     */
    private void checkRateMeTip() {
        int rateMePuzzleInitial;
        try {
            rateMePuzzleInitial = gameHandler.getGameConfig().getGameConfigs().getInt("rateMePuzzleInitial");
        } catch (Exception e) {
            Log.e("GameScreen", e.getMessage());
            rateMePuzzleInitial = -1;
        }

        // -1 stands for an unreadable config value and turns the tip check off.
        if (rateMePuzzleInitial == -1) {
            return;
        }

        boolean hasSolvedEnoughPuzzles = gameHandler.getUser().getAllSolvedPuzzles().size() >= rateMePuzzleInitial;
        boolean isTipPressed = UserDefaults.getBooleanWithDefault(this, "rateMeNotificationTipPressed", false);

        if (rateMeTip != null) {
            if (hasSolvedEnoughPuzzles && !user.getHasReceivedRateMeReward() && !isTipPressed) {
                rateMeTip.setListener(this);
                rateMeTip.show();
            } else {
                rateMeTip.hide();
            }
        }
    }

    /**
     * The decision runs on a new thread and this method returns at once; only the guide move is
     * posted to the UI thread. When the tip shows, the user's last video ad notification date is
     * set to now.
     */
    private void checkVideoAdPopup() {
        Log.d("GameScreen", "checkVideoAdPopup()");
        new Thread() {
            @Override
            public void run() {
                gameHandler.getVideoAdPuzzleViewNotificationManager().setActivity(GameScreenVC.this);
                // The notification manager is given this activity before it decides for the
                // "game_screen_did_appear" trigger.
                boolean shouldShowPopup = gameHandler.getVideoAdPuzzleViewNotificationManager().shouldShowPopup("game_screen_did_appear");

                if (videoAdTip == null) {
                    Log.d("GameScreen", "checkVideoAdPopup() failed: videoAdAvailableTipVC is null");
                    return;
                }

                if (!shouldShowPopup) {
                    Log.d("GameScreen", "checkVideoAdPopup() failed: Cannot show popup");
                    videoAdTip.hide();
                    return;
                }

                // Move the hint guide on large screens.
                int screenSize = GameScreenVC.this.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
                // The guide is moved at most once, to 75% on extra large screens and 65% on large
                // ones; other sizes keep the layout value.
                if (screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
                    if (!isVideoAdGuideAdjusted) {
                        setVideoAdHintGuide(VideoAdHintSize.XLarge);
                    }
                } else if (screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE && !isVideoAdGuideAdjusted) {
                    setVideoAdHintGuide(VideoAdHintSize.Large);
                }

                videoAdTip.setReward(gameHandler.getVideoAdManager().getVideoAdReward());
                videoAdTip.setListener(GameScreenVC.this);
                videoAdTip.show();
                user.setLastPuzzleViewVideoAdNotificationDate(new Date());
                Log.d("GameScreen", "checkVideoAdPopup() success: popup shown");
            }
        }.start();
        Log.d("GameScreen", "checkVideoAdPopup(): thread started");
    }

    /**
     * Posted to the UI thread; a layout without the guide is left alone, and the flag is set only
     * after the guide has moved.
     */
    private void setVideoAdHintGuide(@NonNull final VideoAdHintSize size) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Guideline guide = (Guideline) findViewById(R.id.videoAdHintVerticalGuide);
                if (guide == null) {
                    return;
                }

                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) guide.getLayoutParams();
                switch (size) {
                    case Large:
                        layoutParams.guidePercent = 0.65f;
                        break;

                    case XLarge:
                        layoutParams.guidePercent = 0.75f;
                        break;

                    default:
                        break;
                }
                guide.setLayoutParams(layoutParams);
                isVideoAdGuideAdjusted = true;
            }
        });
    }

    /**
     * Only runs while waiting for theme puzzles. It updates the new-puzzle dialog's progress with
     * the available puzzle count over the spinner threshold, then closes the dialog and reloads
     * the puzzle once hasEnoughPuzzlesAvailable agrees.
     */
    private void updateNewPuzzlesProgress() {
        if (!isWaitingForThemePuzzles) {
            return;
        }

        // Get the number of puzzles available.
        int puzzlesAvailable = themedPuzzleHandler.getAvailablePuzzles().size();
        int puzzlesToHideSpinner = getHideSpinnerPuzzleCount();

        getNewPuzzleDialog().setProgressMax(puzzlesToHideSpinner);
        getNewPuzzleDialog().setProgress(puzzlesAvailable);

        // Check if a theme pack is available, and dismiss the dialog.
        if (hasEnoughPuzzlesAvailable()) {
            DialogFragment newPuzzleDialog = getNewPuzzleDialog();
            if (newPuzzleDialog != null) {
                newPuzzleDialog.dismissAllowingStateLoss();
            }

            isWaitingForThemePuzzles = false;
            refreshPuzzleUi();
        }
    }

    /**
     * Refreshes without reset, so a saved puzzle of the active theme is preferred.
     */
    private void refreshPuzzleUi() {
        updatePuzzleView(false);
    }

    /**
     * Standard dim level of 0.75; fadeOutBlackBackground always fades from 0.75 back to 0.
     */
    private void showBlackBackground(int duration) {
        fadeInBlackBackground(duration, 0.75f);
    }

    /**
     * Notification data is cleared before it is sent on, so the same data is not handled twice.
     */
    private void processNotificationData() {
        BaseBundle bundle = NotificationBroadcastReceiver.getNotifData(this);

        if ((bundle != null) && (bundle.size() > 0)) {
            NotificationBroadcastReceiver.clearNotifData(this);

            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("launchExtras", bundle);

            EventCenter.defaultCenter().dispatchEvent("com.alvolor.plexiword.event.process_notification_data", this, map);
        }
    }

    /**
     * Created once and kept, so progress updates and dismissal work on the same dialog instance.
     */
    @NonNull
    private DialogNewPuzzle getNewPuzzleDialog() {
        if (newPuzzleDialog == null) {
            newPuzzleDialog = new DialogNewPuzzle();
            newPuzzleDialog.listener = this;
        }

        return newPuzzleDialog;
    }

    /**
     * A puzzle marked for replay gives 0 coins; any other puzzle gives its own reward.
     */
    private int getPuzzleReward() {
        // If the player is a replay player and previously solved this puzzle, return 0.
        String puzzleIdentifier = puzzle.getIdentifier();
        if (user.isPuzzleIdForReplay(puzzleIdentifier)) {
            return 0;
        }

        int puzzleReward = puzzle.getReward();
        return puzzleReward;
    }

    /**
     * For remove and reveal boosts that succeed, the guessbox status follows the puzzle status,
     * and undo is disabled whether or not the boost worked. A skip that succeeds reveals each
     * letter. Every boost then redraws, force-saves and refreshes the boost buttons and prices.
     */
    private void applyBoostEffect(@NonNull String boostID, boolean success) {
        if (boostID.equals("removeLetter") || boostID.equals("revealOneLetter")) {
            // Refresh the guessbox status.
            if (success) {
                switch (puzzle.status) {
                    case Correct:
                        setGuessboxStatus(GuessBoxStatus.GuessboxCorrect);
                        break;

                    case Almost:
                        setGuessboxStatus(GuessBoxStatus.GuessboxAlmost);
                        break;

                    default:
                        setGuessboxStatus(GuessBoxStatus.GuessboxNormal);
                        break;
                }
            }

            // Disable the undo button.
            puzzleHelper.disableUndoButton();
        } else if (boostID.equals("skipPuzzle")) {
            if (success) {
                int len = puzzle.getWord().length();
                for (int i = 0; i < len; ++i) {
                    new RevealLetter().playEffectForPuzzle(puzzle);
                }
            }
        }

        refreshGuessboxView();
        refreshSandboxView();
        savePuzzleState(true);

        refreshBoostButtons();
        updateBoostButtonPrices();
    }

    /**
     * Updates the helper slider for the new status and returns the status the guessbox should
     * show. During the tutorial almost is shown and returned as wrong, so the search tip only
     * appears after the tutorial.
     */
    @NonNull
    final private GuessBoxStatus applyGuessboxStatus(@NonNull GuessBoxStatus newStatus, boolean isUserFinishedTutorial) {
        GuessBoxStatus appliedStatus = newStatus;

        if (newStatus == GuessBoxStatus.GuessboxNormal) {
            puzzleHelper.hideSlider();
        } else if (newStatus == GuessBoxStatus.GuessboxCorrect) {
            puzzleHelper.showCorrectSlider();
        } else if (newStatus == GuessBoxStatus.GuessboxWrong) {
            puzzleHelper.showWrongSlider(isUserFinishedTutorial);
        } else if (newStatus == GuessBoxStatus.GuessboxAlmost) {
            if (!isUserFinishedTutorial) {
                // Display a wrong slider instead.
                puzzleHelper.showWrongSlider(isUserFinishedTutorial);
                appliedStatus = GuessBoxStatus.GuessboxWrong;
            } else {
                puzzleHelper.showAlmostCorrectSlider();
                if (googleSearchTip != null) {
                    googleSearchTip.show(true);
                }
            }
        }

        return appliedStatus;
    }

    /**
     * Threshold for closing the new-puzzle spinner, read from "hideSpinnerPuzzleCount" with 1 used
     * when it cannot be read.
     */
    private int getHideSpinnerPuzzleCount() {
        int hideSpinnerPuzzleCount = 1;
        try {
            hideSpinnerPuzzleCount = gameHandler.getGameConfig().getGameConfigs().getInt("hideSpinnerPuzzleCount");
        } catch (JSONException e) {
            Log.printStackTrace(e);
        }

        return hideSpinnerPuzzleCount;
    }

    /**
     * Enough puzzles means the available count reaches the threshold, or no download manager
     * exists, or no puzzle of the active theme is still pending. With threshold 5, 3 available and
     * 2 pending, it returns false.
     */
    private boolean hasEnoughPuzzlesAvailable() {
        int puzzlesCount = themedPuzzleHandler.getAvailablePuzzles().size();
        int hideSpinnerPuzzleCount = getHideSpinnerPuzzleCount();

        if (puzzlesCount >= hideSpinnerPuzzleCount) {
            return true;
        }

        ThemePackDownloadProgressManager themePackDownloadProgressManager = gameHandler.getThemePackDownloadProgressManager();

        // If the theme pack download progress manager is null, return true.
        if (themePackDownloadProgressManager == null) {
            return true;
        }

        // While puzzles of the active theme are still pending, there are not enough puzzles yet.
        int pendingPuzzlesCount = 0;

        pendingPuzzlesCount = themePackDownloadProgressManager.pendingPuzzlesCountForThemePack(themedPuzzleHandler.getActiveTheme());

        if (pendingPuzzlesCount >= 1) {
            return false;
        }

        return true;
    }

    /**
     * The age gate check stops at the first failing condition: it needs a handler, a user, a new
     * age gate user, a finished tutorial, no no-ads purchase, a gate not yet shown, the
     * "familyModeEnable" feature, and no age gate dialog already attached.
     */
    private void checkAgeGatePopup() {
        if (gameHandler == null) {
            return;
        }

        if (user == null) {
            return;
        }

        if (!gameHandler.getAgeGateManager().isAgeGateNewUser()) {
            return;
        }

        if (!user.getHasFinishedTutorial()) {
            // The tutorial has not finished.
            return;
        }

        if (user.hasNoAds()) {
            // The user has no ads already.
            return;
        }

        if (user.hasShownAgeGate()) {
            // Already shown age gate before
            return;
        }

        if (!gameHandler.getFeatureManager().isFeatureEnabled("familyModeEnable")) {
            return;
        }

        // Check if the age gate dialog is showing
        DialogAgeGateNoAdsIAP dialog = (DialogAgeGateNoAdsIAP) getActiveDialog("AGE_GATE_BLOCKING_NO_ADS_IAP_POPUP");
        if (dialog != null) {
            return;
        }

        int solvedCount = user.getAllSolvedPuzzles().size();
        int showAgeGateLevel = gameHandler.getAgeGateManager().getAgeGateConfig().getFamilyModeShowLevel();
    }

    /**
     * Runs on the shared handler thread. A stored completion bundle is sent once to analytics and
     * then replaced by an empty bundle, so a later resume does not send it again.
     */
    private void checkPendingCompleteLevelLog() {
        KaHandlerThread.getDefaultThread().doRunnable(new Runnable() {
            @Override
            public void run() {
                final ViewController vc = GameScreenVC.this;
                if (vc.gameHandler == null) {
                    Log.e("GameScreen", "checkPendingCompleteLevelLog failed: gameHandler is null");
                    return;
                }

                BaseBundle logCompleteLevelData = UserDefaults.getBundle(vc, "logCompleteLevelData");
                if ((logCompleteLevelData != null) && (logCompleteLevelData.size() > 0)) {
                    String id = logCompleteLevelData.getString("puzzleId");
                    String order = logCompleteLevelData.getString("puzzleOrder");
                    String theme = logCompleteLevelData.getString("puzzleTheme");
                    String solvedPuzzleSize = logCompleteLevelData.getString("solvedPuzzleSize");
                    String hardCoins = logCompleteLevelData.getString("userHardCoins");
                    String reward = "" + logCompleteLevelData.getString("reward");

                    gameHandler.getAnalyticsManager().logCompleteLevelWithLevelId(id, order, theme, solvedPuzzleSize, hardCoins, reward);

                    Bundle bundle = new Bundle();
                    UserDefaults.putBundle(GameScreenVC.this, "logCompleteLevelData", bundle);
                }
            }
        });
    }

    /**
     * Shows the banner fragment and asks the banner manager to fill it when banners are allowed;
     * otherwise hides the fragment.
     */
    private void updateBannerAd() {
        if (bannerFragment == null) {
            return;
        }

        boolean shouldShowBannerAd = BannerAdManager.shouldShowBannerAd();

        if (shouldShowBannerAd) {
            Log.d("GameScreen", "Showing banner ad");
            bannerFragment.showBannerAdsFragment();
            BannerAdManager.showBannerAd(this, bannerFragment);
        } else {
            Log.d("GameScreen", "Hiding banner ad");
            bannerFragment.hideBannerAdsFragment();
        }
    }

    private HashMap<String, String> getScreenshotLocations() {
        return GameScreenScreenshotHelper.getScreenshotLocation();
    }

    /**
     * The skip price is 35 coins per letter that is not yet locked, and only when 1 to 4 letters
     * are left; a 6-letter word with 2 locked letters costs 4 × 35 = 140. Other counts keep the
     * button's current price.
     */
    private void updateBoostButtonPrices() {
        if (puzzle == null || boostButtons == null) {
            return;
        }

        int locked = puzzle.getLockedCharactersModel().size();
        int letters = puzzle.getWord().length() - locked;
        if (letters < 5 && letters > 0) {
            int skipPrice = letters * 35;
            boostButtons.updateSkipButtonPrice(skipPrice);
        }
    }

    /**
     * The && stops early, so hasUnrevealedLetters only runs, and may disable reveal, when extra
     * characters exist. The buttons are reset only when both checks pass.
     */
    private void refreshBoostButtons() {
        if (boostButtons == null) {
            return;
        }

        if (hasExtraCharacters() && hasUnrevealedLetters()) {
            boostButtons.resetButtons();
        }
    }

    /**
     * Only acts when the theme is finished, and blocks the back button. An attached dialog is
     * given the current theme and this listener again; a new dialog is created only when
     * canShowPopup allows it.
     */
    private void showOutOfPuzzlesPopup() {
        ThemedPuzzleHandler.ThemeState themeState = themedPuzzleHandler.getCurrentThemeState();

        if (themeState == ThemedPuzzleHandler.ThemeState.PuzzlesAllDone || themeState == ThemedPuzzleHandler.ThemeState.PuzzlesAllDoneWithDownloadable) {
            backButtonClickable = false;
            DialogThemeCompleted dialog = (DialogThemeCompleted) getActiveDialog("OUT_OF_PUZZLES_POPUP");
            if (dialog == null) {
                if (!canShowPopup()) {
                    return;
                }

                dialog = new DialogThemeCompleted();
                dialog.theme = gameHandler.getThemedPuzzleHandler().getActiveTheme();
                dialog.listener = this;
                showDialog(dialog, "OUT_OF_PUZZLES_POPUP");
            } else {
                dialog.theme = gameHandler.getThemedPuzzleHandler().getActiveTheme();
                dialog.listener = this;
            }
        }
    }

    /**
     * Only for a theme being replayed that still has unsolved puzzles: Continue takes it out of
     * replay, reloads the puzzle list and shows the next unsolved puzzle.
     */
    private void checkNewThemePuzzlesDialog() {
        Theme activeTheme = themedPuzzleHandler.getActiveTheme();
        final String activeThemeKey = activeTheme.getKey();

        // Only for theme packs that are being replayed.
        boolean hasReplayedPuzzlePack = themedPuzzleHandler.isThemePackReplayedUsingThemeKey(activeThemeKey);

        if (!hasReplayedPuzzlePack) {
            return;
        }

        // Check if there are any unsolved puzzles for this theme pack.
        int unsolvedPuzzles = themedPuzzleHandler.getNumberOfUnsolvedPuzzlesForThemeKey(activeThemeKey);

        // A replayed theme with no unsolved puzzles left shows nothing.
        if (unsolvedPuzzles < 1) {
            return;
        }

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle("New Puzzles");
        final String message = "We have new puzzles for the " + activeTheme.getName() + " theme pack! Skip ahead to the new puzzles.";
        alertDialogBuilder.setMessage(message);
        alertDialogBuilder.setCancelable(true);
        alertDialogBuilder.setPositiveButton("Continue", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                themedPuzzleHandler.removeThemePackForReplay(activeTheme);
                themedPuzzleHandler.refreshPuzzles();
                refreshPuzzleUi();
                dialog.cancel();
            }
        });

        alertDialogBuilder.create();
        alertDialogBuilder.show();
    }

    /**
     * enableScreen and disableScreen send their screen event and set the same flags in the same
     * order; guessbox, sandbox, helper and picture box are used without null checks.
     */
    private void enableScreen() {
        EventCenter.defaultCenter().dispatchEvent("enableScreen");

        if (rateMeTip != null) {
            rateMeTip.enabled = true;
        }

        isScreenEnabled = true;

        guessboxFragment.isEnabled = true;
        sandboxFragment.isEnabled = true;
        puzzleHelper.enabled = true;
        if (toolbar != null) {
            toolbar.enabled = true;
        }
        pictureBox.enabled = true;
    }

    private void disableScreen() {
        EventCenter.defaultCenter().dispatchEvent("disableScreen");

        if (rateMeTip != null) {
            rateMeTip.enabled = false;
        }

        isScreenEnabled = false;

        guessboxFragment.isEnabled = false;
        sandboxFragment.isEnabled = false;
        puzzleHelper.enabled = false;
        if (toolbar != null) {
            toolbar.enabled = false;
        }
        pictureBox.enabled = false;
    }

    /**
     * Does nothing without the overlay or when it is not showing. The fade always starts at alpha
     * 0.75, whatever maxAlpha fadeInBlackBackground used, and the view is set to GONE only when
     * the animation ends. The banner background fades out with it.
     */
    final void fadeOutBlackBackground(final int duration) {
        if (blackBackgroundView == null) {
            return;
        }

        if (isBlackBackgroundShowing) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    isBlackBackgroundShowing = false;

                    if (dimAnimatorSet != null) {
                        dimAnimatorSet.cancel();
                    }

                    {
                        // The overlay is made visible again so the fade out can be seen when it
                        // was hidden some other way.
                        blackBackgroundView.setVisibility(View.VISIBLE);
                        dimAnimatorSet = new AnimatorSet();
                        dimAnimatorSet.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(final Animator animation) {
                                setBlackBackgroundVisibility(View.GONE);
                                dimAnimatorSet = null;
                            }
                        });

                        Animator fadeAnimator = ViewAnimationManager.getFadeAnimator(blackBackgroundView, duration, 0.75f, 0.f);
                        dimAnimatorSet.play(fadeAnimator);
                        dimAnimatorSet.start();
                        setBannerBackgroundVisible(false,true);
                    }
                }
            });
        }
    }

    /**
     * Only skip, reveal and remove boosts have their own log call; other ids are not logged here.
     */
    private void logBoostUse(@NonNull Boost boost) {
        String boostId = boost.getIdentifier();
        AnalyticsManager analyticsManager = gameHandler.getAnalyticsManager();
        switch (boostId) {
            case "skipPuzzle":
                analyticsManager.logBoostSkipPuzzle(boost);
                break;

            case "revealOneLetter":
                analyticsManager.logBoostRevealALetter(boost);
                break;

            case "removeLetter":
                analyticsManager.logBoostRemoveALetter(boost);
                break;
            default:
                break;
        }
    }

    /**
     * When the zoom-in is still running it is ended and the method returns, and the end listener
     * then makes the zoomed view tappable. A finished zoom is closed with its runnable. Then,
     * without active popups the overlay fades; otherwise only the top popup is dismissed.
     */
    private void dismissOverlay() {
        // Hide zoomed image
        if (zoomedView != null) {
            if (zoomCloseRunnable != null) {
                if (zoomAnimator != null) {
                    zoomAnimator.end();
                    return;
                }

                runOnUiThread(zoomCloseRunnable);
            }
        }

        // Hide popup
        if (!gameHandler.getPopupManager().haveActivePopups()) {
            fadeOutBlackBackground(300);
        } else {
            gameHandler.getPopupManager().dismissActivePopup();
        }
    }

    /*
     * coins
     */
    private void updateCoinsDisplay() {
        // The toolbar is updated on the UI thread with the user's current hard coins.
        if (toolbar != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    toolbar.setCoins(user.getHardCoins());
                }
            });
        }
    }

    /**
     * The time stored here is what the notification helper's interval check reads before asking
     * again.
     */
    private void saveNotificationPromptTime() {
        UserDefaults.putLong(this, "LAST_ASK_DATE_FOR_NOTIFICATION_PROMPT", System.currentTimeMillis());
    }

    private void onNotificationDisabled() {
        EventCenter.defaultCenter().dispatchEvent("com.alvolor.plexiword.event.notificaiton.disabled");
        saveNotificationPromptTime();
    }

    private void onNotificationEnabled() {
        EventCenter.defaultCenter().dispatchEvent("com.alvolor.plexiword.event.notificaiton.enabled");
        saveNotificationPromptTime();
    }

    /**
     * Sets the alpha only when it differs from the current value.
     */
    private void setBlackBackgroundAlpha(float alpha) {
        if (blackBackgroundView == null) {
            return;
        }

        if (alpha != blackBackgroundView.getAlpha()) {
            blackBackgroundView.setAlpha(alpha);
        }
    }

    /*
     * IAP consume results
     */
    public void onConsumeFailed(@NonNull IAPProduct product, @NonNull String reason) {
        // A second failure while one is handled is ignored. The timeout comes from config when it
        // can be read; with 20 seconds the runnable runs 20 × 1000 = 20000 ms later.
        if (isConsumingIap) {
            return;
        }

        isConsumingIap = true;
        try {
            iapTimeoutSeconds = gameHandler.getGameConfig().getGameConfigs().getInt("iapLoadingTimeout");
        } catch (JSONException e) {
            Log.getStackTraceString(e);
        }

        // Show a loading dialog until the timeout, then an error alert.
        iapLoadingDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        // A full screen translucent dialog that cannot be cancelled, so the player waits for
        // success or the timeout.
        iapLoadingDialog.requestWindowFeature(Window.FEATURE_PROGRESS);
        iapLoadingDialog.setContentView(R.layout.consume_progress_dialog);
        iapLoadingDialog.setCancelable(false);
        iapLoadingDialog.show();

        iapTimeoutRunnable = new Runnable() {
            @Override
            public void run() {
                iapLoadingDialog.dismiss();
                showConnectionErrorAlert();
            }
        };
        iapTimeoutHandler = new Handler();
        iapTimeoutHandler.postDelayed(iapTimeoutRunnable, iapTimeoutSeconds * 1000L);
    }

    /**
     * Cancels a running failure wait first, then shows the thank-you alert; confirming or
     * cancelling it refreshes the coins shown. onResume dismisses this alert after the amazing
     * pack is consumed.
     */
    public void onConsumeSucceed(@NonNull IAPProduct product) {
        if (isConsumingIap) {
            isConsumingIap = false;
            iapLoadingDialog.dismiss();
            iapTimeoutHandler.removeCallbacks(iapTimeoutRunnable);
        }

        thankYouAlert = new AlertView(this);
        thankYouAlert.setTitle("Thank you");
        thankYouAlert.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                updateCoinsDisplay();
            }
        });
        // With a product value of 500 the message reads "Thank you for your purchase. Here is 500
        // coins.".
        thankYouAlert.setMessage(String.format(Locale.US, "Thank you for your purchase. Here is %d coins.", product.getValue()));
        thankYouAlert.setAcceptButtonTitle("Confirm", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                updateCoinsDisplay();
                dialog.dismiss();
            }
        });
        thankYouAlert.show();
    }

    /**
     * This function zooms a picture box into a larger picture box within the game-screen.
     *
     * @param pbj : the PictureBoxVC picture
     */
    private void zoomPicture(@NonNull Picture pbj) {
        // A tap during a running zoom ends it and returns, so the zoom finishes instead of a
        // second one starting.
        if (zoomAnimator != null) {
            // In the process of animating a zoom, abort and animate out
            zoomAnimator.end();
            zoomAnimator = null;
            return;
        }

        // The zoomed view is raised above the overlay before it is animated.
        View zoomedView2 = findViewById(R.id.zoomedView);
        zoomedView2.bringToFront();
        zoomedView = zoomedView2;

        // Compares with the first picture by reference to choose which small picture the zoom
        // starts from.
        boolean animatePicture1 = pictureBox.getPicture1() == pbj;
        ImageView zoomedImage = (ImageView) zoomedView2.findViewById(R.id.zoomedImage);
        zoomedImage.setImageBitmap(pbj.getImage());

        View include1 = pictureBox.getView().findViewById(R.id.include1);
        ImageView animatePhoto = (ImageView) include1.findViewById(R.id.imgPhoto1);
        ImageView mainImage;
        Rect startRect;
        // The rectangles are measured only on the first zoom; later zooms reuse them.
        if (pictureBoxRect1 == null || pictureBoxRect2 == null) {
            pictureBoxRect1 = new Rect();
            pictureBoxRect2 = new Rect();

            animatePhoto.getGlobalVisibleRect(pictureBoxRect1);
            findViewById(R.id.zoomedView).getGlobalVisibleRect(zoomedViewRect);
        }

        // Runs on every zoom, so the target stays clear of the banner area.
        adjustZoomRectForBanner();


        if (animatePicture1) {
            mainImage = (ImageView) include1.findViewById(R.id.imageView1);
            startRect = pictureBoxRect1;
        } else {
            View ch = pictureBox.getView().findViewById(R.id.include2);
            mainImage = (ImageView) ch.findViewById(R.id.imageView2);
            animatePhoto = (ImageView) ch.findViewById(R.id.imgPhoto2);
            startRect = pictureBoxRect2;
        }

        // The zoom starts at the scale where the target's height matches the small picture and
        // widens the start rectangle to the same aspect. Start height 100 and target 400 give
        // 0.25; a target width of 360 scales to 90, so a start width of 80 grows by 10, 5 on each
        // side.
        float targetToStartRatio = (float) startRect.height() / zoomedViewRect.height();
        final float widthDiff = (zoomedViewRect.width() * targetToStartRatio) - startRect.width();
        float shiftX = widthDiff * 0.5f;
        startRect.left = (int) (startRect.left - shiftX);
        startRect.right = (int) (startRect.right + shiftX);

        mainImage.setVisibility(View.INVISIBLE);
        animatePhoto.setVisibility(View.INVISIBLE);

        zoomedView2.setVisibility(View.VISIBLE);
        zoomedView2.setPivotX(0);
        zoomedView2.setPivotY(0);

        // The close animation drops 3% of the small image's width and stops 0.03 below the start
        // scale, 0.22 in this example.
        int deltaTop = (int) (mainImage.getWidth() * 0.03f);

        float finalScale = targetToStartRatio - 0.03f;

        // The two small images are hidden above and are handed to the close runnable with the zoom
        // parameters.
        zoomCloseRunnable = new PictureFlyRunnable(this, zoomedView2, startRect, deltaTop, finalScale, mainImage, animatePhoto, pbj);
        View.OnClickListener zoomedViewListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (zoomCloseRunnable != null) {
                    runOnUiThread(zoomCloseRunnable);
                }
            }
        };
        mSoundManager.playSoundPicture();

        // With the pivot at the top-left corner, position and scale move together from the small
        // picture to the target over 200 ms, slowing down at the end.
        ObjectAnimator positionXAnimator = ObjectAnimator.ofFloat(zoomedView2, View.X, startRect.left, zoomedViewRect.left);
        ObjectAnimator positionYAnimator = ObjectAnimator.ofFloat(zoomedView2, View.Y, startRect.top, zoomedViewRect.top);
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(zoomedView2, View.SCALE_X, targetToStartRatio, 1.0f);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(zoomedView2, View.SCALE_Y, targetToStartRatio, 1.0f);

        AnimatorSet zoomAnimation = new AnimatorSet();
        zoomAnimation.play(positionXAnimator).with(positionYAnimator).with(scaleXAnimator).with(scaleYAnimator);
        zoomAnimation.setDuration(200);
        zoomAnimation.setInterpolator(decelerateInterpolator);
        zoomAnimation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animator) {
                clearZoomAnimator();
                zoomedView2.setOnClickListener(zoomedViewListener);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                clearZoomAnimator();
                zoomedView2.setOnClickListener(zoomedViewListener);
            }
        });
        zoomAnimation.start();
        // The field is set after start; the listeners clear it when the animation ends or is
        // cancelled and only then make the zoomed view close on tap.
        zoomAnimator = zoomAnimation;
    }

    private void clearZoomAnimator() {
        zoomAnimator = null;
    }



    /**
     * Resets all zoom state so the next picture tap starts a fresh zoom, then enables the buttons
     * disabled in didClickPictureBox.
     */
    final void enableButtonsAfterZoom(@NonNull String param) {
        zoomedView = null;
        zoomAnimator = null;
        zoomCloseRunnable = null;

        EventCenter.defaultCenter().dispatchEvent("com.alvolor.plexiwordandroid.EVENT_ENABLE_BUTTONS");
    }

    /*
     * Quests.
     */

    protected boolean showQueuedQuestCompletedPopup(String location) {
        // Returns false in this class, so onClickLater goes on to the out-of-puzzles popup.
        return false;
    }

    /**
     * Returns true when the boost is paid. Free uses come first and cost no coins; otherwise the
     * cost is taken from hard coins when enough are there, so 100 from 250 leaves 150. Short on
     * coins it logs the failure and sends BOOST_NOT_ENOUGH_COINS, which opens the store from
     * onEvent.
     */
    private boolean payForBoost(@NonNull Boost boost) {
        // Has the boost free uses?
        if (boost.hasFreesUses()) {
            // A free use is spent by id and the boost instances are refreshed so the counts are
            // right.
            String boostID = boost.getIdentifier();

            // Use a free boost.
            RewardManager.getInstance().useFreeBoost(boostID);

            // Refresh the boost instances so we have the correct number of boosts.
            gameHandler.getBoostManager().updateBoosts();

            // Log.
            gameHandler.getAnalyticsManager().logLocalyticsCampaignConvert("freeBoost", boostID);

            return true;
        }

        // Does the player have enough coins?
        if (user.getHardCoins() >= boost.getCost()) {
            // Deduce the coins.
            user.addHardCoinsAndDispatchEvent(-1 * boost.getCost());

            // Dispatch the boost use.
            gameHandler.getAnalyticsManager().logPurchase(boost);
            // A paid use is logged as a purchase and a boost use.
            gameHandler.getAnalyticsManager().logUseBoost(boost.getIdentifier(), puzzle.getIdentifier(), "no");

            // Log to Localytics boost use.
            logBoostUse(boost);

            return true;
        }

        // Not enough coins.
        gameHandler.getSoundManager().playSoundGeneric();
        // Only the short-on-coins branch plays a sound here.
        gameHandler.getAnalyticsManager().logInsufficientCurrency(boost);
        gameHandler.getAnalyticsManager().logSpendCredits(boost.getIdentifier(), "boost", boost.getCost() + "", puzzle.getTheme(), puzzle.getIdentifier(), "fail", "insufficient_coins");
        EventCenter.defaultCenter().dispatchEvent(DialogBoost.BOOST_NOT_ENOUGH_COINS);
        return false;
    }

    /*
     * BoostButtonsListener
     */
    @Override
    public void boostRemoveLetterPressed(@NonNull Boost boost) {
        // The effect runs only after payment; its success decides the guessbox status update in
        // applyBoostEffect.
        if (payForBoost(boost)) {
            RemoveLetter boostEffect = new RemoveLetter();
            boolean success = boostEffect.playEffectForPuzzle(puzzle);

            // Apply the boost effect.
            applyBoostEffect("removeLetter", success);
        }
    }

    @Override
    public void boostRevealLetterPressed(@NonNull Boost boost) {
        if (payForBoost(boost)) {
            RevealLetter boostEffect = new RevealLetter();
            boolean success = boostEffect.playEffectForPuzzle(puzzle);

            // Apply the boost effect.
            applyBoostEffect("revealOneLetter", success);
        }
    }

    @Override
    public void boostSkipPressed(@NonNull Boost boost) {
        // Skip has no effect object here; applyBoostEffect reveals each letter with success true.
        if (payForBoost(boost)) {
            applyBoostEffect("skipPuzzle", true);
        }
    }

    /**
     * Ad triggers start through the handler's shared instance.
     */
    protected void startAdTriggers() {
        GameHandler.getInstance().getAdSettings().startTriggers();
    }

    /**
     * Returns false in this class.
     */
    protected boolean shouldInsertBoost() {
        return false;
    }

    /**
     * A popup may show only when none of these five things is open: the update popup, the boost
     * popup, the store popup, a picture popup or a dialog from showDialog.
     */
    protected boolean canShowPopup() {
        boolean canShowPopup = !isNewVersionPopupPending
                && !isBoostPopupShowing
                && !isIapPopupShowing
                && (currentPopup == null)
                && !isPopupShowing;
        return canShowPopup;
    }

    /**
     * Without extra characters the boost price is set to its maximum and false is returned.
     */
    private boolean hasExtraCharacters() {
        if (puzzle == null || boostButtons == null) {
            return false;
        }

        if (puzzle.getExtraCharactersModel().size() == 0) {
            boostButtons.setPriceToMax();
            return false;
        }

        return true;
    }

    /**
     * When the correct characters equal the locked ones, every letter is revealed, so the reveal
     * button is disabled and false is returned.
     */
    private boolean hasUnrevealedLetters() {
        if (puzzle == null || boostButtons == null) {
            return false;
        }

        int correct = puzzle.getCorrectCharactersModel().size();
        int locked = puzzle.getLockedCharactersModel().size();

        if (correct == locked) {
            boostButtons.setRevealLetterButtonEnabled(false);
            return false;
        }

        return true;
    }

    /**
     * Later closes the dialog, clears isPopupShowing, and falls back to the out-of-puzzles popup
     * when no quest popup shows.
     */
    @Override
    public void onClickLater(@NonNull DialogQuestCompleted dialog, @NonNull View v) {
        dialog.dismissAllowingStateLoss();
        isPopupShowing = false;

        if (!showQueuedQuestCompletedPopup("default")) {
            showOutOfPuzzlesPopup();
        }
    }

    /**
     * Collect only dismisses the dialog; isPopupShowing keeps its value.
     */
    @Override
    public void onClickCollect(@NonNull DialogQuestCompleted dialog, @NonNull View v) {
        dialog.dismissAllowingStateLoss();
    }

    @Override
    public void didClickAskUsButton() {
        SupportHelper.getInstance().show(this);
    }

    /**
     * The screen is kept in portrait by requesting portrait again after a landscape change. Before
     * the window is attached the puzzle UI is not refreshed.
     */
    @Override
    @SuppressLint("SourceLockedOrientationActivity")
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Keep the screen in portrait.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        if (!hasAttachedToWindow) {
            return;
        }

        refreshPuzzleUi();
    }

    /**
     * Registers the remaining listeners, applies the search tip settings from config, connects the
     * store consume events and sets up the reward button, then checks the tips before marking the
     * window as attached.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventCenter.defaultCenter().addListener("com.alvolor.plexiword.event.redeem.successfull", this);
        EventCenter.defaultCenter().addListener("com.alvolor.plexiwordandroid.EVENT_APPUPDATE_CONFIG_UPDATED", this);
        EventCenter.defaultCenter().addListener("com.alvolor.plexiword.event.APP_ENTERED_BACKGROUND", this);
        EventCenter.defaultCenter().addListener(DialogBoost.BOOST_NOT_ENOUGH_COINS, this);

        // The overlay is shown again when the menu was active.
        if (isMenuActive) {
            blackBackgroundView.setVisibility(View.VISIBLE);
        }

        JSONObject configs = gameHandler.getGameConfig().getGameConfigs();

        if (this.googleSearchTip != null) {
            try {
                // The display time is given in seconds; 2.5 becomes 2500 ms. A missing key is
                // logged and leaves the remaining tip settings unset.
                googleSearchTip.setNotificationDuration((long) (configs.getDouble("googleSearchNotificationDisplayTime") * 1000.0));
                googleSearchTip.setNotificationShowLimit(configs.getInt("googleSearchNotificationShowLimitPerPuzzle"));
                googleSearchTip.setNotificationText(configs.getString("googleSearchNotificationText"));
            } catch (JSONException e) {
                Log.printStackTrace(e);
            }
        }

        // Consume results come through the store manager's own event center, not the default one.
        gameHandler.getStoreManager().getEventCenter().addListener("com.alvolor.plexiword.event.iap.consumesuccessful", this);
        gameHandler.getStoreManager().getEventCenter().addListener("com.alvolor.plexiword.event.iap.consumefailed", this);

        boolean isRewardAvailable = gameHandler.getInterstitialManager().isRewardAvailable();
        if (toolbar != null) {
            toolbar.shouldEnableInterstitialAdRewardButton(isRewardAvailable);
            if (isRewardAvailable) {
                toolbar.setInterstitialAdRewardButtonText(gameHandler.getInterstitialManager().getRewardString());
            }
        }

        checkRateMeTip();

        checkVideoAdPopup();

        hasAttachedToWindow = true;
    }

    /**
     * Skipped while the menu is active or without a puzzle. With a screenshot path the app chooser
     * shares the image; without one the share goes to Facebook, and a missing location map is
     * logged with no share.
     */
    private void sharePuzzle() {
        if (isMenuActive) {
            return;
        }

        if (puzzle == null) {
            return;
        }

        mSoundManager.playSoundGeneric();

        SocialShareManager.getInstance().setFacebookManager(gameHandler.getFacebookManager());
        SocialShareManager.getInstance().setAnalyticsManager(gameHandler.getAnalyticsManager());
        HashMap<String, String> fileLocation = getScreenshotLocations();

        if(fileLocation==null) {
            KaErrorLog.getSharedInstance().logError("Sharing error", "null screenshot");
            return;
        }
        String imgPath = fileLocation.get("normal_screenshot");

        if (imgPath != null ) {
            SocialShareManager.getInstance().shareWithAppChooser(this,puzzle, Uri.parse(imgPath));
        } else {
            // No screenshot path; share on Facebook instead
            SocialShareManager.getInstance().shareOnFacebook();
        }
    }

    /**
     * These view getters throw when the fragment has no view yet.
     */
    @NonNull
    public View GetSandboxView() {
        View sandboxView = sandboxFragment.getView();
        Objects.requireNonNull(sandboxView);
        return sandboxView;
    }

    @NonNull
    public View GetGuessBoxView() {
        View guessboxView = guessboxFragment.getView();
        Objects.requireNonNull(guessboxView);
        return guessboxView;
    }

    @NonNull
    public View GetToolbarView() {
        View toolbarView = toolbar.getView();
        Objects.requireNonNull(toolbarView);
        return toolbarView;
    }

    /**
     * The cheat stored here runs the test coin events handled in onEvent.
     */
    @Override
    public void setCheat(Cheat cheat) {
        this.cheat = cheat;
    }
}
