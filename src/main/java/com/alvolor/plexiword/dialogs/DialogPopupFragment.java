/*
 * Registers each popup with the game handler's PopupManager in onCreate and removes it on dismiss
 * or destroy, and implements the manager's show and hide calls. On Android N and later, hide and
 * show play a zoom animation on the content view that keeps its end state; older versions hide and
 * show the dialog window instead. A hide requested before the first layout is reapplied by
 * markLayoutReady once the view has been laid out or resumed, and the hidden flag survives
 * recreation through the saved state. When a banner ad is shown, the window is moved toward the
 * bottom by the banner and toolbar height. onStart sets the width and removes dimming and modal
 * touch blocking.
 */
package com.alvolor.plexiword.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.alvolor.events.EventCenter;
import com.alvolor.plexiword.handlers.GameHandler;
import com.alvolor.plexiword.helpers.PopupPositionHelper;
import com.alvolor.plexiword.helpers.UIScaler;
import com.alvolor.plexiword.managers.BannerAdManager;
import com.alvolor.plexiword.managers.PopupManager;
import com.alvolor.plexiwordandroid.R;

/**
 * Base class for popup dialog fragments. Limits the on-screen width of the dialog.
 */
public class DialogPopupFragment extends DialogFragment implements PopupManager.Popup {

    /**
     * These three flags are package-visible so subclasses can change them: repositioning above the
     * banner, dismissal on overlay tap, and bottom gravity in overrideBlackBackground.
     */
    boolean shouldReadjustPosition = true;
    boolean dismissOnOverlayTap = true;
    boolean bottomAligned;
    /**
     * Becomes true once and is never reset, so markLayoutReady does its work at most once per
     * instance.
     */
    private boolean layoutDone = false;
    /**
     * Computed in onCreateDialog and applied in onStart.
     */
    private int popupWidth;
    private boolean isHidden = false;
    /**
     * Only stored and read through setWasForcefullyHidden and wasForcefullyHidden; nothing in this
     * class acts on it.
     */
    private boolean forcefullyHidden = false;

    private void markLayoutReady()
    {
        if (this.layoutDone) {
            return;
        }
        this.layoutDone = true;
        // Reapplies a hidden state, such as one restored in onCreate, now that there is a laid-out
        // view to animate.
        if (this.isHidden) {
            this.hidePopup();
        }
    }

    @Override
    public void dismissPopup() {
        // When getFragmentManager() returns null, the fragment is removed through the activity's
        // support manager instead, committed immediately even after state saving. With no activity
        // either, nothing happens.
        if (this.getFragmentManager() == null) {
            if (this.getActivity() != null) {
                FragmentManager mgr = this.getActivity().getSupportFragmentManager();
                FragmentTransaction transaction = mgr.beginTransaction();
                transaction.remove(this);
                transaction.commitNowAllowingStateLoss();
            }
        } else {
            this.dismissAllowingStateLoss();
        }
    }

    @Override
    public void hidePopup() {
        // With no dialog, the method returns before isHidden is set, so no hidden state is
        // recorded.
        if (this.getDialog() == null) {
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.zoom_out_popupwindow);
            // setFillAfter keeps the animation's end state after it finishes, while the dialog
            // window itself stays shown until showPopup zooms back in.
            anim.setFillAfter(true);
            if (this.getView() != null) {
                this.getView().startAnimation(anim);
            }
        } else {
            this.getDialog().hide();
        }

