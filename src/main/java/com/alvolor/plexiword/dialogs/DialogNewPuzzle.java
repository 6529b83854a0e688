/*
 * Shows a download progress popup with a theme pack button. Between onCreateView and onDestroy it
 * listens for download failed and succeeded events, switching between a description label with the
 * normal bar images and a lost-connection label with the error bar images. Callers push progress
 * through setProgress and setProgressMax. Values set before the view exists are kept in fields and
 * applied once onActivityCreated builds the progress bar. Theme pack button clicks are forwarded
 * to the listener field that the caller assigns.
 */
package com.alvolor.plexiword.dialogs;

import android.content.DialogInterface;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.alvolor.events.Event;
import com.alvolor.events.EventCenter;
import com.alvolor.events.EventListener;
import com.alvolor.plexiword.fragments.ProgressBarVC;
import com.alvolor.plexiword.helpers.Typefaces;
import com.alvolor.plexiwordandroid.R;
import com.alvolor.sharedlibs.networkutil.NetworkUtil;

public class DialogNewPuzzle extends DialogPopupFragment implements EventListener {

    public interface DialogNewPuzzleListener {
        void onClickThemePack(@NonNull DialogNewPuzzle dialog, View button);
    }

    /**
     * Assigned by the caller. While it is null, theme pack clicks do nothing.
     */
    public DialogNewPuzzleListener listener = null;

    /**
     * Defaults to 0 out of 100 until the caller supplies values.
     */
    private float progress = 0;
    private float progressMax = 100;
    /**
     * Null until onActivityCreated builds it, so updateProgressBar only stores values before then.
     */
    private ProgressBarVC progressBar = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.popup_new_puzzles, container);

        // Listeners are registered when the view is created and removed in onDestroy, so download
        // events update the labels while the popup exists.
        EventCenter.defaultCenter().addListener("com.alvolor.plexiword.EVENT_DOWNLOAD_FAILED", this);
        EventCenter.defaultCenter().addListener("com.alvolor.plexiword.EVENT_DOWNLOAD_SUCCEEDED", this);
        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventCenter.defaultCenter().removeListener("com.alvolor.plexiword.EVENT_DOWNLOAD_FAILED", this);
        EventCenter.defaultCenter().removeListener("com.alvolor.plexiword.EVENT_DOWNLOAD_SUCCEEDED", this);
    }

    @Override
    public void onEvent(@NonNull Event e) {
        if (e.getName().equals("com.alvolor.plexiword.EVENT_DOWNLOAD_FAILED")) {
            showNetworkLabel();
        } else if (e.getName().equals("com.alvolor.plexiword.EVENT_DOWNLOAD_SUCCEEDED")) {
            hideNetworkLabel();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (this.getView() != null) {
            this.getView().setBackgroundColor(Color.TRANSPARENT);
        }
        this.getDialog().setCanceledOnTouchOutside(true);
        this.getDialog().setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // Blocks dismissal by back press and outside touch, so the popup closes only through code
        // or the theme pack flow.
        setCancelable(false);

        // Sets the initial label state from current connectivity, before any download event has
        // arrived.
        if (NetworkUtil.isNetworkAvailable(getActivity())) {
            hideNetworkLabel();
        } else {
            showNetworkLabel();
        }

        // Built after the bar images are chosen. The mask view is passed along with the background
        // and fill images.
        progressBar = new ProgressBarVC(getProgressBarBackground(), getProgressBarFill(), getView().findViewById(R.id.progressBarFillMask));

        // Applies any progress values stored before the view existed.
        updateProgressBar();

        final Button theme_pack_button = (Button) getView().findViewById(R.id.theme_pack_button);
        theme_pack_button.setTypeface(Typefaces.get(getActivity(), "fonts/DynoRegular.ttf"));

        theme_pack_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClickThemePack(DialogNewPuzzle.this, v);
                }
            }
        });
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Re-enables the buttons behind the popup when it is cancelled.
        EventCenter.defaultCenter().dispatchEvent("com.alvolor.plexiwordandroid.EVENT_ENABLE_BUTTONS");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.PopupDialog);
    }


    @Override
    public String name() {
        return "DialogNewPuzzle";
    }


    public void setProgress(float progress) {
        this.progress = progress;
        updateProgressBar();
    }

    public void setProgressMax(float progressMax) {
        this.progressMax = progressMax;
        updateProgressBar();
    }

    private void updateProgressBar() {
        if (progressBar == null) return;

        progressBar.setProgress(progress);
        progressBar.setProgressMax(progressMax);
    }

    /**
     * This and the other view getters return null when there is no view, before creation or after
     * destruction. The show and hide methods check each result, so events arriving then do
     * nothing.
     */
    private View getDescriptionLabel() {
        if (getView() != null) {
            return getView().findViewById(R.id.lblDescription);
        }
        return null;
    }

    private TextView getNetworkLabel() {
        if (getView() != null) {
            return (TextView)getView().findViewById(R.id.lblLostNetworkConnection);
        }
        return null;
    }

    private ImageView getProgressBarBackground() {
        if (getView() != null) {
            return (ImageView)getView().findViewById(R.id.progressBarBackground);
        }
        return null;
    }

    private ImageView getProgressBarFill() {
        if (getView() != null) {
            return (ImageView)getView().findViewById(R.id.progressBarFill);
        }
        return null;
    }

    /**
     * Uses INVISIBLE rather than GONE, so the swapped labels keep their layout space and the bar
     * doesn't shift.
     */
    public void showNetworkLabel() {
        if (getDescriptionLabel() != null) {
            getDescriptionLabel().setVisibility(View.INVISIBLE);
        }

        if (getNetworkLabel() != null) {
            getNetworkLabel().setVisibility(View.VISIBLE);
        }

        if (getProgressBarBackground() != null) {
            getProgressBarBackground().setImageResource(R.drawable.loading_bar_background_error);
        }

        if (getProgressBarFill() != null) {
            getProgressBarFill().setImageResource(R.drawable.loading_bar_fill_error);
        }
    }

    /**
     * Reverses showNetworkLabel: the description shows again and the bar images return to their
     * normal drawables.
     */
    public void hideNetworkLabel() {
        if (getNetworkLabel() != null) {
            getNetworkLabel().setVisibility(View.INVISIBLE);
        }

        if (getDescriptionLabel() != null) {
            getDescriptionLabel().setVisibility(View.VISIBLE);
        }

        if (getProgressBarBackground() != null) {
            getProgressBarBackground().setImageResource(R.drawable.loading_bar_background);
        }

        if (getProgressBarFill() != null) {
            getProgressBarFill().setImageResource(R.drawable.loading_bar_fill);
        }
    }
}
