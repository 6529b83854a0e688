/*
 * Shows the "rate us" popup, fills its text from the rate-me manager and the game config, and
 * reports the user's choice. The constructor reads the button mode from the game config. onCreate
 * fetches the reward and the reward text amount from RateMePopupManager. onActivityCreated sets
 * the content view, fills and scales the texts and wires the buttons. A button press (onClick) or
 * a cancel (onCancel) dispatches a dismissed event through EventCenter. setType decides whether
 * that event is the push variant or the normal one. getGameHandler needs the fragment to be
 * attached to an activity whose Application is a PlexiwordApplication.
 */
package com.alvolor.plexiword.dialogs;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.alvolor.events.EventCenter;
import com.alvolor.plexiword.PlexiwordApplication;
import com.alvolor.plexiword.customviews.DynoImageTextView;
import com.alvolor.plexiword.customviews.FreeRoadTextView;
import com.alvolor.plexiword.handlers.GameHandler;
import com.alvolor.plexiword.helpers.StringHelper;
import com.alvolor.plexiword.helpers.UIScaler;
import com.alvolor.plexiword.helpers.ValueHelper;
import com.alvolor.plexiword.managers.RateMePopupManager;
import com.alvolor.plexiwordandroid.R;
import com.alvolor.sharedlibs.playstoreutil.KaPlayStoreUtil;
import com.alvolor.sharedlibs.utils.Log;

import java.util.HashMap;

public class DialogRateMe extends DialogPopupFragment implements View.OnClickListener {

    /**
     * Event names sent through EventCenter when the popup closes; the push name is used only when
     * rateMeType is RateMePopupTypePush.
     */
    public static String EVENT_RATE_ME_DISMISSED = "EVENT_RATE_ME_DISMISSED";
    public static String EVENT_PUSH_RATE_ME_DISMISSED = "EVENT_PUSH_RATE_ME_DISMISSED";


    /**
     * Coin reward handed to the manager on every click and put in the push dismiss event;
     * rewardTextAmount is the number shown in the description. Both are read once in onCreate.
     */
    private int reward;
    private int rewardTextAmount;

    /**
     * 1 selects the mode-1 button label; any other value selects the mode-2 label.
     */
    private int rateMeMode;

    /**
     * Public and set by the caller; passed to the manager with each click.
     */
    public String showLocation;

    public RateMePopupManager.RateMeRewardType viewType = RateMePopupManager.RateMeRewardType.WithReward;
    public RateMePopupManager.RateMePopupType rateMeType = RateMePopupManager.RateMePopupType.RateMePopupTypeNormal;

    public DialogRateMe() {
        try {
            // The fragment is not attached yet, so getActivity() would be null; the singleton is
            // used instead of getGameHandler(). Any failure, such as a missing key, falls back to
            // mode 2.
            rateMeMode = GameHandler.getInstance().getGameConfig().getGameConfigs().getInt("rateMePopupMode");
        } catch (Exception exception) {
            rateMeMode = 2;
        }
    }

    /**
     * Scales the dialog's layout width and text sizes to the screen size.
     */
    private void applyScaling(Dialog dialog) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // The shorter screen side in dp is set against a 360 dp reference, e.g. 1080x1920 px at
        // density 3.0 gives 360.
        UIScaler.setupScaling(ValueHelper.getLowerValue(metrics.widthPixels, metrics.heightPixels) / metrics.density, 360.0f);

        View rateUsLayout = dialog.findViewById(R.id.rateUsLayout);
        // Every getScaledSize call depends on setupScaling having run first.
        rateUsLayout.getLayoutParams().width = UIScaler.getScaledSize(295);

