/*
 * Shows the portrait home screen with two navigation buttons, one to the game screen and one to
 * theme packs. Each button plays the shared generic sound, slides in its own direction and
 * finishes this activity. The game handler and its sound manager are fetched from the application
 * in onCreate. A single isNavigating flag lets only the first tap on either button navigate. A
 * stored preference hides the "new" banner once theme packs have been clicked.
 */
package com.alvolor.plexiword.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;

import com.alvolor.plexiword.PlexiwordApplication;
import com.alvolor.plexiword.handlers.GameHandler;
import com.alvolor.plexiword.lib.UserDefaults;
import com.alvolor.plexiword.managers.PlexiwordSoundManager;
import com.alvolor.plexiwordandroid.R;
import com.safedk.android.utils.Logger;

public class HomeScreenVC extends ViewController {

    PlexiwordSoundManager soundManager;
    GameHandler gameHandler;
    /**
     * Preference key that this class only reads. When it is stored as true, the theme-pack banner
     * is hidden.
     */
    private String themePackClickedKey = "HasClickedThemePack";

    /**
     * Set by the first button tap and not cleared here, so a double tap, or a tap on the other
     * button during the transition, cannot launch a second screen.
     */
    private boolean isNavigating = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_homescreen);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        gameHandler = ((PlexiwordApplication) getApplication()).getGameHandler();
        soundManager = gameHandler.getSoundManager();


        // Both checks must pass: a missing key or a stored false leaves the banner visible.
        if (UserDefaults.contains(getApplicationContext(), themePackClickedKey) && UserDefaults.getBoolean(getApplicationContext(), themePackClickedKey)) {
            View newBanner = findViewById(R.id.newBanner);
            newBanner.setVisibility(View.GONE);
        }

        View btnStart = findViewById (R.id.btnStartGame);

        btnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if(isNavigating) return;
                isNavigating = true;
                soundManager.playSoundGeneric();
                Intent intentGame = new Intent(HomeScreenVC.this, GameScreenVC.class);
                startActivitySafe(HomeScreenVC.this, intentGame);
                // The transition override follows startActivity so that it applies to that launch.
                // finish then removes the home screen from the back stack.
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
                finish();
            }

            // Starts the activity only when an intent is given.
            public static void startActivitySafe(Context context, Intent intent) {
                Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
                if (intent == null) {
                    return;
                }
                context.startActivity(intent);
            }
        });

        View btnThemePacks = findViewById (R.id.btnThemePack);

        btnThemePacks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if(isNavigating) return;
                isNavigating = true;
                soundManager.playSoundGeneric();
                Intent intentThemePack = new Intent(HomeScreenVC.this, ThemePacksVC.class);
                startActivitySafe(HomeScreenVC.this, intentThemePack);
                // Slides the opposite way from the start-game button: left instead of right.
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                finish();
            }

            // Starts the activity only when an intent is given.
            public static void startActivitySafe(Context context, Intent intent) {
                Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
                if (intent == null) {
                    return;
                }
                context.startActivity(intent);
            }
        });
    }

    @Override
    public String getName() {
        return "home_screen";
    }
}
