/*
 * Posts local notifications through the system NotificationManager, with one path per platform
 * level: from Android O (API 26) on, a framework Notification.Builder tied to a registered
 * channel, and below O a NotificationCompat.Builder with default sound. On O and later each post
 * method registers its channel through setNotificationChannel before calling notify, because a
 * post to an unregistered channel is not shown. The id passed to notify decides whether an earlier
 * notification with the same id is replaced. Two channel ids exist, one for heads-up posts and one
 * for everything else, both shown under the same name.
 */
package com.alvolor.plexiword.helpers;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.alvolor.plexiword.PlexiConstants;

public class NotificationBuilder {
    /**
     * A separate channel is needed because a channel's importance is fixed once created, so
     * heads-up posts cannot share the default-importance channel.
     */
    public static final String HEADS_UP_NOTIFICATION_CHANNEL_ID = "plexiwordandroidchannel2";
    /**
     * Default-importance channel used by every buildNotification overload, by the pre-O heads-up
     * path and by NotificationSettingsHelper.
     */
    public static final String NOTIFICATION_CHANNEL_ID = "plexiwordandroidchannel";
    /**
     * User-visible channel name, also used as the title for notifications whose caller gives none.
     */
    public static final CharSequence CHANNEL_NAME = "Plexiword";

    /**
     * Posts a maximum-priority notification with an optional custom layout; on O+ the heads-up
     * behaviour comes from the channel's IMPORTANCE_MAX, below O from PRIORITY_MAX plus default
     * sound.
     */
    public static void buildHeadsUpNotification(
            @NonNull Context context,
            @Nullable RemoteViews customContent,
            @Nullable String contentTitle,
            @Nullable String contentText,
            @Nullable PendingIntent intent,
            int id
    ) {
        // Starts with the compat priority constant for the pre-O path; the O branch replaces it
        // with the channel importance constant, because priorities and importances are separate
        // scales.
        int importance = NotificationCompat.PRIORITY_MAX;
        String channelId = NOTIFICATION_CHANNEL_ID;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            channelId = HEADS_UP_NOTIFICATION_CHANNEL_ID;
            importance = NotificationManager.IMPORTANCE_MAX;
            Notification.Builder builder = new Notification.Builder(context, channelId)
                    .setSmallIcon(PlexiConstants.getIcon()).setContentTitle(contentTitle)
                    .setContentText(contentText)
                    .setContentIntent(intent)
                    .setAutoCancel(true)
                    .setContentText(contentText);

            // Without a custom view the system template shows the title and text.
            if (customContent != null) {
                builder.setCustomContentView(customContent);
            }

            final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Must run before notify; recreating a channel that already exists does not add a
            // duplicate.
            setNotificationChannel(notificationManager, channelId, CHANNEL_NAME, importance);
            notificationManager.notify(id, builder.build());
        } else {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                    .setSmallIcon(PlexiConstants.getIcon()).setContentTitle(contentTitle)
                    .setContentText(contentText)
                    .setContentIntent(intent)
                    .setDefaults(Notification.DEFAULT_SOUND)
                    .setAutoCancel(true)
                    .setPriority(importance);

            if (customContent != null) {
                builder.setCustomContentView(customContent);
            }
            final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            notificationManager.notify(id, builder.build());
        }
    }

    /**
     * Standard notification titled with CHANNEL_NAME; when is the timestamp shown with it, in
     * milliseconds since the epoch.
     */
    @SuppressLint("InlinedApi")
    public static void buildNotification(
            @NonNull Context context,
            @Nullable String content,
            @Nullable String ticker,
            long when,
            @Nullable PendingIntent intent,
            int id)
    {
        int importance = NotificationManager.IMPORTANCE_DEFAULT;
        String channelId = NOTIFICATION_CHANNEL_ID;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Notification notification = new Notification.Builder(context, channelId)
                    .setSmallIcon(PlexiConstants.getIcon()).setContentTitle(CHANNEL_NAME).setTicker(ticker)
                    .setWhen(when)
                    .setContentText(content)
                    .setAutoCancel(true)
                    .setContentIntent(intent)
                    .build();
            final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            setNotificationChannel(notificationManager, channelId, CHANNEL_NAME, importance);
            notificationManager.notify(id, notification);
        } else {
            // BigTextStyle lets long content expand below O; the O path sets no style, so long
            // text is shown in one collapsed line.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                    .setSmallIcon(PlexiConstants.getIcon()).setContentTitle(CHANNEL_NAME)
                    .setContentText(content)
                    .setTicker(ticker)
                    .setWhen(when)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(content))
                    .setContentIntent(intent)
                    .setDefaults(Notification.DEFAULT_SOUND)
                    .setAutoCancel(true);
            final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            setNotificationChannel(notificationManager, channelId, CHANNEL_NAME, importance);
            notificationManager.notify(id, builder.build());
        }
    }

    /**
     * Does nothing below O, where channels do not exist; on O+ it creates the channel or leaves an
     * existing one with the same id in place.
     */
    public static void setNotificationChannel(@NonNull NotificationManager notificationManager, @Nullable String channelId, @Nullable CharSequence name, int importance) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, name, importance);
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Same two-path flow as the overload above, with a caller-supplied title and no timestamp or
     * ticker.
     */
    @SuppressLint("InlinedApi")
    public static void buildNotification(
            @NonNull Context context,
            @Nullable String title,
            @Nullable String content,
            @Nullable PendingIntent intent, int id) {
        int importance = NotificationManager.IMPORTANCE_DEFAULT;
        String channelId = NOTIFICATION_CHANNEL_ID;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            Notification notification = new Notification.Builder(context, NOTIFICATION_CHANNEL_ID)
                    .setSmallIcon(PlexiConstants.getIcon()).setContentTitle(title)
                    .setContentText(content)
                    .setAutoCancel(true)
                    .setContentIntent(intent)
                    .build();
            final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            setNotificationChannel(notificationManager, channelId, CHANNEL_NAME, importance);
            notificationManager.notify(id, notification);
        } else {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID)
                    .setSmallIcon(PlexiConstants.getIcon()).setContentTitle(title)
                    .setContentText(content)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(content))
                    .setContentIntent(intent)
                    .setDefaults(Notification.DEFAULT_SOUND)
                    .setAutoCancel(true);
            final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            setNotificationChannel(notificationManager, channelId, CHANNEL_NAME, importance);
            notificationManager.notify(id, builder.build());
        }
    }

    /**
     * Posts with no tap action, titled with CHANNEL_NAME. The id is the current time cast to int,
     * which keeps the low 32 bits and can be negative; posts made in different milliseconds get
     * different ids, so they are listed separately instead of replacing one another.
     */
    @SuppressLint("InlinedApi")
    public static void buildNotification(
            @NonNull Context context,
            @Nullable String content) {
        int importance = NotificationManager.IMPORTANCE_DEFAULT;
        final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        String channelId = NOTIFICATION_CHANNEL_ID;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Notification notification = new Notification.Builder(context, channelId)
                    .setSmallIcon(PlexiConstants.getIcon()).setContentTitle(CHANNEL_NAME)
                    .setContentText(content)
                    .setAutoCancel(true)
                    .build();
            setNotificationChannel(notificationManager, channelId, CHANNEL_NAME, importance);
            notificationManager.notify((int) System.currentTimeMillis(), notification);
        } else {

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                    .setSmallIcon(PlexiConstants.getIcon()).setContentTitle(CHANNEL_NAME)
                    .setContentText(content)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(content))
                    .setDefaults(Notification.DEFAULT_SOUND)
                    .setAutoCancel(true);
            setNotificationChannel(notificationManager, channelId, CHANNEL_NAME, importance);
            notificationManager.notify((int) System.currentTimeMillis(), builder.build());
        }
    }
}
