package com.elvavik.fractalia;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.elvavik.fractalia.service.NotifyManager;

/**
 * A pushed alarm shown over the lock screen: its title, what triggered it and the time (extras
 * "title", "trigger", "time"), with the tone "sound_uri" names and a vibration. While it is on top,
 * a newer alarm comes as the "alarmIntent" broadcast with the same extras and replaces it.
 */
public class LockActivity extends Activity {
	/**
	 * Tone names (the last part of "sound_uri") and the device numbers NotifyManager plays them
	 * for; "low" is its low-power tone and any other name its general one.
	 */
	private static final String[][] TONES = { { "sos", "015" }, { "fire", "06" },
			{ "medical", "018" }, { "flood", "019" }, { "door", "05" } };
	private TextView title, trigger, time;
	private Button close;
	private AlarmReceiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Zksmart zksmart = (Zksmart) getApplication();
		zksmart.addActivitys(this);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_lock);
		title = (TextView) findViewById(R.id.lock_title);
		trigger = (TextView) findViewById(R.id.lock_trigger);
		time = (TextView) findViewById(R.id.lock_time);
		close = (Button) findViewById(R.id.lock_close);
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		showAlarm(getIntent());
		receiver = new AlarmReceiver();
		registerReceiver(receiver, new IntentFilter("alarmIntent"));
	}

	private void showAlarm(Intent intent) {
		title.setText(intent.getStringExtra("title"));
		trigger.setText(intent.getStringExtra("trigger"));
		time.setText(intent.getStringExtra("time"));
		String sound = intent.getStringExtra("sound_uri");
		String tone = sound != null ? Uri.parse(sound).getLastPathSegment() : null;
		String deviceno = null;
		for (String[] t : TONES) {
			if (t[0].equals(tone)) {
				deviceno = t[1];
			}
		}
		NotifyManager notify = new NotifyManager(this);
		notify.ringTongNotify(deviceno, null, "low".equals(tone) ? 1 : 0);
		notify.vibrateNotify();
	}

	/**
	 * A newer alarm while this screen is on top.
	 */
	private class AlarmReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			showAlarm(intent);
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}
}
