/*
 * Popup dialog showing the build version, a back button and links to terms of service and the
 * privacy policy, whose URLs come from the game config. Tapping the version label toggles it
 * between the version and the stored last config update text. Closing through the back button or a
 * cancel dispatches the enable-buttons event, and every dismissal notifies the weakly held
 * lifecycle listener if it is still alive. The game handler and sound manager are reached through
 * the activity's application object.
 */
package com.alvolor.plexiword.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.alvolor.android.lib.appinfo.AppInfo;
import com.alvolor.events.EventCenter;
import com.alvolor.plexiword.PlexiwordApplication;
import com.alvolor.plexiword.handlers.GameHandler;
import com.alvolor.plexiword.helpers.WebLinkIntentHelper;
import com.alvolor.plexiword.lib.UserDefaults;
import com.alvolor.plexiword.managers.PlexiwordSoundManager;
import com.alvolor.plexiwordandroid.R;
import com.alvolor.sharedlibs.utils.Log;

import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.util.Objects;

public class DialogAbout extends DialogPopupFragment implements View.OnClickListener {

    /**
     * Starts true because the label first shows the version, so the first tap switches to the
     * config update text.
     */
    private boolean showingConfigUpdate = true;

    public interface DialogAboutLifecycleListener {
        void dialogAboutOnDismiss();
    }
    private WeakReference<DialogAboutLifecycleListener> lifecycleListener;

    /**
     * Reads the URL from the game config and URL-decodes it as UTF-8; any exception from the
     * lookup or decoding is logged and leaves url null, so nothing opens.
     */
    private void openPrivacyPolicy() {
        String url = null;
        try {
            url = URLDecoder.decode(getGameHandler().getGameConfig().getGameConfigs().getString("privacyPolicyURL"), "UTF-8");
        } catch (Exception e) {
            Log.e("Error", "privacy", e);
        }
        if (url != null) {
            Context context = getContext();
            // Throws if the fragment is no longer attached when the link is tapped.
            Objects.requireNonNull(context);
            WebLinkIntentHelper.goToLink(context, url);
        }
    }

    /**
     * Same flow as openPrivacyPolicy, using the terms of service key.
     */
    private void openTermsOfService() {
        String url = null;
        try {
            url = URLDecoder.decode(getGameHandler().getGameConfig().getGameConfigs().getString("termsOfServiceURL"), "UTF-8");
        } catch (Exception e) {
            Log.e("Error", "tos", e);
        }
        if (url != null) {
            Context context = getContext();
            Objects.requireNonNull(context);
            WebLinkIntentHelper.goToLink(context, url);
        }
    }

    /**
     * Falls back to a fixed label when the stored value is empty.
     */
    private String getConfigUpdateLabel() {
        String message = UserDefaults.getString(getActivity(), "PlexiwordConfigLastUpdate");
        if (message.equals("")) {
            message = "config not updated";
        }
        return message;
    }

    public String name() {

        return "DialogAbout";

    }


    /**
     * Does nothing before onCreateView has produced a view; titleView is a view id and titleRes a
     * string resource.
     */
    public void setTitle(int titleRes, int titleView) {

        String title = getString(titleRes);

        if (getView() != null) {

            TextView tv = (TextView) getView().findViewById(titleView);

            tv.setText(title);

        }

    }

    /**
     * Cancel covers the back key and touches outside the dialog, so the other screen's buttons are
     * re-enabled however the user backs out.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);

        EventCenter.defaultCenter().dispatchEvent("com.alvolor.plexiwordandroid.EVENT_ENABLE_BUTTONS");

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Style must be set in onCreate, before the dialog is created, for it to take effect.
        setStyle(STYLE_NO_TITLE, R.style.PopupDialog);

    }

    /**
     * Runs after onCreateView, so getView and getDialog are available for wiring.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        if (getView() != null) {
            getView().setBackgroundColor(Color.TRANSPARENT);
        }

        // Outside touches cancel the dialog and so reach onCancel.
        getDialog().setCanceledOnTouchOutside(true);

        // Hardware volume keys adjust the music stream while the dialog is shown.
        getDialog().setVolumeControlStream(AudioManager.STREAM_MUSIC);

        Button btnBack = (Button) getView().findViewById(R.id.btnBack);

        if (btnBack != null) {

            btnBack.setOnClickListener(this);

        }

        // Kept final so the label's click handler can restore it.
        final String versionText = "v" + AppInfo.getBuildVersion();

        final TextView lblVersion = (TextView) getView().findViewById(R.id.lblVersion);
        lblVersion.setText(versionText);
        lblVersion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getSoundManager().playSoundGeneric();
                if(showingConfigUpdate) {
                    lblVersion.setText(getConfigUpdateLabel());
                } else {
                    lblVersion.setText(versionText);
                }
                showingConfigUpdate = !showingConfigUpdate;
            }
        });

        TextView termsOfService = getView().findViewById(R.id.termsOfServiceText);
        TextView privacyPolicy = getView().findViewById(R.id.privacyPolicy);

        termsOfService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openTermsOfService();
            }
        });

        privacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPrivacyPolicy();
            }
        });
    }

    /**
     * Back button path: re-enable buttons elsewhere, play a sound, then dismiss;
     * dismissAllowingStateLoss also works after the activity's state has been saved.
     */
    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.btnBack) {

            EventCenter.defaultCenter().dispatchEvent("com.alvolor.plexiwordandroid.EVENT_ENABLE_BUTTONS");

            getSoundManager().playSoundGeneric();

            dismissAllowingStateLoss();

        }

    }

    //pragma mark - Getter

    public GameHandler getGameHandler() {

        // Throws if called while the fragment is detached from its activity.
        Activity activity = getActivity();
        Objects.requireNonNull(activity);

        return ((PlexiwordApplication)activity.getApplication()).getGameHandler();

    }

    public PlexiwordSoundManager getSoundManager() {

        return this.getGameHandler().getSoundManager();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.popup_about, container);

        return view;
    }

    /**
     * The caller supplies the weak reference; the dialog never holds the listener strongly.
     */
    public void setDialogAboutLifecycleListener(WeakReference<DialogAboutLifecycleListener> lifecycleListener) { this.lifecycleListener = lifecycleListener; }

    /**
     * Notifies the listener on every dismissal; a null or collected reference is skipped.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        if (this.lifecycleListener == null) { return; }
        if (this.lifecycleListener.get() == null) { return; }

        this.lifecycleListener.get().dialogAboutOnDismiss();
    }

}
