/*
 * Runs the tutorial as a portrait-only variant of the game screen, with its own layout and popup
 * parent and no options menu, boost or ad-video reward. setupPuzzle either plays the tutorial
 * puzzle or sends the user straight to the regular game screen. When the win screen returns,
 * exitTutorial opens the game screen, broadcasts a completion event and closes this activity.
 */
package com.alvolor.plexiword.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Menu;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alvolor.events.EventCenter;
import com.alvolor.plexiword.lib.UserDefaults;
import com.alvolor.plexiword.models.Letter;
import com.alvolor.plexiwordandroid.R;
import com.safedk.android.utils.Logger;

public class GameScreenTutorialVC extends GameScreenVC {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_gamescreen_tutorial;
    }

    @Override
    protected int getPopupParentId() {
        return R.id.layoutGameScreenTutorial;
    }

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

    @Override
    protected boolean shouldInsertBoost() {
        return false;
    }

    @Override
    protected void setupPuzzle() {

        // A returning user is reset to the classic theme and leaves without the completion event,
        // because exitTutorial(false) skips it.
        if (gameHandler.getUser().getHasFinishedTutorial()) {
            gameHandler.getUser().setCurrentTheme("classic");
            //finish immediately
            exitTutorial(false);
        } else {
            puzzle = themedPuzzleHandler.getTutorialPuzzle();
            // With no tutorial puzzle available, the activity leaves the same way instead of
            // showing an empty board.
            if (puzzle == null){
                exitTutorial(false);
                return;
            }
            puzzle.setListener(this);
            themedPuzzleHandler.setActivePuzzle(puzzle);
            puzzle.startPuzzle(false);
        }
    }

    @Override
    protected void saveProgress() {
        // Sets the finished flag before the base save runs, so a later setupPuzzle sends the user
        // straight on.
        user.setHasFinishedTutorial(true);
        super.saveProgress();
    }

    @Override
    protected void showWinScreenWithReward(int reward, boolean hasAdsVideo) {
        // Forces hasAdsVideo to false, so the tutorial win never offers a video reward, whatever
        // the caller passed.
        super.showWinScreenWithReward(reward, false);
    }

    @Override
    public void onActivityResult (int requestCode, int resultCode, @Nullable Intent data) {
        switch (requestCode) {
            case WinScreenVC.RESULT_CODE:
                // Only the win screen's result ends the tutorial. Any exception while leaving is
                // swallowed, and the base handler is not called.
                try {
                    exitTutorial(true);
                } catch (Exception ignored) {

                }
                break;
            default:
                break;
        }
    }

    @Override
    public void didClickSandboxNewLetter(@NonNull Letter letter, int index) {
        super.didClickSandboxNewLetter(letter, index);
        // Logs the first tap once: the flag is stored after logging, so later taps skip this
        // block.
        if (!UserDefaults.getBoolean(getApplicationContext().getApplicationContext(), "FIRST_TAP_FINISHED")) {
            gameHandler.getAnalyticsManager().logFirstTap();
            UserDefaults.putBoolean(getApplicationContext(), "FIRST_TAP_FINISHED", true);
        }
    }

    private void exitTutorial(boolean tutorialDone) {
        // The next screen is launched before this activity finishes, on both the completed and the
        // skipped path.
        startActivitySafe(this, new Intent(this, GameScreenVC.class));

        if (tutorialDone) {
            Bundle contentBundle = new Bundle();
            // puzzle is non-null here, because tutorialDone is true only after a tutorial puzzle
            // was played and won.
            contentBundle.putString("contentId", puzzle.getIdentifier());
            contentBundle.putString("contentType", puzzle.getWord());
            EventCenter.defaultCenter().dispatchEvent("com.alvolor.plexiword.event.tutorialcompleted", this, contentBundle);
        }
        finish();
    }

    // Starts the activity only when an intent is given.
    public static void startActivitySafe(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }
}
