/*
 * Base activity that reports each lifecycle callback to the shared app-state tracker and remembers
 * the most recent one. Each override calls super first, then notifies the tracker, and only then
 * updates the stored state. getState therefore returns the last callback that finished.
 */
package com.alvolor.plexiword.activities;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.alvolor.sharedlibs.KaAppStateTracker;

public class TrackedFragmentActivity extends FragmentActivity
{
    public enum ActivityState
    {
        StateCreated,
        StateStarted,
        StateResumed,
        StatePaused,
        StateStopped,
        StateDestroyed
    }

    /**
     * Null until onCreate runs; afterwards it holds the state of the most recent tracked callback.
     */
    private ActivityState currentState;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);


        KaAppStateTracker.getSharedInstance().trackActivityCreate();
        currentState = ActivityState.StateCreated;
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        KaAppStateTracker.getSharedInstance().trackActivityDestroy();
        currentState = ActivityState.StateDestroyed;
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        KaAppStateTracker.getSharedInstance().trackActivityPause();
        currentState = ActivityState.StatePaused;
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Resume is the only tracked callback that passes the activity itself to the tracker.
        KaAppStateTracker.getSharedInstance().trackActivityResume(this);
        currentState = ActivityState.StateResumed;
    }


    @Override
    protected void onStart()
    {
        super.onStart();

        KaAppStateTracker.getSharedInstance().trackActivityStart();
        currentState = ActivityState.StateStarted;
    }

    @Override
    protected void onStop()
    {
        super.onStop();

        KaAppStateTracker.getSharedInstance().trackActivityStop();
        currentState = ActivityState.StateStopped;
    }



    /**
     * After onPause this returns StatePaused, and after onResume it returns StateResumed.
     */
    public ActivityState getState()
    {
        return currentState;
    }

}
