/*
 * Keeps a photo or video wholly in memory and feeds it out for upload. A picked file goes through
 * validate (type and reported size), then isAllowed (size limit), then loadImage or loadVideo,
 * which read every byte and rewind the read position. A stored file is read at once by fromPath or
 * fromMessage. readData walks offset through data, and release drops the bytes so later reads give
 * null.
 */
package com.alvolor.helpchatter;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import com.alvolor.helpchatter.util.Utilities;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * A photo or video picked for sending. readData hands out the whole file when it is under 4 KB,
 * otherwise one chunk per call with progress and progressState (1 first, 2 middle, 3 last), then
 * null.
 */
public class Attachment {
    /**
     * 256 KiB, that is 262144 bytes, per readData call for files of 4096 bytes or more.
     */
    private static final int CHUNK_SIZE = 256 * 1024;
    /**
     * The limits are 10 MiB (10485760 bytes) for photos and 50 MiB (52428800 bytes) for videos;
     * isAllowed accepts a size equal to the limit and refuses one byte more.
     */
    private static final long MAX_IMAGE_SIZE = 10L * 1024 * 1024;
    private static final long MAX_VIDEO_SIZE = 50L * 1024 * 1024;

    public String type = "";
    /**
     * Set from the provider's reported size by validate, then overwritten with the real byte count
     * once the data is read.
     */
    public long size;
    public float progress;
    public int progressState;

    private final boolean video;
    /**
     * The picked URI as a string, or the file path read from; ChatMessage copies it as its
     * resourceId.
     */
    private String source = "";
    private byte[] data;
    private int offset;

    private Attachment(boolean video) {
        this.video = video;
    }

    public static Attachment image() {
        return new Attachment(false);
    }

    public static Attachment video() {
        return new Attachment(true);
    }

    public static Attachment fromPath(String path) {
        Attachment attachment = new Attachment(false);
        attachment.type = "image/jpeg";
        attachment.readFile(path);
        return attachment;
    }

    /**
     * Rebuilds an unsent photo from the file it was read from.
     */
    public static Attachment fromMessage(ChatMessage chatMessage) {
        // The message's resourceId is used as a file path; if nothing readable is there, data
        // stays null and readData gives null at once.
        Attachment attachment = new Attachment(chatMessage.isVideo());
        attachment.type = chatMessage.isVideo() ? "video/mp4" : "image/jpeg";
        attachment.readFile(chatMessage.getResourceId());
        return attachment;
    }

    public boolean isVideo() {
        return video;
    }

    public String getSource() {
        return source;
    }

    /**
     * Reads the picked file's type and size; false when its size is unknown or zero.
     */
    public boolean validate(Uri uri, ContentResolver resolver) {
        String mime = resolver.getType(uri);
        type = mime == null ? (video ? "video/mp4" : "image/jpeg") : mime;
        // Reset first so that a failed or empty query leaves the size at 0 and validate returns
        // false.
        size = 0;
        try (Cursor cursor = resolver.query(uri, new String[]{OpenableColumns.SIZE}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                size = cursor.getLong(0);
            }
        } catch (Exception e) {
            Utilities.getInstance().logError("Attachment", "validate error", e);
        }
        return size > 0;
    }

    /**
     * Too large a file is refused with an alert.
     */
    public boolean isAllowed(Context context) {
        if (size <= (video ? MAX_VIDEO_SIZE : MAX_IMAGE_SIZE)) {
            return true;
        }
        Utilities.getInstance().showAlert(context,
                video ? R.string.hc_video_size_alert_title : R.string.hc_photo_size_alert_title,
                video ? R.string.hc_video_size_alert_message : R.string.hc_photo_size_alert_message);
        return false;
    }

    public boolean loadImage(Uri uri, ContentResolver resolver) {
        return load(uri, resolver);
    }

    public boolean loadVideo(Uri uri, ContentResolver resolver) {
        return load(uri, resolver);
    }

    public byte[] readData() {
        // Null after release, before any successful load, and once every byte has been handed out.
        if (data == null || offset >= data.length) {
            return null;
        }
        // Small files go out in one piece: the array itself is returned and offset jumps to the
        // end, so the next call gives null.
        if (size < 4096) {
            offset = data.length;
            progress = 1f;
            progressState = 3;
            return data;
        }
        // Example: 614400 bytes gives chunks of 262144, 262144 and 90112 bytes, with progressState
        // 1, 2, 3 and progress about 0.427, 0.853 and 1.0; a file of exactly 262144 bytes gets
        // state 3 on its only chunk.
        int length = Math.min(CHUNK_SIZE, data.length - offset);
        byte[] chunk = new byte[length];
        System.arraycopy(data, offset, chunk, 0, length);
        progressState = offset == 0 ? 1 : 2;
        offset += length;
        if (offset >= data.length) {
            progressState = 3;
        }
        progress = (float) offset / data.length;
        return chunk;
    }

    public void release() {
        data = null;
    }

    private boolean load(Uri uri, ContentResolver resolver) {
        try (InputStream in = resolver.openInputStream(uri)) {
            data = readAll(in);
            // The real length replaces the size validate reported, and readData's 4096 check uses
            // it from here.
            size = data.length;
            offset = 0;
            source = uri.toString();
            return true;
        } catch (Exception e) {
            Utilities.getInstance().logError("Attachment", "load error", e);
            return false;
        }
    }

    private void readFile(String path) {
        source = path == null ? "" : path;
        try (InputStream in = new FileInputStream(new File(path))) {
            data = readAll(in);
            size = data.length;
        } catch (Exception e) {
            Utilities.getInstance().logError("Attachment", "readFile error", e);
        }
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
