/*
 * Shows the app-update prompt in two phases. onCreateView inflates the layout, sizes the popup and
 * its text against UIScaler, and wires the download button. onActivityCreated then highlights two
 * phrases in the description, takes the hosting activity as listener, and uses the game handler's
 * update info to decide whether the dialog can be cancelled and whether the "not now" button
 * appears. onClick opens the store page named in the game config, informs the listener, and closes
 * the dialog only for an optional update. onStart re-sizes the window after the base class has
 * sized it.
 */
package com.alvolor.plexiword.dialogs;

import android.content.DialogInterface;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.alvolor.events.EventCenter;
import com.alvolor.plexiword.PlexiwordApplication;
import com.alvolor.plexiword.customviews.DynoTextView;
import com.alvolor.plexiword.handlers.GameHandler;
import com.alvolor.plexiword.helpers.StringHelper;
import com.alvolor.plexiword.helpers.UIScaler;
import com.alvolor.plexiword.helpers.ValueHelper;
import com.alvolor.plexiword.managers.PlexiwordConfig;
import com.alvolor.plexiwordandroid.R;
import com.alvolor.sharedlibs.KaAppUpdates;
import com.alvolor.sharedlibs.playstoreutil.KaPlayStoreUtil;
import com.alvolor.sharedlibs.utils.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;

public class DialogNewVersion extends DialogPopupFragment implements View.OnClickListener{

    public static final String DIALOG_NEW_VERSION_NAME = "NEW_VERSION_POPUP";

    /**
     * Set in onActivityCreated from getAppUpdate().isUpdateOptional(); onClick reads it to decide
     * whether a tap closes the dialog.
     */
    private KaAppUpdates.kaAppUpdateType updateType;

    /**
     * Stays null unless the hosting activity implements PoupNewVersionListener, which is why every
     * callback below is null-checked.
     */
    private PoupNewVersionListener listener = null;

    /**
     * Callbacks to the host after a button tap; store launch and dismissal are still done by the
     * dialog itself.
     */
    public interface PoupNewVersionListener {
        void didClickGoButton();

        void didClickNotNowButton();
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if(getView() != null) {
            getView().setBackgroundColor(Color.TRANSPARENT);
        }

        getDialog().setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // The replacements match only when the localized string contains these exact English
        // phrases; otherwise the text is shown without highlighting. Html.fromHtml then turns the
        // font tags into colored spans.
        String descriptionPopupText = getContext().getString(R.string.popup_new_version_description);
        descriptionPopupText = descriptionPopupText.replace("new features", "<font color=#48ABB3>new features</font>");
        descriptionPopupText = descriptionPopupText.replace("latest puzzles", "<font color=#48ABB3>latest puzzles</font>");

        DynoTextView lblDescription = (DynoTextView) getView().findViewById(R.id.lblDescription);
        lblDescription.setText(Html.fromHtml(descriptionPopupText));

        // A host that does not implement the interface leaves any listener set earlier unchanged,
        // because a null l is never assigned.
        PoupNewVersionListener l = null;
        if (getActivity() instanceof PoupNewVersionListener) {
            l = (PoupNewVersionListener) getActivity();
        }
        if (l != null) {
            listener = l;
        }

        if ( getGameHandler().getAppUpdate().isUpdateOptional() ) {
            updateType = KaAppUpdates.kaAppUpdateType.Optional;
        }else{
            updateType = KaAppUpdates.kaAppUpdateType.Required;
        }

        // Only an optional update can be cancelled and shows the "not now" button
        if(updateType == KaAppUpdates.kaAppUpdateType.Optional) {

            // Being cancelable lets a back press close the dialog through onCancel, which sends
            // the button re-enable event.
            this.setCancelable(true);

            Button btnNotNow = (Button) getView().findViewById(R.id.btnNotNow);
            btnNotNow.setOnClickListener(this);
            btnNotNow.setVisibility(View.VISIBLE);
            btnNotNow.setTextSize(TypedValue.COMPLEX_UNIT_PX,UIScaler.getScaledSize(25));
        }else{
            this.setCancelable(false);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);

