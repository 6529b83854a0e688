/*
 * Shows a rate-me tip whose button forwards taps to a listener. The view starts hidden, and show
 * and hide flip both the isHidden flag and the view's visibility, with the visibility change
 * posted to the UI thread. A tap is forwarded only while enabled is true and a listener has been
 * set.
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

public class RateMeNotificationTipVC extends BaseFragment {
    private WeakReference<RateMeNotificationTipVCListener> listener;
    /**
     * Gates the forwarding of button taps and has no effect on visibility.
     */
    public boolean enabled = true;
    /**
     * Set at once by show and hide, before the posted visibility change has run.
     */
    public boolean isHidden = false;
    private View tipView;

    public interface RateMeNotificationTipVCListener {
        void didClickRateMeNotificationTip();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.tipView = inflater.inflate(R.layout.fragment_rate_me_notification_tip, container, false);
        // Starts hidden, so the tip appears only after show is called.
        hide();
        return this.tipView;
    }

    public void show() {
        this.isHidden = false;
        RateMeNotificationTipVC self = this;
        // Posting to the UI thread lets show be called from any thread, but the tip view must
        // already have been inflated.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                self.tipView.setVisibility(View.VISIBLE);
            }
        });
    }

    public void hide() {
        this.isHidden = true;
        RateMeNotificationTipVC self = this;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // INVISIBLE keeps the tip's layout space reserved, unlike GONE.
                self.tipView.setVisibility(View.INVISIBLE);
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        DynoImageTextView lblRateMeDescription = this.tipView.findViewById(R.id.lblRateMeDescription);
        lblRateMeDescription.setText(this.getResources().getString(R.string.rate_me_notification_tip_text));
        this.tipView.findViewById(R.id.btnRate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap is forwarded only when a listener has been set and enabled is true.
                if(RateMeNotificationTipVC.this.listener != null && RateMeNotificationTipVC.this.enabled) {
                    RateMeNotificationTipVC.this.listener.get().didClickRateMeNotificationTip();
                }
            }
        });
    }

    /**
     * Wrapped weakly so the tip does not keep the listener reachable.
     */
    public void setListener(RateMeNotificationTipVCListener listener) {
        this.listener = new WeakReference<RateMeNotificationTipVCListener>(listener);
    }
}
