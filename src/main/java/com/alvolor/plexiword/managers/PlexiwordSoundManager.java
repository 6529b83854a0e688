/*
 * Wraps a SoundManager to preload a fixed set of game sound effects and play them on request. Each
 * play is gated by an isSoundEnabled flag in UserDefaults. The sound enabled and disabled events,
 * which the constructor subscribes to on the default EventCenter, switch that flag. It is read
 * again on every play, so a change applies from the next sound. preloadSounds should be called
 * before any play method so the Sound fields are filled.
 */
package com.alvolor.plexiword.managers;

import android.content.Context;

import androidx.annotation.NonNull;

import com.alvolor.android.lib.soundmanager.Sound;
import com.alvolor.android.lib.soundmanager.SoundManager;
import com.alvolor.events.Event;
import com.alvolor.events.EventCenter;
import com.alvolor.events.EventListener;
import com.alvolor.plexiword.lib.UserDefaults;
import com.alvolor.plexiwordandroid.R;

public class PlexiwordSoundManager implements EventListener {

	private Context context;
	private SoundManager soundManager;
	/**
	 * Volatile because preloadSounds writes these fields on its own thread while play calls read
	 * them from other threads.
	 */
	private volatile Sound boostSound;
	private volatile Sound bounceSound;
	private volatile Sound coinSound;
	private volatile Sound errorSound;
	private volatile Sound genericSound;
	private volatile Sound letterSound;
	private volatile Sound notificationSound;
	private volatile Sound pictureSound;
	private volatile Sound winSound;

	public PlexiwordSoundManager(Context context) {
		this.context = context;
		this.soundManager = new SoundManager(context, 9);
		EventCenter.defaultCenter().addListener("com.alvolor.plexiword.event.sound.disabled", this);
		EventCenter.defaultCenter().addListener("com.alvolor.plexiword.event.sound.enabled", this);
	}

	private void playSound(final Sound sound) {
		// Each call starts a new thread, so the flag check and playback never block the caller,
		// and quick successive calls have no guaranteed order.
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (isSoundEnabled()) {
					getSoundManager().play(sound);
				}
			}
		}).start();
	}

	private void playSoundWithVolume(final Sound sound, final float volume) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (isSoundEnabled()) {
					getSoundManager().play(sound, volume);
				}
			}
		}).start();
	}

	@Override
	public void onEvent(@NonNull Event event) {
		if (event.getName().equals("com.alvolor.plexiword.event.sound.disabled")) {
			disableSound();
		} else if (event.getName().equals("com.alvolor.plexiword.event.sound.enabled")) {
			enableSound();
		}
	}

	public void preloadSounds() {
		// Loads the sounds one after another on a background thread and returns at once; until a
		// field is assigned, its play method passes null.
		new Thread(new Runnable() {
			@Override
			public void run() {
				boostSound = getSoundManager().loadSound(R.raw.boost, 1);
				bounceSound = getSoundManager().loadSound(R.raw.bounce, 1);
				coinSound = getSoundManager().loadSound(R.raw.coin, 1);
				errorSound = getSoundManager().loadSound(R.raw.error, 1);
				genericSound = getSoundManager().loadSound(R.raw.generic, 1);
				letterSound = getSoundManager().loadSound(R.raw.letter, 1);
				pictureSound = getSoundManager().loadSound(R.raw.picture, 1);
				notificationSound = getSoundManager().loadSound(R.raw.pushnotificationsound, 1);
				winSound = getSoundManager().loadSound(R.raw.win, 1);
			}
		}).start();
	}

	private boolean isSoundEnabled() {
		return UserDefaults.getBoolean(context, "isSoundEnabled");
	}

	private void disableSound() {
		UserDefaults.putBoolean(context, "isSoundEnabled", false);
	}

	private void enableSound() {
		UserDefaults.putBoolean(context, "isSoundEnabled", true);
	}

	// GETTERS

	public Context getContext() {
		return context;
	}

	public SoundManager getSoundManager() {
		return soundManager;
	}

	public void playSoundBoost() {
		playSound(boostSound);
	}

	public void playSoundBounce() {
		playSound(bounceSound);
	}

	public void playSoundCoin() {
		playSound(coinSound);
	}

	public void playSoundError() {
		playSound(errorSound);
	}

	public void playSoundGeneric() {
		// The only effect played at reduced volume, 0.4.
		playSoundWithVolume(genericSound, 0.4f);
	}

	public void playSoundLetter() {
		playSound(letterSound);
	}

	public void playSoundNotification() {
		playSound(notificationSound);
	}

	public void playSoundPicture() {
		playSound(pictureSound);
	}

	public void playSoundWin() {
		playSound(winSound);
	}

}
