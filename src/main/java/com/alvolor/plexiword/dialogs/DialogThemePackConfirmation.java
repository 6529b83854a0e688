/*
 * Asks the player to confirm a theme pack purchase. setTheme stores a Theme, and onActivityCreated
 * sets the dialog layout, wires the Later and OK buttons to the listener, and fills the
 * description with the theme name, cost and coin icon. The listener comes from setListener or, in
 * onCreate, from a host activity that implements the interface. The theme survives recreation as
 * JSON saved in onSaveInstanceState and rebuilt in onActivityCreated.
 */
package com.alvolor.plexiword.dialogs;

import android.content.DialogInterface;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import androidx.fragment.app.FragmentActivity;

import com.alvolor.events.EventCenter;
import com.alvolor.plexiword.customviews.DynoImageTextView;
import com.alvolor.plexiword.models.Theme;
import com.alvolor.plexiwordandroid.R;
import com.alvolor.sharedlibs.JSONHelper;
import com.alvolor.sharedlibs.errorlog.KaErrorLog;

public class DialogThemePackConfirmation extends DialogPopupFragment {
    private DialogThemePackConfirmationListener listener;
    /**
     * Set by setTheme or restored from saved state. If it is null, the description is left
     * unfilled and an error is logged.
     */
    private Theme theme; // Theme Pack

    public interface DialogThemePackConfirmationListener {
        void onClickCancelButton(DialogThemePackConfirmation dialog, Button anchor, Theme theme);
        void onClickAcceptButton(DialogThemePackConfirmation dialog, Button anchor, Theme theme);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Rebuilds the theme from the JSON string under key theme, which onSaveInstanceState
        // writes only when a theme was present.
        if(savedInstanceState != null) {
            theme = new Theme(JSONHelper.convertToJSONObject(savedInstanceState.getString("theme")));
        }

        // The content view is set on the Dialog here, so the buttons and label are looked up
        // through getDialog().
        getDialog().setContentView(R.layout.popup_themepack_confirmation);
        getDialog().setCanceledOnTouchOutside(true);
        getDialog().setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Cancel button listener
        final Button btnCancel = (Button) getDialog().findViewById(R.id.btnThemePackConfirmationLater);
        btnCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Neither button dismisses the popup; closing it is left to the listener.
                    listener.onClickCancelButton(DialogThemePackConfirmation.this, btnCancel, theme);
                }
            }
        });

        // Accept button listener
        final Button btnOk = (Button) getDialog().findViewById(R.id.btnThemePackConfirmationOk);
        btnOk.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClickAcceptButton(DialogThemePackConfirmation.this, btnOk, theme);
                }
            }
        });

        // Description label
        final DynoImageTextView lblDescription = (DynoImageTextView) getDialog().findViewById(R.id.lblThemePackConfirmationDescription);
        if (theme != null) {
            // Replaces every $s with the name and every $d with the cost; a cost of 50 makes $d
            // read 50.
            lblDescription.setText(((String) lblDescription.getText()).replace("$s", theme.getName())
                    .replace("$d", Integer.toString(theme.getCost())));
        } else {
            KaErrorLog.getSharedInstance().logError("Theme pack confirmation popup creation error.", "Theme object = null");
        }

        // coin icon
        lblDescription.setImage(R.drawable.coin_icon_theme_pack, "[@]", (int)getActivity().getResources().getDimension(R.dimen.popup_themepack_coin_icon_width), (int)getActivity().getResources().getDimension(R.dimen.popup_themepack_coin_icon_height));
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (listener != null) {
            // A null anchor lets the listener tell a back key or outside tap apart from a tap on
            // Later.
            listener.onClickCancelButton(this, null, theme);
        }
        super.onCancel(dialog);
        // Sent after the superclass cancel so that other screens re-enable their buttons.
        EventCenter.defaultCenter().dispatchEvent("com.alvolor.plexiwordandroid.EVENT_ENABLE_BUTTONS");
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.PopupDialog);

        FragmentActivity activity = getActivity();
        // Replaces any listener set earlier through setListener, and gives the popup a listener
        // again after recreation.
        if (activity instanceof DialogThemePackConfirmationListener) {
            this.listener = (DialogThemePackConfirmationListener)activity;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if(theme!=null){
            outState.putString("theme",theme.getJSONData().toString());
        }
    }

    @Override
    public String name() {
        return "DialogThemePackConfirmation";
    }

    public void setListener(DialogThemePackConfirmationListener listener) {
        this.listener = listener;
    }

    public void setTheme(Theme theme) {
        if (theme != null) {
            // Stores a Theme built from the argument's JSON data; a null argument leaves the
            // current theme in place.
            this.theme = new Theme(theme.getJSONData());
        }
    }
}