        FreeRoadTextView rateUsHeaderText = dialog.findViewById(R.id.rateUsHeaderText);
        // COMPLEX_UNIT_PX makes the system use the scaled value as raw pixels instead of scaling
        // it again as sp.
        rateUsHeaderText.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIScaler.getScaledSize(28));

        DynoImageTextView rateUsDescriptionLine01 = dialog.findViewById(R.id.rateUsDescriptionLine01);
        DynoImageTextView rateUsDescriptionLine02 = dialog.findViewById(R.id.rateUsDescriptionLine02);
        DynoImageTextView rateUsDescriptionLine03 = dialog.findViewById(R.id.rateUsDescriptionLine03);
        rateUsDescriptionLine01.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIScaler.getScaledSize(16));
        rateUsDescriptionLine02.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIScaler.getScaledSize(16));
        rateUsDescriptionLine03.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIScaler.getScaledSize(16));

        scaleLoveYouText(dialog);

        DynoImageTextView btnRateNowTextView = dialog.findViewById(R.id.btnRateNowTextView);
        btnRateNowTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIScaler.getScaledSize(20));
    }

    /**
     * Scale love you text
     * @param dialog dialog to get views from.
     */
    private void scaleLoveYouText(Dialog dialog) {
        DynoImageTextView loveYouText = dialog.findViewById(R.id.weLoveYouText);
        loveYouText.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIScaler.getScaledSize(20));
        // Puts the heart drawable, sized to 18 scaled units, where the "[@]" token is handled in
        // the text.
        loveYouText.setImage(
                R.drawable.rate_heart_icon,
                "[@]",
                UIScaler.getScaledSize(18),
                UIScaler.getScaledSize(18)
        );
    }

    public GameHandler getGameHandler() {
        Application application = getActivity().getApplication();

        // The cast throws if the application is not a PlexiwordApplication; getActivity() must be
        // non-null.
        return ((PlexiwordApplication) application).getGameHandler();
    }

    /**
     * @return The name of the dialog
     */
    public String name() {
        return "DialogRateMe";
    }

    @Override
    protected void overrideBlackBackground() {
        // We need to use an activity for runOnUiThread
        if (getActivity() == null) {
            return;
        }

        // The runnable runs later on the UI thread, when the dialog may already be gone, hence the
        // null check inside it.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (getDialog() == null) {
                    return;
                }

                getDialog().getWindow();
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs on every activity creation, so a recreated popup logs the screen again.
        getGameHandler().getAnalyticsManager().logScreenDidAppear("rateMe");

        // The layout is set on the dialog directly rather than through onCreateView, so all views
        // below are looked up through getDialog().
        getDialog().setContentView(R.layout.popup_rate_us);
        getDialog().setCanceledOnTouchOutside(true);
        getDialog().setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // The later call wins: outside touches do not cancel, but the back key can still cancel
        // and reach onCancel.
        getDialog().setCanceledOnTouchOutside(false);

        DynoImageTextView lblDescriptionWithReward = getDialog().findViewById(R.id.rateUsDescriptionLine02);
        TextView lblDescriptionWithNoReward = getDialog().findViewById(R.id.rateUsDescriptionLine03);
        String imageText = "Plexiword";

        if (rewardTextAmount > 0) {
            String descriptionWithReward = getResources().getString(R.string.popup_rate_us_description_with_reward_line_02);
            descriptionWithReward = descriptionWithReward.replace("$d", Integer.toString(rewardTextAmount));

            imageText = descriptionWithReward;
        }
        else {
            lblDescriptionWithNoReward.setText(getResources().getString(R.string.popup_rate_us_description_with_no_reward));
        }

        lblDescriptionWithReward.setText(imageText);
        lblDescriptionWithReward.setImage(R.drawable.small_coin_icon,
                "[@]",
                (int) getResources().getDimension(R.dimen.popup_rate_me_coin_icon_width),
                (int) getResources().getDimension(R.dimen.popup_rate_me_coin_icon_height));

        TextView btnRateNowTextView = getDialog().findViewById(R.id.btnRateNowTextView);
        if (rateMeMode == 1) {
            btnRateNowTextView.setText(R.string.popup_rate_us_button_text_mode_1);
        } else {
            btnRateNowTextView.setText(R.string.popup_rate_us_button_text_mode_2);
        }

        View btnRateNow = getDialog().findViewById(R.id.btnRateNow);
        View btnRemindMeLater = getDialog().findViewById(R.id.btnRemindMeLater);

        btnRateNow.setOnClickListener(this);

        // The remind-later button may be absent from the layout, so it is wired only when found;
        // btnRateNow is assumed present.
        if (btnRemindMeLater != null) {
            btnRemindMeLater.setOnClickListener(this);
        }

        // Call scaling
        applyScaling(getDialog());
    }

    //We obtain the current reward and rewardTextAmount to display the dialog
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(STYLE_NO_TITLE, R.style.PopupDialog);

        // Read once; later changes in the manager do not reach an open popup.
        reward = getGameHandler().getRateMePopupManager().getReward();
        rewardTextAmount = getGameHandler().getRateMePopupManager().getRewardTextAmount();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Dispatched first so other screens re-enable their buttons, then the matching dismissed
        // event follows without any reward data.
        EventCenter.defaultCenter().dispatchEvent("com.alvolor.plexiwordandroid.EVENT_ENABLE_BUTTONS");

        if (rateMeType == RateMePopupManager.RateMePopupType.RateMePopupTypePush) {
            EventCenter.defaultCenter().dispatchEvent(EVENT_PUSH_RATE_ME_DISMISSED);
        } else {
            EventCenter.defaultCenter().dispatchEvent(EVENT_RATE_ME_DISMISSED);
        }
    }

    public void onClick(View v) {
        RateMePopupManager manager = getGameHandler().getRateMePopupManager();

        if (v.getId() == R.id.btnRateNow) {
            Log.e("BABE", "Daym");
            manager.buttonRateNowClicked(showLocation, reward);

            String url = manager.getUrl();
            String appId = StringHelper.getLastPathComponent(url);
            KaPlayStoreUtil.launchPlayStore(getActivity(), "market://" + appId, url);
        } else if (v.getId() == R.id.btnNever) {
            Log.e("BABE", "btnNever");
            manager.buttonRateLaterClicked(showLocation, reward);
        } else if (v.getId() == R.id.btnRemindMeLater) {
            Log.e("BABE", "Remind Me");

            manager.buttonRateLaterClicked(showLocation, reward);
        }

        // Every click closes the popup, whichever button it was; the state-loss variant does not
        // throw when the activity has already saved its state.
        dismissAllowingStateLoss();

        //Passes the reward value along with the dismiss event
        if (rateMeType == RateMePopupManager.RateMePopupType.RateMePopupTypePush) {
            // Only the push path sends data: the reward under the key "reward".
            HashMap data = new HashMap<>();
            data.put("reward", this.reward);
            EventCenter.defaultCenter().dispatchEvent(EVENT_PUSH_RATE_ME_DISMISSED, null, data);
        } else {
            EventCenter.defaultCenter().dispatchEvent(EVENT_RATE_ME_DISMISSED);
        }
    }

    /**
     * Must be called before the popup closes for the push events to be chosen; otherwise the
     * normal type stays in effect.
     */
    public void setType(RateMePopupManager.RateMePopupType type) {
        rateMeType = type;
    }
}
