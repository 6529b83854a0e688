/*
 * Fills a grid with one ThemePacksGridItemView per Theme, choosing the header image, cover image,
 * text color, difficulty line, price label and play-button visibility from the theme and the
 * user's progress. The adapter registers itself as each item view's listener and maps each theme
 * key to the view last bound for it. An entry is dropped when that view reports detaching from its
 * window. getView dereferences the theme backgrounds, the themed puzzle handler and the user, so
 * setThemeBackgrounds, setThemedPuzzledHandler and setUser must be called before the grid is
 * drawn.
 */
package com.alvolor.plexiword.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.alvolor.plexiword.customviews.ThemePacksGridItemView;
import com.alvolor.plexiword.managers.ThemedPuzzleHandler;
import com.alvolor.plexiword.models.Theme;
import com.alvolor.plexiword.models.User;
import com.alvolor.plexiwordandroid.R;
import com.alvolor.sharedlibs.utils.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("DefaultLocale")
public class ThemePacksAdapter extends BaseAdapter implements ThemePacksGridItemView.ThemePacksGridItemViewListener
{

    private Activity activity;
    private ArrayList<Theme> themes;
    private LayoutInflater inflater;
    /**
     * Holds the view most recently bound for each theme key; putViewForTheme replaces entries and
     * a detach removes them.
     */
    private HashMap<String, ThemePacksGridItemView> viewsByThemeKey = null;
    private int coinImageWidth = 0;
    private int coinImageHeight = 0;
    private ThemedPuzzleHandler themedPuzzleHandler;
    private boolean isVisible = true;
    private JSONObject themeBackgrounds = null;
    /**
     * Held weakly, so getUser returns null once nothing else holds the user.
     */
    private WeakReference<User> userRef = null;

    public ThemePacksAdapter(Activity context, ArrayList<Theme> themes)
    {
        this.activity = context;
        // Copies the given list, so later changes to the caller's list do not affect the adapter.
        this.themes = new ArrayList<Theme>(themes);
        this.inflater = (LayoutInflater)this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        viewsByThemeKey = new HashMap<String, ThemePacksGridItemView>();

        this.coinImageWidth = (int) this.activity.getResources().getDimension(R.dimen.themepack_view_coin_width);
        this.coinImageHeight = (int) this.activity.getResources().getDimension(R.dimen.themepack_view_coin_height);
    }

    @Override
    public int getCount()
    {
        return themes.size();
    }

