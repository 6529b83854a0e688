/*
 * Popup dialog for account actions: a Facebook log in/out toggle and buttons to reset the current
 * puzzle or the whole game. Its layout depends on the user's no-ads flag and age gate state. The
 * attached activity is cast to AccountListener and receives the reset clicks, while Facebook login
 * and logout events received from the FacebookManager switch the button's background. Listeners
 * are registered in onActivityCreated and removed in onDismiss. The reset buttons share one
 * enabled flag that is cleared on the first tap and restored only through setEnabled.
 */
package com.alvolor.plexiword.dialogs;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alvolor.events.Event;
import com.alvolor.events.EventCenter;
import com.alvolor.events.EventListener;
import com.alvolor.kaFacebookManager.kaFacebookManager;
import com.alvolor.plexiword.PlexiwordApplication;
import com.alvolor.plexiword.handlers.GameHandler;
import com.alvolor.plexiword.lib.FontUtil;
import com.alvolor.plexiword.managers.FacebookManager;
import com.alvolor.plexiword.managers.PlexiwordSoundManager;
import com.alvolor.plexiwordandroid.R;

import java.lang.ref.WeakReference;

public class DialogAccount extends DialogPopupFragment implements EventListener, View.OnClickListener {

    /**
     * Both listeners are held weakly so the dialog does not keep the activity or other callers
     * alive.
     */
    private WeakReference<AccountListener> accountListener;
    private WeakReference<DialogAccountLifecyleListener> lifecycleListener;

    public interface AccountListener {
        void didClickResetCurrentPuzzle(@NonNull DialogAccount dialogAccount);
        void didClickResetEntireGame(@NonNull DialogAccount dialogAccount);
    }
    public interface DialogAccountLifecyleListener {
        void dialogAccountOnDismiss();
    }

    private Button facebookButton;
    /**
     * Shared guard for both reset buttons: the first tap on either clears it and later taps are
     * ignored until setEnabled(true).
     */
    private boolean buttonsEnabled = true;

    private FacebookManager facebookManager;

    public String name() {
        return "DialogAccount";
    }

