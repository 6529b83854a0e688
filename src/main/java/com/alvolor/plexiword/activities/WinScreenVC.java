/*
 * Drives the screen shown after a puzzle is solved. It reads the coin reward and letter data from
 * the launching intent, then plays a timed intro that fades in text, flips the letter boxes and
 * finally reveals either a video-ad offer or the onwards buttons. A tap during the intro skips
 * ahead. Once animationsFinished is set, the continue path may show a rate-me dialog once before
 * finishing. Video-ad and interstitial callbacks from the shared game handler update the shown
 * coin total and log level completion from stored puzzle data, which is cleared after each log so
 * the same data is never logged twice. Flags such as finishRequested, letterBoxesRevealed and the
 * handler's watching and watched flags keep repeated taps and callbacks from acting twice.
 */
package com.alvolor.plexiword.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;

import com.alvolor.events.Event;
import com.alvolor.events.EventCenter;
import com.alvolor.plexiword.PlexiConstants;
import com.alvolor.plexiword.PlexiwordApplication;
import com.alvolor.plexiword.customviews.DynoTextView;
import com.alvolor.plexiword.customviews.Rotate3dAnimation;
import com.alvolor.plexiword.dialogs.DialogRateMe;
import com.alvolor.plexiword.fragments.WinLetterboxVC;
import com.alvolor.plexiword.fragments.WinScreenVideoAdTipVC;
import com.alvolor.plexiword.handlers.GameHandler;
import com.alvolor.plexiword.helpers.Typefaces;
import com.alvolor.plexiword.helpers.UIScaler;
import com.alvolor.plexiword.helpers.ValueHelper;
import com.alvolor.plexiword.lib.UserDefaults;
import com.alvolor.plexiword.managers.InterstitialManager;
import com.alvolor.plexiword.managers.RateMePopupManager;
import com.alvolor.plexiword.managers.VideoAdManager;
import com.alvolor.plexiword.models.Encouragement;
import com.alvolor.plexiword.models.User;
import com.alvolor.plexiword.models.VideoAd;
import com.alvolor.plexiword.models.VideoAdOriginData;
import com.alvolor.plexiwordandroid.R;
import com.alvolor.sharedlibs.errorlog.KaErrorLog;
import com.alvolor.sharedlibs.kooAds.core.KooAdsProvider;
import com.alvolor.sharedlibs.utils.Log;
import com.thoughtworks.xstream.XStream;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;

import org.json.JSONException;

import static android.util.TypedValue.COMPLEX_UNIT_PX;

/**
 * Acts as listener and data source for the video-ad tip fragment and receives interstitial and
 * video-ad callbacks; onEvent handles the rate-me dismissed event that onCreate registers for.
 */
public class WinScreenVC extends ViewController implements WinScreenVideoAdTipVC.WinScreenVideoAdTipVCListener, WinScreenVideoAdTipVC.WinScreenVideoAdTipVCDactaSource, InterstitialManager.InterstitialManagerListener, VideoAdManager.VideoAdManagerListener {
    /**
     * Intent extra keys read in onCreate and shouldOfferVideoAd; COIN_REWARD defaults to 0 and
     * SHOULD_SHOW_AD defaults to true when the extra is absent.
     */
    public final static String COIN_REWARD       = "com.alvolor.plexiword.COIN_REWARD";
	public final static String LETTERBOX_DATA    = "com.alvolor.plexiword.LETTERBOX_DATA";
	public final static String SHOULD_SHOW_AD    = "com.alvolor.plexiword.SHOULD_SHOW_AD";
	
	public static final String ENCOURAGEMENT_XML       = "encouragement.xml";

	/**
	 * Bundle key under which rateMeReward survives recreation, so a pending thank-you dialog can
	 * still be shown by onResume.
	 */
	public static final String RATE_ME_REWARD_COINS = "rateMeRewardCoins";

	public static final int RESULT_CODE = 23945;

	private WinLetterboxVC letterboxFragment;
	private Encouragement encouragement;
	private TextView      encouragementText;
    private TextView      theWordWasText;
	private TextView      earnedCoinsText;

	private ImageView commercialBreakImage;
	private TextView commercialBreakText;

	private int videoAdReward;

    private DynoTextView onwardsButton;
	private Button       enlargedOnwardsButton;

	private ViewGroup winScreenLayout;

	/**
	 * Views given fade-out placeholders in prepareFadeOut; a tap that skips the intro clears their
	 * animations and forces them opaque.
	 */
	private final ArrayList<View> fadingViews    = new ArrayList<>();
	/**
	 * Letter boxes still waiting to flip; each is removed when its intro flip ends, so a skip
	 * re-flips only the boxes not yet shown.
	 */
	private final ArrayList<View> letterBoxViews = new ArrayList<>();

    /**
     * Becomes true 500 ms after onCreate; until then taps on the layout are ignored.
     */
    private boolean interactionReady = false;
	private boolean letterBoxesRevealed = false;
	/**
	 * Guards closeWinScreen so repeated continue taps log and finish only once.
	 */
	private boolean finishRequested = false;

	/**
	 * resumed decides whether ad callbacks update the UI at once or leave it to onResume;
	 * animationsFinished gates the watch and continue actions.
	 */
	private boolean resumed, animationsFinished;

	private GameHandler gameHandler;

    private WinScreenVideoAdTipVC videoAdTipFragment;

    /**
     * -1 means no thank-you is pending; any value of 0 or more makes onResume show the thank-you
     * dialog, and the coin sentence is added only above 0.
     */
    private int  rateMeReward = -1;
	private boolean rateThanksShown = false;
	private RateMePopupManager rateMePopupManager;

