/*
 * Turns FCM messages that carry both a notification and data into three results. It posts a local
 * notification with an alarm sound and sends a "new_message" broadcast with the title. When a
 * device id is present, it also saves a Warning row through DBManager. getSoundUrl maps the data
 * fields to a raw sound resource, and sendNotification posts a notification that opens
 * MsgActivity. The data field holds the current message's map between these steps.
 */
package com.elvavik.fractalia.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.elvavik.fractalia.MsgActivity;
import com.elvavik.fractalia.R;
import com.elvavik.fractalia.db.DBManager;
import com.elvavik.fractalia.entity.Warning;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";
    private DBManager dbManager;
    private Warning warning;

    private Map<String, String> data;

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from FCM.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Only logs the payload; the handling below also requires a notification part.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
        }

        if (remoteMessage.getNotification() != null&&remoteMessage.getData()!=null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
            data=remoteMessage.getData();
            String deviceno = data.get("deviceno");
            String specialsound = data.get("specialsound");
            // The sound is chosen before posting so that the notification carries it; for example,
            // deviceno "06" with specialsound "0" plays fire.
            String url=getSoundUrl(deviceno,specialsound);

            sendNotification(remoteMessage.getNotification().getTitle(), remoteMessage.getNotification().getBody(), url);
            Intent intent = new Intent("new_message");
            intent.putExtra("title",remoteMessage.getNotification().getTitle());
            sendBroadcast(intent);
            dbManager=new DBManager(this);
            warning=new Warning();
            // A Warning is stored only for a non-empty deviceid; a missing deviceno or typeno is
            // stored as the text "null".
            if(data.get("deviceid")!=null&&!"".equals(data.get("deviceid"))){
                warning.setDeviceid(data.get("deviceid"));
                warning.setGwid(data.get("gwid"));
                if(data.get("deviceno")==null){
                    warning.setDeviceno("null");
                }else {
                    warning.setDeviceno(data.get("deviceno"));
                }
                if(data.get("typeno")==null){
                    warning.setTypeno("null");
                }else{
                    warning.setTypeno(data.get("typeno"));
                }
                dbManager.insertWarning(warning);
            }
        }
    }

    /**
     * Maps deviceno and specialsound to a raw sound URI in this package. The first clause accepts
     * any deviceno, null included, so the device mapping runs whenever specialsound is "0". In
     * that mapping, "015" gives sos, "06" or "03" fire, "018" medical, "019" flood, and "05", "09"
     * or "0D" door; anything else gives global. A specialsound of "1" gives low, and any other
     * value, including null, gives global.
     */
    private String getSoundUrl(String deviceno, String specialsound) {

        String url = "";

        if ((deviceno != null || !"".equals(deviceno)) && "0".equals(specialsound)) {
            if ("015".equals(deviceno)) {
                url =  "android.resource://" + getPackageName() + "/raw/sos";
            } else if ("06".equals(deviceno)) {
                url =  "android.resource://" + getPackageName() + "/raw/fire";
            } else if ("018".equals(deviceno)) {
                url =  "android.resource://" + getPackageName() + "/raw/medical";
            } else if ("019".equals(deviceno)) {
                url =  "android.resource://" + getPackageName() + "/raw/flood";
            } else if ("05".equals(deviceno)) {
                url = "android.resource://" + getPackageName() + "/raw/door";
            } else if ("09".equals(deviceno)) {
                url = "android.resource://" + getPackageName() + "/raw/door" ;
            } else if ("03".equals(deviceno)) {
                url = "android.resource://" + getPackageName() + "/raw/fire" ;
            } else if ("0D".equals(deviceno)) {
                url = "android.resource://" + getPackageName() + "/raw/door" ;
            }else{
                url = "android.resource://" + getPackageName() + "/raw/global" ;
            }
        }else if("1".equals(specialsound)){
            url = "android.resource://" + getPackageName() + "/raw/low" ;
        }else {
            url = "android.resource://" + getPackageName() + "/raw/global" ;
        }
        return url;
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param title FCM message title received.
     * @param messageBody FCM message body received.
     * @param soundUrl sound played with the notification.
     */
    private void sendNotification(String title,String messageBody, String soundUrl) {
        Intent intent = new Intent(this, MsgActivity.class);
        // CLEAR_TOP reuses an existing MsgActivity in the task by clearing the activities above
        // it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_ONE_SHOT means this pending intent can be sent only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);

        Uri soundUri = Uri.parse(soundUrl);

        // The launcher drawable is decoded as the large icon; the small icon is the Mi Push
        // notification drawable.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(),R.drawable.ic_launcher);   //构建Notification;
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.mipush_small_notification).setLargeIcon(bitmap)
                .setContentTitle(title)
                .setContentText(messageBody)
                .setAutoCancel(true)
                .setSound(soundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // The fixed id 0 makes each new message replace the previous notification instead of
        // stacking.
        notificationManager.notify(0, notificationBuilder.build());
    }
}
