package com.alvolor.plexiword.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.alvolor.android.lib.soundmanager.Sound;
import com.alvolor.android.lib.soundmanager.SoundManager;
import com.alvolor.plexiword.AppHost;
import com.alvolor.plexiword.handlers.GameHandler;
import com.alvolor.plexiword.lib.UserDefaults;
import com.alvolor.plexiword.managers.PlexiwordSoundManager;
import com.alvolor.plexiwordandroid.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSoundPool;

@RunWith(RobolectricTestRunner.class)
public class SoundSettingTest {
    @Test
    public void theSoundSwitchMutesTheGameAndIsKeptAcrossARestart() {
        AppHost host = GameStart.gameScreen();
        PlexiwordSoundManager sounds = GameHandler.getInstance().getSoundManager();
        ShadowSoundPool pool = shadowOf(sounds.getSoundManager().getSoundPool());
        // The device reports the game's nine sounds loaded.
        for (int raw : new int[] {R.raw.boost, R.raw.bounce, R.raw.coin, R.raw.error, R.raw.generic, R.raw.letter,
                R.raw.picture, R.raw.pushnotificationsound, R.raw.win}) {
            pool.notifyResourceLoaded(raw, true);
        }

        host.tap("btnSettings");
        GameStart.rowSwitch(host, "Sounds").performClick();
        host.settle(300);
        assertFalse(UserDefaults.getBoolean(RuntimeEnvironment.getApplication(), "isSoundEnabled"));
        pool.clearPlayed();
        sounds.playSoundWin();
        host.settle(300);
        assertFalse("muted", pool.wasResourcePlayed(R.raw.win));

        // Closed and opened again (the choice is read back from the saved defaults).
        host.tap("btnBack");
        host.tap("btnSettings");
        assertFalse(GameStart.rowSwitch(host, "Sounds").isChecked());

        GameStart.rowSwitch(host, "Sounds").performClick();
        host.settle(300);
        sounds.playSoundWin();
        host.settle(300);
        assertTrue(pool.wasResourcePlayed(R.raw.win));
        assertEquals(true, UserDefaults.getBoolean(RuntimeEnvironment.getApplication(), "isSoundEnabled"));
    }

    @Test
    @Config(application = android.app.Application.class)
    public void aGameSoundIsLoadedOnceThePoolReportsItsLoad() {
        // Loaded as the game's sound manager loads each of its raw sounds. The game's application is
        // left out: its UserDefaults thread, quit at the end of a test, would keep a later test's
        // settings from being saved.
        SoundManager sounds = new SoundManager(RuntimeEnvironment.getApplication(), 9);
        Sound win = sounds.loadSound(R.raw.win, 1);
        shadowOf(sounds.getSoundPool()).notifyResourceLoaded(R.raw.win, true);
        assertTrue(win.isLoaded());
    }
}
