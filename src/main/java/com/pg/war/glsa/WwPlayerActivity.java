/*
 * Hosts the Unity player and offers public helpers for local notifications, device and locale
 * queries, runtime permission checks, the app settings screen and a launcher badge broadcast.
 * onCreate stores the instance in a static field and resolves NOTI_ICON, which AlarmReceiver and
 * SetLocalNotificationImmediate later pass to GroupedNotification. Scheduled notifications go
 * through AlarmManager to AlarmReceiver, while immediate ones go straight to GroupedNotification.
 * All four permission helpers walk the same permissions array. Results go back to Unity either as
 * return values or through UnitySendMessage to the object named Bundle Manager.
 */
package com.pg.war.glsa;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.google.firebase.MessagingUnityPlayerActivity;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class WwPlayerActivity extends MessagingUnityPlayerActivity
{
    boolean USE_XIGNCODE = false;
    /**
     * Set in onCreate. It stays null until the first activity is created.
     */
    public static WwPlayerActivity _instance;
    public UnityPlayer mUnityPlayer;

    /**
     * The four permission helpers and RequestPermissions all check or request exactly this set.
     */
    String[] permissions = new String[]{
            Manifest.permission.GET_ACCOUNTS,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    public int SendPacket(byte[] bytes)
    {
        return 0;
    }

    /**
     * PushNotiReceiver reads the notification text and the image URL from a data message using
     * these keys.
     */
    public static String NOTI_MSG_KEY = "alert";
    public static String NOTI_TITLE_KEY = "fttbar";
    public static String NOTI_WEB_IMAGE_KEY = "fttimagesrc";
    /**
     * It is 0 until onCreate runs. After that it holds either the platform fallback or the app's
     * own icon.
     */
    public static int NOTI_ICON;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Copies the parent's player reference into this field so that dispatchKeyEvent can use
        // it.
        mUnityPlayer = super.mUnityPlayer;
        _instance = this;

        // This fallback stays in place if the application-info lookup below throws.
        NOTI_ICON = android.R.drawable.ic_media_pause;


        PackageManager pm = getPackageManager();
        try
        {
            NOTI_ICON = pm.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).icon;
            Log.d("WwPlayerActivity__*", "icon get from applicationinfo success :" + NOTI_ICON);
        }
        catch (Exception e){
            Log.d("WwPlayerActivity__*", "icon get from applicationinfo failed");
        }

        Log.d("WwPlayerActivity__*", "icon identifier get by PackageManager :" + NOTI_ICON);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        Log.d("WawNative", "onNewIntent");

        // Replace the stored intent with the newly delivered one.
        super.setIntent(intent);
    }

    @Override
    public void onLowMemory()
    {
        Log.d("WawNative", "onLowMemory");
        super.onLowMemory();
    }

    @Override
    public void onTrimMemory(int level)
    {
        super.onTrimMemory(level);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        Log.d("WawNative", "onConfigurationChanged");
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        Log.d("WawNative", "super.onWindowFocusChanged "  + hasFocus);
        super.onWindowFocusChanged(hasFocus);
        Log.d("WawNative", "unitiplayer.windowFocusChanged "  + hasFocus);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        Log.d("WawNative", "dispatchKeyEvent " + event.getKeyCode());
        // ACTION_MULTIPLE events are handed straight to the Unity player. All other key events go
        // through the normal activity dispatch.
        if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
            return mUnityPlayer.injectEvent(event);
        return super.dispatchKeyEvent(event);
    }

    @Override public boolean onKeyUp(int keyCode, KeyEvent event)     { return super.onKeyUp(keyCode, event); }
    @Override public boolean onKeyDown(int keyCode, KeyEvent event)   { return super.onKeyDown(keyCode, event); }
    @Override public boolean onTouchEvent(MotionEvent event)          { return super.onTouchEvent(event); }
    @Override public boolean onGenericMotionEvent(MotionEvent event) {
        return super.onGenericMotionEvent(event);
    }

    public void OnLog(String log){}

    public void OnHackDetected(int errorCode, String message)
    {
        Log.d("XignCode", "OnHackDetected Code:" + errorCode + " ,info :" + message);
    }

    /**
     * Schedules AlarmReceiver to post the message after interval_millisecond, using the
     * elapsed-realtime clock so that sleep time counts. The title and id are only logged.
     */
    public void SetLocalNotification(String title, String message, int id, long interval_millisecond)
    {
        Log.d("WWPlugin", "SetLocalNotification " + message + " , " + id + " , " + interval_millisecond);
        Intent notificationIntent = new Intent(this, AlarmReceiver.class);
        notificationIntent.putExtra(AlarmReceiver.NOTIFICATION_ID,1);
        notificationIntent.putExtra(AlarmReceiver.NOTIFICATION,message);

        // Request code 0 with FLAG_UPDATE_CURRENT gives the same PendingIntent on every call.
        // Scheduling again therefore replaces the pending alarm and its message rather than adding
        // a second one.
        PendingIntent broadcast = PendingIntent.getBroadcast(this,0,notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Worked example: an interval of 60000 fires one minute after now, waking the device if it
        // is asleep.
        long futureInMillis = SystemClock.elapsedRealtime() + interval_millisecond;
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,futureInMillis,broadcast);
    }

    public void SetLocalNotificationImmediate(String title, String message, int id)
    {
        Log.d("WWPlugin", "SetLocalNotification " + message + " , " + id);

        // Posts the notification at once without AlarmManager, using the icon resolved in
        // onCreate.
        GroupedNotification.notify(getApplicationContext(), NOTI_ICON, null, message);
    }

    public void SendUnityMessage(String json)
    {
        Log.d("SendUnityMessage__*", json);
        // Calls the method NativeCall_NotiPushReceived on the Unity object Bundle Manager, passing
        // the json string unchanged.
        UnityPlayer.UnitySendMessage("Bundle Manager", "NativeCall_NotiPushReceived", json);
    }

    /**
     * Returns the free bytes on the data partition, computed as block size times available blocks.
     * For example, blocks of 4096 bytes with 1000 available give 4096000. It returns 0 if StatFs
     * throws.
     */
    public long GetDeviceFreeSpace()
    {
        long freebytes = 0;

        try
        {
            File path = Environment.getDataDirectory();
            StatFs stat = new StatFs(path.getPath());
            freebytes = stat.getBlockSizeLong() * stat.getAvailableBlocksLong();
        }
        catch (Exception ex)
        {
            Log.d("WwPlayerActivity__*", "GetDeviceFreeSpace failed");
        }

        return freebytes;
    }

    /**
     * Returns the network country code in upper case, or "" when the TelephonyManager reports
     * null.
     */
    public String GetISONationCode()
    {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        String codeISO = tm.getNetworkCountryIso();

        if(codeISO != null)
        {
            return  codeISO.toUpperCase();
        }
        else
            return "";
    }

    public String GetTimeZone()
    {
        Calendar cal = Calendar.getInstance();
        TimeZone timeZone = cal.getTimeZone();
        // Returns the default time zone's ID string, such as "Asia/Seoul", not an offset.
        return timeZone.getID();
    }

    /**
     * Uses the configuration locale's region rather than the network's, so the result can differ
     * from GetISONationCode.
     */
    public String GetDeviceCountryCode()
    {
        String code = "";
        Locale loc = getResources().getConfiguration().locale;

        if(loc != null)
            code = loc.getCountry().toUpperCase();

        return code;
    }

    /**
     * Returns "en" when there is no locale. For example, a zh locale with country TW gives
     * "zh-tw", and iw gives "he".
     */
    public String GetLanguageCode()
    {
        String language = "en";

        Locale loc = getResources().getConfiguration().locale;

        if(loc != null)
        {
            language = loc.getLanguage().toLowerCase();

            // Chinese gets its region; legacy ISO codes are mapped to current ones
            if(language.equals("zh"))
                language = language + "-" + loc.getCountry().toLowerCase();
            else if(language.equals("iw"))
                language = "he";
            else if(language.equals("in"))
                language = "id";
            else if(language.equals("ji"))
                language= "yi";
        }

        return  language;
    }



    /**
     * Despite its name, returns true only on API 23 or later when at least one listed permission
     * is not granted. Below API 23 it always returns false.
     */
    public boolean CheckVersionIsOverMarshmellow()
    {
        boolean need = false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            for(int i = 0; i<permissions.length; i++)
            {
                int permission = ActivityCompat.checkSelfPermission(this.getApplicationContext(), permissions[i]);

                if(permission != PackageManager.PERMISSION_GRANTED)
                    need =true;
            }
        }

        return need;
    }

    /**
     * checkSelfPermission returns either GRANTED or DENIED, so this is the opposite of
     * CheckVersionIsOverMarshmellow on API 23 or later. Below that it always returns true.
     */
    public boolean IsPermissionGranted()
    {
        boolean granted = true;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            for(int i = 0; i<permissions.length; i++)
            {
                int permission = ActivityCompat.checkSelfPermission(this.getApplicationContext(), permissions[i]);

                if(permission == PackageManager.PERMISSION_DENIED)
                    granted = false;
            }
        }

        return granted;
    }

    /**
     * Returns true when some permission is denied and no rationale should be shown for it. Android
     * reports that both after "don't ask again" and before the first request.
     */
    public boolean IsNeedPermissionManualSettings()
    {
        boolean need = false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            for(int i = 0; i<permissions.length; i++)
            {
                int permission = ActivityCompat.checkSelfPermission(this.getApplicationContext(), permissions[i]);

                if(permission == PackageManager.PERMISSION_DENIED)
                {
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(WwPlayerActivity.this, permissions[i]))
                    {
                        need = true;
                    }
                }
            }
        }

        return need;
    }

    /**
     * Builds a JSON-like string listing each denied permission with its description, with keys and
     * values unquoted. For example, one denied permission gives {permissions:[{id :
     * android.permission.READ_PHONE_STATE,desc :...}]}.
     */
    public String GetNeededPermissionsInfo()
    {
        String json  = "{permissions:[" ;
        try
        {
            PackageManager pm = this.getPackageManager();

            ArrayList<String> list = new ArrayList<String>();
            for(int i = 0 ; i< permissions.length ; i++)
            {
                int permission = ActivityCompat.checkSelfPermission(this.getApplicationContext(), permissions[i]);

                if(permission == PackageManager.PERMISSION_DENIED) {
                    PermissionInfo pi = pm.getPermissionInfo(permissions[i], PackageManager.GET_META_DATA);
                    CharSequence sequence = pi.loadDescription(pm);
                    list.add("{id : " + pi.name + ",desc :" + sequence + "}");
                }
            }

            // Commas go only between entries, so an empty list gives {permissions:[]}.
            for(int i = 0 ; i< list.size() ; i++)
            {
                json = json + list.get(i);

                if(i < list.size() -1)
                    json = json + ",";
            }
        }
        catch (Exception e)
        {
            Log.d("WwPlayerActivity__*", "Error Checking Permissions");
        }
        // Runs even after an exception, so a partial list is still closed properly.
        json = json + "]}";

        Log.d("WwPlayerActivity__*", json);

        return json;
    }

    /**
     * requestPermissions is asynchronous and uses request code 1. The "succeeded" message means
     * only that the request was issued, not that the user granted anything.
     */
    public void RequestPermissions()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            try
            {
                ActivityCompat.requestPermissions
                        (this, permissions, 1);
                UnityPlayer.UnitySendMessage("Bundle Manager", "NativeCall_PermissionResult", "permission request succeeded");
            }
            catch(Exception e)
            {
                UnityPlayer.UnitySendMessage("Bundle Manager", "NativeCall_PermissionResult", "permission request failed");
            }
        }
    }

    public void OpenApplicationSettings()
    {
        // Opens this package's system details screen. FLAG_ACTIVITY_NEW_TASK is required because
        // the activity is started from the application context.
        Intent appSettingsIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).
                setData(Uri.parse("package:" +
                        getApplicationContext().getPackageName())).

                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getApplicationContext().startActivity(appSettingsIntent);
    }

    /**
     * Extra keys for the badge-count broadcast that SetBadge sends.
     */
    String pkgNameToken = "badge_count_package_name";
    String badgeCountClass = "badge_count_class_name";
    String badgeCount = "badge_count";
    public void SetBadge(int count)
    {
        Log.d("WWPlugin", "Native Noti Badge Setter count : " + count);

        Intent intent = null;
        try {
            // Parses an intent URI that contains only the action BADGE_COUNT_UPDATE. If parsing
            // throws, intent stays null and nothing is broadcast.
            intent = Intent.getIntent("#Intent;action=android.intent.action.BADGE_COUNT_UPDATE;end");
            Log.d("Native SetBadge ", "BADGE_COUNT_UPDATE INTENT *FOUND*");
        } catch (URISyntaxException e) {
            Log.d("Native SetBadge ", "BADGE_COUNT_UPDATE INTENT **NOT FOUND**");
            e.printStackTrace();
        }

        if(intent != null) {
            // The broadcast names this activity's package and class along with the count.
            intent.putExtra(pkgNameToken, getComponentName().getPackageName());
            intent.putExtra(badgeCountClass, getComponentName().getClassName());
            intent.putExtra(badgeCount, count);

            sendBroadcast(intent);
        }
    }
}
