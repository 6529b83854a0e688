/*
 * Shows a square popup that offers a cross-promoted app and a coin reward, and reports the user's
 * answer through CrossPromoPopupListener. Before the fragment's activity is created, the owner
 * must call setCrossPromoConfig and setKADealsAsset, and setBitMapDrawables for themed art,
 * because onActivityCreated reads all three. Both the layout and the dialog window are sized to
 * the same square, a fixed share of the screen width. When the asset has content, updateWithAsset
 * fills in the texts and backgrounds. Custom touch listeners turn a release inside a button into
 * install or decline. A decline is reported from onDismiss unless install was tapped, so closing
 * the popup in any other way also counts as a decline.
 */
package com.alvolor.sharedlibs.kaDeals.popups;

import android.content.DialogInterface;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.alvolor.plexiword.customviews.DynoImageTextView;
import com.alvolor.plexiword.customviews.FreeRoadTextView;
import com.alvolor.plexiword.helpers.Typefaces;
import com.alvolor.plexiwordandroid.R;
import com.alvolor.sharedlibs.kaDeals.KADealsAsset;
import com.alvolor.sharedlibs.kaDeals.config.KADealsCrossPromoConfig;
import com.alvolor.sharedlibs.utils.Log;

import java.util.HashMap;

import org.json.JSONObject;

public class KADealsDialogCrossPromo extends DialogFragment {

    public static final String KADEALS_CROSSPROMO_POPUP_ARGUMENTS = "crossPromoArgs";

    /**
     * Keys into the asset map JSON and into the drawable map. The _P keys name the pressed-state
     * button images.
     */
    public static final String KADEALS_CROSSPROMO_COIN_ICON ="coin_icon";
    public static final String KADEALS_CROSSPROMO_REWARD_ICON ="reward_icon";
    public static final String KADEALS_CROSSPROMO_DESCRIPTION ="description";
    public static final String KADEALS_CROSSPROMO_HEADER_TITLE="header_title";
    public static final String KADEALS_CROSSPROMO_YES_BUTTON ="yes_button";
    public static final String KADEALS_CROSSPROMO_YES_BUTTON_TEXT="yes_button_text";
    public static final String KADEALS_CROSSPROMO_YES_BUTTON_P ="yes_button_p";
    public static final String KADEALS_CROSSPROMO_NO_BUTTON_TEXT="no_button_text";
    public static final String KADEALS_CROSSPROMO_NO_BUTTON ="no_button";
    public static final String KADEALS_CROSSPROMO_NO_BUTTON_P ="no_button_p";
    public static final String KADEALS_CROSSPROMO_IMAGES_BACKGROUND ="popup_pg";

    public static final String MARKET_LINK = "market://details?id=";
    public static final String MARKET_SEARCH_LINK = "market://search?q=";

    /**
     * Copied from the config in onActivityCreated, like searchWord.
     */
    public String bundleID ;

    public interface CrossPromoPopupListener{
        void didClickInstallButton(String packageName);
        void didClickNoButton(String packageName);
    }

    LinearLayout crossPromoLayout;
    FreeRoadTextView headerText;
    DynoImageTextView bodyText;
    Button yesButton;
    Button noButton;

    /**
     * Popup side in dp, designed for a screen designWidth dp wide. Real sizes scale with the
     * actual width.
     */
    private final int baseSize = 330;
    private final int designWidth= 360;
    private CrossPromoPopupListener listener;
    /**
     * Set by an install tap so onDismiss skips the decline callback. It is cleared after every
     * dismissal.
     */
    private boolean installClicked;
    public String searchWord;
    private int reward;

    KADealsCrossPromoConfig crossPromoConfig;
    KADealsAsset asset;
    BitmapDrawable yesButtonDrawable;
    BitmapDrawable yesButtonPressedDrawable;
    BitmapDrawable noButtonDrawable;
    BitmapDrawable noButtonPressedDrawable;

    /**
     * Image source for updateWithAsset. A missing key returns null, which then reaches
     * setBackground.
     */
    HashMap<String,BitmapDrawable> bitmapDrawables = new HashMap<>();


