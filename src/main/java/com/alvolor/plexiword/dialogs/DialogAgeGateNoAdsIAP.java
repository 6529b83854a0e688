/*
 * Shows a popup that cannot be cancelled, with a buy-now button and a back button. The size of its
 * container and text is worked out from the screen size through UIScaler. When the activity is
 * created it logs analytics and keeps the host activity as its listener, but only if the activity
 * implements the listener interface, and then only through a weak reference. Buy-now only tells
 * the listener. The back button and the hardware back key both go through notifyBackClicked, which
 * tells the listener and then dismisses. The window width is set up in onCreateDialog and applied
 * again in onStart, after the base class has sized the window.
 */
package com.alvolor.plexiword.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.alvolor.plexiword.PlexiwordApplication;
import com.alvolor.plexiword.customviews.DynoImageTextView;
import com.alvolor.plexiword.customviews.DynoWideButton;
import com.alvolor.plexiword.customviews.StrokedTextView;
import com.alvolor.plexiword.handlers.GameHandler;
import com.alvolor.plexiword.helpers.UIScaler;
import com.alvolor.plexiword.helpers.ValueHelper;
import com.alvolor.plexiwordandroid.R;

import java.lang.ref.WeakReference;

public class DialogAgeGateNoAdsIAP extends DialogPopupFragment {

    public static final String NAME = "AGE_GATE_BLOCKING_NO_ADS_IAP_POPUP";

    /**
     * Starts as a reference to null, so the field itself is never null and get() just returns null
     * until onActivityCreated binds a listener. Both notify methods rely on this to return early
     * instead of throwing.
     */
    private @NonNull WeakReference<DialogAgeGateNoAdsIAPListener> listenerRef = new WeakReference<DialogAgeGateNoAdsIAPListener>(null);
    /**
     * Pixel width worked out in onCreateDialog and read in onStart. It stays 0 if the dialog had
     * no window when it was created.
     */
    private int gateWidth;

    public GameHandler getGameHandler() {
        return ((PlexiwordApplication)getActivity().getApplication()).getGameHandler();
    }

    @Override
    public String name() {
        return "DialogAgeGateNoAdsIap";
    }

    /**
     * Implemented by the host activity. A buy-now callback leaves the popup open, while a back
     * callback is followed by dismissal.
     */
    public interface DialogAgeGateNoAdsIAPListener {
        void didClickAgeGateBuyNowButton();
        void didClickAgeGateBackButton();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Both analytics calls run before the activity checks below, so the screen is logged even
        // when no listener gets bound.
        getGameHandler().getAnalyticsManager().logScreenDidAppear("ageGateNoAdsIAPPopup");
        getGameHandler().getAnalyticsManager().logShowAgeGate();

        FragmentActivity activity = getActivity();
        if(activity == null) {
            return;
        }

        // An activity that does not implement the interface leaves the reference holding null, so
        // both buttons then do nothing.
        if(!(activity instanceof DialogAgeGateNoAdsIAPListener)) {
            return;
        }

        this.listenerRef = new WeakReference<DialogAgeGateNoAdsIAPListener>((DialogAgeGateNoAdsIAPListener) getActivity());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(STYLE_NO_TITLE, R.style.PopupDialog);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // Touching outside and cancelling are both turned off, so the popup closes only through
        // the back handling in notifyBackClicked.
        dialog.setCanceledOnTouchOutside(false);
        this.setCancelable(false);

        Window window = dialog.getWindow();
        if(window != null) {
            // FLAG_LAYOUT_NO_LIMITS lets the window lay out beyond the screen bounds, and the 0.85
            // dim darkens most of what lies behind it.
            window.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

            window.setDimAmount(0.85f);

            DisplayMetrics displayMetrics = this.getResources().getDisplayMetrics();
            // Scaling is based on the shorter screen side in dp against a 360 reference. For
            // example, a 1080x1920 screen at density 3 gives a lower value of 1080, and 1080 / 3 =
            // 360 dp is passed in.
            UIScaler.setupScaling(ValueHelper.getLowerValue(displayMetrics.widthPixels, displayMetrics.heightPixels) / displayMetrics.density, 360.0f);

            // Width uses the scaled 280 size, applied in onStart; height follows the content.
            gateWidth = UIScaler.getScaledSize(280);
        }

