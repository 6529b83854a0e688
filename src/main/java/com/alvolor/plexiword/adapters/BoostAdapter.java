/*
 * Lists boosts as purchase rows and disables the rows whose boost is already unlocked or cannot be
 * used in the current puzzle. getView rebinds each row in full. It resets the button, coin icon
 * and description, then picks the price text and decides whether the position goes into
 * disabledPositions. isEnabled reads that list when the list view asks whether a row can be
 * clicked. Whether a boost can be used depends on the puzzle: letter removal needs extra
 * characters left, and a word reveal needs its target picture still unrevealed.
 */
package com.alvolor.plexiword.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.graphics.drawable.Drawable;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvolor.plexiword.helpers.StringHelper;
import com.alvolor.plexiword.models.Boost;
import com.alvolor.plexiword.models.Picture;
import com.alvolor.plexiword.models.Puzzle;
import com.alvolor.plexiword.models.User;
import com.alvolor.plexiwordandroid.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

public class BoostAdapter extends BaseAdapter
{
    /**
     * Each entry is a map whose "boost" key holds the row's Boost, and no other key is read here.
     */
    private ArrayList<HashMap<String, Boost>> boosts;
    private LayoutInflater inflater;
    private Activity activity;
    private User user;
    private Puzzle puzzle;
    /**
     * Positions are recorded each time a row is bound in getView and reset when the list changes.
     */
    private ArrayList<Integer> disabledPositions = new ArrayList<>();

