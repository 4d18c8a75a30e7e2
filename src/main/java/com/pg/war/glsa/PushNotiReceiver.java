/*
 * Turns Firebase data messages into grouped notifications. It reads only the data map: the text
 * comes from the NOTI_MSG_KEY entry, and an optional image is downloaded from the URL in the
 * NOTI_WEB_IMAGE_KEY entry. The small icon is looked up by drawable name. Any failure while
 * building the notification is logged and dropped.
 */
package com.pg.war.glsa;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class PushNotiReceiver extends FirebaseMessagingService
{

    /**
     * Opens the URL, decodes the response into a Bitmap and always disconnects afterwards. It
     * returns null if any step throws or if the bytes cannot be decoded. That null makes
     * GroupedNotification use its text-only style.
     */
    public Bitmap GetImageFromWeb (String webURL) {

        Bitmap bitmap = null;

        HttpURLConnection c = null;
        try {
            c = (HttpURLConnection) new URL(webURL).openConnection();
            c.setDoInput(true);
            c.connect();
            InputStream is = c.getInputStream();
            bitmap = BitmapFactory.decodeStream(is);
        } catch (Exception ex) {
            Log.d("PushNotiReceiver___*", "image receive failed");
        } finally {
            if (c != null) {
                c.disconnect();
            }
        }
        return bitmap;
    }


    @Override
    public void onMessageReceived( RemoteMessage message) {

        String msg = "";

        Log.d("WW1945",  "_message Receive Caught");

        if(message == null)
        {
            Log.d("WW1945",  "_message null");
            return;
        }

        Map<String, String> map = message.getData();
        if(map != null) {

            Log.d("WW1945", "_message size :" + map.size() + " " + map.toString());
            Log.d("WW1945", "_messagemap contents : " + map.toString());

            try
            {
                // getNotification() is null for a data-only message. The catch turns that into a
                // log line so processing goes on.
                Log.d("WW1945", "_message notification contents : " + message.getNotification().getBody());
            }
            catch (Exception e)
            {
                Log.d("WW1945", "message notification null");
            }

            Bitmap bitmap = null;

            // The download runs only when the image key is present. Otherwise the bitmap stays
            // null.
            if(map.containsKey(WwPlayerActivity.NOTI_WEB_IMAGE_KEY)) {
                bitmap = GetImageFromWeb(map.get(WwPlayerActivity.NOTI_WEB_IMAGE_KEY));
            }

            try
            {

                // getIdentifier returns 0 when no drawable named ic_stat_name exists in the
                // package. That 0 is then passed on as the small icon.
                int resId = getApplicationContext().getResources().getIdentifier("ic_stat_name", "drawable", getApplicationContext().getPackageName());
                Log.d("WW1945",  "iconid : "+resId + " , NOTI_ICON : " + WwPlayerActivity.NOTI_ICON);
                // msg is null when the data map has no NOTI_MSG_KEY entry.
                msg = map.get(WwPlayerActivity.NOTI_MSG_KEY);
                GroupedNotification.notify(getApplicationContext(), resId, bitmap, msg);
            }
            catch (Exception e)
            {
                Log.d("WW1945",e.getLocalizedMessage());
            }
        }
    }

}
