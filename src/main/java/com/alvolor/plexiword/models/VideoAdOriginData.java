/*
 * Pairs a non-null origin tag, such as one of the three listed constants, with extra data that may
 * be null. Both are set once in the constructor and only read afterwards.
 */
package com.alvolor.plexiword.models;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class VideoAdOriginData {

    public static final String VIDEO_AD_ORIGIN_WIN = "win";
    public static final String VIDEO_AD_ORIGIN_GAME = "game";
    public static final String VIDEO_AD_ORIGIN_GAME_IAP = "game-iap";

    private String origin;
    private String data;

    public VideoAdOriginData(@NonNull String origin, @Nullable String data) {
        this.origin = origin;
        this.data = data;
    }

    public String getData() {
        return data;
    }

    public String getOrigin() {
        return origin;
    }

}
