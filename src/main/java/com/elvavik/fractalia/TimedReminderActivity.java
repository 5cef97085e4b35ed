/*
 * Screen that lists the timed reminders of the current gateway and shows that gateway's clock.
 * onResume asks for the reminder list, and a Timer polls the gateway status. Both replies come
 * back through response(), which parses the JSON and posts messages to the handler, so the list
 * and the clock text change only inside handleMessage. When the shared "isHost" value is "1", the
 * user can add, edit, swipe-delete and clear reminders and set the gateway clock. Those commands
 * run as SendDataRunnable threads that report back through the same handler.
 */
package com.elvavik.fractalia;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elvavik.fractalia.adapter.TimedReminderAdapter;
import com.elvavik.fractalia.entity.CmdData;
import com.elvavik.fractalia.entity.ConfigData;
import com.elvavik.fractalia.entity.Device;
import com.elvavik.fractalia.entity.SingleGwStatus;
import com.elvavik.fractalia.http.ConnetionTools;
import com.elvavik.fractalia.http.HttpResponseListener;
import com.elvavik.fractalia.rev.DeviceList;
import com.elvavik.fractalia.rev.SingleGwstatusRev;
import com.elvavik.fractalia.swipemenulistview.SwipeMenu;
import com.elvavik.fractalia.swipemenulistview.SwipeMenuCreator;
import com.elvavik.fractalia.swipemenulistview.SwipeMenuItem;
import com.elvavik.fractalia.swipemenulistview.SwipeMenuListView;
import com.elvavik.fractalia.utils.SendDataRunnable;
import com.elvavik.fractalia.view.AddListener;
import com.elvavik.fractalia.view.AlarmOffListener;
import com.elvavik.fractalia.view.ClearListener;
import com.elvavik.fractalia.view.ClickListener;
import com.elvavik.fractalia.view.LoadingDialog;
import com.elvavik.fractalia.view.Titlebar;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Registers itself with ConnetionTools before every request, so each HTTP reply, tagged by flag,
 * lands in response().
 */
public class TimedReminderActivity extends Activity implements HttpResponseListener {

	private Titlebar titlebar;

	private SwipeMenuListView timeList;

	private TimedReminderAdapter adapter;

	/**
	 * data is the adapter's list; mdata is a staging list filled in response() and copied into
	 * data by handler message 0, so the adapter's list is replaced only inside the handler.
	 */
	private List<Device> data, mdata;

	private LoadingDialog dialog;

	private Button synchronize;

	/**
	 * Gateway update-time string; message 7 reads characters 2 to 9 of it as month, day, hour and
	 * minute, so it must hold at least ten characters.
	 */
	private String gw_time;

	/**
	 * Gateway weekday as text; message 7 maps "0" to Sunday through "6" to Saturday.
	 */
	private String gw_week;

	private TextView time_tv, week_tv;

	private SingleGwStatus sgs;

	private Timer timer;

	private String gwid;

	/**
	 * True from sending the clock-set command until its result is handled: message 3 then sends
	 * the weekday command instead of refreshing, and messages 2, 4, 5 and 14 reset it.
	 */
	private boolean isSetDate = false;

