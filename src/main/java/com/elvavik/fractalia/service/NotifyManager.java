/*
 * Plays alert sounds, vibrates and posts status-bar notifications for hints. ringTongNotify picks
 * a raw sound from the event, device number and specialsound, then plays it on the media player
 * field that calls share. vibrateNotify and statusBarNotify use the system services. Each method
 * reads mContext, so only instances built with the Context constructor can use them.
 */
package com.elvavik.fractalia.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Vibrator;
import android.widget.Toast;

import com.elvavik.fractalia.MsgActivity;
import com.elvavik.fractalia.R;
import com.elvavik.fractalia.entity.Hint;

import java.io.IOException;

public class NotifyManager {
    private Context mContext = null;
    /**
     * Replaced by a fresh player whenever a new sound is requested while nothing is playing.
     */
    private MediaPlayer media = null;

    public NotifyManager() {
        media = new MediaPlayer();
    }

    public NotifyManager(Context context) {
        mContext = context;
        media = new MediaPlayer();
    }

    /**
     * 响铃方法
     * @param deviceno
     * @param evnet
     * @param specialsound
     */
    public void ringTongNotify(String deviceno,String evnet ,int specialsound) {
        Uri uri = null;

        // Events "042" and "043" are silent and return before any sound is chosen.
        if ("042".equals(evnet)||"043".equals(evnet))
        {
            return;
        }
        // specialsound 0 picks by device number: "015" sos, "06" or "03" fire, "05", "09" or "0D"
        // door, and unknown numbers global. A value of 1 picks low and 2 picks global; any other
        // value leaves uri null, so nothing plays.
        if (specialsound ==0) {

            if ("015".equals(deviceno)) {
                uri = Uri.parse("android.resource://com.elvavik.zksmart/raw/sos");
            } else if ("06".equals(deviceno)) {
                uri = Uri.parse("android.resource://com.elvavik.zksmart/raw/fire");
            } else if ("018".equals(deviceno)) {
                uri = Uri.parse("android.resource://com.elvavik.zksmart/raw/medical");
            } else if ("019".equals(deviceno)) {
                uri = Uri.parse("android.resource://com.elvavik.zksmart/raw/flood");
            } else if ("05".equals(deviceno)) {
                uri = Uri.parse("android.resource://com.elvavik.zksmart/raw/door");
            } else if ("09".equals(deviceno)) {
                uri = Uri.parse("android.resource://com.elvavik.zksmart/raw/door");
            } else if ("03".equals(deviceno)) {
                uri = Uri.parse("android.resource://com.elvavik.zksmart/raw/fire");
            } else if ("0D".equals(deviceno)) {
                uri = Uri.parse("android.resource://com.elvavik.zksmart/raw/door");
            } else if("042".equals(deviceno)||"043".equals(deviceno)){
                return ;
            }else{
                uri = Uri.parse("android.resource://com.elvavik.zksmart/raw/global");
            }
        } else if (specialsound ==1) {
            uri = Uri.parse("android.resource://com.elvavik.zksmart/raw/low");
        } else if (specialsound ==2) {
            uri = Uri.parse("android.resource://com.elvavik.zksmart/raw/global");
        }
        // A player that is still playing is kept; setDataSource on it throws
        // IllegalStateException, which is caught, so the current sound continues. Otherwise the
        // old player is released and replaced, since setDataSource needs a player in its initial
        // state.
        if (media == null || !media.isPlaying()) {
            // The player it replaces is released.
            if (media != null) {
                media.release();
            }
            media = new MediaPlayer();
        }
        if (uri != null) {
            try {
                media.setDataSource(mContext, uri);
                // prepare is synchronous and blocks the caller until the resource is ready.
                media.prepare();
                media.start();
            } catch (IllegalArgumentException e) {

                // Only a rejected URI is reported to the user; the other failures are just
                // printed.
                Toast.makeText(mContext, mContext.getString(R.string.NotifyManager_uri_tips), Toast.LENGTH_LONG)
                        .show();
                e.printStackTrace();
            } catch (SecurityException e) {

                e.printStackTrace();
            } catch (IllegalStateException e) {

                e.printStackTrace();
            } catch (IOException e) {

                e.printStackTrace();
            }
        }
    }

    /**
     * 震动实现代码
     */
    public void vibrateNotify() {
        Vibrator vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
        // The pattern waits 2000 ms, then vibrates for 2000 ms; repeat index -1 plays it once.
        long[] pattern = { 2000, 2000 };
        vibrator.vibrate(pattern, -1);
    }

    /**
     * 可查看推送信息的状态栏通知实现代码
     *
     * @param hint
     *            通知消息实体类
     */
    public void statusBarNotify(Hint hint) {
        NotificationManager nManager = (NotificationManager) mContext
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // All of this app's notifications are cleared before posting, so only this one remains.
        nManager.cancelAll();
        PendingIntent pIntent = null;
        // Warning hints and other hints both open MsgActivity.
        if ("warning".equals(hint.getType())) {
            pIntent = PendingIntent.getActivity(mContext, 0, new Intent(
                    mContext, MsgActivity.class), 0);
        } else {
            pIntent = PendingIntent.getActivity(mContext, 0, new Intent(
                    mContext, MsgActivity.class), 0);
        }

        Notification notification = new Notification.Builder(mContext)
                .setSmallIcon(R.drawable.ic_launcher)
                .setTicker(hint.getTitle())
                .setContentTitle(hint.getTitle())
                .setContentText(hint.getContent())
                .setContentIntent(pIntent)
                .getNotification();
        // The fixed id 18 makes repeated calls replace the same notification.
        nManager.notify(18, notification);
    }
}
