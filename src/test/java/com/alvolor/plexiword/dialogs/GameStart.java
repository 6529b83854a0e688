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

    /** The switch of the settings row with that title. */
    static ToggleButton rowSwitch(AppHost host, String title) {
        View row = host.find(title);
        while (row.findViewById(R.id.btnToggle) == null) {
            row = (View) row.getParent();
        }
        return row.findViewById(R.id.btnToggle);
    }
}