    boolean canShowVideoAd = true;

	/**
	 * Base coins for the solved puzzle, read from the intent; a value below 1 means the video ad
	 * is never offered.
	 */
	private Integer coinReward = 0;

	private boolean interstitialShowing;

	private int solvedPuzzleCount;
	private View coinHolder;
	private TextView coinsEarnedText;
	private boolean rateMePopupShown = false;

	/**
	 * Picks uniformly from the constant phrase array; an empty array would make nextInt throw.
	 */
	private String pickEncouragementPhrase() {
		Random random = new Random();
		return PlexiConstants.encouragementPhrases[random.nextInt(PlexiConstants.encouragementPhrases.length)];
	}

	@NonNull
	private Rotate3dAnimation createRotateAnimation(final float fromDegrees, final float toDegrees, final float centerX,
                                                    final float centerY, final float zDepth, final boolean reverse,
													final long duration){
		// Fill-after keeps the end angle once the turn is done, so a flipped box stays flat, and
		// the decelerate interpolator slows the turn toward its end.
		final Rotate3dAnimation rotation = new Rotate3dAnimation(fromDegrees, toDegrees, centerX, centerY, zDepth, reverse);
		rotation.setDuration(duration);
		rotation.setFillAfter(true);
		rotation.setFillEnabled(true);
		rotation.setInterpolator(new DecelerateInterpolator());
		return rotation;
	}
	
	@NonNull
	private String readAssetFile(String filename) {
		String contentStr = "";
		AssetManager assetManager = getAssets();
		try {
		    InputStream inputStream = assetManager.open(filename);
		    try {
		        // Sizes the buffer from available() and reads in one call; the text is kept only
		        // when read fills the buffer, otherwise the empty string is returned, as it also
		        // is after an IOException.
		        int length = inputStream.available();
		        byte[] buffer = new byte[length];
		        if (inputStream.read(buffer) == length)
		            contentStr = new String(buffer);
		    } catch (Throwable t1) {
		        // Closes the stream before rethrowing, so a failure while reading still releases
		        // it; a failure to close is attached to the original error.
		        if (inputStream != null)
		            try {
		                inputStream.close();
		            } catch (Throwable t2) {
		                t1.addSuppressed(t2);
		            }
		        throw t1;
		    }
		    inputStream.close();
		}
		catch (IOException e) {
		    Log.v("ERROR","Loading file");
		}
		return contentStr;
	}
	
	private void closeWinScreen(){
		// Later calls return here, so logging and finish run once per screen.
		if ( finishRequested == true  ) return;
		finishRequested = true;

		// Clears the shared rewarded flag so the next win screen starts unrewarded.
		gameHandler.setWinScreenRewarded(false);
		// When an ad was watched the ad paths log the combined total instead, so only the no-ad
		// path logs the base reward here, for example "10" for a 10-coin win.
		if (!gameHandler.getWatchedAd()) logCompleteLevel(coinReward + "");
		// Resets the shared watched flag so the next win screen can offer an ad again.
		gameHandler.watchedAd(false);

		finish();
	}

	private void hideVideoAdTip() {
		// Skipped once finishing; commitAllowingStateLoss lets the hide happen even after the
		// activity state has been saved.
		if ( !isFinishing() ) {
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.hide(videoAdTipFragment);
			transaction.commitAllowingStateLoss();
		}
	}

	private void logCompleteLevel(@NonNull String coins) {
		Bundle data = getPuzzleData();
		// Null or empty data means the level was already logged, because the stored bundle is
		// replaced by an empty one right after logging.
		if (data != null && data.size() > 0) {
		    String levelId = data.getString("puzzleId");
		    String puzzleOrder = data.getString("puzzleOrder");
		    String puzzleTheme = data.getString("puzzleTheme");
		    String totalBoard = data.getString("solvedPuzzleSize");
		    String hardCoins = data.getString("userHardCoins");

			// Log completelevel
			gameHandler.getAnalyticsManager().logCompleteLevelWithLevelId(levelId, puzzleOrder, puzzleTheme, totalBoard, hardCoins, coins);

			// Clear the stored level data
			UserDefaults.putBundle(this, "logCompleteLevelData" , new Bundle());
		}
	}

	private void onContinueClicked(){
		// During the intro a continue tap only skips the animations; after onAnimationsFinished
		// the same tap continues.
		if (!animationsFinished) {
			revealLetterBoxesAndButtons();
			return;
		}

		// Disabled against double taps; only the rate-me dismiss event re-enables onwardsButton,
		// and closing never re-enables anything.
		setButtonsEnabled(false);

		try {
			gameHandler.getSoundManager().playSoundGeneric();
		}
		catch(Exception e){
			Log.e("WinScreenVC", "Failed playing generic sound.", e);
		}

		gameHandler.getKooAdsManager().cancelAd();

		// The rate-me popup shows at most once per screen, so the next continue tap falls through
		// to closeWinScreen.
		if ( gameHandler.getRateMePopupManager().canShowPopup() && !rateMePopupShown) {
			gameHandler.getRateMePopupManager().increasePopupOccurence();
			rateMePopupShown = true;
			showRateMeDialog();
		}
		else {
			closeWinScreen();
		}
	}

	private void watchVideoAd(){
		// Ignored until the intro finishes, and while an earlier ad request is still pending.
		if (!animationsFinished) return;

		if(gameHandler.isWatchingAd()) {
			// we're still waiting for prev watch ad action - ignore
			return;
		}

		gameHandler.getKooAdsManager().cancelAd();

		hideVideoAdTipOnUi();
		// Blocks all three buttons for 2000 ms while the ad starts.
		disableButtonsTemporarily(2000);

        // Cleared again by successfullyPlayed or failedToPlayVideoAd.
        gameHandler.setWatchingAd(true);

        VideoAdOriginData origin = new VideoAdOriginData("win", null);
		gameHandler.getVideoAdManager().playAvailableVideoAd(origin);
	}

