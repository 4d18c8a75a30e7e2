/*
 * Drives WwPlayerActivity as its host would, printing results instead of asserting. It first
 * prepares permission descriptions, one granted permission and disk stats. It then calls every
 * public method that Unity scripts use. Finally it fires a local notification, lets a scheduled
 * one come due, delivers a push, and lists every notification posted.
 */
package com.pg.war.glsa;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.pm.PermissionInfo;
import android.os.Bundle;
import android.os.Environment;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;

import java.time.Duration;

/**
 * The host's part: Android launches the activity, Unity's scripts call its public methods, a push
 * message and a scheduled alarm arrive. Run with: mvn -B test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    @Test
    public void run() {
        // Sending Robolectric's log to stdout also shows each message the UnityPlayer stub logs on
        // its way to Unity.
        ShadowLog.stream = System.out;
        ShadowAlarmManager.setAutoSchedule(true);
        WwPlayerActivity activity = Robolectric.buildActivity(WwPlayerActivity.class).setup().get();
        // Registers a description for each permission the activity checks, taken from the last
        // segment of its name, so android.permission.GET_ACCOUNTS is described as GET_ACCOUNTS.
        for (String name : activity.permissions) {
            PermissionInfo info = new PermissionInfo();
            info.name = name;
            info.nonLocalizedDescription = name.substring(name.lastIndexOf('.') + 1);
            shadowOf(activity.getPackageManager()).addPermissionInfo(info);
        }
        // Only GET_ACCOUNTS is granted, so the other permissions show up as needed.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        // 400 available blocks of Robolectric's 4096-byte block give 1,638,400 bytes for
        // GetDeviceFreeSpace, the same sum WwPlayerActivityTest makes with 10 blocks.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 500, 400);

        System.out.println("GetDeviceFreeSpace = " + activity.GetDeviceFreeSpace());
        System.out.println("GetISONationCode = " + activity.GetISONationCode());
        System.out.println("GetTimeZone = " + activity.GetTimeZone());
        System.out.println("GetDeviceCountryCode = " + activity.GetDeviceCountryCode());
        System.out.println("GetLanguageCode = " + activity.GetLanguageCode());
        System.out.println("CheckVersionIsOverMarshmellow = " + activity.CheckVersionIsOverMarshmellow());
        System.out.println("IsPermissionGranted = " + activity.IsPermissionGranted());
        System.out.println("IsNeedPermissionManualSettings = " + activity.IsNeedPermissionManualSettings());
        System.out.println("GetNeededPermissionsInfo = " + activity.GetNeededPermissionsInfo());
        activity.RequestPermissions();
        activity.SendUnityMessage("{\"push\":\"opened\"}");
        activity.SetBadge(3);
        activity.OpenApplicationSettings();
        // This is the next intent recorded for the app, expected to be the settings page that
        // OpenApplicationSettings opened.
        System.out.println("started: " + shadowOf(activity.getApplication()).getNextStartedActivity());

        activity.SetLocalNotificationImmediate("", "Your fleet is back", 1);
        activity.SetLocalNotification("", "Energy is full", 2, 60_000);
        // One minute reaches the 60,000 ms delay, so the scheduled notification fires here.
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofMinutes(1));
        Bundle data = new Bundle();
        data.putString(WwPlayerActivity.NOTI_MSG_KEY, "A new event has begun");
        Robolectric.buildService(PushNotiReceiver.class).create().get().onMessageReceived(new RemoteMessage(data));

        // Group summaries are printed too, with a marker at the end of their line.
        for (Notification n : shadowOf(activity.getSystemService(NotificationManager.class)).getAllNotifications()) {
            System.out.println("notification: " + n.extras.get(Notification.EXTRA_TITLE) + " | "
                    + n.extras.get(Notification.EXTRA_TEXT) + " | channel " + n.getChannelId()
                    + ((n.flags & Notification.FLAG_GROUP_SUMMARY) != 0 ? " | group summary" : ""));
        }
    }
}
