/*
 * Shows three in-game buttons (themes, share and ask us) and forwards each click to one listener.
 * Once the activity is created, it finds each button in the activity's view hierarchy and gives it
 * an OnOneClickListener that calls the matching notify method. The listener is supplied through
 * setButtonsListener. Each notify method checks for null, so clicks before a listener is set are
 * dropped.
 */
package com.alvolor.plexiword.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;

import com.alvolor.plexiword.activities.BaseFragment;
import com.alvolor.plexiword.plugins.OnOneClickListener;
import com.alvolor.plexiwordandroid.R;
import com.alvolor.sharedlibs.utils.Log;

public class LeftInGameButtonsVC extends BaseFragment {

    /**
     * One callback per button; the implementer is passed in through setButtonsListener.
     */
    public interface LeftInGameButtonsListener {
        void didClickThemesButton();

        void didClickShareButton();

        void didClickAskUsButton();
    }

    private Button themesButton;
    private Button shareButton;
    private Button askUsButton;

    /**
     * May be null; the notify methods then do nothing.
     */
    protected LeftInGameButtonsListener listener;

    private void notifyAskUsClicked() {
        if (listener != null) {
            listener.didClickAskUsButton();
        }
    }

    private void notifyShareClicked() {
        if (listener != null) {
            listener.didClickShareButton();
        }
    }

    private void notifyThemesClicked() {
        if (listener != null) {
            listener.didClickThemesButton();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_leftingame_buttons, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Looked up in the activity's hierarchy, which works here because onActivityCreated runs
        // after onCreateView has built this view.
        themesButton = getActivity().findViewById(R.id.themesButton);
        themesButton.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(@NonNull View v) {
                notifyThemesClicked();
            }
        });

        shareButton = getActivity().findViewById(R.id.shareButton);
        shareButton.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(@NonNull View v) {
                notifyShareClicked();
            }
        });

        askUsButton = getActivity().findViewById(R.id.askUsButton);
        askUsButton.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(@NonNull View v) {
                notifyAskUsClicked();
            }
        });

    }

    /**
     * Logs at error level on every call, then replaces any earlier listener.
     */
    public void setButtonsListener(LeftInGameButtonsListener listener) {
        Log.e("Listener", "listener set");
        this.listener = listener;
    }
}
