/*
 * Fills the locked theme pack message with the level that unlocks it. The layout's text has each
 * "$d" replaced by themepackUnlockLevel from the game handler's config.
 */
package com.alvolor.plexiword.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvolor.plexiword.PlexiwordApplication;
import com.alvolor.plexiword.activities.BaseFragment;
import com.alvolor.plexiword.handlers.GameHandler;
import com.alvolor.plexiwordandroid.R;

import org.json.JSONException;

public class ThemePackLockVC extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle pSavedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_theme_pack_locked, container, false);

        TextView textView = (TextView)root.findViewById(R.id.unlockLevelText);
        GameHandler handler = ((PlexiwordApplication)getActivity().getApplication()).getGameHandler();
        String text = textView.getText().toString();
        // Stays 0 if the config lacks the key, so the message then shows 0.
        int level = 0;
        try {
            level = handler.getGameConfig().getGameConfigs().getInt("themepackUnlockLevel");
        } catch (JSONException e) {

        }
        // For example, with a text of "Reach level $d" and level 12, the result is "Reach level
        // 12".
        text = text.replace("$d", Integer.toString(level));

        textView.setText(text);

        return root;
    }

}
