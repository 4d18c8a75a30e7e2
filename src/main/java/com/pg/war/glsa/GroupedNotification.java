/*
 * Posts one notification to a shared group, then posts or replaces a group summary under a fixed
 * id. Both use the same high-importance channel, which is created on Android 8.0 and later if it
 * is not there yet. Tapping either one opens the app's launch activity. Passing no bitmap gives
 * big-text styling, and passing one gives big-picture styling with the text as its summary.
 */
package com.pg.war.glsa;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

public final class GroupedNotification {
    public static void notify(Context context, int smallIcon, Bitmap bigIcon, CharSequence content) {

        Log.d("GroupedNoti ", "sent.");

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = notificationManager.getNotificationChannel(CHANNEL_ID);
            // Looking the channel up first means it is created only once. A channel that already
            // exists keeps its settings.
            if (channel == null) {
                channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
                notificationManager.createNotificationChannel(channel);
            }
        }

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(smallIcon)
                .setContentTitle(getAppLabel(context))
                .setContentText(content)
                .setAutoCancel(true)
                .setContentIntent(getPendingIntent(context))
                .setGroup(GROUP_KEY);


        // A null bigIcon selects BigTextStyle, so long text can be expanded. A bitmap selects
        // BigPictureStyle, where the text appears only as the summary line.
        if (bigIcon == null) {
            NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle(notificationBuilder);
            style.setBigContentTitle(getAppLabel(context));
            style.bigText(content);
            notificationBuilder.setStyle(style);
        } else {
            NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle(notificationBuilder);
            style.setBigContentTitle(getAppLabel(context));
            style.bigPicture(bigIcon);
            style.setSummaryText(content);
            notificationBuilder.setStyle(style);
        }

        // show notification.
        notificationManager.notify((int) System.currentTimeMillis(), notificationBuilder.build());

        // A handheld before Android 7.0 shows grouped notifications only under their group summary.
        notificationManager.notify(GROUP_SUMMARY_NOTI_ID, new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(smallIcon)
                .setContentTitle(getAppLabel(context))
                .setContentText(content)
                .setAutoCancel(true)
                .setContentIntent(getPendingIntent(context))
                .setGroup(GROUP_KEY)
                .setGroupSummary(true)
                .setGroupAlertBehavior(NotificationCompat.GROUP_ALERT_CHILDREN)
                .build());

    }

    /**
     * Returns "" when there is no PackageManager. Otherwise it casts the CharSequence label to
     * String.
     */
    private static String getAppLabel(Context context) {
        String label = "";
        PackageManager packageManager = context.getPackageManager();
        if (packageManager != null) {
            label = (String) packageManager.getApplicationLabel(context.getApplicationInfo());
        }
        return label;
    }

    /**
     * Request code 0 and flags 0 are the same on every call, so every notification shares one
     * PendingIntent for the app's launch intent.
     */
    private static PendingIntent getPendingIntent(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        return PendingIntent.getActivity(context, 0, intent, 0);
    }

    /**
     * The summary always uses this id, so each call replaces the previous summary. Child
     * notifications get ids from the current time cast to int.
     */
    private static final int GROUP_SUMMARY_NOTI_ID = 1;
    private static final String CHANNEL_NAME = "ww1945";
    /**
     * Resolves to "ww1945_channel". It is used both to look up the channel and to create it.
     */
    private static final String CHANNEL_ID= CHANNEL_NAME+"_channel";
    private static final String GROUP_KEY = "group_key";
}