	/**
	 * Runs on the Timer's thread rather than the UI thread; a TimerTask can be scheduled only
	 * once, which suits this one-per-instance field.
	 */
	TimerTask task_initdata = new TimerTask() {
		public void run() {
			refreshStatus();
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Zksmart zksmart = (Zksmart) getApplication();
		zksmart.addActivitys(this);
		setContentView(R.layout.timed_reminder);
		initView();

	}

	/**
	 * Requests the devices of type "038" under gwid; response() parses the reply in its flag 14
	 * branch.
	 */
	private void initData() {
		ConnetionTools tools = ConnetionTools.instean(this);
		tools.setListener(this);
		tools.listDeviceBelow(Zksmart.zksmart.getShareVlues("SID"), gwid, "038");

	}

	/**
	 * Requests this gateway's status; response() parses the reply in its flag 7 branch and stores
	 * the clock fields.
	 */
	private void refreshStatus() {
		ConnetionTools tools = ConnetionTools.instean(this);
		tools.setListener(this);
		tools.getSingleDeviceStatue(Zksmart.zksmart.getShareVlues("SID"), gwid);
	}

	private void initView() {
		timer = new Timer();
		dialog = new LoadingDialog(this);
		dialog.startLoading();
		// gwid is read here, before the timer starts and before onResume calls initData, both of
		// which send it.
		gwid = Zksmart.zksmart.getShareVlues("gwid");
		titlebar = (Titlebar) findViewById(R.id.time_title);
		titlebar.setTitle(getString(R.string.TimedReminderActivity_title));
		titlebar.setListener(new ClickListener() {

			@Override
			public void close() {
				finish();
			}
		});
		String isHost = Zksmart.zksmart.getShareVlues("isHost");
		// Only the exact string "1" shows the add and delete buttons; the alarm-off button below
		// is shown to every user.
		if (isHost.equals("1")) {
			titlebar.setAddVisibility(View.VISIBLE);
			titlebar.setDeleteVisibility(View.VISIBLE);
		}
		titlebar.setAlarm_offVisibility(View.VISIBLE);
		titlebar.setAddListener(new AddListener() {

			@Override
			public void add() {
				// The list holds at most 16 reminders; below that, AddTimedActivity receives the
				// slot number chosen by getCommondno.
				if (data.size() == 16) {
					Toast.makeText(TimedReminderActivity.this, R.string.TimedReminderActivity_add_full, Toast.LENGTH_LONG).show();
				} else {
					Intent intent = new Intent(TimedReminderActivity.this, AddTimedActivity.class);
					intent.putExtra("commondno", getCommondno());
					startActivity(intent);
				}

			}

		});
		titlebar.setAlarmOffListener(new AlarmOffListener() {

			@Override
			public void alarmOff() {
				// Sends function code "060" with data "0"; this runnable receives the loading
				// dialog, while the delete commands are built without it.
				ConfigData cg = new ConfigData();
				cg.setCmddata(new CmdData());
				cg.getCmddata().setFuncationCode("060");
				cg.getCmddata().setData("0");
				run = new SendDataRunnable(TimedReminderActivity.this, handler, dialog, cg);
				new Thread(run).start();
			}
		});
		titlebar.setClearListener(new ClearListener() {

			@Override
			public void clear() {
				LayoutInflater inflater = getLayoutInflater();
				View cview = inflater.inflate(R.layout.dialog_hint, null);
				TextView mhint = (TextView) cview.findViewById(R.id.dialog_hint);
				mhint.setText(R.string.TimedReminderActivity_delete_all);
				Dialog mdialog = new AlertDialog.Builder(TimedReminderActivity.this).setCancelable(false).setView(cview)
						.setPositiveButton(getString(R.string.activity_connect_xml_yes), new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Commondno "00" with code "038" targets all entries. Message 8 is
								// posted right away, so the list empties locally without waiting
								// for the command's result.
								ConfigData ConfigData = new ConfigData();
								ConfigData.setCmddata(new CmdData());
								ConfigData.getCmddata().setFuncationCode("038");
								ConfigData.getCmddata().setCommondno("00");
								run = new SendDataRunnable(TimedReminderActivity.this, handler, ConfigData);
								new Thread(run).start();
								handler.sendEmptyMessage(8);
							}
						}).setNegativeButton(getString(R.string.HomesDetailActivity_cancel), null).create();
				mdialog.show();

			}
		});
		data = new ArrayList<Device>();
		mdata = new ArrayList<Device>();
		timeList = (com.elvavik.fractalia.swipemenulistview.SwipeMenuListView) findViewById(R.id.timeList);
		time_tv = (TextView) findViewById(R.id.time);
		week_tv = (TextView) findViewById(R.id.week);
		initViewSwi();
		if (isHost.equals("1")) {
			timeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
					Intent intent = new Intent(TimedReminderActivity.this, AddTimedActivity.class);
					intent.putExtra("commondno", data.get(i).getDeviceid());
					intent.putExtra("title", data.get(i).getTitle());
					intent.putExtra("time", data.get(i).getType());
					intent.putExtra("week", data.get(i).getSensorcode());
					startActivity(intent);
				}

			});
		}
		adapter = new TimedReminderAdapter(this, data, handler, dialog);
		timeList.setAdapter(adapter);
		synchronize = (Button) findViewById(R.id.synchronize);
		if (!isHost.equals("1")) {
			synchronize.setVisibility(View.GONE);
		}
		synchronize.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LayoutInflater inflater = getLayoutInflater();
				View cview = inflater.inflate(R.layout.dialog_hint, null);
				TextView mhint = (TextView) cview.findViewById(R.id.dialog_hint);
				mhint.setText(R.string.TimedReminderActivity_synchronize_time);
				Dialog mdialog = new AlertDialog.Builder(TimedReminderActivity.this).setCancelable(false).setView(cview)
						.setPositiveButton(getString(R.string.activity_connect_xml_yes), new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialogInterface, int which) {

								// Local time as 14 digits, year through seconds. Setting isSetDate
								// makes the success message (3) go on to send the weekday.
								SimpleDateFormat d = new SimpleDateFormat("yyyyMMddHHmmss");
								String date = d.format(new Date());

								ConfigData ConfigData = new ConfigData();
								ConfigData.setCmddata(new CmdData());
								ConfigData.getCmddata().setFuncationCode("007");
								ConfigData.getCmddata().setData(date);
								run = new SendDataRunnable(TimedReminderActivity.this, handler, dialog, ConfigData);
								new Thread(run).start();
								isSetDate = true;

							}
						}).setNegativeButton(getString(R.string.HomesDetailActivity_cancel), null).create();
				mdialog.show();

			}
		});
		// Polls gateway status every 10 s starting now, on the Timer's thread. The timer is
		// cancelled in onBackPressed and onDestroy.
		timer.schedule(task_initdata, Calendar.getInstance().getTime(), 10000);
	}

	public void initViewSwi() {
		SwipeMenuCreator creator = new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
				deleteItem.setBackground(new ColorDrawable(Color.rgb(249, 63, 37)));
				deleteItem.setWidth(dp2px(60));
				deleteItem.setIcon(R.drawable.control_delete);
				menu.addMenuItem(deleteItem);
			}
		};
		timeList.setMenuCreator(creator);
		timeList.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
				switch (index) {
				case 0:
					// The swipe menu exists for every user, so the host check is repeated when the
					// delete item is tapped.
					if (Zksmart.zksmart.getShareVlues("isHost").equals("1")) {
						ConfigData cg = new ConfigData();
						cg.setCmddata(new CmdData());
						cg.getCmddata().setFuncationCode("038");
						cg.getCmddata().setCommondno(data.get(position).getDeviceid());
						run = new SendDataRunnable(TimedReminderActivity.this, handler, cg);
						new Thread(run).start();
						// Message 6 removes the row locally right after the delete thread starts,
						// without waiting for its result.
						Message message = new Message();
						message.what = 6;
						message.obj = position;
						handler.sendMessage(message);
					} else {
						Toast.makeText(TimedReminderActivity.this, R.string.TimedReminderActivity_delete_reminder, Toast.LENGTH_LONG).show();
					}

					break;
				}
				return false;
			}
		});
	}

	/**
	 * Picks the lowest free slot, zero-filled, from the numeric device ids. For ids [1,2,4] the
	 * gap between 2 and 4 gives "03"; for [1,2,3] there is no gap, so the answer is max+1, "04";
	 * for an empty list or [2,3], whose lowest id is not 1, it is "01". Equal ids differ by 0 and
	 * are skipped. Every id must parse as an integer.
	 */
	private String getCommondno() {
		String mCommondno = null;
		List<Integer> commondno = new ArrayList<Integer>();
		for (Device d : data) {
			commondno.add(Integer.valueOf(d.getDeviceid()));
		}
		Collections.sort(commondno);
		for (int j = 0; j < (commondno.size() - 1); j++) {
			int count = commondno.get(j + 1) - commondno.get(j);
			if (count >= 2) {
				mCommondno = commondno.get(j) + 1 + "";
				mCommondno = Zerofill(mCommondno);
				break;
			}
		}
		// This check overrides any gap found above whenever slot 1 is free.
		if ((commondno.size() == 0) || (commondno.get(0) != 1)) {
			mCommondno = "1";
			mCommondno = Zerofill(mCommondno);
		} else {

			if (mCommondno == null) {
				mCommondno = commondno.get(commondno.size() - 1) + 1 + "";
				mCommondno = Zerofill(mCommondno);
			}
		}

		return mCommondno;
	}

	/**
	 * Pads only one-character strings: "3" becomes "03", while "12" and "123" come back unchanged.
	 */
	public String Zerofill(String commondno) {
		if (commondno.length() < 2) {
			commondno = "0" + commondno;
		}
		return commondno;
	}

	/**
	 * Converts dp to whole pixels for the current screen density; 60 dp at density 2.0 gives 120
	 * px.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}

	/**
	 * Built during activity construction on the main thread, so this Handler uses the main looper
	 * and every case below runs on the UI thread.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {

			case 0:
				dialog.stopLoading();
				data.clear();
				data.addAll(mdata);
				adapter.notifyDataSetChanged();
				break;
			case 1:
				// Shows the loading dialog so that a touch outside it does not dismiss it.
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
				break;
			case 2:
				// During a clock sync the loading dialog stays up, because the weekday command
				// follows.
				if (isSetDate) {
					isSetDate = false;
				} else {
					dialog.setCanceledOnTouchOutside(true);
					dialog.stopLoading();
				}

				break;
			case 3:
				if (isSetDate) {
					// Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday); subtracting one
					// gives the 0 to 6 numbering that message 7 reads, so Wednesday, 4, is sent as
					// "3".
					Calendar cal = Calendar.getInstance();
					String nowWeek = (cal.get(Calendar.DAY_OF_WEEK) - 1) + "";
					ConfigData cg = new ConfigData();
					cg.setCmddata(new CmdData());
					cg.getCmddata().setFuncationCode("059");
					cg.getCmddata().setData(nowWeek);
					run = new SendDataRunnable(TimedReminderActivity.this, handler, dialog, cg);
					Runnable runnable = new Runnable() {
						@Override
						public void run() {
							new Thread(run).start();
						}
					};
					// Starts the weekday command 500 ms after the date command reported success;
					// the delayed runnable reads the run field when it fires.
					handler.postDelayed(runnable, 500);

				} else {
					// For any other successful command, the list and status are fetched again
					// after one second.
					Runnable runnable = new Runnable() {
						@Override
						public void run() {
							initData();
							refreshStatus();
						}
					};
					handler.postDelayed(runnable, 1000);
					Toast.makeText(TimedReminderActivity.this, getString(R.string.ConfigActivity_Execute_successfully), Toast.LENGTH_LONG).show();
				}

				break;
			case 4:
				if (isSetDate) {
					isSetDate = false;
				}
				Toast.makeText(TimedReminderActivity.this, getString(R.string.CheckPassWardActivity_password_timeouts), Toast.LENGTH_LONG).show();
				break;
			case 5:
				if (isSetDate) {
					isSetDate = false;
				}
				String hint = (String) msg.obj;
				Toast.makeText(TimedReminderActivity.this, hint, Toast.LENGTH_LONG).show();
				break;
			case 6:
				// msg.obj is the list position boxed as an Integer by the swipe-delete listener.
				int position = (Integer) msg.obj;
				data.remove(position);
				adapter.notifyDataSetChanged();
				break;
			case 7:

				// Rendering happens only once both status fields are present and the weekday is
				// non-empty.
				if ((gw_time != null) && (gw_week != null) && (!gw_week.equals(""))) {
					char[] timezones = gw_time.toCharArray();
					String str = "";
					// Month and day pass through Integer to drop a leading zero, while hour and
					// minute keep theirs: characters "07", "03", "09", "05" show as month "7", day
					// "3" and time "09∶05".
					String month = String.valueOf(Integer.valueOf(String.valueOf(timezones[2]) + String.valueOf(timezones[3])));
					String day = String.valueOf(Integer.valueOf(String.valueOf(timezones[4]) + String.valueOf(timezones[5])));
					String hour = String.valueOf(timezones[6]) + String.valueOf(timezones[7]);
					String minute = String.valueOf(timezones[8]) + String.valueOf(timezones[9]);
					time_tv.setText(hour + "∶" + minute);
					// A weekday outside 0 to 6 leaves str empty, so the date text shows no day
					// name.
					switch (Integer.parseInt(gw_week)) {
					case 0:
						str = getString(R.string.TimedReminderActivity_sunday);
						break;
					case 1:
						str = getString(R.string.TimedReminderActivity_monday);
						break;
					case 2:
						str = getString(R.string.TimedReminderActivity_tuesday);
						break;
					case 3:
						str = getString(R.string.TimedReminderActivity_wednesday);
						break;
					case 4:
						str = getString(R.string.TimedReminderActivity_thursday);
						break;
					case 5:
						str = getString(R.string.TimedReminderActivity_friday);
						break;
					case 6:
						str = getString(R.string.TimedReminderActivity_saturday);
					}
					getWeekText(month, day, str);
				}
				break;
			case 8:
				// Local half of the clear-all action posted from the confirm dialog.
				data.clear();
				adapter.notifyDataSetChanged();
				break;
			case 14:
				if (isSetDate) {
					isSetDate = false;
				}
				Toast.makeText(TimedReminderActivity.this, getString(R.string.ConfigActivity_Execute_performing), Toast.LENGTH_LONG).show();
				break;
			case 21:
				// Sent by response() for any non-200 status; it also stops the loading dialog.
				dialog.stopLoading();
				Toast.makeText(TimedReminderActivity.this, R.string.RouteProvingActivity_network_error, Toast.LENGTH_LONG).show();
				break;

			}

		};
	};
	/**
	 * Holds the most recently created command; each new command overwrites it.
	 */
	private SendDataRunnable run;

	/**
	 * Chinese locales get month, day and weekday with Chinese markers. Other locales replace the
	 * month number with a string resource; English puts the day after the month and all others put
	 * it before.
	 */
	public void getWeekText(String month, String day, String week) {
		if (Locale.getDefault().getLanguage().equals("zh")) {
			week_tv.setText(month + "月" + day + "日" + " " + week);
		} else {
			switch (Integer.parseInt(month)) {
			case 1:
				month = getString(R.string.TimedReminderActivity_month_1);
				break;
			case 2:
				month = getString(R.string.TimedReminderActivity_month_2);
				break;
			case 3:
				month = getString(R.string.TimedReminderActivity_month_3);
				break;
			case 4:
				month = getString(R.string.TimedReminderActivity_month_4);
				break;
			case 5:
				month = getString(R.string.TimedReminderActivity_month_5);
				break;
			case 6:
				month = getString(R.string.TimedReminderActivity_month_6);
				break;
			case 7:
				month = getString(R.string.TimedReminderActivity_month_7);
				break;
			case 8:
				month = getString(R.string.TimedReminderActivity_month_8);
				break;
			case 9:
				month = getString(R.string.TimedReminderActivity_month_9);
				break;
			case 10:
				month = getString(R.string.TimedReminderActivity_month_10);
				break;
			case 11:
				month = getString(R.string.TimedReminderActivity_month_11);
				break;
			case 12:
				month = getString(R.string.TimedReminderActivity_month_12);
			}
			if (Locale.getDefault().getLanguage().equals("en")) {
				week_tv.setText(week + ", " + month + " " + day);
			} else {
				week_tv.setText(week + ", " + day + " " + month);
			}

		}

	}

	/**
	 * The timer is cancelled before finishing; onDestroy cancels it again.
	 */
	public void onBackPressed() {
		if (timer != null) {
			timer.cancel();
		}
		finish();
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		// However the screen ends, its polling ends with it.
		timer.cancel();
		super.onDestroy();
	}

	/**
	 * Runs after onCreate and whenever the screen returns, for example from AddTimedActivity, so
	 * new or edited reminders are reloaded.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		initData();
	}

	@Override
	public void response(int code, String body, int flag) {
		if (code == 200) {
			if (flag == 14) {
				Type token = new TypeToken<DeviceList>() {
				}.getType();
				DeviceList dl = new Gson().fromJson(body, token);
				// Only result 1 replaces the staged list and posts message 0; any other result
				// posts nothing.
				if (dl.getResult() == 1) {
					mdata.clear();
					for (Device d : dl.getData()) {
						mdata.add(d);
					}
					handler.sendEmptyMessage(0);
				}
			} else {
				if (flag == 7) {
					Type token = new TypeToken<SingleGwstatusRev>() {
					}.getType();
					// A parse failure here is printed and ignored, so the time fields keep their
					// previous values.
					try {
						SingleGwstatusRev sgr = new Gson().fromJson(body, token);
						if (sgr.getResult() == 1) {
							sgs = sgr.getData();
							gw_time = sgs.getUpdatetime();
							gw_week = sgs.getWeeks();
							handler.sendEmptyMessage(7);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

		} else {
			handler.sendEmptyMessage(21);
		}

	}
}
