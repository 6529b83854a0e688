package com.alvolor.plexiword.activities;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

/**
 * Base of the game's fragments: keeps the host activity in mActivity from the time the fragment
 * is attached (or from setupWithActivity, where a subclass sets it itself).
 */
public class BaseFragment extends Fragment
{
    protected FragmentActivity mActivity;

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        if (context instanceof FragmentActivity)
        {
            mActivity = (FragmentActivity) context;
        }
    }
}
