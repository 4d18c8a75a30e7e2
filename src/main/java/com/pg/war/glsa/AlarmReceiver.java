package com.pg.war.glsa;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class AlarmReceiver extends BroadcastReceiver
{
    public static String NOTIFICATION_ID = "notification_id";
    public static String NOTIFICATION = "notification";

    /**
     * Posts the stored message as a grouped notification. The id extra is not used: the
     * notification id is chosen by GroupedNotification.
     */
    @Override
    public void onReceive(Context context, Intent intent)
    {
        Log.d("AlarmREceiver___*",  "INVOKED for LOCAL NOTI");

        String message = intent.getStringExtra(NOTIFICATION);

        try
        {

            Log.d("WWPlugin", "SetLocalNotification " + message + " ");
            GroupedNotification.notify(context, WwPlayerActivity.NOTI_ICON, null, message);
        }
        catch(Exception e)
        {
            Log.d("WWPlugin", "SetLocalNotification msg null");
        }
    }
}
