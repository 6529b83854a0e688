/*
 * Drives three boost buttons (skip, reveal letter, remove letter) with price labels. Each button
 * forwards to a listener callback that receives the matching Boost. setUpLabels reads the boost
 * manager's groups and, by each boost's identifier, shows either the "free" text with a free-style
 * background or the cost. It also stores the Boost that the button will pass on. Each button has
 * an enabled flag checked on click; disableButtons, setPriceToMax and setRevealLetterButtonEnabled
 * can clear flags, and resetButtons restores all three and reloads the labels. Views are found
 * through the activity in onActivityCreated, so view-touching methods depend on that having run.
 */
package com.alvolor.plexiword.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alvolor.plexiword.PlexiwordApplication;
import com.alvolor.plexiword.activities.BaseFragment;
import com.alvolor.plexiword.customviews.DynoTextView;
import com.alvolor.plexiword.handlers.GameHandler;
import com.alvolor.plexiword.managers.BoostManager;
import com.alvolor.plexiword.managers.PlexiwordConfig;
import com.alvolor.plexiword.models.Boost;
import com.alvolor.plexiwordandroid.R;

import java.util.ArrayList;
import java.util.HashMap;

public class BoostButtonsVC extends BaseFragment
{
    PlexiwordConfig config;

    DynoTextView skipLabel;
    DynoTextView revealLabel;
    DynoTextView removeLabel;
    DynoTextView removeLabelMax;

    Button skipButton;
    Button revealButton;
    Button removeButton;

    /**
     * When null, taps on all three buttons are ignored.
     */
    protected BoostButtonsListener listener;

    /**
     * Each map holds its Boost under the key "boost"; replaced on every setUpLabels call.
     */
    ArrayList<HashMap<String, Boost>> boostGroups;

    /**
     * Filled by setUpLabels only when a boost with the matching identifier exists. Each Boost is
     * what the listener receives and what updateSkipButtonPrice edits.
     */
    Boost skipBoost;
    Boost removeBoost;
    Boost revealBoost;

