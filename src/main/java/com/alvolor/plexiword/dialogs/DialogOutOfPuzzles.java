/*
 * Shows a non-cancelable "out of puzzles" notice built with data binding. onCreateView inflates
 * the binding, sizes its text and info box against UIScaler, and wires the single button to
 * dismiss. onActivityCreated then blocks cancelling by outside tap or back press and applies a
 * custom font to the theme packs label.
 */
package com.alvolor.plexiword.dialogs;

import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.DialogFragment;

import com.alvolor.plexiword.helpers.Typefaces;
import com.alvolor.plexiword.helpers.UIScaler;
import com.alvolor.plexiword.helpers.ValueHelper;
import com.alvolor.plexiwordandroid.R;
import com.alvolor.plexiwordandroid.databinding.PopupOutOfPuzzlesBinding;

public class DialogOutOfPuzzles extends DialogPopupFragment {

    /**
     * Kept in a field because onActivityCreated reads it after onCreateView has returned.
     */
    private PopupOutOfPuzzlesBinding binding;

    @Override
    public void onResume() {
        super.onResume();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.PopupDialog);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        this.binding = DataBindingUtil.inflate(inflater, R.layout.popup_out_of_puzzles, container, false);

        applyTextScaling();
        setupDismissButton();

        return this.binding.getRoot();
    }

    private void applyTextScaling()
    {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Configures the shared scaler with a 360 reference, replacing the 1060 reference the base
        // class set in onCreateDialog. The sizes below depend on this call coming first.
        UIScaler.setupScaling(
                ValueHelper.getLowerValue(metrics.widthPixels, metrics.heightPixels)
                        / metrics.density,360);
        this.binding.themeCompleteInfoTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIScaler.getScaledSize(26));

        ViewGroup.LayoutParams infoParams = this.binding.themeCompleteInfoLayout.getLayoutParams();
        // The width is written into the info layout's params before the view is attached, so the
        // first layout uses it.
        infoParams.width = UIScaler.getScaledSize(300);

        this.binding.themeCompleteInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIScaler.getScaledSize(17));
        this.binding.themeCompleteThemePacksLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIScaler.getScaledSize(18));
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getDialog().setCanceledOnTouchOutside(false);
        // With cancellation off, the dismiss button is the dialog's own way to close.
        setCancelable(false);

        // The font is loaded by asset path and applied after the view exists.
        Typeface newFont = Typefaces.get(getActivity(), "fonts/DynoRegular.ttf");
        this.binding.themeCompleteThemePacksLabel.setTypeface(newFont);
    }

    private void setupDismissButton()
    {
        this.binding.themeCompleteThemePacksButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public String name() {
        return "DialogOutOfPuzzles";
    }
}
