/*
 * Launches WwPlayerActivity before each test and checks how it talks to Unity, the device and the
 * system. Messages to Unity are read back from the log that the UnityPlayer stub writes, and
 * everything else goes through Robolectric shadows. The controller is kept so that a test can
 * deliver a new intent to the running activity.
 */
package com.pg.war.glsa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PermissionInfo;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;

import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class WwPlayerActivityTest {
    private ActivityController<WwPlayerActivity> controller;
    private WwPlayerActivity activity;
    private Application app;

    @Before
    public void launch() {
        controller = Robolectric.buildActivity(WwPlayerActivity.class).setup();
        activity = controller.get();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Returns the newest message logged under the stub's tag, or null when nothing has reached
     * Unity.
     */
    private static String lastUnityMessage() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(UnityPlayer.TAG);
        return logs.isEmpty() ? null : logs.get(logs.size() - 1).msg;
    }

    @Test
    public void launchSetsInstanceIconAndShowsUnityPlayer() {
        // Launching stores the activity in the static _instance and sets NOTI_ICON to the app_icon
        // drawable id, which is non-zero.
        assertSame(activity, WwPlayerActivity._instance);
        int appIcon = app.getResources().getIdentifier("app_icon", "drawable", app.getPackageName());
        assertTrue(appIcon != 0);
        assertEquals(appIcon, WwPlayerActivity.NOTI_ICON);
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The content view's first child must be the player that the Unity activity created.
        assertTrue(content.getChildAt(0) instanceof UnityPlayer);
        assertSame(content.getChildAt(0), activity.mUnityPlayer);
    }

    @Test
    public void typedTextGoesToUnityAndOtherKeysToTheActivity() {
        // This constructor builds an ACTION_MULTIPLE event with text and KEYCODE_UNKNOWN. Such
        // events are expected to reach the player's injectEvent, which consumes them.
        KeyEvent text = new KeyEvent(SystemClock.uptimeMillis(), "text", 0, 0);
        assertTrue(activity.dispatchKeyEvent(text));
        assertTrue(lastUnityMessage().startsWith("injectEvent"));

        // The log is cleared so that a null result below proves the back key never reached the
        // player.
        ShadowLog.clear();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
        assertNull(lastUnityMessage());
    }

    @Test
    public void sendUnityMessageReachesBundleManager() {
        activity.SendUnityMessage("{\"a\":1}");
        // The stub logs object.method(message), so the activity sends to the GameObject "Bundle
        // Manager" and its method NativeCall_NotiPushReceived.
        assertEquals("Bundle Manager.NativeCall_NotiPushReceived({\"a\":1})", lastUnityMessage());
    }

    @Test
    public void deviceInfo() {
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100, 20, 10);
        // 10 available blocks times Robolectric's 4096-byte block size gives 40,960 bytes.
        assertEquals(10L * 4096, activity.GetDeviceFreeSpace());

        shadowOf(app.getSystemService(TelephonyManager.class)).setNetworkCountryIso("kr");
        assertEquals("KR", activity.GetISONationCode());

        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Seoul"));
        assertEquals("Asia/Seoul", activity.GetTimeZone());
    }

    private String languageAndCountry(String qualifiers) {
        // The qualifiers must be set before building, because the new activity takes its locale
        // from them.
        RuntimeEnvironment.setQualifiers(qualifiers);
        WwPlayerActivity a = Robolectric.buildActivity(WwPlayerActivity.class).setup().get();
        return a.GetLanguageCode() + "/" + a.GetDeviceCountryCode();
    }

    @Test
    public void languageAndCountryCodes() {
        // Chinese gets its region appended in lower case. The old codes iw, in and ji come back as
        // he, id and yi. Other languages keep only the language, and the country is empty when the
        // locale has none.
        assertEquals("zh-tw/TW", languageAndCountry("zh-rTW"));
        assertEquals("he/IL", languageAndCountry("iw-rIL"));
        assertEquals("id/ID", languageAndCountry("in-rID"));
        assertEquals("yi/", languageAndCountry("ji"));
        assertEquals("ko/KR", languageAndCountry("ko-rKR"));
    }

    @Test
    public void permissionChecksFollowTheFourPermissions() {
        // READ_PHONE_STATE gets a description and stays ungranted, while the other three of the
        // four permissions are granted.
        shadowOf(activity.getPackageManager()).addPermissionInfo(permissionInfo(Manifest.permission.READ_PHONE_STATE));
        shadowOf(app).grantPermissions(Manifest.permission.GET_ACCOUNTS, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // This is expected to be true while READ_PHONE_STATE is missing and false below, once all
        // four are granted.
        assertTrue(activity.CheckVersionIsOverMarshmellow());
        assertFalse(activity.IsPermissionGranted());
        // Manual settings count as needed while no rationale should be shown for a missing
        // permission; setting the rationale flag below turns this false.
        assertTrue(activity.IsNeedPermissionManualSettings());
        assertEquals("{permissions:[{id : android.permission.READ_PHONE_STATE,desc :Read phone state}]}",
                activity.GetNeededPermissionsInfo());

        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE, true);
        assertFalse(activity.IsNeedPermissionManualSettings());

        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        assertFalse(activity.CheckVersionIsOverMarshmellow());
        assertTrue(activity.IsPermissionGranted());
        assertEquals("{permissions:[]}", activity.GetNeededPermissionsInfo());
    }

    private static PermissionInfo permissionInfo(String name) {
        PermissionInfo info = new PermissionInfo();
        info.name = name;
        info.nonLocalizedDescription = "Read phone state";
        return info;
    }

    @Test
    public void unknownPermissionKeepsTheJsonClosed() {
        // All four permissions are missing here, but none has a registered description, and the
        // result is still a closed empty list.
        assertEquals("{permissions:[]}", activity.GetNeededPermissionsInfo());
    }

    @Test
    public void requestPermissionsAsksForTheFourAndTellsUnity() {
        activity.RequestPermissions();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Request code 1 covers all four permissions, with WRITE_EXTERNAL_STORAGE last.
        assertEquals(1, request.requestCode);
        assertEquals(4, request.requestedPermissions.length);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[3]);
        // Unity is told the request succeeded as soon as it is made, before the user answers.
        assertEquals("Bundle Manager.NativeCall_PermissionResult(permission request succeeded)", lastUnityMessage());
    }

    @Test
    public void openApplicationSettingsStartsDetailsPageInNewTask() {
        activity.OpenApplicationSettings();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started.getAction());
        // The details page is opened for this app's package, in a new task.
        assertEquals("package:com.pg.war.glsa", started.getDataString());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void setBadgeBroadcastsTheCountUpdate() {
        activity.SetBadge(12);
        Intent badge = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("android.intent.action.BADGE_COUNT_UPDATE", badge.getAction());
        // The count goes out as a BADGE_COUNT_UPDATE broadcast, whose extras name the package and
        // activity class that the badge belongs to.
        assertNull(badge.getData());
        assertEquals("com.pg.war.glsa", badge.getStringExtra("badge_count_package_name"));
        assertEquals(WwPlayerActivity.class.getName(), badge.getStringExtra("badge_count_class_name"));
        assertEquals(12, badge.getIntExtra("badge_count", 0));
    }

    @Test
    public void newIntentReplacesGetIntent() {
        Intent intent = new Intent("push").putExtra("k", "v");
        controller.newIntent(intent);
        // By default, Activity's onNewIntent leaves getIntent unchanged, so this passes only if
        // the activity stores the new intent.
        assertSame(intent, activity.getIntent());
    }
}
