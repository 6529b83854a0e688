/*
 * Models one chat row and moves it between memory and JSON. Server data and stored data both enter
 * through the JSONObject constructor, where fromServer decides the status. toJsonString writes the
 * same keys back, so fromJson can restore a stored message. Whether a row counts as sent depends
 * only on its timestamp; status and rating are kept beside it, and prepare looks for a YouTube
 * thumbnail before the row is shown.
 */
package com.alvolor.helpchatter;

import com.alvolor.helpchatter.listener.ActionCallback;
import com.alvolor.helpchatter.util.Utilities;
import com.alvolor.helpchatter.util.YouTubeHelper;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One entry of the chat list: a message of the user (Client) or of support (Server), or a day
 * separator. A client message has timestamp 0 until the server acknowledges it. The server's and
 * the stored JSON share one shape: sid, timestamp, message, userName, fromClient, accountName,
 * conversationId, ratingRequest, rated, kind (text/image/video), resourceId, status.
 */
public class ChatMessage {
    public enum Origin {
        Client,
        Server
    }

    /**
     * Status is written to JSON and read back, but isSent and isUnsent go by the timestamp alone.
     */
    private static final int STATUS_SENDING = 0;
    private static final int STATUS_SENT = 1;
    /**
     * Rating moves from none to requested to done; in JSON it is kept as two flags, ratingRequest
     * and rated.
     */
    private static final int RATING_NONE = 0;
    private static final int RATING_REQUESTED = 1;
    private static final int RATING_DONE = 2;

    private long sid;
    private String message;
    private Sender sender;
    private long timestamp;
    private Origin origin;
    private Attachment attachment;
    private int status;
    private int rating;
    private boolean separator;
    /**
     * One of text, image or video; isImage and isVideo compare against these words.
     */
    private String kind = "text";
    private String conversationId = "";
    private String resourceId = "";
    /**
     * thumbnailUrl, sendStatus and savedIndex, like the attachment and the separator flag, are not
     * written by toJsonString, so a restored message starts with their defaults.
     */
    private String thumbnailUrl = "";
    private String sendStatus = "";
    private int savedIndex = -1;

    public ChatMessage(long sid, String message, Sender sender, long timestamp, Origin origin,
                       Attachment attachment, int status, int rating) {
        this.sid = sid;
        this.message = message;
        this.sender = sender;
        this.timestamp = timestamp;
        this.origin = origin;
        this.attachment = attachment;
        this.status = status;
        this.rating = rating;
        // A message built with an attachment takes its kind from the attachment's video flag and
        // its resourceId from the attachment's source.
        if (attachment != null) {
            kind = attachment.isVideo() ? "video" : "image";
            resourceId = attachment.getSource();
        }
    }

    /**
     * From the server's or the stored JSON; "sid" is required. A message the server sent is sent.
     */
    public ChatMessage(JSONObject data, boolean fromServer) throws JSONException {
        // getLong throws JSONException when sid is missing, and fromJson turns that into null.
        sid = data.getLong("sid");
        timestamp = data.optLong("timestamp", 0);
        message = data.optString("message", "");
        boolean fromClient = data.optBoolean("fromClient", false);
        origin = fromClient ? Origin.Client : Origin.Server;
        sender = new Sender(fromClient ? data.optString("userName", "") : data.optString("accountName", ""));
        conversationId = data.optString("conversationId", "");
        // Example: rated true gives done whatever ratingRequest says; ratingRequest true with
        // rated false gives requested; neither flag gives none.
        rating = data.optBoolean("rated", false) ? RATING_DONE
                : data.optBoolean("ratingRequest", false) ? RATING_REQUESTED : RATING_NONE;
        // Without a kind key the shape is guessed: {"sid":5,"image":"abc"} gives kind image and,
        // through the next line, resourceId abc.
        kind = data.optString("kind", data.has("video") ? "video" : data.has("image") ? "image" : "text");
        resourceId = data.optString("resourceId", data.optString(kind, ""));
        // Stored JSON keeps the status it was saved with, defaulting to sending; JSON from the
        // server always gives sent.
        status = fromServer ? STATUS_SENT : data.optInt("status", STATUS_SENDING);
    }

    private ChatMessage() {
    }

    public static ChatMessage create(String text, String name, Origin origin) {
        long now = System.currentTimeMillis();
        // sid and timestamp both take the current time, so the message counts as sent at once.
        return new ChatMessage(now, text, new Sender(name), now, origin, null, STATUS_SENT, RATING_NONE);
    }

