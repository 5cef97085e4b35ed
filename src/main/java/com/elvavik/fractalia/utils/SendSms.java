package com.elvavik.fractalia.utils;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.SmsManager;
import android.widget.Toast;

import com.elvavik.fractalia.R;
import com.elvavik.fractalia.view.LoadingDialog;

/**
 * Sends a command SMS to the gateway's number; when the phone reports the result it stops the
 * loading dialog and tells the user whether the message went out.
 */
public class SendSms {

	private static final String SENT_ACTION = "com.elvavik.fractalia.SMS_SENT";

	private Context context;
	private LoadingDialog dialog;

	public SendSms(Context context, LoadingDialog dialog) {
		this.context = context;
		this.dialog = dialog;
	}

	/** 发送短信 text 到 number */
	public void sendSMS(String number, String text) {
		BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				context.unregisterReceiver(this);
				done(getResultCode() == Activity.RESULT_OK);
			}
		};
		context.registerReceiver(receiver, new IntentFilter(SENT_ACTION));
		PendingIntent sent = PendingIntent.getBroadcast(context, 0, new Intent(SENT_ACTION), 0);
		try {
			SmsManager.getDefault().sendTextMessage(number, null, text, sent, null);
		} catch (RuntimeException e) {
			// 无权限或号码无效：不会有发送结果
			e.printStackTrace();
			context.unregisterReceiver(receiver);
			done(false);
		}
	}

	private void done(boolean ok) {
		dialog.stopLoading();
		Toast.makeText(context, ok ? R.string.SendSms_sent : R.string.SendSms_failed,
				Toast.LENGTH_SHORT).show();
	}
}