    @Override
    public Object getItem(int position)
    {
        return themes.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    /**
     * Linear search by key; returns null when no theme in the current list has that key.
     */
    private Theme findThemeByKey(String key)
    {
        for (Theme theme : this.themes)
        {
            if (theme.getKey().equals(key))
            {
                return theme;
            }
        }
        return null;
    }

    private void putViewForTheme(ThemePacksGridItemView view, Theme theme)
    {
        this.viewsByThemeKey.remove(theme.getKey());
        this.viewsByThemeKey.put(theme.getKey(), view);
    }

    @SuppressLint("DefaultLocale")
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {

        ThemePacksGridItemView view = (ThemePacksGridItemView)convertView;

        if (view == null)
        {
            view = (ThemePacksGridItemView)this.inflater.inflate(R.layout.theme_pack_view, parent, false);
        }

        Theme theme = this.themes.get(position);

        String themeKey = theme.getKey();
        String imageResourceString = theme.getImage();
        String themeImageResourceString = "";
        String themeName = theme.getName();
        String difficulty = theme.getDifficulty();
        int cost = theme.getCost();
        // Default price label, for example cost 50 gives "[@]50"; later branches may replace it.
        String price = "[@]" + Integer.toString(cost);

        // Register the view for the theme key.
        putViewForTheme(view, theme);

        try
        {
            // The header name is looked up under the lower-cased difficulty, so "Hard" reads the
            // "hard" key; a missing key throws JSONException and falls back to "easy_header".
            themeImageResourceString = (String) this.themeBackgrounds.get(difficulty.toLowerCase());
        }
        catch (JSONException e)
        {
            Log.e("Theme Pack Adapter", "Error during fetching of theme backgrounds difficulty", e);
            themeImageResourceString = "easy_header";
        }

        User user = this.getUser();
        boolean isCompleted = user.isThemeCompleted(themeKey);
        boolean isUnlocked = user.isThemeUnlocked(themeKey);
        boolean isRePlayed = themedPuzzleHandler.isThemePackReplayedUsingThemeKey(themeKey);
        boolean isSpecialOffer = theme.isSpecialOffer();

        ArrayList<String> solvedPuzzles = new ArrayList<String>(user.getSolvedPuzzles(themeKey));
        ArrayList<String> removedPuzzles = new ArrayList<String>(theme.getEnabledPuzzles());
        solvedPuzzles.removeAll(removedPuzzles);

        int textColor = Color.DKGRAY;

        // Special offers skip all progress handling and get the in-progress header, an empty price
        // and dark gray text.
        if (isSpecialOffer)
        {
            themeImageResourceString = "in_progress_header";
            price = "";
        }
        else
        {

            if (theme.getCost() == 0)
            {
                price = "FREE";
            }

            if (isUnlocked)
            {
                if (isCompleted || isRePlayed)
                {
                    themeImageResourceString = "complete_header";
                }
                else
                {
                    themeImageResourceString = "in_progress_header";
                }

                int totalPuzzles = themedPuzzleHandler.getEnabledPuzzlesForTheme(theme).size();
                
                int solvedPuzzlesCount = themedPuzzleHandler.getTotalNumberOfSolvedPuzzlesInThemeKey(themeKey);
                // Clamp the solved count to the number of enabled puzzles
                solvedPuzzlesCount = Math.min(solvedPuzzlesCount, totalPuzzles);

                // For unlocked themes the difficulty line shows progress instead; with 7 solved
                // and 5 enabled puzzles, the clamp above gives "5/5".
                difficulty = String.format("%d/%d", solvedPuzzlesCount, totalPuzzles);

                // A replayed theme reads "In Progress" even when it is completed.
                if (isCompleted && !isRePlayed)
                {
                    price = "Completed";
                }
                else
                {
                    price = "In Progress";
                }
            }

            // The difficulty test matters only for locked themes, whose difficulty text is still
            // the original name.
            if (isCompleted || isRePlayed
                    || (!isUnlocked && (difficulty.equalsIgnoreCase("Hard") || difficulty.equalsIgnoreCase("Extreme"))))
            {
                textColor = Color.WHITE;
            }
        }

        // getIdentifier returns 0 when no drawable has this name, and the black color resource is
        // used instead.
        int resourceId = this.activity.getResources().getIdentifier(imageResourceString, "drawable", this.activity.getPackageName());

        if (resourceId == 0)
            resourceId = R.color.black;

        view.coinImageHeight = this.coinImageHeight;
        view.coinImageWidth = this.coinImageWidth;
        // Setting the adapter as listener lets the view report its detach to
        // themePacksGridItemViewDidDetachFromWindow.
        view.listener = this;
        view.themeKey = theme.getKey();

        int headerImageResourceId = this.activity.getResources().getIdentifier(themeImageResourceString, "drawable", this.activity.getPackageName());

        // The header is set only when the name resolves; otherwise a recycled view keeps the
        // header it already had.
        if (headerImageResourceId != 0)
        {
            view.setHeaderImageResourceId(headerImageResourceId);
        }

        // The play button shows only for unlocked themes that are unfinished, or finished but
        // being replayed.
        if ((isCompleted && !isRePlayed) || !isUnlocked)
        {
            view.setIsPlayButtonVisible(false);
        }
        else
        {
            view.setIsPlayButtonVisible(true);
        }

        view.setState(ThemePacksGridItemView.ThemePacksGridItemViewState.NORMAL);

        view.setTextColor(textColor);
        view.setThemeCoverImageResourceId(resourceId);
        view.setThemeNameText(themeName);
        view.setDifficultyText(difficulty);
        view.setPriceText(price);
        view.refreshView();

        return view;
    }

    @Override
    public void themePacksGridItemViewDidDetachFromWindow(ThemePacksGridItemView view)
    {
        // The key is looked up in the current list, so a view whose theme is no longer listed
        // leaves its map entry in place.
        Theme theme = this.findThemeByKey(view.themeKey);

        if (theme != null)
        {
            this.viewsByThemeKey.remove(theme.getKey());
        }
    }

    public User getUser()
    {
        return userRef.get();
    }
    
    /**
     * Stores the given list itself, not a copy, and does not call notifyDataSetChanged.
     */
    public void setData(ArrayList<Theme> themes)
    {
    	this.themes = themes;
    }
    
    public void setThemeBackgrounds(JSONObject themeBackgrounds)
    {
        this.themeBackgrounds = themeBackgrounds;
    }

    public void setThemedPuzzledHandler(ThemedPuzzleHandler themedPuzzleHandler)
    {
        this.themedPuzzleHandler = themedPuzzleHandler;
    }

    public void setUser(User value)
    {
        this.userRef = new WeakReference<User>(value);
    }
}
