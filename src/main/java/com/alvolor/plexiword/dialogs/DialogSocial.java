/*
 * Shows a social-sharing popup inflated from popup_social. Once the activity exists, the back,
 * Facebook, Instagram and email buttons each pass their click to the optional listener and then
 * dismiss the popup. The listener is set through setEventListener and also hears about dismissal
 * before the superclass handles it.
 */
package com.alvolor.plexiword.dialogs;

import android.content.DialogInterface;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import com.alvolor.plexiwordandroid.R;

public class DialogSocial extends DialogPopupFragment {
    /**
     * Click callbacks receive this dialog and the tapped view as the anchor; onDismiss receives
     * the fragment and is called from this class's onDismiss.
     */
    public interface DialogSocialEventListener {
        void onClickBackButton(DialogSocial dialog, View anchor);
        void onClickFacebook(DialogSocial dialog, View anchor);
        void onClickTwitter(DialogSocial dialog, View anchor);
        void onClickInstagram(DialogSocial dialog, View anchor);
        void onClickEmail(DialogSocial dialog, View anchor);
        void onDismiss(DialogFragment dialog);
    }
    
    /**
     * Optional; while it is null, a button tap only dismisses the popup.
     */
    private DialogSocialEventListener m_eventListener;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Tapping outside closes the popup, which runs onDismiss below and so reaches the
        // listener's onDismiss.
        getDialog().setCanceledOnTouchOutside(true);
        // While the dialog has focus, hardware volume keys adjust the music stream.
        getDialog().setVolumeControlStream(AudioManager.STREAM_MUSIC);

        if (super.getView() != null) {
            View backButton = super.getView().findViewById(R.id.btnBack);
            backButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (m_eventListener != null) {
                        m_eventListener.onClickBackButton(DialogSocial.this, v);
                    }
                    // Dismissal comes after the callback, so the listener still sees an attached
                    // dialog. Allowing state loss avoids an exception if the activity state was
                    // already saved.
                    dismissAllowingStateLoss();
                }
            });
        }

        View facebookButton = super.getView().findViewById(R.id.socialButtonFacebook);
        facebookButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (m_eventListener != null) {
                    m_eventListener.onClickFacebook(DialogSocial.this, v);
                }
                dismissAllowingStateLoss();
            }
        });

        View instagramButton = super.getView().findViewById(R.id.socialButtonInstagram);
        instagramButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (m_eventListener != null) {
                    m_eventListener.onClickInstagram(DialogSocial.this, v);
                }
                dismissAllowingStateLoss();
            }
        });

        View emailButton = super.getView().findViewById(R.id.socialButtonEmail);
        emailButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (m_eventListener != null) {
                    m_eventListener.onClickEmail(DialogSocial.this, v);
                }
                dismissAllowingStateLoss();
            }
        });
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This call must come in onCreate, before the dialog is built, so that the title bar is
        // removed and the PopupDialog style applies.
        setStyle(STYLE_NO_TITLE, R.style.PopupDialog);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The listener is told first; the superclass then completes the dismissal.
        if (m_eventListener != null) {
            m_eventListener.onDismiss(this);
        }
        super.onDismiss(dialog);
    }

    @Override
    public String name() {
        return "DialogSocial";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.popup_social, container);
    }

    /**
     * Can be called at any time, because each click handler reads the field when the click
     * happens.
     */
    public void setEventListener(DialogSocialEventListener eventListener) {
        m_eventListener = eventListener;
    }
}
