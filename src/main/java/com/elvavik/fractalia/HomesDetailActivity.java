/*
 * Shows the detail screen for one alarm host: a grid of device types, a panel of status icons and
 * an unread-warning badge, all kept current by polling. A Timer starts two tasks from initView.
 * Every 10 seconds one requests the host status and device-type list through ConnetionTools, and
 * every 3 seconds the other refreshes the badge. Server replies come back through response, which
 * parses the JSON with Gson and posts message codes to handler, so all widget changes run on the
 * main thread. Local DBManager records younger than 20 seconds take priority over the server's
 * arm, spray and alarm states. Spray commands go through InputDialog and SendDataRunnable, which
 * report their progress to mhandler.
 */
package com.elvavik.fractalia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jwkj.activity.MainActivity;
import com.elvavik.fractalia.adapter.HomeDeviceAdapter;
import com.elvavik.fractalia.db.DBManager;
import com.elvavik.fractalia.entity.CmdData;
import com.elvavik.fractalia.entity.ConfigData;
import com.elvavik.fractalia.entity.DeviceTypeList;
import com.elvavik.fractalia.entity.GWStatus;
import com.elvavik.fractalia.entity.SingleGwStatus;
import com.elvavik.fractalia.http.ConnetionTools;
import com.elvavik.fractalia.http.HttpResponseListener;
import com.elvavik.fractalia.rev.DeviceTypeRev;
import com.elvavik.fractalia.rev.SingleGwstatusRev;
import com.elvavik.fractalia.service.NumChangeListener;
import com.elvavik.fractalia.utils.CmdDataTools;
import com.elvavik.fractalia.utils.HumidityAnalyze;
import com.elvavik.fractalia.utils.NetworkCheck;
import com.elvavik.fractalia.utils.RemainTools;
import com.elvavik.fractalia.utils.SendDataRunnable;
import com.elvavik.fractalia.view.ClickListener;
import com.elvavik.fractalia.view.DrawCircle;
import com.elvavik.fractalia.view.InputDialog;
import com.elvavik.fractalia.view.LoadingDialog;
import com.elvavik.fractalia.view.TitlebarSet;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class HomesDetailActivity extends Activity implements OnClickListener, HttpResponseListener, NumChangeListener {
	private TitlebarSet titlebar;
	private GridView devices;
	private HomeDeviceAdapter adapter;
	/**
	 * dtl is the list the adapter displays. data is refilled from each device-type reply and is
	 * copied into dtl only when handler message 4 runs, so the grid's backing list changes only on
	 * the main thread.
	 */
	private List<DeviceTypeList> dtl, data;
	private ImageView spray, gsm, wifi, energy, man, power, status,mAlarm;
	private LinearLayout fang_status, recharge;
	private TextView cell, temp, humidity, effectiveday;
	private ConnetionTools con;
	private SingleGwStatus sgs;
	private Button home_menber, msg_search, clearn_waring, yaoyiyao, more, about;
	private SendDataRunnable run;
	/**
	 * Static, so it keeps the last host id across instances; it is overwritten only when the
	 * starting intent carries a non-null "gwid" extra.
	 */
	public static String gwid;
	private ConfigData cd_spray;
	/**
	 * spray_state holds the ejector value from the latest status reply; "1" is read as spray open
	 * when there is no fresh local spray record.
	 */
	private String deviceno, name, effective, spray_state;
	private LoadingDialog dialog;
	private Timer timer;
	private ReceiveBroadCast receiveBroadCast;
	/**
	 * Runs on the Timer's own thread every 10 seconds. It only starts the two requests, whose
	 * results reach the screen through response and handler.
	 */
	TimerTask task = new TimerTask() {

		@Override
		public void run() {
			refreshStatus();
			initData(gwid);
		}
	};
	/**
	 * Set by each initStatus call from the database. It stays null until the first status reply is
	 * handled, which is why the spray click checks it for null.
	 */
	private GWStatus gwStatus_spray;
	private DrawCircle num_msg;// 未读消息
	private String phoneMac;
	private DBManager dbManager;
	private SharedPreferences preferences;
	private Editor editor;
	/**
	 * 更新消息的线程
	 */
	TimerTask task_num = new TimerTask() {

		@Override
		public void run() {
			// Message 0 recounts this host's warnings in the database, updates the badge and
			// redraws the grid; the timer posts it every 3 seconds.
			handler.sendEmptyMessage(0);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Zksmart zksmart = (Zksmart) getApplication();
		// 添加当前activity到activity管理中
		zksmart.addActivitys(this);

		setContentView(R.layout.activity_homes_detail);
		dialog = new LoadingDialog(this);
		// The loading dialog started here is stopped by handler message 0 or 1; message 0 also
		// arrives from the 3-second badge task, so the dialog closes even if no reply comes.
		dialog.startLoading();
		// The extras are read only when "gwid" is present; otherwise name and effective stay null,
		// so the title is set to null and the validity shows the permanent text.
		if (getIntent() != null) {
			if (getIntent().getExtras() != null) {
				if (getIntent().getExtras().getString("gwid") != null) {
					gwid = getIntent().getExtras().getString("gwid");
					name = getIntent().getExtras().getString("name");
					effective = getIntent().getExtras().getString("effective");
				}
			}

		}
		phoneMac = new CmdDataTools(this).getPhoneMac();
		Log.d("szh", phoneMac);
		initView();
		// 注册广播接收器，收到刷新广播时更新状态
		receiveBroadCast = new ReceiveBroadCast();
		IntentFilter filter = new IntentFilter();
		filter.addAction("refresh");
		// A broadcast with action "refresh" and boolean extra "refresh" set to true requests the
		// status at once instead of waiting for the timer; onDestroy unregisters the receiver.
		registerReceiver(receiveBroadCast, filter);
	}

	/**
	 * 接收刷新广播
	 * 
	 */
	public class ReceiveBroadCast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			boolean refresh = intent.getBooleanExtra("refresh",
					false);
			if (refresh) {
				refreshStatus();
			}

		}

	}

	/**
	 * 刷新状态信息
	 */
	private void refreshStatus() {
		// When the network check fails, nothing is sent and the screen keeps its last state.
		if (new NetworkCheck(this).checkNet(this)) {
			// The listener is set again before each request so that the reply is delivered to this
			// activity's response method.
			con.setListener(this);
			con.getSingleDeviceStatue(Zksmart.zksmart.getShareVlues("SID"),
					gwid);
		}
	}

	/**
	 * 初始化所有的控件
	 */
	private void initView() {
		// cd_spray is the command template handed to InputDialog on spray clicks; its function
		// code "010" is fixed here once and never changed.
		cd_spray = new ConfigData();
		cd_spray.setCmddata(new CmdData());
		cd_spray.getCmddata().setFuncationCode("010");
		con = ConnetionTools.instean(HomesDetailActivity.this);
		con.setListener(this);
		timer = new Timer();
		preferences = getSharedPreferences("GWid", Context.MODE_PRIVATE);
		editor = preferences.edit();
		dbManager = new DBManager(this);
		devices = (GridView) findViewById(R.id.homes_dev);
		devices.setVerticalScrollBarEnabled(false);
		dtl = new ArrayList<DeviceTypeList>();
		data = new ArrayList<DeviceTypeList>();
		adapter = new HomeDeviceAdapter(HomesDetailActivity.this, dtl);
		devices.setAdapter(adapter);
		devices.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int id,
					long rowId) {
				// The grid position id is used both to fetch the tapped item and as the "id" extra
				// for FamailyDoorActivity.
				DeviceTypeList d = (DeviceTypeList) parent.getAdapter().getItem(
						id);
				deviceno = d.getDeviceno();
				// Refreshes the badge before leaving the screen.
				handler.sendEmptyMessage(0);
				// Code 036, which getTypeName labels intelligent control, needs host type 8, and
				// 038, the timed reminder, accepts 4 or 8. Any other type posts message 5, the
				// old-host toast. getIsNew returns 0 until a status reply has set sgs, so both
				// tiles are refused before the first reply.
				if (deviceno.equals("036")) {
					if (getIsNew() == 8) {
						editor.putString("deviceno", d.getDeviceno());
						editor.commit();
						Intent i = new Intent(HomesDetailActivity.this,
								ControlActivity.class);
						startActivity(i);
					} else {
						handler.sendEmptyMessage(5);
					}

				} else if (deviceno.equals("038")) {// 定时提醒
					if(getIsNew() == 4 || getIsNew() == 8){
						Intent i = new Intent(HomesDetailActivity.this,TimedReminderActivity.class);
						startActivity(i);
					}else{
						handler.sendEmptyMessage(5);
					}
				}else if(deviceno.equals("056")){//跳转到摄像头界面
					// 056 is the camera tile that addLocal inserts; it has no server-side entry.
					Intent i = new Intent(HomesDetailActivity.this,MainActivity.class);
					startActivity(i);
				}
				 else {
					// Every other code opens FamailyDoorActivity with the device type, host id,
					// host name and grid position, and the device code is also saved in the "GWid"
					// preferences.
					Intent intent = new Intent(HomesDetailActivity.this,FamailyDoorActivity.class);
					Bundle b = new Bundle();
					b.putString("type", d.getDeviceno());
					b.putString("gwid", gwid);
					editor.putString("deviceno", d.getDeviceno());
					editor.commit();
					b.putString("deviceno", d.getDeviceno());
					b.putString("name", name);
					b.putInt("id", id);
					intent.putExtras(b);
					startActivity(intent);
				}
			}
		});
		titlebar = (TitlebarSet) findViewById(R.id.home_device_title);
		titlebar.setTitle(name);
		titlebar.setListener(new ClickListener() {
			@Override
			public void close() {
				finish();
			}
		});
		fang_status = (LinearLayout) findViewById(R.id.status);
		recharge = (LinearLayout) findViewById(R.id.recharge);
		spray = (ImageView) findViewById(R.id.spray_btn);
		fang_status.setOnClickListener(this);
		recharge.setOnClickListener(this);
		spray.setOnClickListener(this);
		home_menber = (Button) findViewById(R.id.home_menber);
		msg_search = (Button) findViewById(R.id.msg_search);
		num_msg = (DrawCircle) findViewById(R.id.num_msg);
		clearn_waring = (Button) findViewById(R.id.clearn_waring);
		yaoyiyao = (Button) findViewById(R.id.yaoyiyao);
		more = (Button) findViewById(R.id.more);
		more.setVisibility(View.GONE);
		about = (Button) findViewById(R.id.about);
		home_menber.setOnClickListener(this);
		msg_search.setOnClickListener(this);
		clearn_waring.setOnClickListener(this);
		yaoyiyao.setOnClickListener(this);
		about.setOnClickListener(this);
		wifi = (ImageView) findViewById(R.id.status_wifi);
		mAlarm = (ImageView) findViewById(R.id.alarm_img);
		gsm = (ImageView) findViewById(R.id.status_gsm);
		energy = (ImageView) findViewById(R.id.status_energy);
		man = (ImageView) findViewById(R.id.ishaveman);
		power = (ImageView) findViewById(R.id.power);
		cell = (TextView) findViewById(R.id.status_cell);
		temp = (TextView) findViewById(R.id.status_temp);
		humidity = (TextView) findViewById(R.id.humidity);
		status = (ImageView) findViewById(R.id.status_img);
		effectiveday = (TextView) findViewById(R.id.effectiveday);
		// Both tasks fire immediately, so the first status and device-type requests go out right
		// after initView; then the requests repeat every 10 seconds and the badge every 3. A
		// TimerTask can be scheduled only once, so these task objects cannot be reused after
		// onDestroy cancels them.
		timer.schedule(task, Calendar.getInstance().getTime(), 10000);
		timer.schedule(task_num, Calendar.getInstance().getTime(), 3000);

	}

	/**
	 * 根据状态信息显示界面
	 * 
	 * @param sgs
	 */
	private void initStatus(SingleGwStatus sgs) {
		String wifi_lv = sgs.getWifi();
		// Local records are looked up under three keys: gwid, "alarm"+gwid and "spray"+gwid. Each
		// one is used only while its time is at most 20 seconds old.
		GWStatus gwStatus = dbManager.getGWStatus(gwid);
		GWStatus gwStatus_alarm = dbManager.getGWStatus("alarm" + gwid);
		gwStatus_spray = dbManager.getGWStatus("spray" + gwid);
		// The spray button is shown only when the stored "isHost" value is "1"; for other users it
		// is hidden but still takes up its space.
		if ("1".equals(Zksmart.zksmart.getShareVlues("isHost"))) {
			// For example, a record stamped 12:00:05 read at 12:00:20 gives 15 seconds, so the
			// local spray state is shown; read at 12:00:30 it gives 25, and spray_state from the
			// server decides.
			if (gwStatus_spray.getTime() != null
					&& gettime(gwStatus_spray.getTime()) <= 20) {
				if (gwStatus_spray.getStatus().equals("spray_open")) {
					spray.setImageResource(R.drawable.img_spray_open);
				} else if (gwStatus_spray.getStatus().equals("spray_close")) {
					spray.setImageResource(R.drawable.img_spray_close);
				}
			} else if ("1".equals(spray_state)) {
				spray.setImageResource(R.drawable.img_spray_open);
			} else {
				spray.setImageResource(R.drawable.img_spray_close);
			}
		} else {
			spray.setVisibility(View.INVISIBLE);
		}
		// Any level not listed leaves the previous icon as it was; "100" selects the lan drawable
		// instead of a signal strength.
		if ("0".equals(wifi_lv)) {
			wifi.setImageResource(R.drawable.wifi0);
		} else if ("1".equals(wifi_lv)) {
			wifi.setImageResource(R.drawable.wifi_1);

		} else if ("2".equals(wifi_lv)) {
			wifi.setImageResource(R.drawable.wifi_2);
		} else if ("3".equals(wifi_lv)) {
			wifi.setImageResource(R.drawable.wifi_3);
		} else if ("4".equals(wifi_lv)) {
			wifi.setImageResource(R.drawable.wifi4);
		} else if ("100".equals(wifi_lv)) {
			wifi.setImageResource(R.drawable.lan);
		}
		String gsm_lv = sgs.getGSM();
		if ("0".equals(gsm_lv)) {
			gsm.setImageResource(R.drawable.gsm_0);
		} else if ("1".equals(gsm_lv)) {
			gsm.setImageResource(R.drawable.gsm_1);
		} else if ("2".equals(gsm_lv)) {
			gsm.setImageResource(R.drawable.gsm_2);
		} else if ("3".equals(gsm_lv)) {
			gsm.setImageResource(R.drawable.gsm_3);
		} else if ("4".equals(gsm_lv)) {
			gsm.setImageResource(R.drawable.gsm_4);
		} else if ("5".equals(gsm_lv)) {
			gsm.setImageResource(R.drawable.gsm_5);
		}
		String energy_lv = sgs.getSource();
		if ("0".equals(energy_lv)) {
			energy.setImageResource(R.drawable.energy_close);
		} else if ("1".equals(energy_lv)) {
			energy.setImageResource(R.drawable.energy);
		}
		cell.setVisibility(View.GONE);
		// A null or non-numeric power value leaves p at 0, which shows the closed cell icon. For
		// example, "60" falls in 50–74 and shows cell_3. Values above 100 or below 0 match no
		// branch and leave the icon unchanged.
		int p = 0;
		if (sgs.getPower() != null) {
			try {
				p = Integer.valueOf(sgs.getPower());
			} catch (Exception e) {
			}
		}
		if (p == 0) {
			power.setImageResource(R.drawable.cell_close);
		} else if (p > 0 && p < 25) {
			power.setImageResource(R.drawable.cell_1);
		} else if (p < 50 && p >= 25) {
			power.setImageResource(R.drawable.cell_2);
		} else if (p < 75 && p >= 50) {
			power.setImageResource(R.drawable.cell_3);
		} else if (p <= 100 && p >= 75) {
			power.setImageResource(R.drawable.cell);
		}
		// "254.0°" and a bare "°" are treated as no reading and blank the field, as is the "254.0"
		// humidity value below.
		if (sgs.getTemp() != null && !sgs.getTemp().equals("254.0°")
				&& !sgs.getTemp().equals("°")) {
			temp.setText(sgs.getTemp() + "C");
		} else {
			temp.setText("");
		}
		if (sgs.getHumidity() != null && !sgs.getHumidity().equals("254.0")) {
			humidity.setText(new HumidityAnalyze(HomesDetailActivity.this)
					.getHumidity(sgs.getHumidity()));
		} else {
			humidity.setText("");
		}

		// A fresh local arm record sets only the status icon. The server branch also sets the
		// person icon for states "0" and "2", but the ishaveman check below can overwrite it.
		if (gwStatus.getTime() != null && gettime(gwStatus.getTime()) <= 20) {
			if (gwStatus.getStatus().equals("open")) {
				status.setImageResource(R.drawable.afs_a);
			} else if (gwStatus.getStatus().equals("close")) {
				status.setImageResource(R.drawable.afs);
			} else if (gwStatus.getStatus().equals("open_athome")) {
				status.setImageResource(R.drawable.afs_b);
			}
		} else {
			if ("0".equals(sgs.getDistributedstate())) {
				status.setImageResource(R.drawable.afs);
				man.setImageResource(R.drawable.user_set);
			} else if ("1".equals(sgs.getDistributedstate())) {
				status.setImageResource(R.drawable.afs_a);
			} else if ("2".equals(sgs.getDistributedstate())) {
				status.setImageResource(R.drawable.afs_b);
				man.setImageResource(R.drawable.user_set);
			}

		}

		// This runs after both arm-state branches, so when ishaveman is "0" or "1" it decides the
		// person icon.
		if ("1".equals(sgs.getIshaveman())) {
			man.setImageResource(R.drawable.user_org);
		} else if ("0".equals(sgs.getIshaveman())) {
			man.setImageResource(R.drawable.user_set);
		}
		
		//这里判断主机是否处于报警状态
		if (gwStatus_alarm.getTime() != null
				&& gettime(gwStatus_alarm.getTime()) <= 20) {
			if (gwStatus_alarm.getStatus().equals("alarm_open")) {
				mAlarm.setImageResource(R.drawable.waring_red);
			} else if (gwStatus_alarm.getStatus().equals("alarm_close")) {
				mAlarm.setImageResource(R.drawable.waring_yel);
			}
		} else {
			if("1".equals(sgs.getSignalsound())){
				mAlarm.setImageResource(R.drawable.waring_red);
			}else if("0".equals(sgs.getSignalsound())){
				mAlarm.setImageResource(R.drawable.waring_yel);
			}
		}
		// effective comes only from the starting intent; it is never refreshed from status
		// replies.
		if (effective != null) {

			effectiveday.setText(effective);
		} else {
			effectiveday
					.setText(getString(R.string.HomesDetailActivity_permanent));
		}

	}

	/**
	 * 根据硬件版本号取主机类型码，2016年11月之前的主机返回0
	 * 
	 * @return 主机类型码
	 */
	private int getIsNew() {

		// The hardware string must be exactly 20 characters. Character 13 is the type code, 14–15
		// are read as a year and 16–17 as a month. For example, characters 13–17 "81611" give year
		// 16, month 11 and return 8. "81610" returns 0, and "81701" returns 8. A non-digit in
		// these positions throws NumberFormatException, which this method does not catch.
		if (sgs != null) {
			if (sgs.getHardware() != null) {
				if (sgs.getHardware().length() == 20) {
					char[] chars = sgs.getHardware().toCharArray();
					int year = Integer.valueOf(String.valueOf(chars[14])
							+ String.valueOf(chars[15]));
					int month = Integer.valueOf(String.valueOf(chars[16])
							+ String.valueOf(chars[17]));
					int code = Integer.valueOf(String.valueOf(chars[13]));
					if (year <= 16) {
						if (year == 16) {
							if (month >= 11) {
								return code;
							}
						}
					} else {
						return code;
					}
				}
			}
		}
		return 0;
	}

	/**
	 * 时间差转换成秒
	 * 
	 * @param time
	 *            数据库状态返回时间
	 * @return 距当前时间的秒数
	 */
	private long gettime(String time) {
		// The current time is formatted with the same pattern and parsed back, so both sides are
		// cut to whole seconds before subtracting. If time fails to parse, diff stays 0, and a
		// time in the future gives a negative value; callers' <= 20 test treats both as fresh.
		SimpleDateFormat d = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String nowtime = d.format(new Date());
		long diff = 0;
		try {
			diff = (d.parse(nowtime).getTime() - d.parse(time).getTime()) / 1000;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return diff;
	}

	private void initData(String gwid) {

		// The reply comes back to response with flag 6.
		con.listDeviceType(Zksmart.zksmart.getShareVlues("SID"), gwid);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.homes_detail, menu);
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Tapping the status panel closes the screen.
		case R.id.status:
			HomesDetailActivity.this.finish();
			break;
		case R.id.about:
			Intent intent = new Intent(HomesDetailActivity.this,
					AboutGwActivity.class);// 主机版本
			// sgs is null until the first status reply, and in that case the hardware extra is
			// sent as null.
			intent.putExtra("hardware", sgs != null ? sgs.getHardware() : null);
			startActivity(intent);
			break;
		case R.id.home_menber:
			Intent intent1 = new Intent(HomesDetailActivity.this,
					FamailyMemberActivity.class);
			Bundle c = new Bundle();
			c.putString("gwid", gwid);
			intent1.putExtras(c);
			startActivity(intent1);
			break;
		case R.id.msg_search:
			// Clears the whole "warning_list" table as well as this host's warnings, zeroes every
			// tile's count and refreshes the badge before opening the record screen.
			num_msg.setVisibility(View.INVISIBLE);
			num_msg.setNumber("0");
			dbManager.clearTable("warning_list");
			dbManager.deleteWaring(gwid);
			for (DeviceTypeList list : dtl) {
				list.setDevicealarmnum("0");
			}
			handler.sendEmptyMessage(0);
			Intent i = new Intent(HomesDetailActivity.this,
					WaringRecordActivity.class);
			Bundle b = new Bundle();
			b.putString("gwid", gwid);
			i.putExtras(b);
			startActivity(i);
			break;
		case R.id.clearn_waring:
			View view = getLayoutInflater().inflate(R.layout.dialog_hint, null);
			TextView t = (TextView) view.findViewById(R.id.dialog_hint);
			t.setText(getString(R.string.HomesDetailActivity_clear_alarm));
			new AlertDialog.Builder(HomesDetailActivity.this)
					.setCancelable(false)
					.setView(view)
					.setPositiveButton(
							getString(R.string.HomesDetailActivity_ok),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Confirming deletes only this host's warnings and zeroes each
									// tile's count; the negative button just closes the dialog.
									dbManager.deleteWaring(gwid);
									for (DeviceTypeList list : dtl) {
										list.setDevicealarmnum("0");
									}
									handler.sendEmptyMessage(0);
									Toast.makeText(
											HomesDetailActivity.this,
											getString(R.string.HomesDetailActivity_clear_success),
											Toast.LENGTH_SHORT).show();
								}
							})
					.setNegativeButton(
							getString(R.string.HomesDetailActivity_cancel),
							null).create().show();
			break;
		case R.id.yaoyiyao:
			Intent sos = new Intent(HomesDetailActivity.this, SosActivity.class);
			sos.putExtra("gwid", gwid);
			startActivity(sos);
			break;
		case R.id.spray_btn:
			InputDialog d;
			// With an open spray state, from a fresh local record or from spray_state, an
			// InputDialog asks for a user number and sends cd_spray through a new SendDataRunnable
			// that reports to mhandler with the shared loading dialog. Otherwise a hint dialog
			// opens whose OK button does nothing.
			if (gwStatus_spray != null && gwStatus_spray.getTime() != null
					&& gettime(gwStatus_spray.getTime()) <= 20) {
				if (gwStatus_spray.getStatus().equals("spray_open")) {
					d = new InputDialog(HomesDetailActivity.this);
					run = new SendDataRunnable(HomesDetailActivity.this,
							mhandler, dialog);
					d.init(cd_spray, run);
					d.setInputType(InputType.TYPE_CLASS_TEXT);
					d.setHint(getString(R.string.HomesDetailActivity_user_number));
					d.open();
				} else if (gwStatus_spray.getStatus().equals("spray_close")) {
					View view1 = getLayoutInflater().inflate(
							R.layout.dialog_hint, null);
					TextView t1 = (TextView) view1
							.findViewById(R.id.dialog_hint);
					t1.setText(getString(R.string.HomesDetailActivity_spray));
					new AlertDialog.Builder(HomesDetailActivity.this)
							.setCancelable(false)
							.setView(view1)
							.setPositiveButton(
									getString(R.string.HomesDetailActivity_ok),
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
										}
									})
							.setNegativeButton(
									getString(R.string.HomesDetailActivity_cancel),
									null).create().show();
				}
			} else {
				if ("1".equals(spray_state)) {
					d = new InputDialog(HomesDetailActivity.this);
					run = new SendDataRunnable(HomesDetailActivity.this,
							mhandler, dialog);
					d.init(cd_spray, run);
					d.setInputType(InputType.TYPE_CLASS_TEXT);
					d.setHint(getString(R.string.HomesDetailActivity_user_number));
					d.open();
				} else {
					View view2 = getLayoutInflater().inflate(
							R.layout.dialog_hint, null);
					TextView t2 = (TextView) view2
							.findViewById(R.id.dialog_hint);
					t2.setText(getString(R.string.HomesDetailActivity_spray));
					new AlertDialog.Builder(HomesDetailActivity.this)
							.setCancelable(false)
							.setView(view2)
							.setPositiveButton(
									getString(R.string.HomesDetailActivity_ok),
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {

										}
									})
							.setNegativeButton(
									getString(R.string.HomesDetailActivity_cancel),
									null).create().show();
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Receives SendDataRunnable's progress codes: 1 shows the dialog and 2 dismisses it. 3 reports
	 * success, 14 stops loading and reports execution in progress, and 4 reports a timeout. 5
	 * makes the dialog cancelable by an outside touch again and reports failure.
	 */
	private Handler mhandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				dialog.setCanceledOnTouchOutside(false);// 设置点击屏幕Dialog不消失
				dialog.show();
				break;
			case 2:
				dialog.setCanceledOnTouchOutside(false);// 设置点击屏幕Dialog不消失
				dialog.dismiss();
				break;
			case 3:
				Toast.makeText(HomesDetailActivity.this,
						getString(R.string.ConfigActivity_Execute_successfully),
						Toast.LENGTH_LONG).show();
				break;
			case 14:
				dialog.stopLoading();
				Toast.makeText(HomesDetailActivity.this,
						getString(R.string.ConfigActivity_Execute_performing),
						Toast.LENGTH_LONG).show();
				break;

			case 4:
				dialog.stopLoading();
				Toast.makeText(
						HomesDetailActivity.this,
						getString(R.string.CheckPassWardActivity_password_timeouts),
						Toast.LENGTH_LONG).show();
				break;
			case 5:
				dialog.setCanceledOnTouchOutside(true);
				dialog.dismiss();
				Toast.makeText(HomesDetailActivity.this,
						getString(R.string.ConfigActivity_Execute_failed),
						Toast.LENGTH_LONG).show();
				break;
			}
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				// No warnings hide the badge, 100 or more show three dots, and any other count is
				// shown as a number.
				if (dbManager.getWarnings(gwid).size() == 0) {
					num_msg.setVisibility(View.INVISIBLE);
				} else if (dbManager.getWarnings(gwid).size() >= 100) {

					num_msg.setVisibility(View.VISIBLE);
					num_msg.setNumber("\u00b7\u00b7\u00b7");
				} else {
					num_msg.setVisibility(View.VISIBLE);
					num_msg.setNumber("" + dbManager.getWarnings(gwid).size());
				}
				adapter.notifyDataSetChanged();
				dialog.stopLoading();
				break;
			case 1:
				dialog.stopLoading();
				RemainTools.showToast(HomesDetailActivity.this, msg.obj
						.toString(), 0);
				break;

			case 2:
				initStatus(sgs);
				break;
			case 3:
				adapter.notifyDataSetChanged();
				break;
			case 4:
				// The latest reply replaces the grid's list, the camera tile goes in at position 9
				// and the counts are redone. No redraw happens here; response posts message 0
				// right after message 4, and that redraws the grid.
				dtl.clear();
				dtl.addAll(data);
				addLocal();
				setNum();
				break;
			case 5:
				Toast.makeText(HomesDetailActivity.this,
						R.string.HomesDetailActivity_old_gw, Toast.LENGTH_LONG)
						.show();
				break;
			default:
				break;
			}

		}
	};

	@Override
	public void response(int code, String body, int flag) {
		// Any reply code other than 200 only refreshes the badge and stops loading. Flag 6 is
		// parsed as the device-type list and flag 7 as the single host status.
		if (code == 200) {
			if (flag == 6) {
				Type type = new TypeToken<DeviceTypeRev>() {
				}.getType();
				DeviceTypeRev dt = new Gson().fromJson(body, type);
				if (dt.getResult() == 1) {
					if (dt.getData() != null) {
						data.clear();
						for (DeviceTypeList d : dt.getData()) {
							// Each type gets its display name and icon from its code before being
							// stored in the database and added to data.
							d.setDeviceName(getTypeName(d.getDeviceno()));
							d.setImgid(getTypeSouce(d.getDeviceno()));
							dbManager.insertDeviceType(d);
							data.add(d);
						}
						// The grid is replaced only when the reply holds at least 9 types, because
						// addLocal inserts at index 9 and needs the list to be at least that long.
						// Smaller replies are still stored in the database but not shown.
						if (data.size() >= 9) {
							handler.sendEmptyMessage(4);
						}
						handler.sendEmptyMessage(0);
					}
				} else {
					// On a failed result the error text is shown as a toast, then message 0 stops
					// loading.
					Message msg = Message.obtain();
					msg.what = 1;
					msg.obj = dt.getError();
					handler.sendMessage(msg);
					handler.sendEmptyMessage(0);
				}
			} else if (flag == 7) {
				Type type = new TypeToken<SingleGwstatusRev>() {
				}.getType();
				// Parse errors are only printed; nothing is posted, so the loading dialog is left
				// to the 3-second badge task.
				try {
					SingleGwstatusRev sgr = new Gson().fromJson(body, type);
					if (sgr.getResult() == 1) {
						// sgs is replaced before message 2 is posted, and initStatus reads the
						// field when the message runs, so it sees the latest reply at that moment.
						sgs = sgr.getData();
						spray_state = sgs.getEjector();
						handler.sendEmptyMessage(2);
					} else {
						Message msg = Message.obtain();
						msg.what = 1;
						msg.obj = sgr.getError();
						handler.sendMessage(msg);
						setNum();
					}
					handler.sendEmptyMessage(0);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			handler.sendEmptyMessage(0);
		}
	}

	/**
	 * @return 图标资源
	 */
	public int getTypeSouce(String code) {
		// Unknown codes fall back to the sos icon, while getTypeName returns null for them.
		int i = R.drawable.sos;
		if ("015".equals(code)) {
			i = R.drawable.sos;
		} else if ("06".equals(code)) {
			i = R.drawable.fire;
		} else if ("018".equals(code)) {
			i = R.drawable.medical;
		} else if ("019".equals(code)) {
			i = R.drawable.flood;
		} else if ("05".equals(code)) {
			i = R.drawable.window;
		} else if ("09".equals(code)) {
			i = R.drawable.man;
		} else if ("03".equals(code)) {
			i = R.drawable.gas;
		} else if ("0D".equals(code)) {
			i = R.drawable.more;
		} else if ("038".equals(code)) {//定时提醒
			i = R.drawable.time;
		}else if ("014".equals(code)) {
			i = R.drawable.remote;
		} else if ("036".equals(code)) {//智能控制
			i = R.drawable.control;
		}
		return i;
	}

	/**
	 * @return 设备名称
	 */
	public String getTypeName(String code) {
		String i = null;
		if ("015".equals(code)) {
			i = getString(R.string.HomesDetailActivity_emergency_alarm);// 紧急报警sos
		} else if ("09".equals(code)) {
			i = getString(R.string.HomesDetailActivity_body_move);
		} else if ("06".equals(code)) {
			i = getString(R.string.HomesDetailActivity_smoke);
		} else if ("018".equals(code)) {
			i = getString(R.string.HomesDetailActivity_medical_for_help);
		} else if ("019".equals(code)) {
			i = getString(R.string.HomesDetailActivity_flood);// 水浸
		} else if ("05".equals(code)) {
			i = getString(R.string.HomesDetailActivity_door_window);
		} else if ("03".equals(code)) {
			i = getString(R.string.HomesDetailActivity_gas);// 可燃性气体
		} else if ("038".equals(code)) {
			i = getString(R.string.TimedReminderActivity_title);// 定时提醒
		}else if ("0D".equals(code)) {
			i = getString(R.string.HomesDetailActivity_more_detector);
		} else if ("014".equals(code)) {
			i = getString(R.string.Configuras_host_remote);
		} else if ("036".equals(code)) {
			i = getString(R.string.HomesDetailActivity_intelligent_control);
		}
		return i;
	}

	private void addLocal() {
		DeviceTypeList d1 = new DeviceTypeList();
		d1.setDeviceName(getString(R.string.HomesDetailActivity_camera));
		d1.setImgid(R.drawable.carmen);
		d1.setDeviceno("056");
		// Index 9 needs dtl to hold at least 9 items; this is called only from message 4, after a
		// reply of 9 or more.
		dtl.add(9, d1);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pairs with MobclickAgent.onResume in onResume for session tracking.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		// The badge counts are redone before the screen shows, and a status request goes out right
		// away as well as on the timer.
		notifyNum();
		super.onResume();
		refreshStatus();
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onRestart() {
		notifyNum();
		super.onRestart();
	}
	@Override
	public void onDestroy() {
		// Cancelling both tasks and the timer stops the periodic requests and badge updates once
		// the activity is destroyed; the refresh receiver goes too.
		task.cancel();
		task_num.cancel();
		timer.cancel();
		// Cancelling the tasks and the timer stops the polling. Unregistering the receiver keeps
		// it from outliving the activity.
		unregisterReceiver(receiveBroadCast);
		super.onDestroy();
	}

	@Override
	public void notifyNum() {
		String[] args = new String[2];
		// The host id comes from the preferences key "gwid", defaulting to "0", not from the gwid
		// field. args[1] is overwritten for each tile, so the count query runs once per device
		// code.
		args[0] = preferences.getString("gwid", "0");
		for (int i = 0; i < adapter.getDtl().size(); i++) {
			args[1] = ((DeviceTypeList) adapter.getDtl().get(i)).getDeviceno();
			((DeviceTypeList) adapter.getDtl()
					.get(i))
					.setDevicealarmnum(
							"" + dbManager.getWarningsByArgs(args).size());
		}
		// Message 3 redraws the grid with the new counts.
		handler.sendEmptyMessage(3);
	}

	/**
	 * Recounts warnings the same way as notifyNum but over dtl and without a redraw; after message
	 * 4, the message 0 that response queues next does the redraw.
	 */
	private void setNum() {
		// new一个字符串数组
		String[] args = new String[2];
		// 主机id
		args[0] = preferences.getString("gwid", "0");
		// 遍历，将对应设备下报警的warning数目取出。根据设备id来查找
		for (int i = 0; i < dtl.size(); i++) {
			args[1] = dtl.get(i).getDeviceno();
			dtl.get(i).setDevicealarmnum(
					"" + dbManager.getWarningsByArgs(args).size());
		}
	}

}
