package com.elvavik.fractalia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import com.elvavik.fractalia.db.DBManager;
import com.elvavik.fractalia.entity.CmdData;
import com.elvavik.fractalia.entity.ConfigData;
import com.elvavik.fractalia.entity.GWStatus;
import com.elvavik.fractalia.utils.SendDataRunnable;
import com.elvavik.fractalia.view.ClickListener;
import com.elvavik.fractalia.view.LoadingDialog;
import com.elvavik.fractalia.view.Titlebar;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Raises the alarm of the gateway in the "gwid" extra (command 060, data "1") when the phone is
 * shaken or the button is pressed. A success is stored as status "alarm_open" under
 * "alarm"+gwid, which the detail screen shows for the next 20 seconds.
 */
public class SosActivity extends Activity implements SensorEventListener {
	/** Acceleration, in m/s², above which a movement counts as a shake: about twice gravity. */
	private static final float SHAKE = 19f;
	private Titlebar titlebar;
	private Button sos;
	private LoadingDialog dialog;
	private SensorManager sensorManager;
	private ConfigData cd_alarm;
	private String gwid;
	/** True from a send until its last message, so one shake sends once. */
	private boolean sending = false;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Messages from SendDataRunnable: 1 and 2 open and close the loading dialog.
			switch (msg.what) {
			case 1:
				dialog.startLoading();
				break;
			case 2:
				dialog.stopLoading();
				sending = false;
				break;
			case 3:
				save();
				Toast.makeText(SosActivity.this, getString(R.string.ConfigActivity_Execute_successfully),
						Toast.LENGTH_LONG).show();
				break;
			case 4:
				Toast.makeText(SosActivity.this, getString(R.string.SosActivity_timeout),
						Toast.LENGTH_LONG).show();
				break;
			case 5:
				Toast.makeText(SosActivity.this, getString(R.string.ConfigActivity_Execute_failed),
						Toast.LENGTH_LONG).show();
				break;
			case 14:
				Toast.makeText(SosActivity.this, getString(R.string.ConfigActivity_Execute_performing),
						Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Zksmart zksmart = (Zksmart) getApplication();
		zksmart.addActivitys(this);
		setContentView(R.layout.activity_sos);
		dialog = new LoadingDialog(this);
		gwid = getIntent().getStringExtra("gwid");
		cd_alarm = new ConfigData();
		cd_alarm.setCmddata(new CmdData());
		cd_alarm.getCmddata().setFuncationCode("060");
		cd_alarm.getCmddata().setData("1");
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		titlebar = (Titlebar) findViewById(R.id.sos_title);
		titlebar.setTitle(getString(R.string.HomesDetailActivity_emergency_alarm));
		titlebar.setListener(new ClickListener() {
			@Override
			public void close() {
				finish();
			}
		});
		sos = (Button) findViewById(R.id.btn_sos);
		sos.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				raiseAlarm();
			}
		});
	}

	private void raiseAlarm() {
		if (sending) {
			return;
		}
		sending = true;
		new Thread(new SendDataRunnable(this, handler, dialog, cd_alarm)).start();
	}

	private void save() {
		SimpleDateFormat d = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		GWStatus gwStatus = new GWStatus();
		gwStatus.setGwid("alarm" + gwid);
		gwStatus.setStatus("alarm_open");
		gwStatus.setTime(d.format(new Date()));
		new DBManager(this).insertGWStatus(gwStatus);
	}

	@Override
	protected void onResume() {
		super.onResume();
		sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_NORMAL);
	}

	@Override
	protected void onPause() {
		super.onPause();
		sensorManager.unregisterListener(this);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		if (Math.sqrt(x * x + y * y + z * z) > SHAKE) {
			raiseAlarm();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		// The shake test reads only the values, whatever their accuracy.
	}
}
