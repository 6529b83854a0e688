/*
 * Shows a popup that tells the player a theme is complete and cannot be cancelled. onCreateView
 * inflates the binding, scales the text and info width to the screen, and hooks the theme packs
 * button. onActivityCreated then puts the theme name into the message and sets the label font.
 * Callers set the public theme and listener fields; theme must be set before the activity is
 * created to appear in the text.
 */
package com.alvolor.plexiword.dialogs;

import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;

import com.alvolor.plexiword.helpers.Typefaces;
import com.alvolor.plexiword.helpers.UIScaler;
import com.alvolor.plexiword.helpers.ValueHelper;
import com.alvolor.plexiword.models.Theme;
import com.alvolor.plexiwordandroid.R;
import com.alvolor.plexiwordandroid.databinding.PopupThemeCompletedBinding;

public class DialogThemeCompleted extends DialogPopupFragment {

    /**
     * Read once in onActivityCreated; if it is still null, the message uses the word theme.
     */
    public Theme theme = null;
    public DialogThemeCompletedListener listener;
    /**
     * Created in onCreateView. scaleViews, setupThemePacksButton and onActivityCreated all use it,
     * so they only work after inflation.
     */
    private PopupThemeCompletedBinding binding;

    public interface DialogThemeCompletedListener {
        void onClickThemePack(@NonNull DialogThemeCompleted dialog, View anchor);
    }

    private void scaleViews() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        final float s = ValueHelper.getLowerValue(metrics.widthPixels, metrics.heightPixels);
        final float density = metrics.density;
        // Converts the pixel value to dp. For example, 1080 px at density 3.0 gives ds = 360, the
        // same as the 360f reference passed to setupScaling.
        final float ds = s / density;
        UIScaler.setupScaling(ds, 360f);
        // UIScaler returns pixel sizes, so COMPLEX_UNIT_PX keeps Android from applying density a
        // second time.
        binding.themeCompleteInfoTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIScaler.getScaledSize(26));
        binding.themeCompleteInfoLayout.getLayoutParams().width = UIScaler.getScaledSize(300);
        binding.themeCompleteInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIScaler.getScaledSize(17));
        binding.themeCompleteThemePacksLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIScaler.getScaledSize(18));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Together with setCancelable(false), outside taps and the back key cannot close the
        // popup.
        getDialog().setCanceledOnTouchOutside(false);
        setCancelable(false);

        // Format text, replace $s with the name of the theme
        String message = binding.themeCompleteInfo.getText().toString().replace("$s", (this.theme != null ? this.theme.getName() : "theme"));
        // String.replace swaps every $s in the layout text, not just the first.
        binding.themeCompleteInfo.setText(message);

        Typeface typeface = Typefaces.get(getActivity(), "fonts/DynoRegular.ttf");
        binding.themeCompleteThemePacksLabel.setTypeface(typeface);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.PopupDialog);
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false; the dialog attaches the returned root itself.
        binding = DataBindingUtil.inflate(inflater, R.layout.popup_theme_completed, container, false);
        scaleViews();
        setupThemePacksButton();

        return binding.getRoot();
    }

    /**
     * Adds a listener to the theme packs button
     */
    private void setupThemePacksButton() {
        // The click does not dismiss the popup, so whatever happens next is up to the listener.
        // Without a listener, a tap does nothing.
        binding.themeCompleteThemePacksButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClickThemePack(DialogThemeCompleted.this, v);
                }
            }
        });
    }

    @Override
    public String name() {
        return "DialogThemeCompleted";
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
