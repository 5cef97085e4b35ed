/*
 * Shows a gateway's alarm records in a pull-to-refresh list, fetched through ConnetionTools in
 * pages of 30 and answered through response(), with the DBManager cache as the fallback list when
 * a fetch fails. Rows from an answer land in mdata and reach the displayed list data only through
 * handler messages 6 (clear) and 5 (append), so the queued order of those messages decides what
 * the list shows. When the stored isHost value is "1", a long press enters a select mode for
 * deleting checked rows; outside it, the clear button empties the whole list. A date search
 * replaces the list and from then on disables both pull gestures.
 */
package com.elvavik.fractalia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jingchen.pulltorefresh.PullToRefreshLayout;
import com.elvavik.fractalia.adapter.AlarmAdapter;
import com.elvavik.fractalia.db.DBManager;
import com.elvavik.fractalia.entity.Alert;
import com.elvavik.fractalia.http.ConnetionTools;
import com.elvavik.fractalia.http.HttpResponseListener;
import com.elvavik.fractalia.rev.AlertRev;
import com.elvavik.fractalia.rev.Result;
import com.elvavik.fractalia.utils.NetworkCheck;
import com.elvavik.fractalia.utils.RemainTools;
import com.elvavik.fractalia.view.ClearListener;
import com.elvavik.fractalia.view.ClickListener;
import com.elvavik.fractalia.view.LoadingDialog;
import com.elvavik.fractalia.view.SearchListener;
import com.elvavik.fractalia.view.SelectAllListener;
import com.elvavik.fractalia.view.TitlebarDel;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class WaringRecordActivity extends Activity implements
		HttpResponseListener {

	private TitlebarDel titlebarDel;

	private ListView view;

	private List<Alert> data;

	private AlarmAdapter adapter;

	private DBManager dbManager;

	private String gwid;

	private LoadingDialog dialog;

	/**
	 * Null means every alarm type; a value from the "type" extra switches fetches to the typed
	 * query and changes which title-bar buttons appear.
	 */
	private String type = null;

	/**
	 * Pages already fetched; initData starts at offset*30, so offset 2 starts at row 60. It grows
	 * on each successful fetch that is not a pull refresh, even one that returns no rows.
	 */
	private int offset = 0;

	/**
	 * Set by the date search and never cleared in this class; while true, both pull gestures
	 * finish with code 2 and send no request.
	 */
	private boolean refresh_ban = false;

	/**
	 * True while rows show check boxes; close and back then leave this mode instead of finishing
	 * the activity.
	 */
	private boolean isSelectState = false;

	/**
	 * Holds the rows of the latest answer until handler message 5 appends them to data and empties
	 * this list.
	 */
	private List<Alert> mdata;

	private Calendar calendar;

	private String initDate;

	private int day;

	private int month;

	private int year;

	/**
	 * JSON array of the ids sent in the latest delete request.
	 */
	private String waring_id = "";
	private List<String> stringList = new ArrayList<String>();

	/**
	 * Mark a pull refresh or load-more as in flight so response() knows which pull to finish; the
	 * pull handlers reset them.
	 */
	private boolean is_refresh = false;

	private boolean is_loadmore = false;

	/**
	 * Created anew for each gesture in MyPullListener; response() and pullFailed() send it 0, 1 or
	 * 2.
	 */
	private Handler refresh_succed;

	private Handler loadmore_succed;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				dialog.stopLoading();
				adapter.notifyDataSetChanged();
				break;
			case 1:
				RemainTools.showToast(WaringRecordActivity.this,
						msg.obj.toString(),
						0);
				break;
			case 2:
				Toast.makeText(WaringRecordActivity.this,
						R.string.WaringRecordActivity_no_history,
						Toast.LENGTH_LONG).show();
				break;
			case 3:
				// The settings button is shown only in typed mode, where initView hid it.
				isSelectState = true;
				if (type != null) {
					titlebarDel.setSetting_Visibility(View.VISIBLE);
				}
				titlebarDel.setSelect_all_Visibility(View.VISIBLE);
				adapter.notifyDataSetChanged();
				break;
			case 4:
				Toast.makeText(WaringRecordActivity.this,
						R.string.WaringRecordActivity_deleted_successfully,
						Toast.LENGTH_LONG).show();
				break;
			case 5:
				// Clearing the buffer right after appending keeps one answer's rows from being
				// added twice.
				data.addAll(mdata);
				mdata.clear();
				break;
			case 6:
				data.clear();
				break;
			case 21:
				dialog.stopLoading();
				Toast.makeText(WaringRecordActivity.this,
						R.string.RouteProvingActivity_network_error,
						Toast.LENGTH_LONG).show();
				break;
			}
		};

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Zksmart zksmart = (Zksmart) getApplication();
		zksmart.addActivitys(this);
		setContentView(R.layout.activity_waring_record);
		dialog = new LoadingDialog(this);
		dialog.startLoading();
		// Both extras are optional; without "type" the list covers every alarm type.
		if (getIntent() != null && getIntent().getExtras() != null
				&& getIntent().getExtras().getString("gwid") != null) {
			gwid = getIntent().getExtras().getString("gwid");
		}
		if (getIntent() != null && getIntent().getExtras() != null
				&& getIntent().getExtras().getString("type") != null) {
			type = getIntent().getExtras().getString("type");
		}
		initView();
		// When offline, message 0 closes the loading dialog started above so the empty list stays
		// usable.
		if (new NetworkCheck(this).checkNet(this)) {
			initData();
		} else {
			handler.sendEmptyMessage(0);
			Toast.makeText(this, R.string.RouteProvingActivity_network_error,
					Toast.LENGTH_LONG).show();
		}

	}

	private void initData() {
		ConnetionTools con = ConnetionTools.instean(this);
		con.setListener(this);
		// Each page asks for 30 rows starting at offset*30.
		if (type == null) {
			con.getAlarmRecord(Zksmart.zksmart.getShareVlues("SID"), gwid,
					String.valueOf(offset * 30), "30", "");
		} else {
			con.getAlarmRecordByType(Zksmart.zksmart.getShareVlues("SID"), gwid,
					String.valueOf(offset * 30), "30", type, "");
		}
	}

	/**
	 * Refetches everything loaded so far in one request: start "0" and count offset*30, so offset
	 * 3 asks for rows 0 to 89. Because a refresh leaves offset unchanged, the next load-more
	 * continues after those rows.
	 */
	private void reloadData() {
		ConnetionTools con = ConnetionTools.instean(this);
		con.setListener(this);
		if (type == null) {
			con.getAlarmRecord(Zksmart.zksmart.getShareVlues("SID"), gwid,
					"0", String.valueOf(offset * 30), "");
		} else {
			con.getAlarmRecordByType(Zksmart.zksmart.getShareVlues("SID"), gwid,
					"0", String.valueOf(offset * 30), type, "");
		}
	}

	private void initView() {
		titlebarDel = (TitlebarDel) findViewById(R.id.waring_title_del);
		// In typed mode the settings and search buttons start invisible, so the date search below
		// only runs in untyped mode and calls getAlarmRecord.
		if (type != null) {
			titlebarDel.setSetting_Visibility(View.INVISIBLE);
			titlebarDel.setSearch_Visibility(View.INVISIBLE);
		}
		titlebarDel.setTitle(getString(R.string.WaringRecordActivity_title));
		titlebarDel.setListener(new ClickListener() {
			@Override
			public void close() {
				// Same exit from select mode as onBackPressed: hide select-all, uncheck every row
				// and redraw.
				if (isSelectState) {
					titlebarDel.setSelect_all_Visibility(View.GONE);
					if (type != null) {
						titlebarDel.setSetting_Visibility(View.GONE);
					}
					adapter.setSelectStates(false);
					for (int i = 0; i < data.size(); i++) {
						data.get(i).setStatus(false);
					}
					adapter.notifyDataSetChanged();
					isSelectState = false;
				} else {
					finish();
				}
			}
		});
		data = new ArrayList<Alert>();
		mdata = new ArrayList<Alert>();
		// The adapter shares the list object data, so changes to data show after
		// notifyDataSetChanged; it also receives this activity and the handler.
		adapter = new AlarmAdapter(this, data,
				Zksmart.zksmart.getShareVlues("SID"), this, handler);
		titlebarDel.setClearListener(new ClearListener() {
			@Override
			public void clear() {
				/* 点击数据列表的按钮"删除" */
				if (isSelectState) {
					// In select mode this button deletes the checked rows after confirmation; the
					// else branch offers to clear every row.
					View view = getLayoutInflater().inflate(
							R.layout.dialog_hint, null);
					TextView t = (TextView) view.findViewById(R.id.dialog_hint);
					t.setText(R.string.WaringRecordActivity_select);
					AlertDialog builder = new AlertDialog.Builder(WaringRecordActivity.this)
					.setView(view)
					.setPositiveButton(
							getString(R.string.HomesDetailActivity_ok),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Only this confirmation's ids are sent.
									stringList.clear();
									for (int i = 0; i < data.size(); i++) {
										if (data.get(i).getStatus()) {
											stringList.add(data.get(i).getId());
											// Removing shifts later rows down, so i-- makes the
											// loop test the row that moved into slot i; without
											// it, two adjacent checked rows would leave the second
											// one behind.
											data.remove(i);
											i--;
										}
									}
									waring_id = new Gson().toJson(stringList);
									// "[]" means no row was checked: nothing is sent and select
									// mode stays on.
									if (!waring_id.equals("[]")) {
										titlebarDel
												.setSelect_all_Visibility(View.GONE);
										if (type != null) {
											titlebarDel
													.setSetting_Visibility(View.GONE);
										}
										adapter.setSelectStates(false);
										isSelectState = false;

										adapter.notifyDataSetChanged();
										Log.d("delete", waring_id);
										ConnetionTools connetionTools = ConnetionTools
												.instean(WaringRecordActivity.this);
										connetionTools
												.setListener(WaringRecordActivity.this);
										// The rows are already gone locally; if the answer reports
										// an error, response() only toasts it and does not restore
										// them.
										connetionTools
												.log(Zksmart.zksmart.getShareVlues("SID"),
														gwid, "warning",
														waring_id);
									}
								}
							})
					.setNegativeButton(
							getString(R.string.HomesDetailActivity_cancel),
							null).create();
							builder.show();
							}
							//点击数据列表的按钮“清空”
					 else {
						 View view = getLayoutInflater().inflate(
									R.layout.dialog_hint, null);
							TextView t = (TextView) view.findViewById(R.id.dialog_hint);
							t.setText(getString(R.string.WaringRecordActivity_empty_alarm_list));
							AlertDialog builder = new AlertDialog.Builder(WaringRecordActivity.this)
							.setView(view)
							.setPositiveButton(
									getString(R.string.HomesDetailActivity_ok),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,
												int which) {
											// Empties the list locally before the request, which
											// passes null in place of the id list used by delete.
											data.clear();
											adapter.notifyDataSetChanged();
												ConnetionTools connetionTools = ConnetionTools
														.instean(WaringRecordActivity.this);
												connetionTools
														.setListener(WaringRecordActivity.this);
												connetionTools
														.log(Zksmart.zksmart.getShareVlues("SID"),
																gwid, "warning",
																null);
										}
									})
							.setNegativeButton(
									getString(R.string.HomesDetailActivity_cancel),
									null).create();
						builder.show();
					}

				}
		});
		titlebarDel.setSearchListener(new SearchListener() {
			@Override
			public void search() {
				LinearLayout dateTimeLayout = (LinearLayout) getLayoutInflater()
						.inflate(R.layout.waring_record_query, null);
				DatePicker datePicker = (DatePicker) dateTimeLayout
						.findViewById(R.id.datepicker);
				// Today's date starts the picker and is the query date if the user confirms
				// without changing it.
				calendar = Calendar.getInstance();
				year = calendar.get(Calendar.YEAR);
				month = calendar.get(Calendar.MONTH);
				day = calendar.get(Calendar.DAY_OF_MONTH);
				// Calendar.MONTH counts from 0, hence the +1; Zerofill pads to two digits, so
				// month index 2 and day 7 become "03" and "07", the same yyyyMMdd shape the
				// formatter below produces.
				initDate = String.valueOf(year)
						+ Zerofill(String.valueOf(month + 1))
						+ Zerofill((String.valueOf(day)));
				datePicker.init(year, month, day,
						new DatePicker.OnDateChangedListener() {

							@Override
							public void onDateChanged(DatePicker view,
									int year, int monthOfYear, int dayOfMonth) {
								// Reads the date from the picker instead of the arguments; both
								// carry the same values.
								calendar.set(view.getYear(), view.getMonth(),
										view.getDayOfMonth());
								SimpleDateFormat sdf = new SimpleDateFormat(
										"yyyyMMdd");
								initDate = sdf.format(calendar.getTime());
							}
						});
				new AlertDialog.Builder(WaringRecordActivity.this)
						.setView(dateTimeLayout)
						.setCancelable(false)
						.setPositiveButton(
								getString(R.string.common_datetime_xml_OK),
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int whichButton) {
										WaringRecordActivity.this.dialog.startLoading();
										// From now on pulls are refused, so paging cannot append
										// ordinary pages to the searched day's rows.
										refresh_ban = true;
										// Message 6 empties the list and 0 redraws it (and closes
										// the loading dialog) before the answer arrives; the day's
										// rows then come in through message 5.
										handler.sendEmptyMessage(6);
										handler.sendEmptyMessage(0);
										ConnetionTools con = ConnetionTools
												.instean(WaringRecordActivity.this);
										con.setListener(WaringRecordActivity.this);
										// All of the day's rows, from its first.
										con.getAlarmRecord(
												Zksmart.zksmart.getShareVlues("SID"),
												gwid,
												"0", "0",
												initDate);
									}
								})
						.setNegativeButton(
								getString(R.string.HomesDetailActivity_cancel),
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int whichButton) {
									}
								}).show();
			}
		});
		titlebarDel.setSelectAllListener(new SelectAllListener() {
			@Override
			public void select() {
				// Stays true for an empty list, where the loops below have nothing to change.
				boolean isSelectAll = true;
				for (int i = 0; i < data.size(); i++) {
					isSelectAll = isSelectAll && data.get(i).getStatus();
				}
				// Toggles: if every row is checked, all are unchecked; a partial or empty
				// selection checks all.
				if (isSelectAll) {
					for (int i = 0; i < data.size(); i++) {
						data.get(i).setStatus(false);
					}
				} else {
					for (int i = 0; i < data.size(); i++) {
						data.get(i).setStatus(true);
					}
				}
				adapter.notifyDataSetChanged();
			}
		});
		dbManager = new DBManager(this);
		PullToRefreshLayout pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.record_list);
		pullToRefreshLayout.setOnPullListener(new MyPullListener());
		view = (ListView) pullToRefreshLayout.getPullableView();
		view.setAdapter(adapter);
		// Other users never reach select mode, so for them the clear button always offers to empty
		// the whole list.
		if ("1".equals(Zksmart.zksmart.getShareVlues("isHost"))) {
			view.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> adapterView,
						View view, int i, long l) {
					adapter.setSelectStates(true);
					handler.sendEmptyMessage(3);
					return true;
				}
			});
		}

	}

	/** 日期补零 */
	public String Zerofill(String time) {
		// "7" becomes "07" and "12" is unchanged; only one missing digit is added.
		return time.length() < 2 ? "0" + time : time;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.waring_record, menu);
		return true;
	}

	/**
	 * flag 9 answers a record fetch; flag 16 answers a delete or clear request. Any code other
	 * than 200 shows the network error. A failed fetch ends a pending pull with code 1.
	 */
	@Override
	public void response(int code, String body, int flag) {
		if (code == 200) {
			if (flag == 9) {
				Type t = new TypeToken<AlertRev>() {
				}.getType();
				AlertRev rev = new Gson().fromJson(body, t);
				if (rev != null && rev.getResult() == 1) {
					if (!is_refresh) {
						// A refresh refetches rows already counted, so only other fetches advance
						// the page.
						offset++;
					}
					for (Alert a : rev.getData().getData()) {
						// Each row is cached before display; the cache becomes the list when a
						// later fetch fails.
						dbManager.insertAlert(a);
						Log.d("szh", a.getId());
						a.setStatus(false);
						mdata.add(a);
					}
					// Empty answer: a pending pull finishes with code 2; a first load or a search
					// shows the no-history toast instead.
					if (mdata.size() == 0) {
						if (is_refresh) {
							refresh_succed.sendEmptyMessage(1);
						} else if (is_loadmore) {
							loadmore_succed.sendEmptyMessage(1);
						} else {
							handler.sendEmptyMessage(2);
							handler.sendEmptyMessage(0);
						}
					} else {
						if (is_refresh) {
							// A refresh with rows clears the gateway's cached warnings and,
							// through message 6 queued before 5, empties the list so the refetched
							// rows replace it rather than doubling it.
							dbManager.deleteWaring(gwid);
							refresh_succed.sendEmptyMessage(0);
							handler.sendEmptyMessage(6);
						}
						if (is_loadmore) {
							loadmore_succed.sendEmptyMessage(0);
						}
						handler.sendEmptyMessage(5);
						handler.sendEmptyMessage(0);
					}
				} else {
					// An unparsable or failed result shows every cached alert from DBManager
					// instead.
					data.clear();
					data.addAll(dbManager.getAlerts());
					handler.sendEmptyMessage(0);
					pullFailed();
				}
			} else if (flag == 16) {
				Type t = new TypeToken<Result>() {
				}.getType();
				Result re = new Gson().fromJson(body, t);
				if (re.getResult() == 1) {
					handler.sendEmptyMessage(4);
				} else {
					Message msg = Message.obtain();
					msg.what = 1;
					msg.obj = re.getError();
					handler.sendMessage(msg);
				}
			}
		} else {
			// Any code other than 200 shows the network error and ends a pending pull with code 1.
			handler.sendEmptyMessage(21);
			pullFailed();
		}
	}

	/** Ends the pending pull-to-refresh or load-more with code 1 and clears its flag. */
	private void pullFailed() {
		if (is_refresh) {
			refresh_succed.sendEmptyMessage(2);
		} else if (is_loadmore) {
			loadmore_succed.sendEmptyMessage(2);
		}
	}

	@Override
	public void onBackPressed() {
		// Same select-mode exit as the title bar's close action; otherwise back finishes the
		// activity.
		if (isSelectState) {
			titlebarDel.setSelect_all_Visibility(View.GONE);
			if (type != null) {
				titlebarDel.setSetting_Visibility(View.GONE);
			}
			adapter.setSelectStates(false);
			for (int i = 0; i < data.size(); i++) {
				data.get(i).setStatus(false);
			}
			adapter.notifyDataSetChanged();
			isSelectState = false;
		} else {
			finish();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Offline pulls finish with code 1 and search-banned pulls with code 2; otherwise a request
	 * goes out and a fresh Handler waits for response() to report 0, 1 or 2, which map to finish
	 * codes 0, 2 and 1.
	 */
	public class MyPullListener implements PullToRefreshLayout.OnPullListener {
		@Override
		public void onRefresh(
				final PullToRefreshLayout pullToRefreshLayout) {
			if (!new NetworkCheck(WaringRecordActivity.this)
					.checkNet(WaringRecordActivity.this)) {
				pullToRefreshLayout.refreshFinish(1);
			} else {
				if (refresh_ban) {
					pullToRefreshLayout
							.refreshFinish(2);
				} else {
					is_refresh = true;
					// A pull refresh reloads every row fetched so far through reloadData.
					reloadData();
					// response() signals this handler: 0 after new rows, 1 when nothing came back,
					// 2 when the request failed. Each clears is_refresh so the next answer is
					// treated as a normal page.
					refresh_succed = new Handler() {
						public void handleMessage(Message msg) {
							switch (msg.what) {
							case 0:
								is_refresh = false;
								pullToRefreshLayout
										.refreshFinish(0);
								break;
							case 1:
								is_refresh = false;
								pullToRefreshLayout
										.refreshFinish(2);
								break;
							case 2:
								is_refresh = false;
								pullToRefreshLayout
										.refreshFinish(1);
								break;
							}
						};
					};
				}
			}
		}

		@Override
		public void onLoadMore(
				final PullToRefreshLayout pullToRefreshLayout) {
			if (!new NetworkCheck(WaringRecordActivity.this)
					.checkNet(WaringRecordActivity.this)) {
				pullToRefreshLayout.loadmoreFinish(1);
			} else {
				if (refresh_ban) {
					pullToRefreshLayout
							.loadmoreFinish(2);
				} else {
					is_loadmore = true;
					// Load-more asks for the next 30 rows after the offset*30 already loaded.
					initData();
					loadmore_succed = new Handler() {
						public void handleMessage(Message msg) {
							switch (msg.what) {
							case 0:
								is_loadmore = false;
								pullToRefreshLayout
										.loadmoreFinish(0);
								break;
							case 1:
								is_loadmore = false;
								pullToRefreshLayout
										.loadmoreFinish(2);
								break;
							case 2:
								is_loadmore = false;
								pullToRefreshLayout
										.loadmoreFinish(1);
								break;
							}
						};
					};
				}
			}
		}
	}

}