	private void startAnimationSafely(@NonNull final View view, final Animation animation) {
		// Posts to the view's queue so the animation starts on the UI thread; if post returns
		// false, the animation is started directly instead.
		boolean postedInUi = view.post(new Runnable() {
			@Override
			public void run() {
				view.startAnimation(animation);
			}
		});

		if (!postedInUi) {
			view.startAnimation(animation);
		}
	}

    private void setButtonsEnabled(boolean value) {
        videoAdTipFragment.setEnabled(value);
        onwardsButton.setEnabled(value);
        enlargedOnwardsButton.setEnabled(value);
    }

    /*
     * REWARD AD - COMMERCIAL BREAK
     */

	private boolean shouldOfferVideoAd() {
		// The checks run in order and the first one that fails returns false: no base coins, an
		// ad-free user, an ad in progress, already watched or rewarded, no ready video, a rate-me
		// popup due, or the tripleReward feature turned off.
		if (coinReward < 1) {
	        return false;
	    }

		if (gameHandler.getUser().hasNoAds()) {
			return false;
		}

		if (gameHandler.isWatchingAd() || gameHandler.getWatchedAd() || gameHandler.isWinScreenRewarded() ) {
			return false;
		}

		if (!gameHandler.getVideoAdManager().isVideoAdReadyToPlay()) {
			return false;
		}

		// When the rate-me popup can show, the ad is not offered, so one screen never offers both.
		if( gameHandler.getRateMePopupManager().canShowPopup() ){
			return false;
		}

		if ( !gameHandler.getFeatureManager().isFeatureEnabled("tripleReward") ) {
			return false;
		}

		User user = gameHandler.getUser();

		// Ceiling on hard coins for purchasing users; 50000 stays in place when the config key is
		// missing.
		int maxCoinLimit = 50000;
		if (user.hasBoughtIAP()) {
			try {
				maxCoinLimit = gameHandler.getGameConfig().getGameConfigs().getInt("maxCoinLimitWinVideoAdForIAP");
			} catch (JSONException e) {
				// keep default value
			}
		}

		// Defaults to 1 (restriction on) when the key is missing; the lookup error is logged.
		int disableWinVideoAdForIap = 1;
		try {
			disableWinVideoAdForIap = gameHandler.getGameConfig().getGameConfigs().getInt("disableWinVideoAdForIAP");
		} catch (JSONException e) {
			Log.e("WinScreenVC", "Error getting game config key disable win video ad for iap.", e);
		}

		// Example: a purchasing user with 60000 coins, the default limit of 50000 and the flag at
		// 1 gets no offer; with 40000 coins this check passes.
		if (disableWinVideoAdForIap == 1 && user.hasBoughtIAP() && user.getHardCoins() > maxCoinLimit) {
			return false;
		}

	    // Final gate: the launching intent can turn the offer off; without the extra it stays on.
	    return getIntent().getBooleanExtra(SHOULD_SHOW_AD, true);
	}

     	/**
     	 * Increments the user's popup count and logs the attempt with the manager's reward before
     	 * adding the dialog fragment; its dismissal comes back through onEvent.
     	 */
     	private void showRateMeDialog() {
		DialogRateMe rateMe = new DialogRateMe();

		User user = gameHandler.getUser();
		int numPopupShown = user.getRateMePopupOccurence();
		user.setRateMePopupOccurence(numPopupShown + 1);
		int reward = gameHandler.getRateMePopupManager().getReward();

		rateMe.showLocation = "win";
		rateMe.viewType = gameHandler.getRateMePopupManager().getRateMePopupType();

		gameHandler.getRateMePopupManager().logRateMeAttempt(reward, "win");

		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.add(rateMe, "RATEME_POPUP");
		transaction.commitAllowingStateLoss();
	}

