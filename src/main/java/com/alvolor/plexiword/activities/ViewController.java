package com.alvolor.plexiword.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alvolor.events.Event;
import com.alvolor.events.EventListener;
import com.alvolor.plexiword.MainActivity;
import com.alvolor.plexiword.PlexiwordApplication;
import com.alvolor.plexiword.handlers.GameHandler;
import com.alvolor.plexiword.helpers.UIScaler;
import com.alvolor.plexiword.managers.FeatureManager;
import com.alvolor.plexiwordandroid.R;
import com.alvolor.sharedlibs.utils.TimerTask;
import com.safedk.android.utils.Logger;

import org.json.JSONException;

/**
 * VC = View Controller
 * Classes that control screens
 */
public class ViewController extends TrackedFragmentActivity implements EventListener
{
	
	
	// Set to true on create and resume; if still false when the
	// kill-app timer finishes, the app exits
	protected static boolean sIsCreatedOrResumed = true;

	private ActionMode actionMode;
	protected boolean backButtonClickable = true;
	@Nullable
	protected GameHandler gameHandler;
	private FeatureManager featureManager;
	private boolean isAdjustEnabled;
	/**
	 * Cancelling affects only this instance's timer. Timers started by other screens are stopped
	 * by the shared static flag instead.
	 */
	private TimerTask killAppTimerTask;





	
	/**
	 * Get the screen's name, empty by default
	 * 
	 * @return String
	 */
	public String getName()
	{
		return "";
	}
	
	/**
	 * Called when a contextual actionbar has been hidden
	 * 
	 * @param mode The ActionMode that was finished
	 */
	@Override
	public void onActionModeFinished(ActionMode mode)
	{
		super.onActionModeFinished(mode);
		actionMode = null;
	}
	
	/**
	 * Called when a contextual actionbar has been displayed
	 * 
	 * @param mode The ActionMode that was started
	 */
	@Override
	public void onActionModeStarted(ActionMode mode)
	{
		super.onActionModeStarted(mode);
		actionMode = mode;
	}
	
	/**
	 * Finish the actionmode
	 */
	private void finishActionMode()
	{
		if (actionMode != null)
		{
			actionMode.finish();
		}
	}
	
	/**
	 * Asks the user to confirm before leaving the app
	 */
	@Override
	public void onBackPressed()
	{
		// While backButtonClickable is false, back presses are ignored and no dialog is shown.
		if(!backButtonClickable) return;

		
		/*
		 * Prompt the user before exiting
		 */
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.popup_exit_title);
		builder.setMessage(R.string.popup_exit_message);
		
		/*
		 * Send the user out
		 */
		builder.setPositiveButton(R.string.popup_exit_confirm, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// Confirming sends the user to the home screen rather than finishing the activity,
				// then starts the optional kill-app timer.
				Intent i = new Intent(Intent.ACTION_MAIN);
				i.addCategory(Intent.CATEGORY_HOME);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivityLogged(ViewController.this, i);

				startKillAppTimerTask();
			}
		});

		/*
		 * Throw the user back
		 */
		builder.setNegativeButton(R.string.popup_exit_deny, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// Do nothing
			}
		});
		
		builder.show();
	}

    @Override
    public void onConfigurationChanged(Configuration config)
    {
         super.onConfigurationChanged(config);

        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
             setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }
	
	/**
	 * Called when the activity is first created
	 * 
	 * @param savedInstanceState Saved state from previous activity instance
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Cancelled before super so a pending exit timer from an earlier quit cannot end the app
		// once a screen is created again.
		cancelKillAppTimerTask();
		sIsCreatedOrResumed = true;
		UIScaler.setDensity(getResources().getDisplayMetrics().density);
		super.onCreate(savedInstanceState);


        PlexiwordApplication application = (PlexiwordApplication) getApplication();

        // Without an initialized game handler, this screen restarts MainActivity with CLEAR_TOP
        // and finishes. The early return leaves gameHandler and featureManager null.
        if ( !application.isGameHandlerInitialized() )
        {
            Intent splashIntent = new Intent(getApplicationContext(), MainActivity.class);
            splashIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivityLogged(this, splashIntent);
            finish();
            return;
        }

        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        gameHandler = application.getGameHandler();
        featureManager = gameHandler.getFeatureManager();
		
		application.setup(this);

		isAdjustEnabled = featureManager.isFeatureEnabled("adjust");

	}

	/**
	 * Called when the activity is being destroyed
	 */
	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		View view = findViewById(android.R.id.content);
		releaseViewTree(view);

		System.gc();
	}



	/**
	 * Recursively clears background drawable callbacks so drawables stop referencing their views.
	 * Children are handled before removeAllViews, which would otherwise empty the loop.
	 */
	private void releaseViewTree(View parent) {
		if (parent.getBackground() != null)
			parent.getBackground().setCallback(null);
		if (parent instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) parent;
			for (int z = 0; z < group.getChildCount(); z++)
				releaseViewTree(group.getChildAt(z));

			group.removeAllViews();
		}
	}


	/**
	 * Called when the activity is being paused
	 */
	@Override
	protected void onPause()
	{
		super.onPause();
		finishActionMode();
	}

	/**
	 * Called when the activity is being resumed
	 */
	@Override
	protected void onResume()
	{
		// Returning to any screen cancels this screen's timer and resets the shared flag, so
		// pending timers do not exit the app.
		cancelKillAppTimerTask();
		sIsCreatedOrResumed = true;

		super.onResume();
	}




	protected void cancelKillAppTimerTask() {
		if (killAppTimerTask != null) {
			killAppTimerTask.cancel();
			killAppTimerTask = null;
		}
	}

	protected void startKillAppTimerTask() {
		if (!isKillingAppOnBackgroundIfUserQuitEnabled()) return;

		// Cleared here. Only onCreate or onResume sets it back to true, so the timer exits the app
		// only if no screen came back in time.
		sIsCreatedOrResumed = false;

		// Default delay used when the config has no killAppOnBackgroundIfUserQuitDelay key.
		int killAppOnBackgroundIfUserQuitDelay = 3000;
		try {
			killAppOnBackgroundIfUserQuitDelay = gameHandler.getGameConfig().getGameConfigs().getInt("killAppOnBackgroundIfUserQuitDelay");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		killAppTimerTask = new TimerTask();
		killAppTimerTask.start(killAppOnBackgroundIfUserQuitDelay, new TimerTask.TimerTaskListener() {
			@Override
			public void onCountdownFinish() {
				if (sIsCreatedOrResumed) {
					// A screen came back before the delay ran out, so the app stays alive and the
					// timer is dropped.
					killAppTimerTask = null;
				} else {
					System.exit(0);
				}
			}
		});
	}

	// Logs the call, then starts the activity unless the intent is null
	public static void startActivityLogged(Context context, Intent intent) {
		Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
		if (intent == null) {
			return;
		}
		context.startActivity(intent);
	}

	protected boolean isKillingAppOnBackgroundIfUserQuitEnabled() {
		if (!featureManager.isFeatureEnabled("killAppOnBackgroundIfUserQuit")) return false;

		return true;
	}

	@Override
	public void onEvent(@NonNull Event event) {
	}

	public void resetGame()
	{
	}




}
