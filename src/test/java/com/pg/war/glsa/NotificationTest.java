/*
 * Posts notifications through WwPlayerActivity's local notification methods and PushNotiReceiver's
 * push handler, then reads them back from Robolectric's shadow NotificationManager and
 * AlarmManager. Each test launches a fresh activity first. Push tests build a RemoteMessage whose
 * optional picture URL points at a local HttpServer, which stopServer shuts down afterwards.
 */
package com.pg.war.glsa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.SystemClock;

import com.google.firebase.messaging.RemoteMessage;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
    private Application app;
    private NotificationManager notifications;
    private WwPlayerActivity activity;
    /**
     * This is set only when a push carries a picture, which is why stopServer checks for null.
     */
    private HttpServer server;

    @Before
    public void launch() {
        app = RuntimeEnvironment.getApplication();
        notifications = app.getSystemService(NotificationManager.class);
        activity = Robolectric.buildActivity(WwPlayerActivity.class).setup().get();
    }

    @After
    public void stopServer() {
        if (server != null) server.stop(0);
    }

    private Notification onlyNotification() {
        List<Notification> posted = shadowOf(notifications).getAllNotifications();
        // Group summaries are dropped so the count covers only real notifications; any count other
        // than one fails the test.
        posted.removeIf(n -> (n.flags & Notification.FLAG_GROUP_SUMMARY) != 0);
        assertEquals(1, posted.size());
        return posted.get(0);
    }

    @Test
    public void immediateLocalNotification() {
        activity.SetLocalNotificationImmediate("title", "Your fleet is back", 7);
        Notification n = onlyNotification();
        assertEquals("ww1945_channel", n.getChannelId());
        assertNotNull(notifications.getNotificationChannel("ww1945_channel"));
        assertEquals("group_key", n.getGroup());
        assertEquals(WwPlayerActivity.NOTI_ICON, n.getSmallIcon().getResId());
        // The title passed in is not used: the notification's title is expected to be "War Game".
        assertEquals("War Game", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your fleet is back", n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        assertEquals(WwPlayerActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        // The summary is expected under id 1, while the notification itself used id 7, and the
        // summary repeats the message text.
        Notification summary = shadowOf(notifications).getNotification(1);
        assertEquals(Notification.FLAG_GROUP_SUMMARY, summary.flags & Notification.FLAG_GROUP_SUMMARY);
        assertEquals("group_key", summary.getGroup());
        assertEquals("Your fleet is back", summary.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void scheduledLocalNotificationReplacesThePendingOneAndFires() {
        // With auto-scheduling on, alarms fire once the main looper's clock passes their trigger
        // time.
        ShadowAlarmManager.setAutoSchedule(true);
        activity.SetLocalNotification("t", "first", 1, 60_000);
        // The two calls use different ids, yet one alarm remains: the second call replaces the
        // first, and its one-hour delay is what gets scheduled.
        activity.SetLocalNotification("t", "second", 2, 3_600_000);
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.getType());
        // Robolectric's clock stands still until it is idled, so elapsedRealtime here equals its
        // value at scheduling and the sum is exact: now plus 3,600,000 ms.
        assertEquals(SystemClock.elapsedRealtime() + 3_600_000, alarm.getTriggerAtMs());

        // Advancing one hour reaches the trigger time, so the alarm fires and posts the second
        // message.
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofHours(1));
        assertEquals("second", onlyNotification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    /**
     * Builds a push whose "alert" carries the text. With an image path it also serves an 8x4 PNG
     * at /banner.png from a loopback server on a system-chosen port, and points "fttimagesrc" at
     * the given path. Any other path has no handler there and gets a 404.
     */
    private RemoteMessage push(String imagePath) throws Exception {
        Bundle data = new Bundle();
        data.putString("alert", "Event starts now");
        if (imagePath != null) {
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            Bitmap.createBitmap(8, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/banner.png", exchange -> {
                exchange.sendResponseHeaders(200, png.size());
                exchange.getResponseBody().write(png.toByteArray());
                exchange.close();
            });
            server.start();
            data.putString("fttimagesrc", "http://127.0.0.1:" + server.getAddress().getPort() + imagePath);
        }
        return new RemoteMessage(data);
    }

    private Notification receive(RemoteMessage message) {
        // The service is created through Robolectric and onMessageReceived is called directly, so
        // the notification, with any picture download, must be posted before this call returns.
        Robolectric.buildService(PushNotiReceiver.class).create().get().onMessageReceived(message);
        return onlyNotification();
    }

    @Test
    public void pushPostsAlertWithStatusIcon() throws Exception {
        Notification n = receive(push(null));
        // Push notifications use the ic_stat_name drawable, not the NOTI_ICON used by local
        // notifications.
        assertEquals(app.getResources().getIdentifier("ic_stat_name", "drawable", app.getPackageName()),
                n.getSmallIcon().getResId());
        assertEquals("Event starts now", n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
    }

    @Test
    public void pushWithPictureShowsItWithTextAsSummary() throws Exception {
        Notification n = receive(push("/banner.png"));
        Bitmap picture = n.extras.getParcelable(Notification.EXTRA_PICTURE);
        assertEquals(8, picture.getWidth());
        // With a picture, the text moves out of big text and into the picture style's summary
        // text.
        assertEquals("Event starts now", n.extras.getCharSequence(Notification.EXTRA_SUMMARY_TEXT).toString());
    }

    @Test
    public void pushWithMissingPictureShowsTextAlone() throws Exception {
        Notification n = receive(push("/missing.png"));
        // A 404 leaves the notification with no picture, and the text falls back to big text.
        assertNull(n.extras.get(Notification.EXTRA_PICTURE));
        assertEquals("Event starts now", n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
    }
}
