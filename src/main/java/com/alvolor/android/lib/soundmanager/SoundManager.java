/*
 * Wraps one SoundPool for game sound effects. loadSound starts an asynchronous load and stores a
 * Sound under the decimal string of its resource ID. The pool's load callback counts completions
 * and marks matching Sounds loaded. The play methods start streams only after enough loads have
 * finished, so calls made before ready turns true are silently dropped.
 */
package com.alvolor.android.lib.soundmanager;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;

import java.util.HashMap;

public class SoundManager implements SoundPool.OnLoadCompleteListener {
    private Context context;
    /**
     * Counts every load callback, failed ones included. The count is compared against maxStreams
     * to decide readiness.
     */
    private int loadedCount = 0;
    private float leftVolume = 1.0f;
    private int maxStreams = 0;
    private float playbackRate = 1.0f;
    private int priority = 1;
    private boolean ready = false;
    private float rightVolume = 1.0f;
    private HashMap<String, Sound> sounds;
    private SoundPool soundPool;

    public SoundManager(Context context) {
        initialize(context, 0);
    }

    private void initialize(Context context, int maxStreams) {
        this.context = context;
        this.maxStreams = maxStreams;
        // The pool needs at least one stream, so the one-argument constructor's maxStreams of 0
        // still builds a pool of 1.
        this.soundPool = new SoundPool.Builder()
            .setAudioAttributes(new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_GAME)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build()
            ).setMaxStreams(Math.max(1, this.maxStreams)).build();
        
        this.soundPool.setOnLoadCompleteListener(this);
        this.sounds = new HashMap<>();
    }

    private void playInternal(Sound sound, boolean loop) {
        if (this.soundPool != null && sound != null && this.ready) {
            // SoundPool treats a loop count of -1 as repeat until stopped, and 0 as play once.
            int loopCount = loop ? -1 : 0;
            this.soundPool.play(sound.getSoundID(), this.leftVolume, this.rightVolume, this.priority, loopCount, this.playbackRate);
        }
    }

    private void playWithVolume(Sound sound, float volume, boolean loop) {
        if (this.soundPool != null && sound != null && this.ready) {
            int loopCount = loop ? -1 : 0;
            this.soundPool.play(sound.getSoundID(), volume, volume, this.priority, loopCount, this.playbackRate);
        }
    }

    private void storeSound(Sound sound, int resId) {
        synchronized (this.sounds) {
            // A second load of the same resId replaces the earlier entry, so playSoundWithId plays
            // only the latest one.
            this.sounds.put(Integer.toString(resId), sound);
        }
    }

    public Sound loadSound(int resId, int priority) {
        Sound sound = new Sound();
        // load returns at once with the pool's sample ID. The sample is not playable until
        // onLoadComplete fires for it.
        sound.setSoundID(this.soundPool.load(getContext(), resId, priority));
        storeSound(sound, resId);
        return sound;
    }

    @Override
    public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
        // With maxStreams 3, ready turns true on the third callback. With the default 0, the first
        // callback already makes it true. It never turns false again.
        if (++this.loadedCount >= this.maxStreams) {
            this.ready = true;
        }
        // The sound with this pool ID is told too, so its isLoaded reflects the status. Sounds
        // are stored from the loading thread, so the map is read under the same lock.
        synchronized (this.sounds) {
            for (Sound sound : this.sounds.values()) {
                if (sound.getSoundID() == sampleId) {
                    sound.onLoadComplete(soundPool, sampleId, status);
                }
            }
        }
    }

    public void play(Sound sound) {
        playInternal(sound, false);
    }

    public void playSoundWithId(int resId) {
        Sound sound = this.sounds.get(Integer.toString(resId));
        if (sound != null) {
            play(sound);
        }
    }

    public void play(Sound sound, float volume) {
        playWithVolume(sound, volume, false);
    }

    public Context getContext() {
        return this.context;
    }

    public SoundPool getSoundPool() {
        return this.soundPool;
    }

    public HashMap<String, Sound> getSounds() {
        return this.sounds;
    }

    public void playForever(Sound sound) {
        playInternal(sound, true);
    }

    public void unloadSound(Sound sound) {
        if (sound != null) {
            // The entry in sounds is kept, and ready is left unchanged.
            this.soundPool.unload(sound.getSoundID());
        }
    }

    public SoundManager(Context context, int maxStreams) {
        initialize(context, maxStreams);
    }
}
