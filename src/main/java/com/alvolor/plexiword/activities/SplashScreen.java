/*
 * Shows the splash layout locked to portrait and sets up the game handler through the application.
 * It then records the launch: it sends one launch analytics event per process and keeps a stored
 * launch counter that seeds first-run coins, sound and theme. Once the first layout pass has run,
 * it moves on asynchronously to the tutorial or game screen, picking based on the user's tutorial
 * flag. It also starts a server load of the game config.
 */
package com.alvolor.plexiword.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;

import bolts.Continuation;
import bolts.Task;

import com.alvolor.events.EventCenter;
import com.alvolor.plexiword.PlexiwordApplication;
import com.alvolor.plexiword.handlers.GameHandler;
import com.alvolor.plexiword.lib.UserDefaults;
import com.alvolor.plexiword.managers.AnalyticsManager;
import com.alvolor.plexiword.managers.MetricsConstants;
import com.alvolor.plexiwordandroid.R;
import com.alvolor.sharedlibs.utils.Log;
import com.safedk.android.utils.Logger;

import java.util.HashMap;
import java.util.concurrent.Callable;

import org.json.JSONException;

public class SplashScreen extends Activity
{
    /**
     * Per-instance guard, so navigation is started only once, even if scheduleNavigation is
     * reached again.
     */
    private boolean hasStartedNavigation = false;
    /**
     * Static, so it outlives this activity instance: a splash recreated in the same process will
     * not resend the launch event.
     */
    private static boolean hasSentLaunchEvent = false;



    public void reset(){

    }

    /**
     * Reads the stored count, runs first-run setup only when it reads 0, then stores count plus
     * one. Example: stored 0 seeds the user and stores 1; on the next launch stored 1 skips setup
     * and stores 2.
     */
    private void handleLaunchCount() {
        PlexiwordApplication application  = (PlexiwordApplication) getApplication();
        application.initGameHandler();
        GameHandler gameHandler = application.getGameHandler();
        int launchCount = UserDefaults.getInt(getApplicationContext(),"launchCount");
        // A stored count of 0 marks the first run. Sound is turned on and the starting coins come
        // from config, falling back to 300 if the key is missing, and Classic is unlocked.
        if (launchCount == 0)
        {
            UserDefaults.putBoolean(getApplicationContext(), "isSoundEnabled", true);

            int userInitialCoin = 300;
            try {
                userInitialCoin = gameHandler.getGameConfig().getGameConfigs().getInt("userInitialCoin");
            } catch (JSONException e) {
                Log.printStackTrace(e);
                userInitialCoin = 300;
            }

            // Sets, rather than adds, the coin balance to the configured starting amount.
            gameHandler.getUser().setHardCoins(userInitialCoin);
            gameHandler.getUser().addUnlockedTheme("classic");
            // Persists the new coin balance and unlocked theme so they survive restarts.
            gameHandler.getUser().saveGameState();
        }
        launchCount++;
        UserDefaults.putInt(getApplicationContext(),"launchCount",launchCount);
    }


    /**
     * The background task does no work; its role is to defer openNextScreen to a later turn on the
     * UI thread through the continuation. onSuccess runs it only because the empty task completes
     * without error.
     */
    private void scheduleNavigation() {

        if (!hasStartedNavigation) {
            hasStartedNavigation = true;
            Task.callInBackground(new Callable<Void>() {
                @Override
                public Void call() throws Exception {

                    return null;
                }
            }).onSuccess(new Continuation<Void, Object>() {
                @Override
                public Object then(Task<Void> task) throws Exception {
                    openNextScreen();
                    return null;
                }
            }, Task.UI_THREAD_EXECUTOR);
        }


    }

    /**
     * A launchType extra of exactly "launchTypePush" gives push-notification info carrying the
     * launchExtras bundle; any other value, or none, gives regular info.
     */
    private void dispatchLaunchEvent(){
        Intent incomingIntent = getIntent();
        HashMap<String, Object> launchInfo;

        if (incomingIntent.getStringExtra("launchType")!=null) {
            if (incomingIntent.getStringExtra("launchType").equals("launchTypePush")) {
                launchInfo = AnalyticsManager.createLaunchInfo(MetricsConstants.LaunchType.PUSH_NOTIFICATION, "");
                launchInfo.put("launchExtras", incomingIntent.getBundleExtra("launchExtras"));
            } else {
                launchInfo = AnalyticsManager.createLaunchInfo(MetricsConstants.LaunchType.REGULAR, "");
            }
        }else {
            launchInfo = AnalyticsManager.createLaunchInfo(MetricsConstants.LaunchType.REGULAR, "");
        }
        // The info is built on every call, but it is dispatched only the first time in the
        // process.
        if(!hasSentLaunchEvent) {
            hasSentLaunchEvent = true;
            EventCenter.defaultCenter().dispatchEvent("com.alvolor.plexiword.event.applaunch", this, launchInfo);
        }
    }





    /**
     * Users without the tutorial flag get the tutorial screen, and a tutorial-start log entry,
     * while the rest get the game screen. Passing 0, 0 removes the transition animation, and this
     * splash is not finished here.
     */
    private void openNextScreen(){
        GameHandler gameHandler = ((PlexiwordApplication)getApplication()).getGameHandler();
        if(!gameHandler.getUser().getHasFinishedTutorial()) {
            gameHandler.getAnalyticsManager().logTutorialStart();
            Intent intent = new Intent(this, GameScreenTutorialVC.class);
            startActivityLogged(this, intent);
            overridePendingTransition(0, 0);
        }
        else {
            Intent intent = new Intent(this, GameScreenVC.class);

            startActivityLogged(this, intent);

            overridePendingTransition(0, 0);
        }

    }



    @Override
    public void onConfigurationChanged(Configuration config)
    {
        super.onConfigurationChanged(config);

        // Rotating to landscape asks for portrait again, keeping the onCreate lock.
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        PlexiwordApplication application  = (PlexiwordApplication) getApplication();
        application.initGameHandler();
        GameHandler gameHandler = application.getGameHandler();
        ((PlexiwordApplication)getApplication()).setup(this);
        // The launch event goes out before the counter is updated, so first-run seeding happens
        // after the event is sent.
        dispatchLaunchEvent();
        handleLaunchCount();

        // A user who has solved puzzles but lacks the tutorial flag is marked as done, so
        // openNextScreen skips the tutorial for them.
        if (gameHandler.getUser().getAllSolvedPuzzles().size() > 0 && !gameHandler.getUser().getHasFinishedTutorial()) {
            gameHandler.getUser().setHasFinishedTutorial(true);
        }

        final View contentView = getWindow().getDecorView().findViewById(android.R.id.content);

        // Waits for the first global layout so the splash is laid out before navigation starts;
        // the listener removes itself and so fires once.
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){
            @Override
            public void onGlobalLayout() {
                contentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                scheduleNavigation();
            }
        });
        gameHandler.getGameConfig().loadFromServer();

    }




    @Override
    protected void onPause()
    {
        super.onPause();

        PlexiwordApplication application  = (PlexiwordApplication) getApplication();
    }



    @Override
    protected void onResume()
    {
        super.onResume();
        PlexiwordApplication application  = (PlexiwordApplication) getApplication();

    }

    // Logs the call, then starts the activity unless the intent is null
    public static void startActivityLogged(Context context, Intent intent)
    {
        // Logs the call before the null check, so a null intent is still logged.
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }


    @Override
    protected void onStart()
    {
        super.onStart();


    }

    @Override
    protected void onStop()
    {
        super.onStop();


    }

}