	private void hideOnwardsButtons() {
		// Does nothing while an ad is playing; otherwise, on the UI thread, it shows the video-ad
		// tip fragment and removes both onwards buttons from the layout, so the tip's own continue
		// and watch buttons take over.
		if (gameHandler.isWatchingAd()) return;

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showVideoAdTip();
				onwardsButton.setVisibility(View.GONE);
				enlargedOnwardsButton.setVisibility(View.GONE);
			}
		});
	}

	private void showVideoAdTip() {
		if ( !isFinishing() ) {
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.show(videoAdTipFragment);
			transaction.commitAllowingStateLoss();
		}
    }

    private void revealLetterBoxesAndButtons(){
        // Tap is ignored if interaction is not ready
        if(!interactionReady){
            return;
        }

        // Tap only during intro animation
        if(letterBoxesRevealed){
            return;
        }

		// Set first, so the flip listeners stop pruning letterBoxViews and any further tap returns
		// early.
		letterBoxesRevealed = true;
        //Cancel the animations with translucency
	    for ( View view : fadingViews ) {
		    view.clearAnimation();
		    view.setAlpha(1f);
	    }

        //Rotate the letterBoxes in reverse over 200 milliseconds
	    for ( View view  : letterBoxViews ) {
		    // Only boxes whose intro flip had not ended remain in this list; each is made opaque
		    // before its quick flip so the turn is visible.
		    view.clearAnimation();
		    view.setAlpha(1f);

		    float centerX = view.getWidth()  / 2.0f;
		    float centerY = view.getHeight() / 2.0f;
		    Rotate3dAnimation rotation = createRotateAnimation(90f, 0f, centerX, centerY, 0f, true, 200L);
		    startAnimationSafely(view, rotation);
	    }

        // Makes the ad tip fully visible at once when the ad will be offered; the onwards button
        // has already been forced opaque through fadingViews.
        if (shouldOfferVideoAd() && !gameHandler.isWatchingAd()) {
	        View fragView = videoAdTipFragment.getView();
	        if (fragView != null) {
		        fragView.setAlpha(1f);
		        fragView.clearAnimation();
	        }
        }
    }

	private void disableButtonsTemporarily(int duration) {
		setButtonsEnabled(false);

		// Posts the re-enable on a handler for the current thread's looper; the duration is in
		// milliseconds.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				setButtonsEnabled(true);
			}
		}, duration);
	}

	private void setCommercialBreakVisible( boolean visible ) {
    	// Activated state and visibility change together; INVISIBLE hides the views but keeps
    	// their space in the layout.
    	commercialBreakText.setActivated( visible );
    	commercialBreakImage.setActivated( visible );

    	if ( visible ) {
    		commercialBreakText.setVisibility( View.VISIBLE );
    		commercialBreakImage.setVisibility( View.VISIBLE );
		}
		else {
    		commercialBreakText.setVisibility( View.INVISIBLE );
    		commercialBreakImage.setVisibility( View.INVISIBLE );
		}
	}

	@Nullable
	private AlertDialog createThankYouDialog() {
		String thankYouMessage = "Your feedback will help us make this game better! Thank you.";
		// Example: a rateMeReward of 50 gives "Here is 50 coins for your time. Your feedback...";
		// a reward of 0 keeps the plain message.
		if ( rateMeReward > 0 ) {
			thankYouMessage = String.format(Locale.getDefault(), "Here is %d coins for your time. " + thankYouMessage, rateMeReward );
		}

		try{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Thank You");
			builder.setMessage(thankYouMessage);
			builder.setNegativeButton("Awesome", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					// Resetting to -1 means neither a later onResume nor a saved state shows the
					// dialog again.
					rateMeReward = -1;
					arg0.cancel();
				}
			});

			return builder.create();
		}
		catch ( Exception e ) {
			KaErrorLog.getSharedInstance().logExceptionStack("ShowingWinScreenPushRateThanksAlert Error", e.getMessage(), e);
			return null;
		}
	}

	private void onAnimationsFinished() {
		// Ends any running tip fill and removes the skip listener from the layout, so later layout
		// taps do nothing; from here on onContinueClicked and watchVideoAd act.
		View fragView = videoAdTipFragment.getView();
		if (fragView != null) fragView.clearAnimation();

		onwardsButton.clearAnimation();
		winScreenLayout.setOnClickListener(null);

		// Broadcasts the enable-buttons event to other listeners before enabling this screen's own
		// buttons.
		EventCenter.defaultCenter().dispatchEvent("com.alvolor.plexiwordandroid.EVENT_ENABLE_BUTTONS");

		setButtonsEnabled(true);
		animationsFinished = true;
	}

	/*
     * INTRO ANIMATIONS
     */

	@NonNull
	private AlphaAnimation createAlphaAnimation(float startAlpha, float endAlpha, long duration) {
		// Fill-after holds the end alpha, so a view that has faded in stays visible.
		AlphaAnimation alphaAnimation = new AlphaAnimation(startAlpha, endAlpha);
		alphaAnimation.setDuration(duration);
		alphaAnimation.setFillAfter(true);
		alphaAnimation.setFillEnabled(true);
		return alphaAnimation;
	}

	/**
	 * Starts fade-outs with no duration set; with fill-after they leave each view transparent
	 * until playIntroAnimations replaces the animation. It also records which views a skip must
	 * restore.
	 */
	void prepareFadeOut() {
        // Create animation for fading out to transparent.
   		final AlphaAnimation fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
        // Don't revert back to original alpha
        fadeOutAnimation.setFillAfter(true);
        fadeOutAnimation.setFillEnabled(true);

        // One animation object is shared by the text views, the coin views and the button, while
        // each letter box gets its own.
        encouragementText.startAnimation(fadeOutAnimation);
		fadingViews.add(encouragementText);
        theWordWasText.startAnimation(fadeOutAnimation);
		fadingViews.add(theWordWasText);

		// Letter boxes go into letterBoxViews rather than fadingViews because a skip must flip
		// them, not just restore their alpha.
		for (View view : letterboxFragment.getLetterBoxes()) {
			letterBoxViews.add(view);

            // Create an animation for fading to transparent.
            AlphaAnimation letterFadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
            letterFadeOutAnimation.setFillAfter(true);
            letterFadeOutAnimation.setFillEnabled(true);
            view.startAnimation(letterFadeOutAnimation);
        }

        coinsEarnedText.startAnimation(fadeOutAnimation);
		fadingViews.add(coinsEarnedText);

		coinHolder.startAnimation(fadeOutAnimation);
		fadingViews.add(coinHolder);

		onwardsButton.startAnimation(fadeOutAnimation);
		fadingViews.add(onwardsButton);
    }

	void playIntroAnimations() {
        // Fade in the encouragement text
		AlphaAnimation encouragementAnimation = createAlphaAnimation(0f, 1f, 300L);
		startAnimationSafely(encouragementText, encouragementAnimation);

        // Fade in word was
		AlphaAnimation theWordWasAnimation = createAlphaAnimation(0f, 1f, 300L);
		theWordWasAnimation.setStartOffset(300);
		startAnimationSafely(theWordWasText, theWordWasAnimation);

        // Reveal the letterboxes one by one, about 300 milliseconds
        // apart, starting 600 milliseconds after the screen opens
		int pause = 600;
		for (final View letterBox : letterboxFragment.getLetterBoxes()) {
            // Fade in each letterbox over 1 milliseconds
            // one by one after a pause of 0.3 second
	        AlphaAnimation animation = createAlphaAnimation(0f, 1f, 1L);
	        animation.setStartOffset(pause);
	        letterBox.startAnimation(animation);

            // Then Flip each letterBox during 200 milliseconds
            // The animation listener drops the letterBox from the reveal list once flipped
			float centerX = letterBox.getWidth() / 2f;
			float centerY = letterBox.getHeight() / 2f;

            // Create and show the first rotation
	        Rotate3dAnimation rotation = createRotateAnimation(90f, 0f, centerX, centerY, 0f, true, 200L);
	        pause += 1;
	        rotation.setStartOffset(pause);
	        startAnimationSafely(letterBox, rotation);
	        pause += 300;

			// Pruning stops once letterBoxesRevealed is set, so the skip path's own flips leave
			// the list unchanged.
			rotation.setAnimationListener(new Animation.AnimationListener() {
				@Override public void onAnimationEnd(Animation animation) {
					if (!letterBoxesRevealed) letterBoxViews.remove(letterBox);
				}
				@Override public void onAnimationRepeat(Animation animation) { }
				@Override public void onAnimationStart (Animation animation) { }
			});
        }
        // Fade in the coins earned text after the last letterbox
        AlphaAnimation coinsEarnedFadeInAnimation = createAlphaAnimation(0f, 1f, 300L);
        coinsEarnedFadeInAnimation.setStartOffset(pause);
        startAnimationSafely(coinsEarnedText, coinsEarnedFadeInAnimation);
        pause += 300;

        // Fade in the coin holder after the coins earned text
        AlphaAnimation containerFadeInAnimation = createAlphaAnimation(0f, 1f, 300L);
		containerFadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override public void onAnimationStart (Animation animation) { }
			@Override public void onAnimationRepeat(Animation animation) { }
			@Override public void onAnimationEnd   (Animation animation) { }
		});
        containerFadeInAnimation.setStartOffset(pause);
        startAnimationSafely(coinHolder, containerFadeInAnimation);

        pause += 300;

        // When the ad is offered, the intro ends by fading in the tip fragment and returns with
        // the onwards buttons hidden; otherwise it falls through to fading in the onwards button.
        if (this.shouldOfferVideoAd() && !gameHandler.isWatchingAd()) {
			hideOnwardsButtons();

            AlphaAnimation letterFadeInAnimation = createAlphaAnimation(0f, 1f, 300L);
            letterFadeInAnimation.setStartOffset(pause);
            letterFadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
				@Override public void onAnimationStart (Animation animation) { }
				@Override public void onAnimationRepeat(Animation animation) { }
				// Only one of the two final fades is ever started, and its end calls
				// onAnimationsFinished, the single point at which the intro counts as finished.
				@Override public void onAnimationEnd   (Animation animation) { onAnimationsFinished(); }
            });

	        View fragView = videoAdTipFragment.getView();
			if (fragView != null) {
				startAnimationSafely(fragView, letterFadeInAnimation);
				return;
			}
			// no fragment view to animate, fade in the onwards button instead
        }

        AlphaAnimation letterFadeInAnimation = createAlphaAnimation(0f, 1f, 300L);
        letterFadeInAnimation.setStartOffset(pause);
        letterFadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override public void onAnimationStart (Animation animation) { }
			@Override public void onAnimationRepeat(Animation animation) { }
			@Override public void onAnimationEnd   (Animation animation) {
                onAnimationsFinished();
            }
        });
        startAnimationSafely(onwardsButton, letterFadeInAnimation);
    }

	/* ###################################################################
	 * GETTERS AND SETTERS
	 * ################################################################### */
	
	@Override
	public void finish() {
		// Removes the rate-me listener here as well as in onDestroy, and sets the slide-left exit
		// transition straight after super.finish.
		super.finish();

		EventCenter.defaultCenter().removeListener(DialogRateMe.EVENT_RATE_ME_DISMISSED, this);
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
	}

	@SuppressWarnings("WeakerAccess")
	@NonNull
	public Encouragement getEncouragement() {
		// Parsed once from the asset and cached; later calls return the same object.
		if ( encouragement == null ) {
			XStream stream = new XStream();
			stream.alias("encouragement", Encouragement.class);
			encouragement = (Encouragement) stream.fromXML(readAssetFile(ENCOURAGEMENT_XML));
		}
		
		return encouragement;
	}

	@Nullable
	public Bundle getPuzzleData() {
		// Read from the same key that logCompleteLevel empties after logging.
		return UserDefaults.getBundle(this, "logCompleteLevelData");
	}

	@Override
	public void interstitialAdDidReward(@NonNull KooAdsProvider kooAdsProvider, int amount) {
		// Adds the reward, saves at once and shows a toast: an amount of 1 reads "1 coin" and 5
		// reads "5 coins".
		gameHandler.getUser().addHardCoinsAndDispatchEvent(amount);
		gameHandler.getUser().saveGameState();

		Toast.makeText(this, "You received " + amount + " " + (amount > 1 ? "coins" : "coin"), Toast.LENGTH_LONG).show();
	}

	/* ###################################################################
	 * OVERRIDES
	 * ################################################################### */

	@Override
	protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only request 19121 is handed to the store manager; if that throws, the enable-buttons
		// event is still dispatched and the error is logged.
		if ( requestCode == 19121 ) {
			try {
				gameHandler.getStoreManager().handleActivityResult(requestCode, resultCode, data);
			}
			catch ( Exception e ) {
				EventCenter.defaultCenter().dispatchEvent("com.alvolor.plexiwordandroid.EVENT_ENABLE_BUTTONS");
				Log.e("WinScreenVC", "Error with activity result code", e);
			}
		}
	}

	@Override
	public void onBackPressed() {
	    // Back does nothing until the 500 ms delayed setup sets backButtonClickable, then acts
	    // like a continue tap.
	    if (!backButtonClickable) return;
	    onContinueClicked();
	}
	
	@SuppressLint("SourceLockedOrientationActivity")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // A finishing activity stops here before any field is set, so gameHandler stays null,
        // which onDestroy allows for.
        if(isFinishing()){
            return;
        }
		setContentView(R.layout.activity_win_screen);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        commercialBreakImage = (ImageView) findViewById(R.id.commercialBreakImage);
        commercialBreakText = (TextView) findViewById(R.id.commercialBreakTextView);

        setCommercialBreakVisible(false);

		gameHandler = ((PlexiwordApplication) getApplication()).getGameHandler();
		gameHandler.getInterstitialManager().setListener(this);

        rateMePopupManager = gameHandler.getRateMePopupManager();

		letterboxFragment = (WinLetterboxVC) getSupportFragmentManager().findFragmentById(R.id.winLetterBoxFragment);
		// Count of solved puzzles in the active theme, given to the rate-me manager as the current
		// level and used when logging the rate-me reward.
		solvedPuzzleCount = gameHandler.getThemedPuzzleHandler().getSolvedPuzzlesForTheme(gameHandler.getThemedPuzzleHandler().getActiveTheme().getKey()).size();
		gameHandler.getRateMePopupManager().currentLevel = solvedPuzzleCount;

		gameHandler.getKooAdsManager().onCreate(this);

		winScreenLayout = (ViewGroup) findViewById(R.id.winScreenLayout);
		
		final Typeface font = Typefaces.get(this, "fonts/DynoRegular.ttf");
		theWordWasText = (TextView) findViewById(R.id.theWordWas);
        theWordWasText.setTypeface(font);

		onwardsButton         = (DynoTextView) findViewById(R.id.onwardsButton);
		enlargedOnwardsButton = (Button      ) findViewById(R.id.enlargedOnwardsButton);

        coinsEarnedText = (TextView) findViewById(R.id.coinsEarned);
        coinsEarnedText.setTypeface(font);
			
		// Get data from intent
		Intent intent = getIntent();
		ArrayList letterItems = intent.getParcelableArrayListExtra(LETTERBOX_DATA);

		try {
			// Coins for the video ad come from the game config and fall back to 8 when the key is
			// missing.
			videoAdReward = gameHandler.getGameConfig().getGameConfigs().getInt("winScreenVideoAdReward");
		} catch (JSONException e) {
			videoAdReward = 8;
		}
        coinReward = intent.getIntExtra(COIN_REWARD, 0);

		// Fill in screen with data
		letterboxFragment.setData(letterItems);
		
		// Encouragement phrase:
		String encouragementPhrase = pickEncouragementPhrase();
		encouragementText = (TextView) findViewById(R.id.encouragementText);
		encouragementText.setText(encouragementPhrase);

        final Typeface encouragementFont = Typefaces.get(this, "fonts/Freeroad.ttf");
        encouragementText.setTypeface(encouragementFont);


		earnedCoinsText = (TextView) findViewById(R.id.earnedCoins);
		earnedCoinsText.setText(String.valueOf(coinReward));
		earnedCoinsText.setTypeface(encouragementFont);

		coinHolder = findViewById(R.id.coinHolder);

		// Video ad tip:
        videoAdTipFragment = (WinScreenVideoAdTipVC) getSupportFragmentManager().findFragmentById(R.id.winVideoAdTipFragment);
        videoAdTipFragment.setListener(this);
        videoAdTipFragment.setDataSource(this);

        canShowVideoAd = gameHandler.getVideoAdManager().canShowInWinScreenByConfigSettings();

		// Re-entering an already rewarded screen shows base plus video coins, for example 10 + 8 =
		// 18.
		if (gameHandler.isWinScreenRewarded()) {
			setCoinsEarnedText(String.valueOf(calculateTotalCoins()));

	        canShowVideoAd = false;
		}
		
		// Removed again in finish and onDestroy.
		EventCenter.defaultCenter().addListener(DialogRateMe.EVENT_RATE_ME_DISMISSED, this);

		// Runs only on a fresh creation, so a recreation from saved state does not count the
		// puzzle finish or the interstitial trigger twice.
		if ( savedInstanceState == null ) {
			gameHandler.getAdSettings().onPuzzleFinish();
			gameHandler.getInterstitialManager().increaseAdTrigger();

			if ( gameHandler.getInterstitialManager().canShowInterstitialAd() ) {
				Handler handler = new Handler();
				// Shows the commercial-break notice with the buttons off for 2500 ms, then
				// restores both and shows the trigger ad under this screen's name.
				setCommercialBreakVisible(true);
				setButtonsEnabled(false);
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						setButtonsEnabled(true);
						setCommercialBreakVisible(false);
						gameHandler.getInterstitialManager().showTriggerAd(getName());
					}
				}, 2500l);
			}
		} else {
			// Restores a pending thank-you reward so onResume can still show the dialog.
			rateMeReward = savedInstanceState.getInt(RATE_ME_REWARD_COINS, -1);
		}

		rateThanksShown = false;

		gameHandler.getKooAdsManager().setActivity(this);

        // prepareFadeOut fills fadingViews and letterBoxViews and hides the views;
        // playIntroAnimations then replaces each placeholder with its fade-in, so this order must
        // hold.
        prepareFadeOut();
        hideVideoAdTipOnUi();

		// Reset here so the guards start cleared on every creation.
		finishRequested = interactionReady = false;
		animationsFinished = false;

		playIntroAnimations();

		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// Example: a 1080 x 1920 px screen at density 3 gives 1920 / 3 = 640, the size passed to
		// the scaler.
		int biggerDimension = ValueHelper.getBiggerValue(metrics.heightPixels, metrics.widthPixels);
		float screenSize = biggerDimension / metrics.density;

		// setup scaling
		UIScaler.setupScaling(screenSize, 592);

		encouragementText.setTextSize(COMPLEX_UNIT_PX, UIScaler.getScaledSize(35));
		theWordWasText.setTextSize(COMPLEX_UNIT_PX, UIScaler.getScaledSize(30));
		coinsEarnedText.setTextSize(COMPLEX_UNIT_PX, UIScaler.getScaledSize(30));
		earnedCoinsText.setTextSize(COMPLEX_UNIT_PX, UIScaler.getScaledSize(25));
		onwardsButton.setTextSize(COMPLEX_UNIT_PX, UIScaler.getScaledSize(30));

        // After 500 ms taps start to count: a layout tap skips the intro, and both onwards buttons
        // route to onContinueClicked.
        new Handler().postDelayed(new Runnable() {
            @SuppressLint("ClickableViewAccessibility")
            @Override public void run() {
                interactionReady = true;
                backButtonClickable = true;

                winScreenLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        revealLetterBoxesAndButtons();
                    }
                });

                // Copies its touch state onto onwardsButton so that button appears pressed, and
                // calls onContinueClicked on each up or pointer-up event.
                enlargedOnwardsButton.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                onwardsButton.setPressed(true);
                                break;

                            case MotionEvent.ACTION_UP:
                                onwardsButton.setPressed(false);
                                onContinueClicked();
                                break;

                            case MotionEvent.ACTION_POINTER_DOWN:
                                onwardsButton.setPressed(true);
                                break;

                            case MotionEvent.ACTION_POINTER_UP:
                                onwardsButton.setPressed(false);
                                onContinueClicked();
                                break;
                        }

                        return enlargedOnwardsButton.performClick();
                    }
                });

                onwardsButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onContinueClicked();
                    }
                });
            }
        }, 500);
	}

	@Override
	public void onDestroy() {
		EventCenter.defaultCenter().removeListener(DialogRateMe.EVENT_RATE_ME_DISMISSED, this);
		// gameHandler is null when onCreate returned early for a finishing activity.
		if (gameHandler != null) gameHandler.getKooAdsManager().onDestroy(this);
		super.onDestroy();
	}

	@Override
	public void onEvent(@NonNull Event event) {
		// Only the rate-me dismissal is handled. A first reward grants the popup amount once and
		// marks it received; a user who was already rewarded gets the pending coins instead.
		if (event.getName().equals(DialogRateMe.EVENT_RATE_ME_DISMISSED)) {
			final User user = gameHandler.getUser();

			if (user != null && user.getShouldShowRewardPopup()) {
				if (!user.getHasReceivedRateMeReward()) {
					rateMeReward = user.getRateRewardPopupAmount();
					gameHandler.getAnalyticsManager().logInteractWithRateMePopup(1, "dismiss", "yes", String.valueOf(rateMeReward));
					user.setHasReceivedRateMeReward(true);
					user.setShouldShowRewardPopup(false);
					// Clearing the show flag and the amount means a later dismissal grants nothing
					// through either branch.
					user.setKeyRateRewardPopupAmount(0);

					user.addHardCoinsAndDispatchEvent(rateMeReward);
					gameHandler.getAnalyticsManager().logRateMeReward(rateMeReward);

					// Coins are added even when the amount is 0, but the reward event is logged
					// only above 0.
					if ( rateMeReward > 0 ) {
						gameHandler.getAnalyticsManager().logRateMeEvent("win", "reward", rateMeReward+"", solvedPuzzleCount);
					}

					user.saveGameState();
					disableButtonsTemporarily(2000);
				}
				else if (user.getHasReceivedRateMeReward()){
					user.addHardCoinsAndDispatchEvent(user.getPendingCoins());
					user.setPendingCoins(0);
					user.saveGameState();
					disableButtonsTemporarily(2000);
				}
			}

			// Re-enables the button that onContinueClicked disabled before showing the dialog, so
			// the next tap can close the screen.
			onwardsButton.setEnabled(true);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		resumed = false;
		gameHandler.getKooAdsManager().onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		resumed = true;

		// A value of 0 or more means a dismissal or a restore left a thank-you pending;
		// rateThanksShown limits it to one dialog per creation.
		if ( rateMeReward > -1 && !rateThanksShown ) {
			Dialog thankYouDialog = createThankYouDialog();
			if ( thankYouDialog != null ) {
				thankYouDialog.show();
				rateThanksShown = true;
			}
		}

        gameHandler.getKooAdsManager().setActivity(this);
        gameHandler.getKooAdsManager().onResume(this);

		// Registers as the video listener on every resume and refreshes the ads when the manager
		// allows it.
		gameHandler.getVideoAdManager().setListener(this);
		if ( gameHandler.getVideoAdManager().canRefreshVideoAds() ) {
			gameHandler.getVideoAdManager().refreshVideoAds();
		}

        // Handles a reward that arrived while paused, when the UI was left untouched; if it was
        // already logged, the second log finds empty data and does nothing.
        if(gameHandler.isWinScreenRewarded()) {
	        hideVideoAdTipOnUi();

            canShowVideoAd = false;

	        String totalCoins = String.valueOf(calculateTotalCoins());

	        logCompleteLevel(totalCoins);

	        setCoinsEarnedText(totalCoins);
        }
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putInt(RATE_ME_REWARD_COINS, rateMeReward);
	}

	@Override
	protected void onStart() {
		super.onStart();
		gameHandler.getKooAdsManager().onStart(this);
	}

	@Override
	public void successfullyPlayed(@NonNull VideoAd videoAd, @Nullable String mediationLayerUsed) {
		// Marks the ad as watched, which makes closeWinScreen skip its base-coin log, and frees
		// the watching flag for the next request.
		gameHandler.watchedAd(true);
        gameHandler.setWatchingAd(false);

		gameHandler.getVideoAdManager().logVideoAd(videoAdForMetric(videoAd, mediationLayerUsed), VideoAdManager.VideoAdEventType.VideoAdEventType_Success, null);
		gameHandler.getVideoAdManager().checkForPendingReward();

		// While paused the UI is left alone; onResume then shows the total only if the rewarded
		// flag was set.
		if(resumed){
			hideVideoAdTipOnUi();

	        canShowVideoAd = false;

			String totalCoins = String.valueOf(calculateTotalCoins());

			logCompleteLevel(totalCoins);

			setCoinsEarnedText(totalCoins);
		}
	}

	public VideoAd videoAdForMetric(VideoAd videoAd, @Nullable String mediationLayerUsed) {
		// Builds the record logged for metrics: it takes the provider and origin of the played ad,
		// but its value comes from videoAdReward and it carries the given mediation layer.
		VideoAd videoAdForMetric = VideoAd.videoAdWithKooAdsProvider(videoAd.kooAdsProvider);
		videoAdForMetric.setValue(videoAdReward);
		videoAdForMetric.setOrigin(videoAd.getOrigin());

		videoAdForMetric.mediationAdapter = mediationLayerUsed;

		return videoAdForMetric;
	}

	@Override
	public void videoAdManagerOnRewardUser(@NonNull String userId, @NonNull String videoId, int totalCoins) {
        final int total = calculateTotalCoins();
		// reward = total - coinReward, which equals videoAdReward; with 10 base and 8 video coins,
		// 18 is shown and 8 is granted through rewardUser.
		final int reward = total - coinReward;

		// Set before the resumed check, so onResume can finish the update when this arrives while
		// paused.
		gameHandler.setWinScreenRewarded(true);
		gameHandler.getVideoAdManager().rewardUser(videoId, reward);

        if(resumed){
	        hideVideoAdTipOnUi();

            canShowVideoAd = false;

			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					String totalCoins = String.valueOf(total);
					earnedCoinsText.setText(totalCoins);
					logCompleteLevel(totalCoins);
				}
			});
        }
	}

	private int calculateTotalCoins() {
        // Always base plus configured video coins, whether or not an ad played; it is only called
        // on rewarded paths.
        return (coinReward + videoAdReward);
	}

	@Override
	public int getWatchAdRewardCoins() {
		// Supplies the video reward amount to the tip fragment, which uses this activity as its
		// data source.
		return videoAdReward;
	}

	private void hideVideoAdTipOnUi() {
		// On the UI thread, hides the tip and shows both onwards buttons again, the reverse of
		// hideOnwardsButtons.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
		        hideVideoAdTip();

				onwardsButton.setVisibility(View.VISIBLE);
				enlargedOnwardsButton.setVisibility(View.VISIBLE);
			}
		});
	}

	private void setCoinsEarnedText(@NonNull final String text) {
		// Posts the text change to the UI thread, so the ad callbacks can call it from any thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				earnedCoinsText.setText(text);
			}
		});
	}

	/* ###################################################################
     * LISTENERS
     * ################################################################### */

	@Override
	public void didClickWinScreenTipContinueButton() {
		onContinueClicked();
	}

	@Override
	public void didClickWinScreenTipWatchAdButton() {
		watchVideoAd();
	}

	@Override
	public void didPreloadVideoAd(@NonNull VideoAd videoAd, @Nullable String mediationLayerUsed) {
		// do nothing
	}

	@Override
	public void failedToPlayVideoAd(@NonNull VideoAd videoAd, @NonNull String location, @Nullable String mediationLayerUsed) {
		// Frees the watching flag so the tip's watch button can start a new request.
		gameHandler.setWatchingAd(false);
		gameHandler.getVideoAdManager().logVideoAd(videoAdForMetric(videoAd, mediationLayerUsed), VideoAdManager.VideoAdEventType.VideoAdEventType_Success, location);
	}

	@NonNull
	@Override
	public String getName() {
		// Name passed to showTriggerAd when the interstitial is shown from onCreate.
		return "win_screen";
	}

	@Override
	public void isAttemptingToPlayVideoAd(@NonNull VideoAd videoAd, @Nullable String mediationLayerUsed) {
		gameHandler.getVideoAdManager().logVideoAd(videoAdForMetric(videoAd, mediationLayerUsed), VideoAdManager.VideoAdEventType.VideoAdEventType_Attempt, null);
	}

	@Override
	public void onAdStatusChange(boolean isAdReady) {
		// do nothing
	}

	@Override
	public void onInterstitialAdClose(@NonNull KooAdsProvider kooAdsProvider) {
		interstitialShowing = false;
	}

	@Override
	public void onInterstitialAdShow(@NonNull KooAdsProvider kooAdsProvider) {
		interstitialShowing = true;
	}

	@Override
	public void videoAdManagerOnConnectivityChanged() {
		// do nothing
	}
}