        // Set even when getView() was null and no animation ran.
        this.isHidden = true;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Setup layout done notifiers
        if ((this.getView() != null) && BannerAdManager.shouldShowBannerAd() && this.shouldReadjustPosition)
        {
            this.getView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    View view = DialogPopupFragment.this.getView();
                    if (view == null) {
                        return;
                    }

                    int viewHeight = view.getHeight();
                    // A height of 0 means the view has not been measured yet. The listener stays
                    // registered until a pass with a real height, then removes itself so the
                    // position is computed once.
                    if (viewHeight > 0)
                    {
                        view.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                        Resources res = DialogPopupFragment.this.getResources();
                        DisplayMetrics displayMetrics = res.getDisplayMetrics();
                        Dialog dialog = DialogPopupFragment.this.getDialog();
                        if (dialog == null) {
                            return;
                        }

                        Window window = dialog.getWindow();
                        if (window == null) {
                            return;
                        }

                        window.setGravity(Gravity.BOTTOM);
                        WindowManager.LayoutParams wlp = window.getAttributes();
                        int tileHeight = PopupPositionHelper.getHeightOfBannerAndToolbar(DialogPopupFragment.this.getResources());

                        // With heightPixels 1920, viewHeight 800 and tileHeight 200: 960 - 400 -
                        // 200 = 360, and y = (int)(360 + 5.4) = 365. Under bottom gravity y counts
                        // up from the bottom edge, so the centered position (bottom at 560) is
                        // lowered by the banner and toolbar height. The integer halves round odd
                        // values down.
                        float verticalOffset = (displayMetrics.heightPixels / 2) - (viewHeight / 2) - tileHeight;
                        wlp.y = (int) (verticalOffset + (0.015f * verticalOffset));

                        window.setAttributes(wlp);
                        // Layout readiness is marked only after the window has been repositioned.
                        DialogPopupFragment.this.markLayoutReady();
                    }
                }
            });
        } else {
            if (this.getView() == null) {
                return;
            }

            // This listener is never removed; the layoutDone guard turns every call after the
            // first into a no-op.
            this.getView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    DialogPopupFragment.this.markLayoutReady();
                }
            });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GameHandler gameHandler = GameHandler.getInstance();
        // Without a popup manager, the fragment dismisses itself at once, is not queued and
        // restores no saved flags.
        if (gameHandler == null || gameHandler.getPopupManager() == null)
        {
            this.dismissAllowingStateLoss();
            return;
        }

        gameHandler.getPopupManager().addToPopupQueue(this);

        if (savedInstanceState != null) {
            // Restored flags replace the defaults, so a popup that was hidden before recreation is
            // hidden again by markLayoutReady.
            this.isHidden = savedInstanceState.getBoolean("IS_HIDDEN_KEY");
            this.shouldReadjustPosition = savedInstanceState.getBoolean("SHOULD_READJUST_KEY");
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // The scaler state set here is shared. Subclasses that reconfigure it later in
        // onCreateView do not change the popupWidth already stored.
        float maxWidthInDp = PopupPositionHelper.maxHeight(this.getResources());
        float minimumReferenceRes = 1060.0f;
        UIScaler.setupScaling(maxWidthInDp, minimumReferenceRes);

        // Width is the scaled value for 600, at most the screen's width, taken while the scaler
        // holds the popup reference; onStart applies it once the dialog exists. The height follows
        // the content, so the popup keeps its place above the banner and toolbar.
        popupWidth = Math.min(UIScaler.getScaledSize(600), getResources().getDisplayMetrics().widthPixels);

        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // onDismiss and onDestroy both remove the popup from the queue, so whichever runs first
        // takes it out; a recreated instance is queued again in onCreate.
        GameHandler gameHandler = GameHandler.getInstance();
        if (gameHandler != null && gameHandler.getPopupManager() != null) {
            gameHandler.getPopupManager().removeQueuedPopup(this);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        GameHandler gameHandler = GameHandler.getInstance();
        if (gameHandler != null && gameHandler.getPopupManager() != null) {
            gameHandler.getPopupManager().removeQueuedPopup(this);
        }

        // The fragment itself is sent with the event so listeners can tell which popup closed.
        EventCenter.defaultCenter().dispatchEvent("event_popup_dismiss", this);
    }

    @Override
    public void onOverlayTap() {
        if (this.dismissOnOverlayTap) {
            this.dismissAllowingStateLoss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // If resume comes before a layout pass, readiness is marked here instead. In the banner
        // case this can happen before the reposition runs.
        this.markLayoutReady();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        // Read back under the same keys in onCreate.
        outState.putBoolean("IS_HIDDEN_KEY", this.isHidden);
        outState.putBoolean("SHOULD_READJUST_KEY", this.shouldReadjustPosition);
    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            // Uses the width from onCreateDialog and a content-wrapped height. Subclasses
            // overriding onStart can replace this layout after calling super.
            dialog.getWindow().setLayout(popupWidth, WindowManager.LayoutParams.WRAP_CONTENT);
        }
        this.overrideBlackBackground();
    }

    protected void overrideBlackBackground() {
        // Hide the black background overlay when showing a Dialog
        // and let touches outside of it reach the windows behind
        Activity a = getActivity();
        if (a != null)
        {
            // runOnUiThread runs immediately when already on the UI thread and posts otherwise.
            // The dialog and window are therefore looked up inside the runnable, since either may
            // be gone by then.
            a.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Dialog dialog = getDialog();
                    if (dialog == null) {
                        return;
                    }

                    Window window = dialog.getWindow();
                    if (window == null) {
                        return;
                    }

                    window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);

                    window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

                    if (DialogPopupFragment.this.bottomAligned) {
                        window.setGravity(Gravity.BOTTOM);
                    }
                }
            });
        }
    }

    @Override
    public void showPopup() {
        if (this.getDialog() != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.zoom_in_popupwindow);
                anim.setFillAfter(true);
                if (this.getView() != null) {
                    this.getView().startAnimation(anim);
                }
            } else {
                this.getDialog().show();
            }

            this.isHidden = false;
        }

        // The toolbar event is sent even when there is no dialog, carrying shouldShowToolbar(),
        // which is false in this class.
        boolean showToolbar = this.shouldShowToolbar();
        EventCenter.defaultCenter().dispatchEvent("com.alvolor.plexiword.dialog.hide.toolbar", showToolbar);
    }

    @Override
    public float dimAmount() {
        // Default values reported to PopupManager; subclasses override these to change its
        // behavior for them.
        return 0.75f;
    }

    @Override
    public boolean isHideable() {
        return true;
    }

    @Override
    public String name() {
        return "DialogPopupFragment";
    }

    @Override
    public PopupManager.PopupType popupType() {
        return PopupManager.PopupType.Dialog_Fragment;
    }

    public void setShouldReadjustPosition(boolean shouldReadjustPosition) {
        this.shouldReadjustPosition = shouldReadjustPosition;
    }

    public void setWasForcefullyHidden(boolean forcefullyHidden) {
        this.forcefullyHidden = forcefullyHidden;
    }

    @Override
    public boolean shouldShowToolbar() {
        return false;
    }

    @Override
    public boolean shouldStillShow() {
        return true;
    }

    public boolean wasForcefullyHidden() {
        return this.forcefullyHidden;
    }

}
