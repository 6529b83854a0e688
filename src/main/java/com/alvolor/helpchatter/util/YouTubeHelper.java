/*
 * Recognises video links, pulls a video ID out of watch, embed and short-link YouTube URLs, and
 * turns it into an embed URL or a thumbnail lookup. extractVideoId feeds both getEmbedUrl and
 * fetchThumbnail. fetchThumbnail queries the oEmbed endpoint through ServerApiHelper, and
 * handleThumbnailResponse passes the parsed thumbnail URL to the callback. getInstance creates the
 * single instance lazily, without locking.
 */
package com.alvolor.helpchatter.util;

import android.content.Context;

import com.alvolor.helpchatter.ServerApiHelper;
import com.alvolor.helpchatter.callback.ThumbnailCallback;

import org.json.JSONObject;

public class YouTubeHelper {
    private Context context;

    public static YouTubeHelper getInstance() {
        if (instance == null) {
            instance = new YouTubeHelper();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context;
    }

    /**
     * An empty ID calls back at once with (false, ""). Otherwise the callback fires later, from
     * the HTTP response handler.
     */
    public void fetchThumbnail(String videoUrl, final ThumbnailCallback callback) {
        String videoId = extractVideoId(videoUrl);

        if (videoId.isEmpty()) {
            callback.onResult(false, "");
        }
        else {
            String url = "https://www.youtube.com/oembed?url=www.youtube.com/watch?v=" + videoId + "&format=json";

            ServerApiHelper.getInstance().httpGet(url, null,
                    (success, responseString) -> handleThumbnailResponse(callback, success, responseString));
        }
    }

    /**
     * Markers are tried in order: watch with v=, then /embed/, then youtu.be/. The ID runs from
     * after the marker to the next "&", else "#", else the end, e.g. "youtu.be/abc#t=5" gives
     * "abc".
     */
    public String extractVideoId(String url) {
        int start = -1;

        if (url.contains("watch?") && url.contains("v=")) {
            String splitWord = "v=";
            start = url.indexOf(splitWord) + splitWord.length();
        }
        else if (url.contains("/embed/")) {
            String splitWord = "/embed/";
            start = url.indexOf(splitWord) + splitWord.length();
        }
        else if (url.contains("youtu.be/")) {
            String splitWord = "youtu.be/";
            start = url.indexOf(splitWord) + splitWord.length();
        }

        if (start != -1) {
            try {
                String delimiter = "&";
                int end = url.indexOf(delimiter, start);
                if (end == -1) {
                    end = url.indexOf("#", start);
                    if (end == -1)
                        end = url.length();
                }
                String videoId = url.substring(start, end);
                return videoId;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    public String getEmbedUrl(String url) {
        String videoId = extractVideoId(url);

        // URLs with no extractable ID come back unchanged.
        if (!videoId.isEmpty())
            return "http://www.youtube.com/embed/" + videoId + "?autoplay=1&vq=auto";
        else
            return url;
    }

    /**
     * Only the text after the last dot is compared, case-insensitively, so "clip.mp4?x=1" yields
     * "mp4?x=1" and returns false.
     */
    public boolean isVideoFile(String url) {
        String[] splited = url.split("\\.");
        if (splited.length > 1) {
            String extension = splited[splited.length - 1].toLowerCase();
            return extension.equals("mp4") || extension.equals("3gp") || extension.equals("ogg") || extension.equals("webm") || extension.equals("mkv");
        }
        else
            return false;
    }

    /**
     * Plain substring checks with no host parsing.
     */
    public boolean isYoutubeUrl(String text) {
        if (text.contains("youtube.com/watch?") || text.contains("youtube.com/embed/") || text.contains("youtu.be/") || text.contains("youtube-nocookie.com/embed/"))
            return true;
        else
            return false;
    }

    /**
     * A failed request, unparsable JSON or a missing thumbnail_url all end in (false, "").
     */
    private static void handleThumbnailResponse(ThumbnailCallback callback, boolean success, String responseString) {
        if (success) {
            try {
                JSONObject data = new JSONObject(responseString);
                callback.onResult(true, data.getString("thumbnail_url"));
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        callback.onResult(false, "");
    }

    private static YouTubeHelper instance;
}