    //parma mark - LifeCycle

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the hosting activity does not implement AccountListener.
        this.accountListener = new WeakReference<>((AccountListener) activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.PopupDialog);
    }

    /**
     * Returns early when no Facebook button is present, for example when the inflated layout lacks
     * it or after onDestroy cleared it.
     */
    private void updateFacebookButton(boolean loggedIn) {
        if (facebookButton == null) {
            return;
        }

        if (loggedIn) {
            facebookButton.setBackgroundResource(R.drawable.selector_facebook_logout_button);
        } else {
            facebookButton.setBackgroundResource(R.drawable.selector_facebook_login_button);
        }
    }


    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        EventCenter.defaultCenter().dispatchEvent("com.alvolor.plexiwordandroid.EVENT_ENABLE_BUTTONS");
    }

    @Override @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Example: a user without no-ads gets the Facebook layout; if the age gate is enabled and
        // treats them as a new user, it also requires hasShownAgeGate, so with that false
        // popup_account_no_fb is used.
        boolean shouldShowFBButton = !getGameHandler().getUser().hasNoAds();
        if (getGameHandler().getAgeGateManager().isEnabled() && getGameHandler().getAgeGateManager().isAgeGateNewUser()) {
            shouldShowFBButton = shouldShowFBButton && getGameHandler().getUser().hasShownAgeGate();
        }
        if (shouldShowFBButton) {
            View view = inflater.inflate(R.layout.popup_account, container);
            return view;
        } else {
            View view = inflater.inflate(R.layout.popup_account_no_fb, container);
            return view;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (getView() != null) {
            getView().setBackgroundColor(Color.TRANSPARENT);
            // Null when the inflated layout has no view with this id; updateFacebookButton then
            // does nothing.
            facebookButton = (Button) getView().findViewById(R.id.btnFacebook);
        }

        getDialog().setCanceledOnTouchOutside(true);

        getDialog().setVolumeControlStream(AudioManager.STREAM_MUSIC);

        Button btnBack = (Button) getView().findViewById(R.id.btnBack);

        if (btnBack != null) {
            btnBack.setOnClickListener(this);
        }

        // Subscribes to both login events, then syncs the button with the current login state,
        // since no event arrives for a state that already holds.
        this.facebookManager = getFacebookManager();
        if (this.facebookManager != null) {
            this.facebookManager.addListener(kaFacebookManager.EventFacebookLoggedIn, this);
            this.facebookManager.addListener(kaFacebookManager.EventFacebookLoggedOut, this);

            updateFacebookButton(this.facebookManager.isLoggedIn());
        }

        Button btnFacebook = (Button) getView().findViewById(R.id.btnFacebook);
        if (btnFacebook != null) {
            btnFacebook.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getSoundManager().playSoundGeneric();

                    // Only starts login or logout; the background changes later when the matching
                    // event reaches onEvent.
                    if (facebookManager.isLoggedIn()) {
                        facebookManager.logout();
                    } else {
                        facebookManager.login();
                    }
                }
            });
        }

        Button btnResetLevel = (Button) getView().findViewById(R.id.btnResetPuzzle);
        // getTextSize returns pixels while setTextSize(float) expects sp, so the size is scaled to
        // 80% in pixels and converted back; a 40 px label becomes 32 px before conversion.
        float resetLevelButtonSize = FontUtil.pixelsToSp(getActivity(), btnResetLevel.getTextSize() * 0.8f);
        btnResetLevel.setTextSize(resetLevelButtonSize);
        btnResetLevel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!buttonsEnabled) { return; }
                buttonsEnabled = false;

                // Passes the dialog so the activity can call setEnabled or dismiss it when the
                // reset is done.
                if (accountListener != null) { accountListener.get().didClickResetCurrentPuzzle(DialogAccount.this); }
            }
        });

        Button btnResetGame = (Button) getView().findViewById(R.id.btnResetGame);
        float resetGameButtonSize = FontUtil.pixelsToSp(getActivity(), btnResetGame.getTextSize() * 0.8f);
        btnResetGame.setTextSize(resetGameButtonSize);
        btnResetGame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!buttonsEnabled) { return; }
                buttonsEnabled = false;

                if (accountListener != null) { accountListener.get().didClickResetEntireGame(DialogAccount.this); }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Drops the button reference so events after destruction no longer touch the view.
        this.facebookButton = null;
    }

    //parma mark - Event Listener

    @Override
    public void onEvent(@NonNull Event event) {
        // Both events are registered in onActivityCreated; any other event name is ignored.
        if (event.getName().equals(kaFacebookManager.EventFacebookLoggedIn)) {
            updateFacebookButton(true);
        } else if (event.getName().equals(kaFacebookManager.EventFacebookLoggedOut)) {
            updateFacebookButton(false);
        }
    }

    //Parma mark = getter

    public PlexiwordSoundManager getSoundManager() {
        return getGameHandler().getSoundManager();
    }

    public GameHandler getGameHandler() {
        return ((PlexiwordApplication)getActivity().getApplication()).getGameHandler();
    }

    public FacebookManager getFacebookManager() {
        return getGameHandler().getFacebookManager();
    }

    //MArk - onlick
    @Override
    public void onClick(View v) {
        // Back button path: re-enables buttons elsewhere, plays a sound and dismisses even after
        // state has been saved.
        if (v.getId() == R.id.btnBack) {
            EventCenter.defaultCenter().dispatchEvent("com.alvolor.plexiwordandroid.EVENT_ENABLE_BUTTONS");
            getSoundManager().playSoundGeneric();
            dismissAllowingStateLoss();
        }
    }

    public void setDialogAccountLifecyleListener(WeakReference<DialogAccountLifecyleListener> lifecycleListener) { this.lifecycleListener = lifecycleListener; }
    /**
     * Re-arms both reset buttons after a reset flow ends without dismissing the dialog.
     */
    public void setEnabled(boolean enabled) { this.buttonsEnabled = enabled; }

    /**
     * Unsubscribes from both Facebook events before notifying the lifecycle listener; a null or
     * collected listener reference is skipped.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        this.facebookManager.removeListener(kaFacebookManager.EventFacebookLoggedIn, this);
        this.facebookManager.removeListener(kaFacebookManager.EventFacebookLoggedOut, this);

        if (this.lifecycleListener == null) { return; }
        if (this.lifecycleListener.get() == null) { return; }

        this.lifecycleListener.get().dialogAccountOnDismiss();
    }
}
