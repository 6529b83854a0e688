/*
 * Shows the free-coins popup by setting popup_freecoins on the dialog in onActivityCreated, and
 * sends both the Watch and Later buttons to this class's onClick.
 */
package com.alvolor.plexiword.dialogs;

import android.content.DialogInterface;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.alvolor.events.EventCenter;
import com.alvolor.plexiword.managers.VideoAdManager;
import com.alvolor.plexiwordandroid.R;

/**
 * Popup used to ask the user if he wants to see an available video ad for more coins
 */
public class DialogVideoAdAvailable extends DialogPopupFragment implements OnClickListener {
    private VideoAdManager videoAdManager;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getDialog().setContentView(R.layout.popup_freecoins);
        getDialog().setCanceledOnTouchOutside(true);
        getDialog().setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // The fragment itself handles clicks for both buttons.
        getDialog().findViewById(R.id.btnWatch).setOnClickListener(this);
        getDialog().findViewById(R.id.btnLater).setOnClickListener(this);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Fires only on cancel, from the back key or an outside tap; button taps reach onClick
        // instead.
        EventCenter.defaultCenter().dispatchEvent("com.alvolor.plexiwordandroid.EVENT_ENABLE_BUTTONS");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            default:
                break;
        }

        // Every id falls to default, so any click ends by dismissing with state loss allowed.
        // Dismissal does not pass through onCancel, so no enable event is sent here.
        dismissAllowingStateLoss();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.PopupDialog);
    }

    @Override
    public String name() {
        return "DialogVideoAdAvailable";
    }

    public void setVideoAdManager(VideoAdManager videoAdManager) {
        this.videoAdManager = videoAdManager;
    }
}
