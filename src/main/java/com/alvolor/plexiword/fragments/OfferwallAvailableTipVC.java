/*
 * Shows a tip with a coin icon placed into its text and a watch button that forwards clicks to a
 * listener. The view is hidden as soon as it is created; show and hide set isHidden at once and
 * post the visibility change to the UI thread through getActivity, so the fragment must be
 * attached when either is called. The listener is held only through a WeakReference, and clicks
 * reach it only while enabled is true.
 */
package com.alvolor.plexiword.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alvolor.plexiword.activities.BaseFragment;
import com.alvolor.plexiword.customviews.DynoImageTextView;
import com.alvolor.plexiwordandroid.R;

import java.lang.ref.WeakReference;

public class OfferwallAvailableTipVC extends BaseFragment {

    public interface OfferwallAvailableTipVCListener {
        void didClickOfferwallAvailableTip();
    }

    private View rootView;
    public boolean isHidden = false;
    private int reward = 5;
    public boolean enabled = true;

    /**
     * A weak reference, so this fragment does not keep the listener alive.
     */
    private WeakReference<OfferwallAvailableTipVCListener> listenerRef;

    public void hide() {
        isHidden = true;
        // isHidden changes at once, while the visibility changes only when the posted runnable
        // runs on the UI thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                rootView.setVisibility(View.INVISIBLE);
            }
        });

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        DynoImageTextView textView = rootView.findViewById(R.id.lblDescription);
        textView.setText(getResources().getString(R.string.offerwall_ad_available_tip_text));

        // Passes the coin drawable, the "[@]" marker and the icon size from dimension resources,
        // cast to whole pixels.
        textView.setImage(R.drawable.small_coin_icon,"[@]",
                (int)getResources().getDimension(R.dimen.offerwall_available_tip_coin_icon_width),
                (int)getResources().getDimension(R.dimen.offerwall_available_tip_coin_icon_height));

        View button = rootView.findViewById(R.id.btnWatch);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks are ignored until setListener is called or while enabled is false.
                if (listenerRef != null && enabled) {
                    listenerRef.get().didClickOfferwallAvailableTip();
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_offerwall_available_tip, container, false);

        // rootView is assigned first, so the posted runnable has a view to hide; the tip starts
        // out invisible.
        hide();

        return rootView;
    }

    public void show() {
        isHidden = false;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                rootView.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }

    public void setListener(OfferwallAvailableTipVCListener listener) {
        // Each call wraps the new listener in a new reference and replaces the old one.
        listenerRef = new WeakReference<>(listener);
    }

    public void setReward(int reward) {
        this.reward = reward;
    }
}