        // Dismissals made from onClick do not pass through onCancel, so this event is sent only
        // when the dialog is cancelled, which a required update does not allow.
        EventCenter.defaultCenter().dispatchEvent("com.alvolor.plexiwordandroid.EVENT_ENABLE_BUTTONS");
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnDownloadNewVersion) {
            PlexiwordConfig config = getGameConfig();
            String url = null;
            try {
                // A missing "rateMeURL" key throws JSONException, which leaves url null and skips
                // the store launch.
                url = config.getGameConfigs().getString("rateMeURL");
            } catch (JSONException e) {
                Log.printStackTrace(e);
            }

            // Without a store address there is nothing to open, but the tap still counts.
            if (url != null) {
                String decodedUrl = null;
                try {
                    // Turns percent escapes back into characters, for example "%3D" becomes "=".
                    // The decoded form is used both to build the market link and as the second
                    // argument of launchPlayStore.
                    decodedUrl = URLDecoder.decode(url, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    Log.printStackTrace(e);
                }

                String marketLink = StringHelper.getLastPathComponent(decodedUrl);
                KaPlayStoreUtil.launchPlayStore(getActivity(), "market://" + marketLink, decodedUrl);
            }

            if(listener != null) {
                listener.didClickGoButton();
            }
        }else if (v.getId() == R.id.btnNotNow) {
            if(listener != null) {
                listener.didClickNotNowButton();
            }
        }

        // For a required update neither button closes the dialog, so the prompt stays on screen
        // after the store is opened.
        if (updateType == KaAppUpdates.kaAppUpdateType.Optional) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.PopupDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.popup_new_version, container);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        float popUpWidth = 310;
        // UIScaler is configured from the screen size in dp against a 360 reference. This replaces
        // the 1060 reference set by the base class in onCreateDialog, so the sizes below are
        // relative to 360.
        UIScaler.setupScaling(ValueHelper.getLowerValue(metrics.widthPixels, metrics.heightPixels) / metrics.density, 360);

        View tutorialLayout = v.findViewById(R.id.newVersionLayout);

        ViewGroup.LayoutParams params = tutorialLayout.getLayoutParams();
        // The width is written into the existing layout params before the view is attached, so it
        // takes effect at the first layout.
        params.width = UIScaler.getScaledSize((int) popUpWidth);

        TextView lblHeader = (TextView) v.findViewById(R.id.lblHeader);
        Button btnDownloadNewVersion = (Button) v.findViewById(R.id.btnDownloadNewVersion);
        TextView lblDescription = (TextView) v.findViewById(R.id.lblDescription);

        //setup listener
        btnDownloadNewVersion.setOnClickListener(this);

        lblHeader.setTextSize(TypedValue.COMPLEX_UNIT_PX,UIScaler.getScaledSize(28));
        btnDownloadNewVersion.setTextSize(TypedValue.COMPLEX_UNIT_PX,UIScaler.getScaledSize(25));
        lblDescription.setTextSize(TypedValue.COMPLEX_UNIT_PX,UIScaler.getScaledSize(20));

        return v;
    }

    @Override
    public void onStart() {
        super.onStart();

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        float popUpWidth = 310;
        // UIScaler is configured through static calls and is shared by all popups, so it is set
        // again here in case another popup reconfigured it after onCreateView.
        UIScaler.setupScaling(ValueHelper.getLowerValue(metrics.widthPixels, metrics.heightPixels) / metrics.density, 360);

        int width = UIScaler.getScaledSize((int) popUpWidth);
        // This runs after super.onStart, so this 310-based width replaces the popupWidth the base
        // class applied. FLAG_LAYOUT_NO_LIMITS lets the window extend past the screen bounds.
        getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        getDialog().getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    public PlexiwordConfig getGameConfig() { return getGameHandler().getGameConfig(); }
    public GameHandler getGameHandler() {
        // Requires the fragment to be attached, because getActivity() returns null otherwise.
        return ((PlexiwordApplication)getActivity().getApplication()).getGameHandler();
    }

    @Override
    public String name() {
        return "DialogNewVersion";
    }

}