        return dialog;
    }

    // DialogFragment methods
    @Override
    public @Nullable View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.popup_age_gate_no_ads_iap, container, false);

        // Clicks are passed through the private notify methods, so every listener call goes
        // through the null check in one place.
        rootView.findViewById(R.id.btnBuyNow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyBuyNowClicked();
            }
        });

        rootView.findViewById(R.id.btnGoBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyBackClicked();
            }
        });

        this.scaleViews(rootView);

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The base popup sizes every window in onStart; the gate keeps its own width.
        Window window = getDialog() != null ? getDialog().getWindow() : null;
        if (window != null) {
            // Because this runs after super.onStart(), this layout replaces whatever size the base
            // class set. The height wraps the content.
            window.setLayout(gateWidth, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        getDialog().setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true consumes the back key, so the dialog's default cancel never runs.
                // Any other key returns false and keeps its default handling. The key listener is
                // set again on each resume, which replaces the earlier one.
                if(keyCode == KeyEvent.KEYCODE_BACK) {
                    notifyBackClicked();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Scaling is set up again here, this time with both screen sides against 360x480 references,
     * so every size read below follows this setup rather than the width-only one in
     * onCreateDialog. Text sizes use COMPLEX_UNIT_PX, so each scaled value is taken as a raw pixel
     * count.
     */
    private void scaleViews(@NonNull View rootView) {
        DisplayMetrics displayMetrics = this.getResources().getDisplayMetrics();
        UIScaler.setupScaling(ValueHelper.getLowerValue(displayMetrics.widthPixels, displayMetrics.heightPixels) / displayMetrics.density, ValueHelper.getBiggerValue(displayMetrics.widthPixels, displayMetrics.heightPixels) / displayMetrics.density, 360.0f, 480.0f);

        View containerLayout = rootView.findViewById(R.id.containerLayout);
        // The params object is changed in place on a freshly inflated view that has not been laid
        // out yet, so the new width is picked up on the first layout.
        ViewGroup.LayoutParams containerLayoutLayoutParams = containerLayout.getLayoutParams();
        containerLayoutLayoutParams.width = UIScaler.getScaledSize(280);

        StrokedTextView descriptionTextView = (StrokedTextView) rootView.findViewById(R.id.descriptionTextView);
        descriptionTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIScaler.getScaledSize(20));

        DynoWideButton essentialButtonView = (DynoWideButton)rootView.findViewById(R.id.btnBuyNow);
        essentialButtonView.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIScaler.getScaledSize(22));

        DynoImageTextView priceTextView = (DynoImageTextView)rootView.findViewById(R.id.priceTextView);
        priceTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIScaler.getScaledSize(18));

        DynoImageTextView wrongMessageTextView = (DynoImageTextView)rootView.findViewById(R.id.wrongMessageTextView);
        wrongMessageTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIScaler.getScaledSize(20));

        DynoImageTextView backButtonView = (DynoImageTextView)rootView.findViewById(R.id.btnGoBackTextView);
        backButtonView.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIScaler.getScaledSize(18));
    }

    // Methods to notify our dialog listener
    private void notifyBuyNowClicked() {
        // The listener is read once into a local variable, so the null check and the call both use
        // the same object.
        DialogAgeGateNoAdsIAPListener listener = listenerRef.get();
        if (listener == null) {
            return;
        }
        listener.didClickAgeGateBuyNowButton();
    }

    private void notifyBackClicked() {
        DialogAgeGateNoAdsIAPListener listener = listenerRef.get();
        if (listener == null) {
            return;
        }
        listener.didClickAgeGateBackButton();
        // Dismissal happens only after a listener has been told. With no listener the method
        // returns early and the popup stays on screen.
        dismissAllowingStateLoss();
    }
}
