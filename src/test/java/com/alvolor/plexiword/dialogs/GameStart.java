package com.alvolor.plexiword.dialogs;

import android.view.View;
import android.widget.ToggleButton;

import com.alvolor.plexiword.AppHost;
import com.alvolor.plexiword.handlers.GameHandler;
import com.alvolor.plexiword.models.User;
import com.alvolor.plexiwordandroid.R;

/** The game from its start with the tutorial marked finished in the saved game: the puzzle screen. */
final class GameStart {
    private GameStart() {}

    static AppHost gameScreen() {
        AppHost first = new AppHost();
        first.start();
        User user = GameHandler.getInstance().getUser();
        user.setHasFinishedTutorial(true);
        user.saveGameState();
        first.current().finish();
        first.settle(500);
        AppHost host = new AppHost();
        host.start();
        return host;
    }

    /** The game from its start with the tutorial marked finished before it: the puzzle screen. */
    static AppHost finishedTutorialStart() {
        User user = ((com.alvolor.plexiword.PlexiwordApplication) org.robolectric.RuntimeEnvironment.getApplication()).getGameHandler().getUser();
        user.setHasFinishedTutorial(true);
        user.saveGameState();
        AppHost host = new AppHost();
        host.start();
        return host;
    }

    /** The titles of the store's rows, top to bottom. */
    static java.util.List<String> storeRows(AppHost host) {
        android.widget.ListView list = (android.widget.ListView) host.find("lstIAPTable");
        java.util.List<String> titles = new java.util.ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            titles.add(((android.widget.TextView) row.findViewById(R.id.lblTitle)).getText().toString());
        }
        return titles;
    }

    /** The names of the events of that name dispatched from now on. */
    static java.util.List<String> listen(String name) {
        java.util.List<String> events = new java.util.ArrayList<>();
        com.alvolor.events.EventCenter.defaultCenter().addListener(name, event -> events.add(event.getName()));
        return events;
    }

    /** The switch of the settings row with that title. */
    static ToggleButton rowSwitch(AppHost host, String title) {
        View row = host.find(title);
        while (row.findViewById(R.id.btnToggle) == null) {
            row = (View) row.getParent();
        }
        return row.findViewById(R.id.btnToggle);
    }
}
