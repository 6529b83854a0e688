/*
 * Tracks one SoundPool sample: its pool ID, and whether its load succeeded once SoundManager
 * forwards the load callback.
 */
package com.alvolor.android.lib.soundmanager;

import android.media.SoundPool;

public class Sound implements SoundPool.OnLoadCompleteListener {
    private boolean loaded;
    private int soundID;

    private void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public int getSoundID() {
        return this.soundID;
    }

    public boolean isLoaded() {
        return this.loaded;
    }

    @Override
    public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
        // SoundPool reports status 0 for success. Any other status leaves loaded false, and
        // nothing sets it back to false once it is true.
        if (status == 0) {
            setLoaded(true);
        }
    }

    public void setSoundID(int soundID) {
        this.soundID = soundID;
    }
}
