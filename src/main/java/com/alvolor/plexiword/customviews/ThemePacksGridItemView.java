/*
 * A grid cell for a theme pack that holds display values in fields and copies them into child
 * views found by id after inflation. Most setters only store a value, and refreshView pushes all
 * of them to the child views at once. setDifficultyText and setState act at once. Two controls
 * decide whether play shows: isPlayButtonVisible sets the button's visibility, and the state sets
 * its holder's. A listener, if set, is told when the cell is detached from the window.
 */
package com.alvolor.plexiword.customviews;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvolor.plexiwordandroid.R;

public class ThemePacksGridItemView extends RelativeLayout {

    //Variables
    private String difficultyText = "";
    /**
     * Resource ids applied with setBackgroundResource in refreshView; plain black until a setter
     * changes them.
     */
    private int headerImageResourceId = R.color.black;
    private boolean isPlayButtonVisible = true;
    private String priceText = "";
    private float downloadProgress = 0.0f;
    private float maxProgress = 100.0f;
    private ThemePacksGridItemViewState state = ThemePacksGridItemViewState.NORMAL;
    private int textColor = Color.DKGRAY;
    private int themeCoverImageResourceId = R.color.black;
    private String themeNameText = "";

    //Public Variables
    public int coinImageWidth = 0;
    public int coinImageHeight = 0;
    /**
     * Notified after super.onDetachedFromWindow finishes; null means no notification.
     */
    public ThemePacksGridItemView.ThemePacksGridItemViewListener listener = null;
    public String themeKey = "";

    //Views
    private ImageView headerImageView = null;
    private TextView difficultyTextView = null;
    private View playButton = null;
    private DynoImageTextView priceView = null;
    private ImageView themeCoverImageView = null;
    private TextView themeNameTextView = null;
    private View playButtonHolder = null;

    //States
    public enum ThemePacksGridItemViewState {
        UNSET,
        NORMAL,
        DOWNLOADING,
        DISCONNECTED
    }
    /**
     * The child views exist only after inflation, so this runs from onFinishInflate. Until then
     * every view field is null and refreshView and the state updates do nothing.
     */
    private void bindViews(){
        difficultyTextView = (TextView) findViewById(com.alvolor.plexiwordandroid.R.id.lblThemeDifficulty);
        headerImageView = (ImageView) findViewById(com.alvolor.plexiwordandroid.R.id.imgThemeHeader);
        priceView = (DynoImageTextView) findViewById(com.alvolor.plexiwordandroid.R.id.lblThemePrice);
        playButton = findViewById(com.alvolor.plexiwordandroid.R.id.btnPlay);
        playButtonHolder = findViewById(com.alvolor.plexiwordandroid.R.id.btnPlayHolder);
        themeCoverImageView = (ImageView) findViewById(com.alvolor.plexiwordandroid.R.id.imgTheme);
        themeNameTextView = (TextView) findViewById(com.alvolor.plexiwordandroid.R.id.lblThemeName);
    }
    /**
     * DOWNLOADING and DISCONNECTED hide the holder with INVISIBLE, which keeps its space in the
     * layout. NORMAL and UNSET show it.
     */
    private void updatePlayButtonVisibility() {
        if(this.playButtonHolder == null) {
            return;
        }

        switch(this.state) {
            case DOWNLOADING:
                this.playButtonHolder.setVisibility(View.INVISIBLE);
                break;
            case DISCONNECTED:
                this.playButtonHolder.setVisibility(View.INVISIBLE);
                break;
            default:
                this.playButtonHolder.setVisibility(View.VISIBLE);
                break;
        }
    }

    //Inherited Methods
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if(this.listener != null) {
            this.listener.themePacksGridItemViewDidDetachFromWindow(this);
        }
    }
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bindViews();
    }

    //Interfaces
    public interface ThemePacksGridItemViewListener {
        void themePacksGridItemViewDidDetachFromWindow(ThemePacksGridItemView themePacksGridItemView);
    }

    //Public Methods
    public ThemePacksGridItemView(Context context) {
        super(context);
    }
    public ThemePacksGridItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public ThemePacksGridItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    /**
     * Applies every stored field to its view and skips any view that was not found. Call it after
     * the setters that only store, such as the price, cover image, theme name and text colour.
     */
    public void refreshView() {
        if(this.difficultyTextView != null) {
            this.difficultyTextView.setText(this.difficultyText);
            this.difficultyTextView.setTextColor(this.textColor);
        }

        if(this.headerImageView != null) {
            this.headerImageView.setBackgroundResource(this.headerImageResourceId);
        }

        if(this.priceView != null) {
            this.priceView.setText(this.priceText, TextView.BufferType.NORMAL);
            this.priceView.setTextColor(this.textColor);
            // Passes the small coin drawable, the token "[@]" and the coinImageWidth and
            // coinImageHeight fields to ImageTextView.setImage. Those sizes should be set before
            // this runs.
            this.priceView.setImage(com.alvolor.plexiwordandroid.R.drawable.small_coin_icon, "[@]", coinImageWidth, coinImageHeight);
        }

        if(this.themeCoverImageView != null) {
            this.themeCoverImageView.setBackgroundResource(themeCoverImageResourceId);
        }

        if(this.themeNameTextView != null) {
            this.themeNameTextView.setText(themeNameText);
            // The theme name is always dark gray; the textColor field affects only the difficulty
            // and price labels.
            this.themeNameTextView.setTextColor(Color.DKGRAY);
        }

        if(this.playButton != null) {
            // This flag uses GONE, which removes the button from layout, while the state hides the
            // holder around it. The button shows only when the flag is true and the state is
            // NORMAL or UNSET.
            if(this.isPlayButtonVisible == true) {

                this.playButton.setVisibility(View.VISIBLE);
            }
            else {

                this.playButton.setVisibility(View.GONE);
            }
        }

        // Runs last so the state's decision for the holder is applied after the button's own
        // visibility.
        updatePlayButtonVisibility();
    }
    public void setDifficultyText(String difficultyText) {
        this.difficultyText = difficultyText;
        // Only the text is updated here; the colour waits for refreshView.
        if(this.difficultyTextView != null) {
            this.difficultyTextView.setText(difficultyText);
        }
    }
    public void setHeaderImageResourceId(int headerImageResourceId) {
        this.headerImageResourceId = headerImageResourceId;
    }
    public void setIsPlayButtonVisible(boolean isPlayButtonVisible) {
        this.isPlayButtonVisible = isPlayButtonVisible;
    }
    public void setPriceText(String priceText) {

        this.priceText = priceText;
    }
    public void setState(ThemePacksGridItemView.ThemePacksGridItemViewState state) {
        this.state = state;
        // Applied at once, so changing state during a download shows or hides play without a full
        // refresh.
        updatePlayButtonVisibility();
    }
    public ThemePacksGridItemViewState getState(){
        return this.state;
    }
    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setThemeCoverImageResourceId(int themeCoverImageResourceId) {
        this.themeCoverImageResourceId = themeCoverImageResourceId;
    }

    public void setThemeNameText(String themeNameText){
        this.themeNameText = themeNameText;
    }
}