    public static ChatMessage createTimestamp(long timestamp) {
        ChatMessage chatMessage = new ChatMessage();
        chatMessage.separator = true;
        // A separator has a timestamp, empty text and server origin; isUnsent and isInvalid are
        // false for it whatever the timestamp.
        chatMessage.timestamp = timestamp;
        chatMessage.message = "";
        chatMessage.origin = Origin.Server;
        chatMessage.sender = new Sender("");
        return chatMessage;
    }

    public static ChatMessage fromJson(String json) {
        try {
            return new ChatMessage(new JSONObject(json), false);
        } catch (JSONException e) {
            Utilities.getInstance().logError("ChatMessage", "fromJson error", e);
            return null;
        }
    }

    public String toJsonString() {
        JSONObject data = new JSONObject();
        try {
            data.put("sid", sid);
            data.put("timestamp", timestamp);
            data.put("message", message);
            data.put("fromClient", origin == Origin.Client);
            // The name goes under userName or accountName by origin, the same key the JSON
            // constructor reads it from.
            data.put(origin == Origin.Client ? "userName" : "accountName", sender.getUsername());
            data.put("conversationId", conversationId);
            // Requested and done both write ratingRequest true; together with rated, the
            // constructor restores the same rating.
            data.put("ratingRequest", rating != RATING_NONE);
            data.put("rated", rating == RATING_DONE);
            data.put("kind", kind);
            data.put("resourceId", resourceId);
            data.put("status", status);
        } catch (JSONException e) {
            Utilities.getInstance().logError("ChatMessage", "toJsonString error", e);
        }
        return data.toString();
    }

    /**
     * Readies the message for the list: a YouTube link gets its thumbnail first. onComplete runs
     * once either way.
     */
    public void prepare(final ActionCallback onComplete) {
        YouTubeHelper youTube = YouTubeHelper.getInstance();
        String link = null;
        // Separators and null text skip the search; only the first YouTube link in the text is
        // used.
        if (message != null && !separator) {
            List<String> urls = Utilities.getInstance().extractUrls(message);
            for (String url : urls) {
                if (youTube.isYoutubeUrl(url)) {
                    link = url;
                    break;
                }
            }
        }
        // With no link, onComplete runs now and thumbnailUrl keeps its value.
        if (link == null) {
            onComplete.onComplete();
            return;
        }
        youTube.fetchThumbnail(link, (ok, url) -> {
            // A failed fetch clears the thumbnail to an empty string before onComplete runs.
            thumbnailUrl = ok ? url : "";
            onComplete.onComplete();
        });
    }

    public long getSid() {
        return sid;
    }

    public String getMessage() {
        return message;
    }

    public Sender getSender() {
        return sender;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public Origin getOrigin() {
        return origin;
    }

    public Attachment getAttachment() {
        return attachment;
    }

    public String getConversationId() {
        return conversationId;
    }

    public String getResourceId() {
        return resourceId;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public int getSavedIndex() {
        return savedIndex;
    }

    public void setSavedIndex(int savedIndex) {
        this.savedIndex = savedIndex;
    }

    public String getSendStatus() {
        return sendStatus;
    }

    public void setSendStatus(String sendStatus) {
        this.sendStatus = sendStatus;
    }

    public boolean isTimestamp() {
        return separator;
    }

    public boolean isImage() {
        return "image".equals(kind);
    }

    public boolean isVideo() {
        return "video".equals(kind);
    }

    /**
     * Not yet acknowledged by the server.
     */
    public boolean isUnsent() {
        return !separator && timestamp == 0;
    }

    public boolean isSent() {
        // markAsSent changes only status and does not affect this; setTimestamp with a nonzero
        // value does.
        return !isUnsent();
    }

    public void markAsSent() {
        status = STATUS_SENT;
    }

    /**
     * An unsent message that can no longer be sent: an attachment whose data is gone, or no text.
     */
    public boolean isInvalid() {
        if (!isUnsent()) {
            return false;
        }
        // A photo or video is invalid only when both the attachment and its resourceId are gone,
        // as fromMessage can reread the file from resourceId.
        if (isImage() || isVideo()) {
            return attachment == null && resourceId.isEmpty();
        }
        // A text made only of whitespace, such as two spaces, is invalid.
        return message == null || message.trim().isEmpty();
    }

    public boolean isRatingRequest() {
        return rating != RATING_NONE;
    }

    public boolean isRated() {
        return rating == RATING_DONE;
    }

    public void markRated() {
        rating = RATING_DONE;
    }
}
