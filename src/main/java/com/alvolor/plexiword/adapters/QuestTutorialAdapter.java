/*
 * Pages through quest tutorial screens with one fragment per map, all created up front in the
 * constructor; a map for which newInstance returns null gets no fragment.
 */
package com.alvolor.plexiword.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.alvolor.plexiword.fragments.QuestTutorialFragment;

import java.util.ArrayList;
import java.util.HashMap;

public class QuestTutorialAdapter extends FragmentStatePagerAdapter
{
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private ArrayList<HashMap> maps;
    private Fragment currentFragment;

    public QuestTutorialAdapter(FragmentManager manager, ArrayList<HashMap> maps)
    {
        super(manager);
        this.maps = maps;
        for(HashMap map : maps)
        {
            QuestTutorialFragment fragment = QuestTutorialFragment.newInstance(map);
            if(fragment != null)
            {
                this.fragments.add(fragment);
            }
        }
    }

    public int getCount() {
        return this.maps.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE tells the pager every page is gone on notifyDataSetChanged, so all pages
        // are rebuilt through getItem.
        return POSITION_NONE;
    }

    public Fragment getItem(int position) {
        // Hands out the prebuilt fragment and records it as currentFragment.
        currentFragment = this.fragments.get(position);
        return currentFragment;
    }
}