    public KADealsDialogCrossPromo() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable Bundle savedInstanceState) {

        View rootView= inflater.inflate(R.layout.popup_crosspromo, container, false);
        DisplayMetrics metrics = rootView.getResources().getDisplayMetrics();
        float dpWidth = metrics.widthPixels / metrics.density;
        float displayDensity = rootView.getResources().getDisplayMetrics().density;
        LinearLayout layout = (LinearLayout) rootView.findViewById(R.id.crossPromoLayout);

        // This works out to widthPixels * 330 / 360. On a 1080 px screen at density 3, dpWidth is
        // 360 and size = 990 * 1 = 990 px. At density 2, dpWidth is 540 and size = 660 * 1.5 = 990
        // px.
        int size=(int) ((baseSize  * displayDensity) * (dpWidth / designWidth));
        layout.getLayoutParams().width = size;
        layout.getLayoutParams().height = size;

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Views are looked up once the fragment's view exists. Config and asset are read below
        // without null checks, so both must already be set.
        crossPromoLayout = (LinearLayout) getView().findViewById(R.id.crossPromoLayout);
        headerText = (FreeRoadTextView) getView().findViewById(R.id.crossPromoHeader);
        bodyText = (DynoImageTextView) getView().findViewById(R.id.crossPromoText);
        yesButton = (Button) getView().findViewById(R.id.crossPromoYesButton);
        noButton = (Button) getView().findViewById(R.id.crossPromoNoButton);

        Typeface type = Typefaces.get(getActivity(), "fonts/DynoRegular.ttf");
        yesButton.setTypeface(type);
        noButton.setTypeface(type);

        reward= crossPromoConfig.reward;
        bundleID=crossPromoConfig.bundleId;
        searchWord=crossPromoConfig.keyword;
        // Without assets, the button drawables stay null, so the touch handlers below keep the
        // default backgrounds.
        if(asset.hasAssets()) {
            updateWithAsset(asset);
        }

        // Handles touches directly and consumes every event. Pressed art, release and the
        // in-bounds test all happen here rather than in a click listener.
        yesButton.setOnTouchListener(new View.OnTouchListener() {

            Rect touchBounds = new Rect();

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_POINTER_DOWN:
                        pressYesBackground();
                        // The button's bounds are saved in parent coordinates when the press
                        // starts.
                        touchBounds = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                        return true;
                    case MotionEvent.ACTION_OUTSIDE:
                    case MotionEvent.ACTION_CANCEL:
                        resetYesBackground();
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        return true;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_POINTER_UP:
                        // Event coordinates are relative to the button. Adding its left and top
                        // puts them in the same parent frame as touchBounds. A finger that slides
                        // off before lifting only restores the background.
                        int touchedX = v.getLeft() + (int) event.getX();
                        int touchedY = v.getTop() + (int) event.getY();
                        if (touchBounds.contains(touchedX, touchedY)) {
                            didClickInstallButton();
                        }
                        resetYesBackground();
                        return true;
                }
                // Any other action also restores the normal background.
                resetYesBackground();
                return true;
            }

            // Does nothing while no normal drawable is loaded, so the button keeps its layout
            // background.
            void resetYesBackground(){
                if (yesButtonDrawable != null) {
                    yesButton.setBackground(yesButtonDrawable);
                }
            }

            void pressYesBackground(){
                if (yesButtonPressedDrawable != null) {
                    yesButton.setBackground(yesButtonPressedDrawable);
                }
            }
        });

        // Same logic as the yes button. A release inside only dismisses, and onDismiss then
        // reports the decline.
        noButton.setOnTouchListener(new View.OnTouchListener() {

            Rect touchBounds = new Rect();

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_POINTER_DOWN:
                        pressNoBackground();
                        touchBounds = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                        return true;
                    case MotionEvent.ACTION_OUTSIDE:
                    case MotionEvent.ACTION_CANCEL:
                        resetNoBackground();
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        return true;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_POINTER_UP:
                        int touchedX = v.getLeft() + (int) event.getX();
                        int touchedY = v.getTop() + (int) event.getY();
                        if (touchBounds.contains(touchedX, touchedY)) {
                            didClickNoButton();
                        }
                        resetNoBackground();
                        return true;
                }
                resetNoBackground();
                return true;
            }

            void resetNoBackground(){
                if (noButtonDrawable != null) {
                    noButton.setBackground(noButtonDrawable);
                }
            }

            void pressNoBackground(){
                if (noButtonPressedDrawable != null) {
                    noButton.setBackground(noButtonPressedDrawable);
                }
            }
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // No title bar. The look comes from the PopupDialog style.
        setStyle(DialogFragment.STYLE_NO_TITLE,R.style.PopupDialog);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Lets the window extend past the usual screen layout limits before it is sized.
        getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        DisplayMetrics metrics = getView().getResources().getDisplayMetrics();
        float dpWidth = metrics.widthPixels / metrics.density;
        float displayDensity=getView().getResources().getDisplayMetrics().density;
        // Same square size as onCreateView, applied to the window so the dialog and its layout
        // match.
        int size=(int)((baseSize*displayDensity)*(dpWidth/designWidth));
        getDialog().getWindow().setLayout(size,size);
        getView().invalidate();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // This runs on every dismissal; after an install tap the decline callback is skipped.
        super.onDismiss(dialog);
        if(listener!=null && !installClicked){
            listener.didClickNoButton(crossPromoConfig.bundleId);
        }
        // Cleared so a reused fragment starts without a stale install flag.
        installClicked = false;
    }

    /**
     * Must be called before onActivityCreated, which reads the asset.
     */
    public void setKADealsAsset(KADealsAsset kaDealsAsset){
        asset = kaDealsAsset;
    }

    /**
     * Must be set before onActivityCreated and before any dismissal, since both read it.
     */
    public void setCrossPromoConfig(KADealsCrossPromoConfig config){
        crossPromoConfig = config;
    }

    public void updateWithAsset(KADealsAsset asset){
        try{

            // The texts come from the AssetMap.json entry of the asset passed in, not from the
            // asset field.
            JSONObject json = asset.textAssets.get("AssetMap.json").jsonAsset;

            BitmapDrawable bg = bitmapDrawables.get(KADEALS_CROSSPROMO_IMAGES_BACKGROUND);
            crossPromoLayout.setBackground(bg);

            String header = json.getString(KADEALS_CROSSPROMO_HEADER_TITLE);
            headerText.setText(header);

            String descripcion = json.getString(KADEALS_CROSSPROMO_DESCRIPTION);
            // The description is a format string filled with the reward, so "%d" becomes 50 for a
            // reward of 50.
            descripcion = String.format(descripcion, reward);
            bodyText.setText(descripcion);
            // Passes the small coin drawable, the "[@]" marker and the coin size in pixels to the
            // text view.
            bodyText.setImage(R.drawable.small_coin_icon, "[@]", (int) getResources().getDimension(R.dimen.completed_quest_description_reward_coin_width), (int) getResources().getDimension(R.dimen.completed_quest_description_reward_coin_height));

            // Kept in fields so the touch listeners can switch between normal and pressed art.
            yesButtonDrawable = bitmapDrawables.get(KADEALS_CROSSPROMO_YES_BUTTON);
            yesButtonPressedDrawable = bitmapDrawables.get(KADEALS_CROSSPROMO_YES_BUTTON_P);
            yesButton.setBackground(yesButtonDrawable);
            String yesText = json.getString(KADEALS_CROSSPROMO_YES_BUTTON_TEXT);
            yesButton.setText(yesText);

            noButtonDrawable = bitmapDrawables.get(KADEALS_CROSSPROMO_NO_BUTTON);
            noButtonPressedDrawable = bitmapDrawables.get(KADEALS_CROSSPROMO_NO_BUTTON_P);
            noButton.setBackground(noButtonDrawable);
            String noText = json.getString(KADEALS_CROSSPROMO_NO_BUTTON_TEXT);
            noButton.setText(noText);

        }
        catch(Exception e){
            // A missing key or a null lookup stops the update here. The error is logged, and the
            // remaining views keep their current look.
            Log.printStackTrace(e);
        }
    }

    /**
     * Reports the config's package name, then sets the flag so the dismissal that follows is not
     * also reported as a decline.
     */
    public void didClickInstallButton() {
        if(listener!=null) {
            listener.didClickInstallButton(crossPromoConfig.bundleId);
        }
        installClicked = true;

        dismissAllowingStateLoss();
    }

    /**
     * Only dismisses. The decline callback comes from onDismiss.
     */
    public void didClickNoButton() {
        dismissAllowingStateLoss();
    }

    public void setCrossPromoPopupListener(CrossPromoPopupListener listener){
        this.listener = listener;
    }

    public void setBitMapDrawables(HashMap<String,BitmapDrawable> drawables ){
        // Copies the map, so later changes to the caller's map have no effect here. The drawables
        // themselves are shared.
        this.bitmapDrawables = new HashMap<>(drawables);
    }

}
