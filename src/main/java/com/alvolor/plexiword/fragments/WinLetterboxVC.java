/*
 * Fills a row of up to 13 letter slots, found in the activity by the resource names gb_slot_1 to
 * gb_slot_13, with the winning letters. setData stores the list and calls layout, which gives each
 * slot that has a letter the drawable "gb_<value>_win" and shows it and its spacer, hides unused
 * slots and their spacers, and records the shown slots in order for getLetterBoxes.
 */
package com.alvolor.plexiword.fragments;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alvolor.plexiword.activities.BaseFragment;
import com.alvolor.plexiword.models.Letter;
import com.alvolor.plexiwordandroid.R;

import java.util.ArrayList;

public class WinLetterboxVC extends BaseFragment {

    private View rootView;

    private ArrayList<Letter> letters = new ArrayList<>();

    private ArrayList<View> letterBoxViews = new ArrayList<View>();

    /**
     * Number of slots layout looks up; letters beyond this count are not shown.
     */
    int slotCount = 13;

    // Override

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_win_letterbox, container, false);

        return rootView;
    }

    // End Override

    public void layout() {
        // Rebuilt on every layout so it holds only the slots filled this time, in letter order;
        // for example, 5 letters fill gb_slot_1 to gb_slot_5 and hide gb_slot_6 to gb_slot_13.
        letterBoxViews.clear();
        for (int i = 0; i < slotCount; i++){

            String resourceName = "gb_slot_"+(i+1);

            ImageView v = (ImageView) findViewByResourceName(resourceName);

            // A slot whose id is not defined or not found is skipped, but its spacer is looked up
            // without a null check.
            if (v != null) {
                if (i < letters.size()){

                    Letter letter = letters.get(i);
                    String firstLetter = letter.getValue();

                    String winResourceName = "gb_" + firstLetter + "_win";

                    int slotResourceId = getResourceId(winResourceName, "drawable");

                    v.setImageResource(slotResourceId);
                    letterBoxViews.add(v);
                    v.setVisibility(View.VISIBLE);
                    findViewByResourceName(resourceName + "_spacer").setVisibility(View.VISIBLE);
                } else {
                    v.setVisibility(View.GONE);
                    View child = findViewByResourceName(resourceName + "_spacer");
                    child.setVisibility(View.GONE);
                }
            }
        }
    }

    public View getLetterboxView() {
        return rootView;
    }

    public ArrayList<Letter> getData() {
        // Returns the stored list itself, so a caller's changes show up in the next layout.
        return letters;
    }

    public void setData(ArrayList<Letter> data) {
        this.letters = data;

        layout();
    }

    public ArrayList<View> getLetterBoxes() {
        return letterBoxViews;
    }

    private int getResourceId(String resourceName, String type){
        Resources resources = mActivity.getResources();
        String packageName = getActivity().getPackageName();

        // getIdentifier returns 0 when no resource has that name and type.
        int resourceId = resources.getIdentifier(resourceName, type, packageName);

        return resourceId;
    }

    private View findViewByResourceName(String resourceName){
        int resourceId = getResourceId(resourceName, "id");

        if (resourceId == 0) {
            return null;
        }

        // Searches the whole activity, not rootView.
        View v = getActivity().findViewById(resourceId);

        return v;
    }
}
