/*
 * Shows the devices of one kind under a gateway in a grid. Host users can add a device by scanning
 * its barcode, and can edit or delete a device through a command dialog. onCreate reads the kind,
 * gateway id, title and device number from the intent, then initData sends two requests whose
 * replies arrive in response. Flag 14 refills the grid list; flag 38 fills the full device list,
 * which getDeviceSize filters into deviceByTypeno and deviceSize. A scan result goes through
 * getConfigData and getCommondno to build a command with the lowest free device number, which
 * InputDialog sends through the shared SendDataRunnable. That runnable reports to mhandler, whose
 * success case reloads both lists a second later, while handler refreshes the grid and shows
 * errors.
 */
package com.elvavik.fractalia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elvavik.fractalia.adapter.HomeDeviceTypeAdapter;
import com.elvavik.fractalia.db.DBManager;
import com.elvavik.fractalia.entity.CmdData;
import com.elvavik.fractalia.entity.ConfigData;
import com.elvavik.fractalia.entity.Device;
import com.elvavik.fractalia.http.ConnetionTools;
import com.elvavik.fractalia.http.HttpResponseListener;
import com.elvavik.fractalia.rev.DeviceList;
import com.elvavik.fractalia.service.NumChangeListener;
import com.elvavik.fractalia.utils.CheckCamera;
import com.elvavik.fractalia.utils.RemainTools;
import com.elvavik.fractalia.utils.SendDataRunnable;
import com.elvavik.fractalia.view.ClickListener;
import com.elvavik.fractalia.view.InputDialog;
import com.elvavik.fractalia.view.LoadingDialog;
import com.elvavik.fractalia.view.Titlebar;
import com.umeng.analytics.MobclickAgent;
import com.zbar.lib.CaptureActivity;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Acts as the HTTP reply listener for ConnetionTools and as a NumChangeListener through notifyNum.
 */