    public BoostAdapter(Activity activity, final ArrayList<HashMap<String, Boost>> items, User user, Puzzle puzzle)
    {
        super();
        WeakReference<Activity> weakActivity = new WeakReference<>(activity);
        this.activity = weakActivity.get();
        this.boosts = new ArrayList<>(items);
        WeakReference<User> weakUser = new WeakReference<>(user);
        this.user = weakUser.get();
        WeakReference<Puzzle> weakPuzzle = new WeakReference<>(puzzle);
        this.puzzle = weakPuzzle.get();
        this.inflater = (LayoutInflater)this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return this.boosts.size();
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public boolean isEnabled(int position) {
        // A position that has not been bound yet is not in the list, so it reports enabled.
        if (this.disabledPositions.contains(position)) {
            return false;
        }
        else {
            return true;
        }
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
        View v = convertView;
        // A new row is inflated only when there is no convertView. All content is bound on
        // every call.
        if(convertView == null) {
            v = this.inflater.inflate(R.layout.table_row_boost, parent, false);
            View newBtnBuy = v.findViewById(R.id.btnBuy);
            // Saves the button's original background on the button itself, keyed by its own id, so
            // later binds can restore it after it was swapped for the untappable drawable.
            newBtnBuy.setTag(R.id.btnBuy, newBtnBuy.getBackground());
        }
        {
            ImageView boostImage = v.findViewById(R.id.imgIcon);
            TextView title = v.findViewById(R.id.lblTitle);
            TextView description = v.findViewById(R.id.lblDescription);
            TextView price = v.findViewById(R.id.lblPrice);

            Boost boost = this.boosts.get(position).get("boost");
            if(boost.getIconImageResource() <= 0)
            {
                boostImage.setImageDrawable(null);
            }
            else
            {
                boostImage.setImageResource(boost.getIconImageResource());
            }
            title.setText(boost.getName());

            // The Integer cast selects remove(Object). With a plain int, ArrayList would remove by
            // index instead. The position is added back below only if this row is still disabled.
            this.disabledPositions.remove((Integer) position);
            // Undoes what showMaxedOut and the description hiding may have done when this view was
            // bound for another row.
            v.findViewById(R.id.imgCoinIcon).setVisibility(View.VISIBLE);
            description.setVisibility(View.VISIBLE);
            View rowBtnBuy = v.findViewById(R.id.btnBuy);
            rowBtnBuy.setBackground((Drawable) rowBtnBuy.getTag(R.id.btnBuy));

            boolean shouldAddDisabledPosition = true;
            boolean isBoostUsable = this.isBoostUsable(boost);

            // Only a locked boost clears the flag, so every unlocked boost ends up disabled with
            // the max label. A locked boost shows FREE while free uses remain, otherwise its
            // formatted cost.
            if(user.isBoostUnlocked(boost.getIdentifier()) == false) {

                shouldAddDisabledPosition = false;

                if (boost.getFreeUses() > 0) {
                    price.setText("FREE");
                } else {
                    price.setText(StringHelper.getCurrencyFormattedStringInt(boost.getCost()));
                }
            }

            // A locked boost that cannot be used is disabled too, and its price text is
            // overwritten by the max label.
            if((isBoostUsable == false) || (shouldAddDisabledPosition == true))
            {
                //disable click on boosts that are already unlocked or can't be used
                ImageView btnBuy = v.findViewById(R.id.btnBuy);
                btnBuy.setBackgroundResource(R.drawable.untappable_button);
                showMaxedOut(v, price);
                this.disabledPositions.add(position);
            }

            // Because visibility was reset to visible above, each bind hides the description again
            // for every non-permanent boost.
            if (boost.getType() != Boost.BoostType.BoostPermanent) {
                description.setVisibility(View.GONE);
            }

        }

        return v;
    }

    //initialize with empty list
    public void clear() {
        // Empties the current list in place, along with disabledPositions.
        this.boosts.clear();
        this.disabledPositions.clear();
    }

    /**
     * Returns false in only two cases: a removeLetter boost when the puzzle has no extra
     * characters left, or a word-reveal boost whose target picture already has its word revealed.
     * Missing data counts as usable, whether it is a null boost, puzzle, picture list or picture,
     * or fewer than two pictures.
     */
    private boolean isBoostUsable(Boost boost)
    {
        if(boost == null)
        {
            return true;
        }

        if(boost.getIdentifier().equals("removeLetter"))
        {
            if(puzzle == null)
            {
                return true;
            }

            long boostLeft = puzzle.getExtraCharactersModel().size();

            if(boostLeft == 0)
            {
                return false;
            }

            return true;
        }
        else if((boost.getIdentifier().equals("reveal1stWord")) || (boost.getIdentifier().equals("reveal2ndWord")))
        {
            int index = 0;
            // reveal1stWord checks the first picture and reveal2ndWord the second; for example,
            // reveal2ndWord reads pictures.get(1).
            if(boost.getIdentifier().equals("reveal1stWord") == false)
            {
                index = 1;
            }

            if(puzzle == null)
            {
                return true;
            }

            ArrayList<Picture> pictures = puzzle.getImages();

            if(pictures == null)
            {
                return true;
            }

            // Both pictures must exist before indexing, so with a single picture either reveal
            // stays usable.
            if(pictures.size() < 2)
            {
                return true;
            }

            Picture picture = pictures.get(index);
            if(picture == null)
            {
                return true;
            }
            boolean willReveal = picture.isWordRevealed();

            return !willReveal;
        }

        return true;
    }

    private void showMaxedOut(View v, TextView price) {
        //hide the coin icon and show the max label
        //in the price field
        ImageView coinIcon = v.findViewById(R.id.imgCoinIcon);
        coinIcon.setVisibility(View.GONE);
        // Replaces the price with the max label and hides the coin beside it. getView makes the
        // coin visible again on the next bind.
        price.setText(this.activity.getString(R.string.popup_iap_max_button_label));
    }

    /**
     * Swaps in a copy of the new items and forgets all disabled positions, which are marked again
     * as getView rebinds rows. Neither this method nor clear notifies observers.
     */
    public void updateBoosts(final ArrayList<HashMap<String, Boost>> items) {
        this.boosts = new ArrayList<>(items);
        this.disabledPositions.clear();
    }

}