    /**
     * Checked only at click time. Clearing a flag does not change the button's look, except where
     * setPriceToMax swaps the remove icon.
     */
    boolean skipEnabled = true;
    boolean revealEnabled = true;
    boolean removeEnabled = true;

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_boost_buttons, container, false);

        return view;
    }

    /**
     * A tap fires only when a listener is set and the button's flag is true; the same rule holds
     * for the reveal and skip handlers below.
     */
    private void fireRemoveLetter()
    {
        if (listener != null && removeEnabled)
        {
            listener.boostRemoveLetterPressed(removeBoost);
        }
    }

    private void fireRevealLetter()
    {
        if (listener != null && revealEnabled)
        {
            listener.boostRevealLetterPressed(revealBoost);
        }
    }

    private void fireSkip()
    {
        if (listener != null && skipEnabled)
        {
            listener.boostSkipPressed(skipBoost);
        }
    }

    /**
     * Only blocks the callbacks; backgrounds and labels stay as they were until resetButtons.
     */
    public void disableButtons()
    {
        skipEnabled = false;
        revealEnabled = false;
        removeEnabled = false;
    }

    @Override
    public void onActivityCreated (@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // Looked up through the activity rather than getView(), so these ids must be unique in the
        // activity's whole view tree.
        skipButton = (Button)getActivity ().findViewById(R.id.boostSkipButton);

        skipButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                fireSkip();
            }
        });

        revealButton = (Button)getActivity ().findViewById(R.id.boostRevealButton);

        revealButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                fireRevealLetter();
            }
        });

        removeButton = (Button)getActivity ().findViewById(R.id.boostRemoveButton);

        removeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                fireRemoveLetter();
            }
        });

        skipLabel = (DynoTextView) getActivity().findViewById(R.id.boostSkipLabel);

        getView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                getView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        // Places the skip label so its bottom lines up with the button's bottom. For example, a
        // 120 px button and a 40 px label give y = 80. It uses the heights known at this moment.
        skipLabel.setY(skipButton.getHeight() - skipLabel.getHeight());

        revealLabel = (DynoTextView) getActivity().findViewById(R.id.boostRevealLabel);
        removeLabel = (DynoTextView) getActivity().findViewById(R.id.boostRemoveLabel);
        removeLabelMax = (DynoTextView) getActivity().findViewById(R.id.boostRemoveLabelMax);

        setUpLabels();
    }

    /**
     * Also restores the remove button's normal icon that setPriceToMax replaced, then re-enables
     * all three and lets setUpLabels pick free or paid styles.
     */
    public void resetButtons()
    {
        // not our problem, boost buttons VC is not initialiced yet
        if (revealButton == null)
        {
            return;
        }

        // The drawable is found by name. getIdentifier returns 0 if no such drawable exists, and a
        // resource id of 0 clears the background.
        int resourceID = getActivity().getResources().getIdentifier("selector_remove_letter_button", "drawable", getActivity().getPackageName());
        removeButton.setBackgroundResource(resourceID);

        skipEnabled = true;
        revealEnabled = true;
        removeEnabled = true;

        setUpLabels();
    }

    /**
     * Marks remove letter as at its maximum: the button is disabled, shows its disabled icon, and
     * the price label gives way to the max label. setUpLabels swaps the two labels back.
     */
    public void setPriceToMax()
    {
        removeEnabled = false;

        int resid = getActivity ().getResources ().getIdentifier ("removeiconbuttondisable", "drawable", getActivity ().getPackageName ());

        removeButton.setBackgroundResource(resid);
        removeLabel.setVisibility(View.INVISIBLE);
        removeLabelMax.setVisibility(View.VISIBLE);

        removeLabelMax.setText("" + getActivity().getString(R.string.popup_iap_max_button_label));
    }

    public void setUpLabels()
    {
        // Each call re-reads the boosts, so free-use state and costs shown always come from the
        // manager. Identifiers other than the three cases are ignored.
        boostGroups = getBoostManager ().getBoosts ();

        for (HashMap<String, Boost> group : boostGroups)
        {
            Boost boost = group.get ("boost");

            switch (boost.getIdentifier ())
            {
                case "revealOneLetter":

                    if (boost.hasFreesUses ())
                    {
                        revealLabel.setText (getActivity ().getString (R.string.boost_button_free));
                        revealButton.setBackgroundResource(R.drawable.selector_free_reveal_button);
                    }
                    else
                    {
                        // For example, a cost of 25 shows as "25  "; the skip label below uses a
                        // single trailing space instead.
                        String str = Integer.toString(boost.getCost());
                        revealLabel.setText(str + "  ");

                        revealButton.setBackgroundResource(R.drawable.selector_reveal_letter_button);
                    }

                    revealBoost = boost;

                    break;

                case "skipPuzzle":

                    if (boost.hasFreesUses ())
                    {
                        skipLabel.setText (getActivity ().getString (R.string.boost_button_free));
                        skipButton.setBackgroundResource(R.drawable.selector_free_skip_button);
                    }
                    else
                    {
                        String str = Integer.toString(boost.getCost());
                        skipLabel.setText(str + " ");

                        skipButton.setBackgroundResource(R.drawable.selector_skip_button);
                    }

                    skipBoost = boost;

                    break;

                case "removeLetter":

                    // Undoes the label swap made by setPriceToMax before the price or "free" text
                    // is written.
                    removeLabelMax.setVisibility(View.INVISIBLE);
                    removeLabel.setVisibility(View.VISIBLE);

                    if (boost.hasFreesUses ())
                    {
                        removeLabel.setText (getActivity ().getString (R.string.boost_button_free));
                        removeButton.setBackgroundResource(R.drawable.selector_free_remove_button);
                    }
                    else
                    {
                        String str = Integer.toString(boost.getCost());
                        removeLabel.setText(str + "  ");

                        removeButton.setBackgroundResource(R.drawable.selector_remove_letter_button);
                    }

                    removeBoost = boost;

                    break;
            }
        }
    }


    /**
     * Does nothing until setUpLabels has stored a skip boost. The label is left alone while free
     * uses remain.
     */
    public void updateSkipButtonPrice(int newPrice)
    {
        if (skipBoost == null)
        {
            return;
        }

        if (skipBoost.hasFreesUses () == false)
        {
            // prices with three or more digits get narrower padding
            String spacing = "  ";
            String str = Integer.toString(newPrice);
            // For example, 100 shows as "100 " and 50 as "50  ".
            if(str.length() > 2 )
            {
                spacing = " ";
            }

            String output = str + spacing;

            skipLabel.setText(output);
        }

        // The cost is stored even when the label still shows "free", so the Boost the listener
        // receives carries the new price.
        skipBoost.setCost(newPrice);
    }

    public BoostManager getBoostManager()
    {
        return getGameHandler ().getBoostManager ();

    }

    /**
     * Needs an attached activity; getBoostManager goes through this method as well.
     */
    public GameHandler getGameHandler()
    {
        return ((PlexiwordApplication) getActivity().getApplication()).getGameHandler ();
    }

    public void setBoostButtonsListener(BoostButtonsListener listener)
    {
        this.listener = listener;
    }

    public void setConfig(PlexiwordConfig config)
    {
        this.config = config;
    }

    public void setRevealLetterButtonEnabled(boolean enabled)
    {
        this.revealEnabled = enabled;
    }

    /**
     * Implemented by the host screen. Each callback gets the Boost stored for that button by
     * setUpLabels.
     */
    public interface BoostButtonsListener
    {
        void boostSkipPressed (@NonNull Boost boost);
        void boostRemoveLetterPressed (@NonNull Boost boost);
        void boostRevealLetterPressed (@NonNull Boost boost);
    }
}
