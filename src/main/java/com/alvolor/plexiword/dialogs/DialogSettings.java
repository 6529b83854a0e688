/*
 * Shows the game's settings popup as a dialog fragment holding a ListView of Setting rows, which
 * are rebuilt from user, purchase, ad, support, feature and config state. onActivityCreated
 * fetches the GameHandler and user, builds the rows and the SettingsAdapter, then sizes the list
 * container from the row count. Switch changes arrive in onCheckedChanged and row taps in
 * onItemClick, and both report changes as EventCenter events. A shared acceptingInput flag blocks
 * toggles while a confirmation or child popup is open, and the advertising toggle rebuilds the
 * rows and adapter. A weakly held listener is told when the dialog is destroyed or hands off to
 * notification settings.
 */
package com.alvolor.plexiword.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.alvolor.android.lib.appinfo.AppInfo;
import com.alvolor.events.EventCenter;
import com.alvolor.helpchatter.Helpchatter;
import com.alvolor.plexiword.PlexiwordApplication;
import com.alvolor.plexiword.adapters.SettingsAdapter;
import com.alvolor.plexiword.handlers.GameHandler;
import com.alvolor.plexiword.helpers.NotificationSettingsHelper;
import com.alvolor.plexiword.helpers.StoreIdentifier;
import com.alvolor.plexiword.helpers.StringHelper;
import com.alvolor.plexiword.lib.kaUDID;
import com.alvolor.plexiword.managers.InterstitialManager;
import com.alvolor.plexiword.managers.PlexiwordSoundManager;
import com.alvolor.plexiword.models.Setting;
import com.alvolor.plexiword.models.User;
import com.alvolor.plexiwordandroid.R;
import com.alvolor.sharedlibs.KASupport.KASupport;
import com.alvolor.sharedlibs.KaEmail;
import com.alvolor.sharedlibs.playstoreutil.KaPlayStoreUtil;
import com.alvolor.sharedlibs.purchasing.amazon.Market;
import com.safedk.android.utils.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class DialogSettings extends DialogPopupFragment implements AdapterView.OnItemClickListener, DialogAbout.DialogAboutLifecycleListener, SettingsAdapter.SettingsAdapterListener, View.OnClickListener, DialogAccount.DialogAccountLifecyleListener {
    /**
     * Set only when the user picks "Later" on the alerts prompt, so the next alerts toggle pass
     * skips the prompt and clears the flag instead.
     */
    private boolean skipAlertDialog = false;
    /**
     * Rows in display order. onItemClick indexes this list by position, so it must be the same
     * list the current adapter was built from.
     */
    private ArrayList<Setting> settings;
    /**
     * Rebuilt together with the rows whenever the advertising setting changes. onDestroy nulls it,
     * which is why later alert callbacks check it for null.
     */
    private SettingsAdapter adapter;
    /**
     * Held weakly so the dialog does not keep its owner alive. setListener must be called for the
     * listener to be told about dismissal or the notification settings hand-off.
     */
    private WeakReference<DialogSettingsListener> listener;
    private User user;
    ListView listView;

    private GameHandler gameHandler;
    /**
     * False while a confirmation alert or a child popup is open. onCheckedChanged then undoes any
     * toggle, and the popups' dismiss callbacks or the alert buttons set it back to true.
     */
    private boolean acceptingInput = true;

    public DialogSettings() {}

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // gameHandler and user must be set before buildSettingsList runs, because the row choice
        // reads both.
        this.gameHandler = ((PlexiwordApplication) (getActivity()).getApplication()).getGameHandler();
        this.user = this.gameHandler.getUser();

        if (getView() != null) {
            getView().setBackgroundColor(Color.TRANSPARENT);
        }
        getDialog().setCanceledOnTouchOutside(true);
        getDialog().setVolumeControlStream(AudioManager.STREAM_MUSIC);

        Button btnBack = (Button) getView().findViewById(R.id.btnBack);

        if (btnBack != null) {
            btnBack.setOnClickListener(this);
        }

        // The rows must exist before onCreateAdapater, because the adapter is built over the
        // current settings list.
        buildSettingsList();
        onCreateAdapater();

        // Closes the dialog when the menu key is released and re-enables the caller's buttons.
        // Returning false leaves the key event unconsumed.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_UP) {
                    EventCenter.defaultCenter().dispatchEvent("com.alvolor.plexiwordandroid.EVENT_ENABLE_BUTTONS", "Settings");
                    dismissAllowingStateLoss();
                }
                return false;
            }
        });

        listView = (ListView)(getView().findViewById(R.id.lstSettingTable));
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // The container's layout height is treated as the height of one row and multiplied by the
        // row count. For example, a 60-pixel height with 7 rows becomes 420.
        RelativeLayout layoutListView = (RelativeLayout)(getView().findViewById(R.id.layoutListView));
        RelativeLayout.LayoutParams layoutParams =  (RelativeLayout.LayoutParams) layoutListView.getLayoutParams();
        layoutParams.height *= settings.size();
        layoutListView.setLayoutParams(layoutParams);
    }

    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Canceling by back or an outside touch sends the same button-enable event as the back
        // button, so the underlying screen becomes usable again.
        EventCenter.defaultCenter().dispatchEvent("com.alvolor.plexiwordandroid.EVENT_ENABLE_BUTTONS");
    }

    /**
     * Handles the switch rows. Each branch is chosen by comparing the button's tag with a
     * SettingId, so the adapter must tag each switch with the id of its row.
     */
    public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked)
    {
        // While input is blocked, the change is undone at once by setting the opposite checked
        // state, and nothing else runs.
        if(!acceptingInput){
            buttonView.setChecked(!buttonView.isChecked());
            return;
        }

        if(buttonView.getTag() == Setting.SettingId.SettingSounds) {
            if(isChecked){
                getSoundManager().playSoundGeneric();
                EventCenter.defaultCenter().dispatchEvent("com.alvolor.plexiword.event.sound.enabled");
            } else {
                EventCenter.defaultCenter().dispatchEvent("com.alvolor.plexiword.event.sound.disabled");
            }

        }else if(buttonView.getTag() == Setting.SettingId.SettingAlert){
            // Toggling alerts does not change a stored value here. It prompts the user to change
            // notifications in system settings: "OK" opens them and "Later" flips the switch back.
            getSoundManager().playSoundGeneric();

            if (!this.skipAlertDialog) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle("Free Hints & Notifications");
                builder.setMessage("Enable/Disable notification from your settings.");
                builder.setCancelable(false);
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        openNotificationSettings();
                    }
                });
                builder.setNegativeButton("Later", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        skipAlertDialog = true;
                        // If this revert comes back through this method, skipAlertDialog makes
                        // that second pass skip the prompt and reset the flag to false.
                        buttonView.setChecked(!buttonView.isChecked());
                    }
                });

                AlertDialog alert = builder.create();
                alert.show();
            } else {
                this.skipAlertDialog = false;
            }

        // Advertising
        } else if(buttonView.getTag() == Setting.SettingId.SettingAdvertisingOffer) {
            getSoundManager().playSoundGeneric();

            // Turning ads off also turns off interstitials and rewards in the InterstitialManager
            // and clears the interstitial toggle in the adapter. Turning ads on only records it
            // and broadcasts it.
            if(isChecked) {
                user.setEnabledAds(true);
                EventCenter.defaultCenter().dispatchEvent("com.alvolor.plexiword.event.settings.user.enabled.ads");
            } else {
                user.setEnabledAds(false);
                gameHandler.getInterstitialManager().enableAd(false, InterstitialManager.AdEnableType.MANUAL);
                gameHandler.getInterstitialManager().enableRewards(false);
                EventCenter.defaultCenter().dispatchEvent("com.alvolor.plexiword.event.settings.user.disabled.ads");
                adapter.setInterstitialToggle(false);
            }

            // The row set depends on isAdsEnabled, because the interstitial row appears only while
            // ads are enabled. So the state is saved and the rows, adapter and list binding are
            // all rebuilt.
            user.saveGameState();
            //Create settings list and notify adapter that the data has changed.
            buildSettingsList();
            onCreateAdapater();
            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();

        } else if(buttonView.getTag() == Setting.SettingId.SettingInterstitial) {
            // Ignores changes that already match the manager's state. This stops the revert from
            // the confirmation below from triggering anything. For example: on is requested while
            // the manager is off, "No" reverts the switch to off, and the re-entry with false
            // equals the manager's false, so it returns.
            if (isChecked == gameHandler.getInterstitialManager().isInterstitialAdEnabled()) {
                return;
            }

            getSoundManager().playSoundGeneric();
            // The application context is captured for the event payload, since it outlives this
            // fragment and the alert callbacks.
            final Context mContext = getActivity().getApplicationContext();
            // Turning interstitials off takes effect at once. Turning them on needs a
            // confirmation, and input stays blocked until that is answered or canceled.
            if (!isChecked) {
                HashMap<String, Object> userInfo = new HashMap<>();
                userInfo.put("context", mContext);
                userInfo.put("value", isChecked);
                EventCenter.defaultCenter().dispatchEvent("com.alvolor.plexiword.event.interstitial.setting.changed", null, userInfo);
            } else {
                acceptingInput = false;
                gameHandler.setConfirmationPopupAppeared(Boolean.TRUE);
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("Confirm");
                builder.setMessage(R.string.popup_iap_interstitial_confirm_description);
                // On this alert the positive button is labelled "No". It unblocks input before
                // reverting so the revert is not undone again by the guard at the top.
                builder.setPositiveButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        acceptingInput = true;
                        revertCheckedState(buttonView, isChecked);
                    }
                });
                builder.setNegativeButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        acceptingInput = true;
                        HashMap<String, Object> userInfo = new HashMap<>();
                        userInfo.put("context", mContext);
                        userInfo.put("value", isChecked);
                        EventCenter.defaultCenter().dispatchEvent("com.alvolor.plexiword.event.interstitial.setting.changed", null, userInfo);
                    }
                });
                // Canceling the confirmation is treated like "No": input is unblocked and the
                // switch goes back to off.
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        acceptingInput = true;
                        revertCheckedState(buttonView, isChecked);
                    }
                });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
        }
    }

    /**
     * Back button closes the dialog, re-enabling the caller's buttons and playing the tap sound
     * first.
     */
    public void onClick(View v) {
        if (v.getId() == R.id.btnBack)
        {
            EventCenter.defaultCenter().dispatchEvent("com.alvolor.plexiwordandroid.EVENT_ENABLE_BUTTONS");
            getSoundManager().playSoundGeneric();
            dismissAllowingStateLoss();
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies the PopupDialog theme to the dialog window.
        setStyle(1, R.style.PopupDialog);
    }


    /**
     * Wraps the current settings list, so it must run after buildSettingsList. The new adapter is
     * not bound to the list until setAdapter is called.
     */
    public void onCreateAdapater() {
        adapter = new SettingsAdapter(getActivity(), settings, gameHandler);
        adapter.setSettingsAdapterListener(this);
    }

    /**
     * Notifies the listener before dropping references. It also re-enables buttons, because
     * destruction can happen without passing through onCancel or the back button.
     */
    public void onDestroy() {
        if (listener != null) {
            this.listener.get().onDismissSettingsDialog(this);
        }

        EventCenter.defaultCenter().dispatchEvent("com.alvolor.plexiwordandroid.EVENT_ENABLE_BUTTONS");

        listener = null;
        adapter = null;
        super.onDestroy();
    }

    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Empties the rows once the dialog is dismissed. A later onActivityCreated rebuilds them
        // through buildSettingsList.
        settings.clear();
    }


    /**
     * Handles taps on any row. Every tap first re-enables the caller's buttons and plays the tap
     * sound, then branches on the tapped row's SettingId.
     */
    public void onItemClick(AdapterView<?> parent, View selectedView, int position, long id) {
        EventCenter.defaultCenter().dispatchEvent("com.alvolor.plexiwordandroid.EVENT_ENABLE_BUTTONS");

        Setting selectedSetting = this.settings.get(position);
        getSoundManager().playSoundGeneric();

        if (selectedSetting.getId() == Setting.SettingId.SettingAbout) {
            if (getActivity() != null && !getActivity().isFinishing()) {
                // Input stays blocked until the About popup reports its dismissal through
                // dialogAboutOnDismiss. The popup gets only a weak reference back to this dialog.
                this.acceptingInput = false;
                DialogAbout about = new DialogAbout();
                about.setDialogAboutLifecycleListener(new WeakReference(this));
                gameHandler.getPopupManager().showPopup(about);
            }

        } else if (selectedSetting.getId() == Setting.SettingId.SettingFeedback) {
            // Prefills a support email with the device's Android ID and the build version so the
            // report identifies the install.
            kaUDID dstKaUDID = kaUDID.getInstance(getActivity());
            String udid = dstKaUDID.getAndroidId();
            String version = AppInfo.getBuildVersion();

            KaEmail kaEmail = new KaEmail(getActivity());
            kaEmail.recipients = new String[]{"support@studio.example"};
            kaEmail.subject = "Plexiword Android Support";
            kaEmail.messageBody = "UDID: " + udid + "\nVersion: Android " + version + "\n\n(Please enter your issue here)";
            kaEmail.chooserTitle = "Send Studio Support Email";
            kaEmail.sendEmail();

        } else if (selectedSetting.getId() == Setting.SettingId.SettingAdvertisingOffer) {
            // A row tap on the advertising setting flips the user's stored ads flag and follows
            // the same steps as toggling its switch.
            if(!user.isAdsEnabled()) {
                user.setEnabledAds(true);
                EventCenter.defaultCenter().dispatchEvent("com.alvolor.plexiword.event.settings.user.enabled.ads");
            } else {
                user.setEnabledAds(false);
                gameHandler.getInterstitialManager().enableAd(false, InterstitialManager.AdEnableType.MANUAL);
                gameHandler.getInterstitialManager().enableRewards(false);
                EventCenter.defaultCenter().dispatchEvent("com.alvolor.plexiword.event.settings.user.disabled.ads");
                adapter.setInterstitialToggle(false);
            }

            user.saveGameState();

            //Create settings list and notify adapter that the data has changed.
            buildSettingsList();
            onCreateAdapater();
            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();

        } else if (selectedSetting.getId() == Setting.SettingId.SettingInterstitial) {
            final Context mContext = getActivity().getApplicationContext();
            // If interstitials are on, a tap turns them off at once. Rebinding the adapter makes
            // the list redraw the switch.
            if(gameHandler.getInterstitialManager().isInterstitialAdEnabled()) {
                HashMap<String, Object> userInfo = new HashMap<>();
                userInfo.put("context", mContext);
                userInfo.put("value", Boolean.valueOf(false));
                EventCenter.defaultCenter().dispatchEvent("com.alvolor.plexiword.event.interstitial.setting.changed", null, userInfo);
                adapter.notifyDataSetChanged();
                listView.setAdapter(adapter);
            } else {
                this.acceptingInput = false;
                gameHandler.setConfirmationPopupAppeared(Boolean.TRUE);
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("Confirm");
                builder.setMessage(R.string.popup_iap_interstitial_confirm_description);
                builder.setPositiveButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // "No" cancels the alert, which runs the cancel listener below, so
                        // unblocking input and clearing the toggle happen in one place.
                        dialog.cancel();
                    }
                });
                builder.setNegativeButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        acceptingInput = true;
                        HashMap<String, Object> userInfo = new HashMap<>();
                        userInfo.put("context", mContext);
                        userInfo.put("value", Boolean.valueOf(true));
                        EventCenter.defaultCenter().dispatchEvent("com.alvolor.plexiword.event.interstitial.setting.changed", null, userInfo);
                        // The dialog may have been destroyed while the alert was open, since
                        // onDestroy nulls the adapter. In that case the event is still sent but
                        // the list is not refreshed.
                        if (adapter == null) {
                            return;
                        }
                        adapter.notifyDataSetChanged();
                        listView.setAdapter(adapter);
                    }
                });
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        acceptingInput = true;
                        if (adapter != null) {
                            adapter.setInterstitialToggle(false);
                        }
                    }
                });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
        } else if (selectedSetting.getId() == Setting.SettingId.SettingRatePlexiword) {
            if(StoreIdentifier.identifyStore(StoreIdentifier.Store.Amazon)){
                Market.launch(this.getContext(), AppInfo.getPackageName(getActivity()),null);
            }else{
                String packageName = gameHandler.getRateMePopupManager().getUrl();
                KaPlayStoreUtil.launchPlayStore(getActivity(), "market://" + StringHelper.getLastPathComponent(packageName), packageName);
            }

            // A missing or invalid rateMeSettingsReward key leaves the reward at 0, and then no
            // reward is given.
            int rewardValue = 0;
            try {
                JSONObject gameConfigs = gameHandler.getGameConfig().getGameConfigs();
                rewardValue = gameConfigs.getInt("rateMeSettingsReward");
            } catch (JSONException e) {}
            // The reward is given at most once, guarded by the user's received flag. The flag is
            // set before the coins are added and the state is saved. The analytics event also
            // records how many classic-theme puzzles are solved.
            if (this.user.getHasReceivedRateMeReward() == false && rewardValue > 0) {
                this.user.setHasReceivedRateMeReward(true);
                this.user.setShouldShowRewardPopup(false);
                this.user.addHardCoinsAndDispatchEvent(rewardValue);
                gameHandler.getAnalyticsManager().logRateMeReward(rewardValue);
                gameHandler.getAnalyticsManager().logRateMeEvent("settings", "reward", rewardValue + "", gameHandler.getThemedPuzzleHandler().getSolvedPuzzlesForTheme("classic").size());
                this.user.saveGameState();
            }
        }  else if (selectedSetting.getId() == Setting.SettingId.SettingAccount) {
            if (getActivity() != null && !getActivity().isFinishing()) {
                // As with About, input stays blocked until the Account popup calls
                // dialogAccountOnDismiss.
                this.acceptingInput = false;
                DialogAccount dialog = new DialogAccount();
                dialog.setDialogAccountLifecyleListener(new WeakReference(this));
                gameHandler.getPopupManager().showPopup(dialog);
            }
        } else if (selectedSetting.getId() == Setting.SettingId.SettingAskUs) {
            Helpchatter.openHelpchatter();
        } else if (selectedSetting.getId() == Setting.SettingId.SettingMoreGames) {
            // Opens a fixed more-games web page through the system's view handler.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.games.example/moreGames2/moregames.php?appName=com.alvolor.plexiwordandroid&device=android"));
            startActivityWithLog(this, intent);
        }
    }

    /**
     * Sets the opposite of the requested state. If that comes back through onCheckedChanged, it is
     * ignored by the interstitial branch's equality check.
     */
    private void revertCheckedState(CompoundButton buttonView, boolean isChecked){
        buttonView.setChecked(!isChecked);
    }

    /**
     * Builds a new list in a fixed order: sounds, alerts, then the optional advertising,
     * interstitial, ask-us, feedback and rate rows, then account, about and more games. The
     * optional rows depend on live state, so the count varies, which affects the container height
     * set in onActivityCreated.
     */
    private void buildSettingsList() {
        //Build settings
        this.settings = new ArrayList<Setting>();

        //Sounds Setting
        Setting sound = getSoundsSetting();
        this.settings.add(sound);

        //Alerts Setting
        Setting alert = getAlertsSetting();
        this.settings.add(alert);

        //Advertising Offers Setting (Only if iap has been made)
        Boolean showText = false;
        // Ad rows are possible only when the user has not got no-ads, and not while the age gate
        // is on for a new user who has not yet seen it.
        if (!user.hasNoAds()) {
            if (gameHandler.getAgeGateManager().isEnabled() && gameHandler.getAgeGateManager().isAgeGateNewUser() && !user.hasShownAgeGate()) {} else { // Age gate is disabled, user is not new, or user has seen the age gate
                showText = true;
            }
        }

        if(showText){
            // The advertising-offer row needs a past in-app purchase. The interstitial row is
            // separate and needs an initialized interstitial manager with ads enabled.
            if(gameHandler.getUser().hasBoughtIAP()) {
                Setting advertising = getAdvertisingOffer();
                this.settings.add(advertising);
            }
            if (gameHandler.getInterstitialManager().isInterstitialAdInitialized()) {
                if (user.isAdsEnabled()) { // Only show interstitial if advertising is enabled
                    Setting interstitial = getInterstitialSettings();
                    this.settings.add(interstitial);
                }
            }
        }

        //Ask Us Setting
        if (KASupport.getInstance().isSupportAvailable()) {
            Setting askus = getAskUsSetting();
            this.settings.add(askus);
        }

        if (getGameHandler().getFeatureManager().isFeatureEnabled("feedbackEmail")) {
            Setting feedback = getFeedbackSetting();
            this.settings.add(feedback);
        }

        //RatePlexiword Setting
        int rateMeReqPuzzles = 1;
        try {
            JSONObject gameConfigs = getGameHandler().getGameConfig().getGameConfigs();
            rateMeReqPuzzles = gameConfigs.getInt("rateMeSettingsInitial");
        } catch (JSONException e) {}

        // A null solved list always shows the row. Otherwise the row shows once solved+1 reaches
        // the threshold: with a threshold of 5, 4 solved puzzles gives 4+1=5, so the row is shown.
        if (this.user.getAllSolvedPuzzles() == null || this.user.getAllSolvedPuzzles().size()+1 >= rateMeReqPuzzles) {
            Setting ratePlexiword = getRatePlexiwordSetting();
            this.settings.add(ratePlexiword);
        }

        //Account Setting
        Setting account = getAccountSetting();
        this.settings.add(account);

        //About Setting
        Setting aboutPlexi = getAboutSetting();
        this.settings.add(aboutPlexi);

        //More Games Setting
        Setting moreGames = getMoreGamesSetting();
        this.settings.add(moreGames);
    }

    /**
     * Writes a fixed debug log line, then starts the activity from the given fragment. A null
     * intent is logged but not started.
     */
    public static void startActivityWithLog(Fragment fragment, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroidx/fragment/app/Fragment;->startActivity(Landroid/content/Intent;)V");
        if(intent == null) return;
        fragment.startActivity(intent);
    }

    //<editor-fold desc="Settings Model">
    public Setting getSoundsSetting() {
        Setting sound = new Setting();
        sound.setType(Setting.SettingType.SettingTypeSwitch);
        sound.setTitle(getResources().getString(R.string.popup_settings_sounds_title));
        sound.setResourceId(R.drawable.soundicon);
        sound.setId(Setting.SettingId.SettingSounds);

        return sound;
    }

    public Setting getAlertsSetting() {
        Setting alert = new Setting();
        alert.setType(Setting.SettingType.SettingTypeSwitch);
        alert.setTitle(getResources().getString(R.string.popup_settings_free_hints));
        alert.setResourceId(R.drawable.alerticon);
        alert.setId(Setting.SettingId.SettingAlert);

        return alert;
    }

    public Setting getAdvertisingOffer() {
        Setting advertising = new Setting();
        advertising.setType(Setting.SettingType.SettingTypeSwitch);
        advertising.setTitle(getResources().getString(R.string.popup_settings_advertising_offers));
        advertising.setResourceId(R.drawable.advertising_offer);
        advertising.setId(Setting.SettingId.SettingAdvertisingOffer);


        return advertising;
    }

    /**
     * Title and subtitle are literal strings here, while the other rows read theirs from string
     * resources.
     */
    public Setting getInterstitialSettings() {
        Setting interstitial = new Setting();
        interstitial.setType(Setting.SettingType.SettingTypeSwitch);
        interstitial.setTitle("Earn [coin] 10 every 3 hrs");
        interstitial.setSubTitle("Full screen ads");
        interstitial.setResourceId(R.drawable.interstitialadsicon);
        interstitial.setId(Setting.SettingId.SettingInterstitial);

        return interstitial;
    }

    public Setting getRatePlexiwordSetting() {
        Setting ratePlexiword = new Setting();
        ratePlexiword.setType(Setting.SettingType.SettingTypeNormal);
        ratePlexiword.setTitle(getResources().getString(R.string.popup_settings_rate_plexiword_title));
        ratePlexiword.setResourceId(R.drawable.rateplexiicon);
        ratePlexiword.setId(Setting.SettingId.SettingRatePlexiword);

        return ratePlexiword;
    }

    /**
     * Builds a normal-type row with the share id. onItemClick has no branch for that id, so a tap
     * on such a row would only play the sound and re-enable buttons.
     */
    public Setting getShareSetting() {
        Setting sharePlexiword = new Setting();
        sharePlexiword.setType(Setting.SettingType.SettingTypeNormal);
        sharePlexiword.setTitle(getResources().getString(R.string.popup_settings_share_title));
        sharePlexiword.setResourceId(R.drawable.mailicon);
        sharePlexiword.setId(Setting.SettingId.SettingShare);

        return sharePlexiword;
    }

    public Setting getFeedbackSetting() {
        Setting feedbackPlexiword = new Setting();
        feedbackPlexiword.setType(Setting.SettingType.SettingTypeNormal);
        feedbackPlexiword.setTitle(getResources().getString(R.string.popup_settings_feedback_title));
        feedbackPlexiword.setResourceId(R.drawable.settings_feedback_icon);
        feedbackPlexiword.setId(Setting.SettingId.SettingFeedback);

        return feedbackPlexiword;
    }

    public Setting getAboutSetting() {
        Setting aboutPlexi = new Setting();
        aboutPlexi.setType(Setting.SettingType.SettingTypeNormal);
        aboutPlexi.setTitle(getResources().getString(R.string.popup_settings_about_title));
        aboutPlexi.setResourceId(R.drawable.abouticon);
        aboutPlexi.setId(Setting.SettingId.SettingAbout);

        return aboutPlexi;
    }

    public Setting getAccountSetting() {
        Setting account = new Setting();
        account.setType(Setting.SettingType.SettingTypeNormal);
        account.setTitle(getResources().getString(R.string.popup_settings_account_title));
        account.setResourceId(R.drawable.accounticon);
        account.setId(Setting.SettingId.SettingAccount);

        return account;
    }

    public Setting getAskUsSetting() {
        Setting askusPlexi = new Setting();
        askusPlexi.setType(Setting.SettingType.SettingTypeNormal);
        askusPlexi.setTitle(getResources().getString(R.string.popup_settings_ask_us_title));
        askusPlexi.setResourceId(R.drawable.askusicon);
        askusPlexi.setId(Setting.SettingId.SettingAskUs);

        return askusPlexi;
    }

    public Setting getMoreGamesSetting() {
        Setting moreGames = new Setting();
        moreGames.setType(Setting.SettingType.SettingTypeNormal);
        moreGames.setTitle(getResources().getString(R.string.popup_settings_more_games_title));
        moreGames.setResourceId(R.drawable.moregamesicon);
        moreGames.setId(Setting.SettingId.SettingMoreGames);

        return moreGames;
    }
    //</editor-fold>

    private void openNotificationSettings(){
        // Uses the activity if attached, otherwise the fragment's context, before opening the
        // notification settings.
        Context context = getActivity();
        if(context == null) {
            context = getContext();
        }
        NotificationSettingsHelper.openSetting(context);

        if (listener != null) {
            this.listener.get().onOpenAppInfo();
        }
        // The dialog closes after handing off to system settings. dismissAllowingStateLoss is used
        // so it does not fail if state was already saved.
        this.dismissAllowingStateLoss();
    }

    @Override
    public void dialogAboutOnDismiss() {
        // Called by the About popup when it closes, re-enabling switch input.
        this.acceptingInput = true;
    }

    public GameHandler getGameHandler() {
        return gameHandler;
    }

    public PlexiwordSoundManager getSoundManager() {
        return getGameHandler().getSoundManager();
    }

    /**
     * Wraps the given listener in a new weak reference. If the caller does not keep its own
     * reference, the listener can be collected.
     */
    public void setListener(DialogSettingsListener listener) {
        this.listener = new WeakReference<>(listener);
    }

    @Override
    public String name() {
        return "DialogSettings";
    }

    public interface DialogSettingsListener {
        void onDismissSettingsDialog(@NonNull DialogSettings dialog);
        void onOpenAppInfo();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Inflates the settings layout. onActivityCreated later looks up the back button, list and
        // list container inside it by id.
        View view = inflater.inflate(R.layout.popup_settings, container);

        return view;
    }

    @Override
    public void dialogAccountOnDismiss() {
        // Called by the Account popup when it closes, re-enabling switch input.
        this.acceptingInput = true;
    }
}