public class FamailyDoorActivity extends Activity implements
		HttpResponseListener, NumChangeListener {

	/**
	 * Items shown in the grid; for a host the last entry is the addDevice tile with id "000",
	 * which both click handlers treat as the add button.
	 */
	private List<Device> data;
	private GridView device;
	/**
	 * Public and static; handler message 3 replaces it with a new instance each time alarm counts
	 * are reloaded.
	 */
	public static HomeDeviceTypeAdapter hdta;
	private String gwid;
	private String name;
	private LoadingDialog dialog;
	private Titlebar titlebar;
	private String type;
	private ImageButton delete;
	/**
	 * One runnable shared by the long-press dialog, its delete button and the scan dialog; it is
	 * built with mhandler, so send results go there rather than to handler.
	 */
	private SendDataRunnable run;
	private ConfigData configData; // 收数据----配置数据的实体
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	private Button buy;
	/**
	 * Every device of the gateway from the flag 38 reply; it is only appended to there, so
	 * mhandler case 3 clears it before reloading or the counts would double.
	 */
	private List<Device> deviceData;
	/**
	 * Devices of this page's kind taken from deviceData; their ids decide the next free number.
	 */
	private List<Device> deviceByTypeno;
	/**
	 * Size of deviceByTypeno, compared with getSize to block adding once the kind is full.
	 */
	private int deviceSize = 0;
	private DBManager dbManager;
	private String deviceno;
	private Device addDevice;
	private String Commondno;
	/**
	 * Command built from the last scan; mhandler case 15 replaces its bool value.
	 */
	private ConfigData cd;
	private static final int REQUEST_CODE_GETUID_BY_SCAN_BARCODE = 0;
	private int imgId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Zksmart app = (Zksmart) getApplication();
		app.addActivitys(this);
		setContentView(R.layout.activity_famaily_door);
		dialog = new LoadingDialog(this);
		// Stays up until handler message 2 or 21 stops it after a reply.
		dialog.startLoading();
		data = new ArrayList<Device>();
		deviceData = new ArrayList<Device>();
		deviceByTypeno = new ArrayList<Device>();
		run = new SendDataRunnable(this, mhandler, dialog);
		// The other extras are read only when a "type" extra is present.
		if (getIntent() != null && getIntent().getExtras() != null
				&& getIntent().getExtras().getString("type") != null) {
			type = getIntent().getExtras().getString("type");
			gwid = getIntent().getExtras().getString("gwid");
			name = getIntent().getExtras().getString("name");
			deviceno = getIntent().getExtras().getString("deviceno");
		}
		// Add tile with zero alarms; response appends it only for hosts.
		addDevice = new Device();
		addDevice.setDeviceid("000");
		addDevice.setTitle(getString(R.string.FamailyDoorActivity_add_device));
		addDevice.setDevicealarmnum("0");
		initView();
		initData(type);

	}

	private void initData(String type) {
		// Each reply is told apart in response by its flag, so the two calls need no ordering;
		// both use the session id stored under "SID".
		ConnetionTools tools = ConnetionTools.instean(this);
		tools.setListener(this);
		tools.listDeviceBelow(
				Zksmart.zksmart.getShareVlues("SID"), gwid,
				type);
		tools.listDeviceAll(
				Zksmart.zksmart.getShareVlues("SID"), gwid, "");// 得到当前网关下所有的设备信息
	}

	/**
	 * 
	 * @初始化视图
	 */
	private void initView() {
		// The gateway and device number used for alarm counts come from this preferences file, not
		// from the intent extras.
		preferences = getSharedPreferences("GWid", Context.MODE_PRIVATE);
		editor = preferences.edit();
		buy = (Button) this.findViewById(R.id.buy);
		titlebar = (Titlebar) findViewById(R.id.famaily_title);
		titlebar.setTitle(name);
		titlebar.setListener(new ClickListener() {

			/**
			 * 
			 * @重写点击返回时间
			 */
			@Override
			public void close() {
				finish();
			}
		});
		buy.setOnClickListener(new View.OnClickListener() {

			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {

				int i = getIntent().getExtras().getInt("id");
				// Only an "id" extra from 0 to 7 opens the shop, with the id appended to the toast
				// text; any other value does nothing.
				switch (i) {
				case 0:
				case 1:
				case 2:
				case 3:
				case 4:
				case 5:
				case 6:
				case 7:
					Intent intent = new Intent(FamailyDoorActivity.this,
							ShopActivity.class);
					startActivity(intent);
					Toast.makeText(
							FamailyDoorActivity.this,
							getString(R.string.FamailyDoorActivity_product_introduction)
									+ i, Toast.LENGTH_LONG).show();
					break;

				default:
					break;
				}
			}
		});
		dbManager = new DBManager(this);
		device = (GridView) this.findViewById(R.id.dev_type);
		hdta = new HomeDeviceTypeAdapter(this, data, deviceno);
		device.setAdapter(hdta);
		device.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Device d = (Device) parent.getAdapter().getItem(position);
				if (d.getDeviceid().equals("000")) {
					// Adding is refused only when the count equals the capacity exactly; e.g. type
					// "019" allows 4, so once four such devices are registered the add tile shows
					// the full message.
					if (deviceSize==getSize(type)) {
						Toast.makeText(
								FamailyDoorActivity.this,
								R.string.FamailyDoorActivity_full,
								Toast.LENGTH_LONG).show();
					} else {
						// The camera is checked before starting the scanner, whose result returns
						// to onActivityResult with request code 0.
						CheckCamera check = new CheckCamera();
						if (!check.isCameraCanUse()) {
							Toast.makeText(
									FamailyDoorActivity.this,
									getString(R.string.NoticeActivity_camera_no_permission),
									Toast.LENGTH_LONG).show();
						} else {
							Intent intent = new Intent(FamailyDoorActivity.this,
									CaptureActivity.class);
							startActivityForResult(intent,
									REQUEST_CODE_GETUID_BY_SCAN_BARCODE);
						}
					}
				} else {
					// Opening a device deletes its stored warnings and resets its badge before
					// showing the record page, so the count reads zero on return.
					dbManager.deleteWaringById(gwid, type, d.getDeviceid());
					d.setDevicealarmnum("0");
					handler.sendEmptyMessage(2);
					Intent intent = new Intent(FamailyDoorActivity.this,
							WaringRecordActivity.class);
					Bundle b = new Bundle();
					b.putString("gwid", gwid);
					// On a "014" page each device passes its own type instead of the page type.
					if (type.equals("014")) {
						b.putString("type", d.getType());
					} else {
						b.putString("type", type);
					}
					intent.putExtras(b);
					startActivity(intent);
				}
			}
		});

		// Long-press editing is wired only when the stored isHost value is "1".
		if (Zksmart.zksmart.getShareVlues("isHost")
				.equals("1")) {
			device
					.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

						@Override
						public boolean onItemLongClick(AdapterView<?> parent,
								View view, int position, long id) {
							Device d = (Device) parent.getAdapter().getItem(
									position);
							if (!d.getDeviceid().equals("000")) {
								// Edit command of type "8" keyed by the device id; bool falls back
								// to "0" when the device has none, and data is the sensor code
								// followed by the device type.
								configData = new ConfigData();
								CmdData cmdData = new CmdData();
								if (d.getLuishou() != null
										&& !d.getLuishou().equals("")) {
									cmdData.setBool(d.getLuishou());
								} else {
									cmdData.setBool("0");
								}
								cmdData.setCommondno(d.getDeviceid());
								cmdData.setData(d.getSensorcode() + d.getType());
								cmdData.setFuncationCode(d.getTypeno());
								cmdData.setTitle(d.getTitle());
								configData.setCmdtitle(d.getDeviceid());// 指令名
								configData.setType("8"); // 指令类型
								configData.setCmddata(cmdData);

								InputDialog inputDialog = new InputDialog(
										FamailyDoorActivity.this);
								delete = inputDialog.getDelete();
								delete.setVisibility(View.VISIBLE);
								delete.setOnClickListener(new View.OnClickListener() {
									/**
									 * 
									 * @重写点击响应事件
									 */
									@Override
									public void onClick(View v) {
										View mview = FamailyDoorActivity.this
												.getLayoutInflater().inflate(
														R.layout.dialog_del,
														null);
										// 确定删除设备
										new AlertDialog.Builder(
												FamailyDoorActivity.this)
												.setView(mview)
												.setPositiveButton(
														getString(R.string.HomesDetailActivity_ok),
														new DialogInterface.OnClickListener() {
															@Override
															public void onClick(
																	DialogInterface dialog,
																	int which) {
                                                              // Deletion reuses the edit command with data, type,
                                                              // name and bool cleared and the runnable's delete
                                                              // flag set.
                                                              run.setDel(true);
																configData
																		.getCmddata()
																		.setData(
																				null);
																configData
																		.getCmddata()
																		.setType(
																				null);
																configData
																		.getCmddata()
																		.setName(
																				null);
																configData
																		.getCmddata()
																		.setBool(
																				null);
																run
																		.setConfigData(configData);
																// Each confirm starts a new thread running the same
																// runnable object.
																new Thread(run)
																		.start();
																inputDialog
																		.dismiss();
															}
														})
												.setNegativeButton(
														getString(R.string.HomesDetailActivity_cancel),
														new DialogInterface.OnClickListener() {
															@Override
															public void onClick(
																	DialogInterface dialog,
																	int which) {
             
															}
														}).create().show();
									}
								});

								// Without the delete button, the dialog edits the title and bool
								// shown here and sends through the same runnable.
								inputDialog.init(configData, run);
								inputDialog.setInput(cmdData.getTitle()); // 设备名称
								inputDialog.setBool(cmdData.getBool());
								inputDialog.open();
								// Returning true consumes the press; the add tile returns false so
								// nothing happens for it.
								return true;
							}
							return false;
						}
					});
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.famaily_door, menu);
		return true;
	}

	@Override
	public void response(int code, String body, int flag) {
		// Any status other than 200 only stops loading and shows the network error toast.
		if (code == 200) {
			if (flag == 14) {
				Log.i("LISTDEV_BELOW_FLAG", body);
				Type type = new TypeToken<DeviceList>() {
				}.getType();
				DeviceList deviceList = new Gson().fromJson(body, type);
				if (deviceList.getResult() == 1) {
					// The grid list is cleared and refilled so a reload does not duplicate items.
					data.clear();
					for (Device d : deviceList.getData()) {
						data.add(d);
					}
					// Counts are filled before the add tile is appended, so the tile keeps the "0"
					// set in onCreate here.
					setNum();
					if (Zksmart.zksmart.getShareVlues("isHost")
							.equals("1")) {
						data.add(addDevice);
					}
					// Both branches post 2 so the loading dialog stops whatever the result value.
					handler.sendEmptyMessage(2);
				} else {
					handler.sendEmptyMessage(2);
				}
			} else if (flag == 38) {
				Type type = new TypeToken<DeviceList>() {
				}.getType();
				DeviceList deviceList = new Gson().fromJson(body, type);
				if (deviceList.getResult() == 1) {
					// Appended without clearing; the clearing happens in mhandler case 3 before a
					// reload.
					for (Device d : deviceList.getData()) {
						deviceData.add(d);
					}
					getDeviceSize();
				}
			}
		} else {
			handler.sendEmptyMessage(21);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) 
	{
		// 处理扫描结果
		if (requestCode == REQUEST_CODE_GETUID_BY_SCAN_BARCODE) 
		{
			if (resultCode == RESULT_OK) 
			{
				// The code is taken from "SCAN_RESULT", falling back to the "result" extra.
				String content = data.getStringExtra("SCAN_RESULT");
				if (content == null)
				{
					Bundle bundle = data.getExtras();
					if (bundle != null) 
					{
						content = bundle.getString("result");
					}
				}
				if (content != null) 
				{
					// Codes longer than 20 characters keep only uppercase letters and digits; e.g.
					// "AB12-CD34-EF56-GH78-IJ" (22 characters) becomes "AB12CD34EF56GH78IJ";
					// shorter codes are kept exactly as scanned.
					if (content.length() > 20) {
						String temp = "";
						for (int t = 0; t < content.length(); t++) {
							if (content.substring(t, t + 1).matches(
									"[A-Z0-9]{1}")) {
								temp += content.substring(t, t + 1);
							}
						}
						content = temp;
					}
					InputDialog inputDialog = new InputDialog(this);
					// The last two characters (a shorter code whole) pick the key name under type
					// "014", where "01" means remote and anything else means keypad.
					String content_type = content.substring(
							Math.max(0, content.length() - 2), content.length());
					// The command gets the next free number and the page kind's function code; the
					// scanned code becomes its data.
					cd = getConfigData(type, content_type);
					cd.getCmddata().setData(content);
					// Function code "016" keeps an existing bool or defaults it to "1"; every
					// other code is forced to "0".
					if ("016".equals(cd.getCmddata()
							.getFuncationCode())) {
						if (cd.getCmddata().getBool() == null
								|| "".equals(cd.getCmddata()
										.getBool())) {
							cd.getCmddata().setBool("1");
						}
					} else {
						cd.getCmddata().setBool("0");
					}
					inputDialog.init(cd, run);
					// The hint shows the same free number, since getCommondno is recomputed from
					// unchanged lists.
					inputDialog.setHint(getCommondno());
					inputDialog.setInputType(InputType.TYPE_CLASS_TEXT);
					if (cd.getCmddata().getFuncationCode().equals("016")) {
						// Only "016" commands give the dialog a handler.
						inputDialog.setHandler(handler);
					}
					inputDialog.open();
				}
			}
		}
	}

	/**
	 * 获取配置指令信息
	 * @param type 设备类型
	 * @param content_type 数据传输的类型
	 * @return
	 */
	private ConfigData getConfigData(String type, String content_type) {
		// Each page type maps to a function code and a localized name plus the new number; e.g.
		// type "03" with free number "004" gives code "017" and a name ending in " 004". Types
		// outside these branches get no function code, name or title.
		ConfigData configData = new ConfigData();
		Commondno = getCommondno();
		configData.setCmdtitle(Commondno);
		configData.setType("8"); // 指令类型
		CmdData cmd = new CmdData();
		cmd.setCommondno(Commondno);
		if (type.equals("05") || type.equals("09") || type.equals("0D")) {
			cmd.setFuncationCode("016");
			cmd.setName(getString(R.string.ConfigDataTools_detector) + " "
					+ Commondno);
			cmd.setTitle(getString(R.string.ConfigDataTools_detector) + " "
					+ Commondno);
		} else if (type.equals("03") || type.equals("06")) {
			cmd.setFuncationCode("017");
			cmd.setName(getString(R.string.ConfigDataTools_fire) + " "
					+ Commondno);
			cmd.setTitle(getString(R.string.ConfigDataTools_fire) + " "
					+ Commondno);
		} else if (type.equals("019")) {
			cmd.setFuncationCode("019");
			cmd.setName(getString(R.string.Configuras_host_water_detector)
					+ " " + Commondno);
			cmd.setTitle(getString(R.string.Configuras_host_water_detector)
					+ " " + Commondno);
		} else if (type.equals("015")) {
			cmd.setFuncationCode("015");
			cmd.setName(getString(R.string.Configuras_host_emergency_sos)
					+ " " + Commondno);
			cmd.setTitle(getString(R.string.Configuras_host_emergency_sos)
					+ " " + Commondno);
		} else if (type.equals("018")) {
			cmd.setFuncationCode("018");
			cmd.setName(getString(R.string.Configuras_host_medical_sos) + " "
					+ Commondno);
			cmd.setTitle(getString(R.string.Configuras_host_medical_sos) + " "
					+ Commondno);
		} else if (type.equals("014")) {
			cmd.setFuncationCode("014");
			
			// 遥控器和键盘类似
			if (content_type.equals("01")) {
				cmd.setName(getString(R.string.Configuras_host_remote)
						+ Commondno);
				cmd.setTitle(getString(R.string.Configuras_host_remote)
						+ Commondno);
			} else {
				cmd.setName(getString(R.string.Configuras_host_wireless_keypad) + " "
						+ Commondno);
				cmd.setTitle(getString(R.string.Configuras_host_wireless_keypad) + " "
						+ Commondno);
			}
		}
		configData.setCmddata(cmd);
		return configData;
	}

	private String getCommondno() {
		// Finds the lowest free device number among this kind's ids, parsed as decimal integers
		// and sorted.
		List<Integer> commondno = new ArrayList<Integer>();
		String mCommondno = null;
		for (Device d : deviceByTypeno) {
			commondno.add(Integer.valueOf(d.getDeviceid()));
		}
		Collections.sort(commondno); // 排序操作

		// Stops at the first gap of two or more; e.g. ids 1, 2, 5 give "003".
		for (int j = 0; j < commondno.size() - 1; j++) {
			if ((commondno.get(j + 1) - commondno.get(j)) >= 2) {
				mCommondno = padLeft(String.valueOf((commondno.get(j) + 1)));
				break;
			}
		}
		// 判断是否是第一次;
		if (commondno.size() == 0 || commondno.get(0) != 1) {
			mCommondno = padLeft("1");
		} else {
			if (mCommondno == null) {
				mCommondno = padLeft(String.valueOf((commondno.get(commondno
						.size() - 1) + 1)));
			}
		}
		return mCommondno;
	}

	private String padLeft(String s) {
		// Pads to three digits for one- and two-digit input: "3" gives "003", "12" gives "012";
		// any other length also gets two zeros.
		return s.length() == 2 ? "0" + s : "00" + s;
	}

	@SuppressLint("HandlerLeak")
	Handler mhandler = new Handler() {
		@SuppressLint("HandlerLeak")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Shows the loading dialog so that touches outside it do not cancel a send in
				// progress.
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();

				break;
			case 2:
				dialog.setCanceledOnTouchOutside(true);
				dialog.dismiss();
				break;
			case 3: {
				// After success, both lists and the count are reset before reloading, because the
				// flag 38 reply only appends.
				Runnable runnable = new Runnable() {

					@Override
					public void run() {
						deviceData.clear();
						deviceByTypeno.clear();
						deviceSize = 0;
						initData(type);
					}
				};
				// The reload runs one second later, posted on handler.
				handler.postDelayed(runnable, 1000);
				Toast.makeText(FamailyDoorActivity.this,
						getString(R.string.ConfigActivity_Execute_successfully),
						Toast.LENGTH_LONG).show();
				break;
			}
			case 4:
				Toast.makeText(
						FamailyDoorActivity.this,
						getString(R.string.CheckPassWardActivity_password_timeouts),
						Toast.LENGTH_LONG).show();
				break;
			case 5: {
				// Shows a message text passed in msg.obj.
				String str = (String) msg.obj;
				Toast.makeText(FamailyDoorActivity.this, str,
						Toast.LENGTH_LONG).show();
				break;
			}
			case 14:
				dialog.stopLoading();
				Toast.makeText(FamailyDoorActivity.this,
						getString(R.string.ConfigActivity_Execute_performing),
						Toast.LENGTH_LONG).show();
				break;
			case 15:
				// 修改configdata的bool值
				cd.getCmddata().setBool(msg.obj.toString());
				break;
			}
		};
	};
	/**
	 * 定义的一个handler
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				RemainTools.showToast(FamailyDoorActivity.this, msg.obj
						.toString(), 0);
				break;
			case 2:
				// Redraws the grid from the current list and stops loading.
				hdta.notifyDataSetChanged();
				dialog.stopLoading();
				break;
			case 3:
				// Builds a fresh adapter over the same list and device number.
				hdta = null;
				hdta = new HomeDeviceTypeAdapter(FamailyDoorActivity.this,
						data, deviceno);
				device.setAdapter(hdta);
				break;

			case 21:
				// Reached on any non-200 reply.
				dialog.stopLoading();
				Toast.makeText(FamailyDoorActivity.this,
						R.string.RouteProvingActivity_network_error,
						Toast.LENGTH_LONG).show();
				break;
			}
		};
	};

	/**
	 * 获取到某一类型的设备的定义个数
	 * @param type
	 * @return
	 */
	private int getSize(String type) {
		// 获取到类型号的
		int num = 0;
		// Capacity per kind, grouped the same way as getConfigData; "015", "018" and any unlisted
		// type fall to the default of 8.
		if (type.equals("05") || type.equals("09") || type.equals("0D")) {
			num = 99;
		} else if (type.equals("019")) {
			num = 4;
		} else if (type.equals("014")) {
			num = 20;
		} else if (type.equals("03") || type.equals("06")) {
			num = 30;
		} else {
			num = 8;
		}
		return num;
	}

	/**
	 * 更具网关的设备列表，进行类型的筛选
	 */
	private void getDeviceSize() {
		// Keeps the devices whose type number equals the function code getConfigData gives this
		// page type; for any other type nothing is added and deviceSize stays as it was.
		if (deviceData != null) {
			if (type.equals("05") || type.equals("09") || type.equals("0D")) {
				for (Device d : deviceData) {
					if (d.getTypeno().equals("016")) {
						deviceByTypeno.add(d);
						deviceSize++;
					}
				}
			} else if (type.equals("03") || type.equals("06")) {
				for (Device d : deviceData) {
					if (d.getTypeno().equals("017")) {
						deviceByTypeno.add(d);
						deviceSize++;
					}
				}
			} else if (type.equals("019")) {
				for (Device d : deviceData) {
					if (d.getTypeno().equals("019")) {
						deviceByTypeno.add(d);
						deviceSize++;
					}
				}
			} else if (type.equals("015")) {
				for (Device d : deviceData) {
					if (d.getTypeno().equals("015")) {
						deviceByTypeno.add(d);
						deviceSize++;
					}
				}
			} else if (type.equals("018")) {
				for (Device d : deviceData) {
					if (d.getTypeno().equals("018")) {
						deviceByTypeno.add(d);
						deviceSize++;
					}
				}
			} else if (type.equals("014")) {
				for (Device d : deviceData) {
					if (d.getTypeno().equals("014")) {
						deviceByTypeno.add(d);
						deviceSize++;
					}
				}
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onRestart() {
		// Badges are recounted before the activity is restarted and resumed, so returning from the
		// record page shows current values.
		notifyNum();
		super.onRestart();
	}

	@Override
	protected void onResume() {
		notifyNum();
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void notifyNum() {
		// Runs one database query per grid item, the add tile included, keyed by gateway, device
		// number and device id.
		String[] args = new String[3];
		args[0] = preferences.getString("gwid", "0");
		args[1] = preferences.getString("deviceno", "0");
		for (int i = 0; i < data.size(); i++) {
			args[2] = data.get(i).getDeviceid();
			data.get(i).setDevicealarmnum(
					dbManager.getWarningsByArgs(args).size() + "");
		}
		// The grid is rebuilt through a new adapter rather than only notified.
		handler.sendEmptyMessage(3);
	}

	private void setNum() {
		// Same count as notifyNum but without a redraw, because response posts its own refresh
		// afterwards.
		String[] args = new String[3];
		args[0] = preferences.getString("gwid", "0");
		args[1] = preferences.getString("deviceno", "0");
		for (int i = 0; i < data.size(); i++) {
			args[2] = data.get(i).getDeviceid();
			data.get(i).setDevicealarmnum(
					dbManager.getWarningsByArgs(args).size() + "");
		}
	}
}
