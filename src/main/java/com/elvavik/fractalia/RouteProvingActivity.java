/*
 * Connects a gateway module to Wi-Fi in one of three ways chosen on screen: smart-link multicast
 * of the SSID and password (gwA), EasySdk with the password (gwB), or AP mode. In AP mode the
 * phone joins the "alarm-system" network, broadcasts over UDP port 48899 until the module replies,
 * then queries it over TCP port 25000. Each run is paced by a runnable that reposts itself every
 * 50 ms and uses the progress bar as its counter, up to 1200 ticks, which is 60 s. A matching
 * close method resets that bar, releases the multicast lock and restores the controls;
 * checked_flag tells Stop, Cancel and Back which close method to call. On success meditor saves
 * the module MAC and opens the next screen.
 */
package com.elvavik.fractalia;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.hiflying.smartlink.ISmartLinker;
import com.hiflying.smartlink.OnSmartLinkListener;
import com.hiflying.smartlink.SmartLinkedModule;
import com.hiflying.smartlink.v7.MulticastSmartLinker;
import com.elvavik.fractalia.utils.CmdDataTools;
import com.elvavik.fractalia.utils.HostSetting;
import com.elvavik.fractalia.utils.TcpPacket;
import com.elvavik.fractalia.view.DialogFactory;
import com.elvavik.fractalia.wifi.WifiAdmin;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import yhq.jad.easysdk.EasySdk;

public class RouteProvingActivity extends Activity implements OnClickListener {

	/**
	 * Written by the udpBroadCast thread and then used by its TimerTask, by ReceiveData on its own
	 * thread, and by closeApMode on the main thread.
	 */
	private DatagramPacket packetToSend;
	private Socket ck_socket;
	private String ip_address;
	private String mac_address;
	/**
	 * The module's comma-separated UDP reply: index 0 is used as its IP address and index 1 as its
	 * MAC.
	 */
	private String[] moduleInfo;
	private InetAddress inetAddress;
	private DatagramSocket socket;
	/**
	 * A reply longer than this is cut to 100 bytes by DatagramPacket.
	 */
	private static final int BUFFER_SIZE = 100;
	private ReceiveData receiveData;
	public static final String EXTRA_SMARTLINK_VERSION = "EXTRA_SMARTLINK_VERSION";
	private ISmartLinker smartLinker;
	private Timer timer;
	private TimerTask task;
	private EasySdk sdk;
	private SharedPreferences preferences = null;
	private SharedPreferences.Editor editor = null;
	private WifiAdmin wifiAdmin;
	private CheckBox display_pwd;
	Button butn;
	private Button btn_cancel = null;
	boolean teo = false;
	String BUTN_STAR = "Start";
	String BUTN_STOP = "Stop";
	EditText souce_pskEditText = null;
	TextView souce_ssidText = null;
	private WifiInfo currentWifiInfo;
	private List<WifiConfiguration> configuratedList;
	private List<ScanResult> scanResultList;
	private List<ScanResult> scanResults;
	private String SCANSSID;
	private String[] mssid;
	private int networkId;
	/**
	 * Network id of the Wi-Fi the phone was on when the screen opened, handed on to the next
	 * activity.
	 */
	private int ssid_saved;
	private WifiManager manager;
	Handler handler = new Handler();
	/**
	 * 1200 ticks of 50 ms give the 60 s limit shared by all three methods.
	 */
	int Maxtime = 1200;
	ProgressBar progressBar;
	TextView tips;
	/**
	 * Counts joinApNetwork ticks after "alarm-system" has appeared in the scan; at 300 ticks,
	 * about 15 s, the join is given up.
	 */
	private int waitCount = 0;
	private RadioGroup select_gw;
	/**
	 * Saved networks store the SSID in quotes, so this quoted form is rebuilt in mlinkwifi before
	 * the receiver compares against it.
	 */
	private String CONFIGURATESSID = "\"" + SCANSSID + "\"";
	private boolean canConnectable = false;
	private boolean isConfigurated = false;
	private boolean isConnected = false;
	private boolean wifiisconnected = false;
	private String flag;
	private RadioButton gwA;
	private RadioButton gwB;
	private CheckBox ap_mode;
	private ImageButton ap_explanation;
	private LinearLayout ssid_layout;

	/**
	 * Records which method the running session used ("gwA", "gwB" or "ap_mode"), so the matching
	 * close method is chosen.
	 */
	private String checked_flag = "";
	public static WifiManager.MulticastLock lock;
	private boolean success = false;

	/**
	 * True only between onResume and onPause; timeout dialogs are shown only then.
	 */
	private boolean isRunning = true;
	/**
	 * Attempt number for the IsNew TCP query: the first IOException retries after 1 s, and the
	 * second gives up and goes on without the answer.
	 */
	private int again = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置窗体为无标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Zksmart zksmart = (Zksmart) getApplication();
		zksmart.addActivitys(this);
		setContentView(R.layout.activity_route_proving);
		manager = (WifiManager) getSystemService(WIFI_SERVICE);
		// scanResults takes whatever results the system already holds, because the scan just
		// started completes later.
		manager.startScan();
		scanResults = manager.getScanResults();
		wifiAdmin = new WifiAdmin(RouteProvingActivity.this);
		sdk = new EasySdk();
		preferences = getSharedPreferences("gw_mac", Context.MODE_PRIVATE);
		editor = preferences.edit();
		// buton_onclik compares the button label with these strings to tell whether a run is
		// active, so they must match the texts set on the button.
		BUTN_STAR = getString(R.string.activity_route_proving_xml_start);
		BUTN_STOP = getString(R.string.butn_staring);
		butn = (Button) findViewById(R.id.start);
		butn.setOnClickListener(buton_onclik);
		tips = (TextView) findViewById(R.id.tips);
		souce_pskEditText = (EditText) findViewById(R.id.et_psk);
		// The password is hidden by default; display_pwd switches between hidden and plain text.
		souce_pskEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
		souce_ssidText = (TextView) findViewById(R.id.et_ssid);
		progressBar = (ProgressBar) findViewById(R.id.ProgressBar);
		progressBar.setMax(Maxtime);
		btn_cancel = (Button) findViewById(R.id.cancel);
		btn_cancel.setOnClickListener(this);
		gwA = (RadioButton) findViewById(R.id.gwA);
		gwB = (RadioButton) findViewById(R.id.gwB);
		gwA.setOnClickListener(gwA_onclick);
		gwB.setOnClickListener(gwB_onclick);
		ap_mode = (CheckBox) findViewById(R.id.ap_mode);
		display_pwd = (CheckBox) findViewById(R.id.display_pwd);
		display_pwd.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				if (display_pwd.isChecked()) {				
					souce_pskEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());				
				} else {					
					souce_pskEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());					
				}
			}
		});	
		ap_explanation = (ImageButton) findViewById(R.id.ap_explanation);
		ap_explanation.setOnClickListener(ap_explanation_onclick);
		ssid_layout = (LinearLayout) findViewById(R.id.ssid_layout);
		select_gw = (RadioGroup) findViewById(R.id.select_gw);

		ap_mode.setOnCheckedChangeListener(ap_onchecked);
		smartLinker = MulticastSmartLinker.getInstance();
		// Fills the SSID field with the current network and creates the multicast lock, which
		// every close method releases.
		Start();

	}
    private String intToIp(int value){
		return (value & 0xFF) + "." +       
				((value >> 8) & 0xFF) + "." +    
				((value >> 16) & 0xFF) + "." +    
				(value >> 24 & 0xFF);  

    }
	/**
	 * Builds the SSIDs from the scan taken in onCreate, in scan order, keeping any duplicates.
	 */
	public String[] getdata() {
		mssid = new String[scanResults.size()];
		for (int i = 0; i < scanResults.size(); i++) {
			mssid[i] = scanResults.get(i).SSID;
		}

		return mssid;

	}

	/**
	 * 路由器链接设备
	 */
	private void Start() {
		WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
		lock = wifiManager.createMulticastLock("UDPwifi");
		if (wifiManager.isWifiEnabled()) {
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			String ssidString = wifiInfo.getSSID();
			// Removes the quotes that wrap a named SSID: "\"Home\"" has its quote at 0, so
			// substring(1, 5) gives Home.
			int lm = ssidString.indexOf('"');
			if (lm >= 0)
				ssidString = ssidString.substring(lm + 1,ssidString.length() - 1);
			souce_ssidText.setText(ssidString);
			ssid_saved = wifiInfo.getNetworkId();
		}
	}
	
	/**
	 * True only when Wi-Fi is connected and its extra info is exactly the quoted SSID
	 * "alarm-system".
	 */
	public static boolean isWifiConnected(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifiNetworkInfo = connectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (wifiNetworkInfo.isConnected()) {
			if(wifiNetworkInfo.getExtraInfo().equals("\"alarm-system\"")){
               Log.i("tag","success");
				return true;
			}
			

		}

		return false;
	}

	private void setSmartLinker() {
		smartLinker.setOnSmartLinkListener(new OnSmartLinkListener() {
			@Override
			public void onLinked(SmartLinkedModule module) {
				ip_address = module.getModuleIP();
				mac_address = module.getMac();
				if (ip_address != null && ip_address.equals("0.0.0.0"))
					mhandler.sendEmptyMessage(6);
				else {

					meditor(ip_address, mac_address);
					closeSmartLink();

				}
			}

			@Override
			public void onCompleted() {

			}

			@Override
			public void onTimeOut() {

			}

		});
	}

	OnClickListener gwA_onclick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			ap_mode.setEnabled(true);

		}
	};
	/**
	 * AP mode is offered only with gateway A, so choosing B turns it off as well.
	 */
	OnClickListener gwB_onclick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			ap_mode.setEnabled(false);
			ap_mode.setChecked(false);

		}
	};
	OnClickListener ap_explanation_onclick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (isRunning)
				new DialogFactory(RouteProvingActivity.this).ap_explanation();
		}
	};
	/**
	 * AP mode sends no SSID or password, so those fields and the gateway choice are hidden while
	 * it is checked.
	 */
	OnCheckedChangeListener ap_onchecked = new OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (isChecked) {
				ssid_layout.setVisibility(View.GONE);
				select_gw.setVisibility(View.GONE);
				tips.setText(R.string.RouteProvingActivity_tips);
			} else {
				ssid_layout.setVisibility(View.VISIBLE);
				select_gw.setVisibility(View.VISIBLE);
				tips.setText(R.string.activity_route_proving_xml_press);
			}

		}
	};
	/**
	 * One button both starts and stops: its label shows which, and Wi-Fi must be on for either.
	 */
	OnClickListener buton_onclik = new OnClickListener() {

		@Override
		public void onClick(View v) {
			WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
			if (wifiManager.isWifiEnabled()) {
				if (butn.getText().toString().equals(BUTN_STAR)) {
					gwA.setEnabled(false);
					gwB.setEnabled(false);
					ap_mode.setEnabled(false);
					// The lock is not reference-counted, so the single release in any close method
					// undoes the acquire however often Start was pressed.
					lock.setReferenceCounted(false);
					lock.acquire();
					if (gwA.isChecked()) {
						if (!ap_mode.isChecked()) {
							
							flag = "new_wifi";

							String psk = souce_pskEditText.getText().toString().trim();
							String ssid = souce_ssidText.getText().toString().trim();
							try {
								// The tick is posted before smartLinker.start, so the 60 s limit
								// still closes the session if start throws.
								handler.post(smartLinkTick);
								setSmartLinker();
								smartLinker.start(getApplicationContext(), psk, ssid);
							} catch (Exception e) {
								e.printStackTrace();

							}
							butn.setText(BUTN_STOP);
							checked_flag = "gwA";
						} else {
							flag = "ap_mode";
							// If the phone is already on alarm-system, broadcasting starts at
							// once; otherwise joinApNetwork joins that network first.
							// apModeTick runs the 60 s limit in both cases.
							if (isWifiConnected(RouteProvingActivity.this)) {
								// Both AP branches share apModeTick, whose limit covers joining
								// the network as well as waiting for the reply.
								new udpBroadCast("HF-A11ASSISTHREAD").start();
								handler.post(apModeTick);

							} else {
								handler.post(joinApNetwork);
								handler.post(apModeTick);
							}
							checked_flag = "ap_mode";
							butn.setText(BUTN_STOP);
						}
					} else if (gwB.isChecked()) {
						// Only the password is passed to EasySdk; the SSID field is not used on
						// this path.
						flag = "old_wifi";
						// The length in bytes, as the password is sent.
						int len = souce_pskEditText.getText().toString().getBytes().length;
						byte[] psk_data = souce_pskEditText.getText().toString().getBytes();
						sdk.Start(psk_data, len);
						handler.post(easySdkPoll);
						butn.setText(BUTN_STOP);
						checked_flag = "gwB";
					}
				} else {
					// A running session is stopped through the close method that matches how it
					// was started.
					if ("gwA".equals(checked_flag)) {
						closeSmartLink();
					} else if ("gwB".equals(checked_flag)) {
						closeEasySdk();
					} else if ("ap_mode".equals(checked_flag)) {
						closeApMode();
					}
				}
			} else {
				DisplayToast(getString(R.string.RouteProvingActivity_no_connect_wifi));
			}
		}

	};

	/**
	 * Counts to 1200 every 50 ms; unless a close method removes it first, it shows the timeout
	 * dialog and closes smart link.
	 */
	Runnable smartLinkTick = new Runnable() {
		public void run() {
			// The progress bar value doubles as the elapsed-tick counter. Each close method resets
			// it to 0, so the next run starts a fresh 60 s.
			int time = progressBar.getProgress();
			if (time < Maxtime) {
				time++;
				progressBar.setProgress(time);
				handler.postDelayed(smartLinkTick, 50);

			} else {
				if (time >= Maxtime&& isRunning) {
					new DialogFactory(RouteProvingActivity.this)
							.timeoutDlg();
				}
				closeSmartLink();
			}

		}
	};
	/**
	 * Polls EasySdk every 50 ms. A 42-byte answer holds the IP in bytes 32–35 and the MAC in bytes
	 * 36–41. Any other multiple of 6 gives the MAC in its first six bytes, and ip_address keeps
	 * whatever value it already had.
	 */
	Runnable easySdkPoll = new Runnable() {

		public void run() {
			byte[] recv_data = sdk.chek_data();
			// Data of any other length is no answer yet: polling goes on towards the timeout.
			if (recv_data != null && (recv_data.length == 32 + 10 || recv_data.length % 6 == 0)) {
				String StrHead = "";
				int len = recv_data.length;
				if (len == 32 + 10) {
					StrHead = "MAC=";
					ip_address = (recv_data[32] & 0xff) + "."
							+ (recv_data[33] & 0xff) + "."
							+ (recv_data[34] & 0xff) + "."
							+ (recv_data[35] & 0xff);
					int i, j;
					// Each MAC byte becomes two lowercase hex digits: byte -86 becomes 170 and
					// then "aa", and byte 5 becomes "5", padded to "05".
					for (j = 32; j < 42; j++) {
						if (j >= 36) {
							i = recv_data[j];
							if (i < 0) {
								i += 256;
							}
							String strtemp = convertDecimalToHex(i);
							if (strtemp.length() == 1) {
								strtemp = "0" + strtemp;
							}
							StrHead += strtemp;
							if (j != 41) {
								StrHead += ":";
							}
						}
					}
					// Drops "MAC=" and the colons, leaving 12 hex digits such as "aabbcc000102".
					mac_address = StrHead.substring(4);
					mac_address = mac_address.replace(":", "");
				} else if (len % 6 == 0) {
					StrHead = "MAC=";
					int i;
					for (int j = 0; j < 6; j++) {
						i = recv_data[j];
						if (i < 0)
							i += 256;
						String strtemp = convertDecimalToHex(i);
						if (strtemp.length() == 1) {
							strtemp = "0" + strtemp;
						}
						StrHead += strtemp;
						if (j != 5)
							StrHead += ":";
					}
					mac_address = StrHead.substring(4);
					mac_address = mac_address.replace(":", "");
				}
				meditor(ip_address, mac_address);
				closeEasySdk();
			} else {
				int time = progressBar.getProgress();
				if (time < Maxtime) {
					time++;
					progressBar.setProgress(time);
					handler.postDelayed(easySdkPoll, 50);
				} else {
					if (time >= Maxtime&& isRunning) {
						new DialogFactory(RouteProvingActivity.this)
								.timeoutDlg();
					}
					closeEasySdk();
				}
			}
		}
	};

	/**
	 * Every 50 ms it asks mlinkwifi to join "alarm-system" until that network appears in a scan.
	 * After that it waits for the connection; on connect it starts the broadcast and stops
	 * reposting.
	 */
	Runnable joinApNetwork = new Runnable() {
		public void run() {
			if (!wifiisconnected){
				mlinkwifi("alarm-system");
			}

			if (canConnectable) {
			
				if (isWifiConnected(RouteProvingActivity.this)) {
					new udpBroadCast("HF-A11ASSISTHREAD").start();
					// Message 4 removes any joinApNetwork still queued, since this run returns
					// without reposting.
					mhandler.sendEmptyMessage(4);
					return;
				} else {
					// The 300-tick limit counts only ticks after the network was found; before
					// that, only apModeTick ends the loop.
					waitCount++;
					if (waitCount == 300) {
						Toast.makeText(RouteProvingActivity.this, R.string.RouteProvingActivity_wifi_time_out,Toast.LENGTH_LONG).show();
						mhandler.sendEmptyMessage(2);
						return;
					}
				}
			}
			handler.postDelayed(joinApNetwork, 50);

		}
	};
	Runnable apModeTick = new Runnable() {
		public void run() {
			int time = progressBar.getProgress();
			if (time < Maxtime) {
				time++;
				progressBar.setProgress(time);
				handler.postDelayed(apModeTick, 50);
			} else {
				if (time >= Maxtime&& isRunning) {
					new DialogFactory(RouteProvingActivity.this)
							.timeoutDlg();
				}
				closeApMode();
			}
		}

	};
	/**
	 * Restarts smart link with the current field values; smartLinkTick keeps counting through the
	 * restart, so the 60 s limit is not reset.
	 */
	Runnable restartSmartLink = new Runnable() {

		@Override
		public void run() {
			String psk = souce_pskEditText.getText().toString().trim();
			String ssid = souce_ssidText.getText().toString().trim();
			try {
				setSmartLinker();
				smartLinker.start(getApplicationContext(), psk, ssid);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	};

	/**
	 * Message codes: 1, module answered, so stop broadcasting and query it after 1 s; 2, join
	 * timed out; 3, socket error; 4, stop joinApNetwork; 6, restart smart link; 7, pass
	 * moduleInfo on; 8, show MAC and IP.
	 */
	private Handler mhandler = new Handler() {
		// Created on the main thread, so worker threads post here to touch the views and start
		// activities.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Cancelling the timer stops the 5 s broadcast; ReceiveData has already closed the
			// socket. The query waits 1 s.
			case 1:
				try {
					if (timer != null) {
						timer.cancel();
					}
				} finally {
					handler.postDelayed(IsNew, 1000);
				}
				break;
			// On API 10 and lower, the general settings screen opens instead of the Wi-Fi list.
			case 2:
				closeApMode();
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
					startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
				} else {
					startActivity(new Intent(Settings.ACTION_SETTINGS));
				}

				break;
			case 3:
				closeApMode();
				break;
			case 4:
				handler.removeCallbacks(joinApNetwork);
				break;
			// Stops the current smart-link run and starts it again after 1 s through
			// restartSmartLink.
			case 6:
				smartLinker.setOnSmartLinkListener(null);
				smartLinker.stop();
				handler.postDelayed(restartSmartLink, 1000);
				break;			
			// Sent by IsNew after an answer or after its second failure.
			case 7:
				meditor(moduleInfo[0], moduleInfo[1]);
				closeApMode();
				break;
			case 8:
				Toast.makeText(RouteProvingActivity.this,mac_address+"  "+ip_address, Toast.LENGTH_LONG).show();
				break;
			}
		}
	};

	/**
	 * Lowercase hexadecimal with no padding.
	 */
	String convertDecimalToHex(int i) {
		return Integer.toHexString(i);
	}

	/**
	 * Like the other two close methods, it resets the bar to 0, removes its tick and restores the
	 * controls, so the next Start counts from zero.
	 */
	private void closeSmartLink() {
		smartLinker.setOnSmartLinkListener(null);
		smartLinker.stop();
		progressBar.setProgress(0);
		handler.removeCallbacks(smartLinkTick);
		lock.release();
		butn.setText(BUTN_STAR);
		gwA.setEnabled(true);
		gwB.setEnabled(true);
		ap_mode.setEnabled(true);
	}

	private void closeEasySdk() {
		lock.release();
		sdk.Stop();
		progressBar.setProgress(0);
		handler.removeCallbacks(easySdkPoll);
		butn.setText(BUTN_STAR);
		gwA.setEnabled(true);
		gwB.setEnabled(true);
		ap_mode.setEnabled(true);
	}

	/**
	 * Closing the socket makes a receive blocked in ReceiveData throw, which sends message 3 and
	 * calls this method again.
	 */
	private void closeApMode() {
		waitCount = 0;
		progressBar.setProgress(0);
		if (timer != null) {
			timer.cancel();
		}
		if (socket != null) {
			socket.close();
		}
		handler.removeCallbacks(joinApNetwork);
		handler.removeCallbacks(apModeTick);
		lock.release();
		butn.setText(BUTN_STAR);
		gwA.setEnabled(true);
		gwB.setEnabled(true);
		ap_mode.setEnabled(true);
	}

	/**
	 * Saves the module MAC and the phone MAC under "gw_mac", then opens ApListActivity with isNew
	 * in AP mode, or GatewayProvingActivity with the SSID and password otherwise. flag must
	 * already have been set by the start click.
	 */
	public void meditor(String ip, String mac) {
		editor.putString("gwMac", mac);
		CmdDataTools tools = new CmdDataTools(this);
		editor.putString("phoneMac", tools.getPhoneMac());
		editor.commit();

		Intent intent = new Intent();
		if (!flag.equals("ap_mode")) {
			intent.putExtra("ssid", souce_ssidText.getText().toString());
			intent.putExtra("password", souce_pskEditText.getText().toString());
		}
		intent.putExtra("ssid_saved", ssid_saved);
		intent.putExtra("ip", ip);
		intent.putExtra("mac", mac);
		intent.putExtra("flag", flag);
		if (flag.equals("ap_mode")) {
			intent.putExtra("isNew", isNew);
			intent.setClass(this, ApListActivity.class);
		} else {
			intent.setClass(this, GatewayProvingActivity.class);
		}
		startActivity(intent);
		// Cleared after being handed on, so a later run starts from false.
		if (isNew) {
			isNew = false;
		}
	}
	public void DisplayToast(String str) {
		Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
	}

	// ***************************广播**************************

	public class ReceiveData implements Runnable {
		private Thread thread = new Thread(this);
		private List<DatagramPacket> packets = new ArrayList<DatagramPacket>();
		private boolean stop;

		public void run() {
			// 接收数据报直到收到模块应答或出错
			stop = false;
			while (!stop) {
				DatagramPacket packetToReceive = new DatagramPacket(
						new byte[BUFFER_SIZE], BUFFER_SIZE);
				try {
					// 接收数据报
					socket.receive(packetToReceive);
					// 将接收到的数据报添加到packets中
					packets.add(packetToReceive);
					// The text covers the whole 100-byte buffer; trim strips the zero bytes that
					// fill its unused end.
					String packet = new String(packetToReceive.getData()).trim();
					if (packet.contains("HF-LPB")) {
						String[] fields = packet.split(",");
						if (fields.length < 2) {
							continue;
						}
						moduleInfo = fields;
						Log.i("tag", moduleInfo[0]);
						mhandler.sendEmptyMessage(1);
						break;
					} else {
						// Other traffic on port 48899, including the phone's own broadcast, is
						// skipped and the read goes on.
						continue;
					}
				} catch (SocketTimeoutException e) {
					Log.w("TAG", "Receive packet timeout!");
				} catch (Exception e) {
					if (socket != null) {
						socket.close();
					}
					mhandler.sendEmptyMessage(3);
					e.printStackTrace();
				}
				// A timeout or error reaches here, so only a matching reply or a short reply keeps
				// the loop going.
				break;
			}
			// The socket is closed on every exit path, so any later broadcast send throws and is
			// only printed.
			stop = true;
			socket.close();
		}

		void start() {
			thread.start();
		}
	}

	/**
	 * Binds port 48899 with address reuse and broadcast on, sends the payload to that port right
	 * away and every 5 s after, and reads replies on the same socket through ReceiveData. Any
	 * setup failure sends message 3.
	 */
	private class udpBroadCast extends Thread {
		byte[] data = new byte[1024];

		public udpBroadCast(String dataString) {
			data = dataString.getBytes();
		}

		public void run() {
			try {
				socket = new DatagramSocket(null);
				socket.setReuseAddress(true);
				socket.setBroadcast(true);
				socket.bind(new InetSocketAddress(48899));
				inetAddress = InetAddress.getByName(HostSetting.apply("255.255.255.255"));

				packetToSend = new DatagramPacket(data, data.length,
						inetAddress, 48899);
				timer = new Timer();
				task = new TimerTask() {
					@Override
					public void run() {
						try {
							socket.send(packetToSend);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				};
				timer.schedule(task, 0, 5000);
				receiveData = new ReceiveData();
				receiveData.start();
			} catch (IOException e) {
				if (socket != null) {
					socket.close();
				}
				mhandler.sendEmptyMessage(3);
				e.printStackTrace();
			}
		}
	}

	/**
	 * 链接wifi
	 */
	public void mlinkwifi(String ssid) {
        SCANSSID = ssid;
        CONFIGURATESSID = "\"" + SCANSSID + "\"";
        wifiAdmin = new WifiAdmin(RouteProvingActivity.this);
        // One receiver for all ticks, unregistered in onDestroy.
        if (wifiConnectReceiver == null) {
            wifiConnectReceiver = new WifiConnectReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(wifiConnectReceiver, filter);
        }

        configuratedList = wifiAdmin.getConfiguratedList();
        scanResultList = wifiAdmin.getScanResultList();

        if (scanResultList != null) {
            for (int i = 0; i < scanResultList.size(); i++) {
                // Scan results hold the bare SSID, while saved networks hold it quoted, which is
                // why both forms are compared.
                if (scanResultList.get(i).SSID.equals(SCANSSID)) {
                    canConnectable = true;
                    break;
                }
            }
            if (canConnectable) {
                wifiisconnected = true;
                if (configuratedList != null) {
                    for (int i = 0; i < configuratedList.size(); i++) {
                        if (configuratedList.get(i).SSID.equals(CONFIGURATESSID)) {
                            isConfigurated = true;
                            networkId = configuratedList.get(i).networkId;
                            break;
                        }
                    }
                    System.out.println("isConfigurated=" + isConfigurated);
                    if (isConfigurated) {
                        wifiAdmin.connectWifi(networkId);
                        System.out.println("isConnected--------->" + isConnected);
                    } else {

                        WifiConfiguration wifiInfo = wifiAdmin.CreateWifiInfo(ssid);
                        wifiAdmin.addNetwork(wifiInfo);


                    }

                }


            }

        }


    }
	/**
	 * Runs on a new thread because Android forbids network calls on the main thread. It connects
	 * to moduleInfo[0] on port 25000 with a 3 s read timeout, sends the TcpPacket bytes, and does
	 * one read of up to 512 bytes. A reply containing "000OK" sets isNew.
	 */
	private Runnable IsNew = new Runnable() {
		@Override
		public void run() {

			TcpPacket packet = new TcpPacket(RouteProvingActivity.this, moduleInfo[1], "203.0.113.10");
			byte[] datas = packet.getHexIsNewBytes().toByteArray();
			Thread connectThread = new Thread() {
				@Override
				public void run() {
					try {
						ck_socket = new Socket(moduleInfo[0], 25000);
						ck_socket.setSoTimeout(3 * 1000);
						OutputStream os = ck_socket.getOutputStream();
						os.write(datas);
						InputStream is = ck_socket.getInputStream();
						byte[] buffer = new byte[512];
						is.read(buffer);
						if (new String(buffer).contains("000OK")) {
							isNew = true;
						}
						mhandler.sendEmptyMessage(7);

						os.close();
						is.close();
						ck_socket.close();
						ck_socket = null;
					} catch (UnknownHostException e) {
						try {
							ck_socket.close();
						} catch (IOException e1) {
							e1.printStackTrace();
						}
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
						try {
							if(ck_socket != null){
								ck_socket.close();
								ck_socket = null;
							}
							// again is 1 on the first failure, so the query is posted again after
							// 1 s. On the second failure it goes on without an answer and again
							// goes back to 1.
							if (again != 2) {
								handler.postDelayed(IsNew, 1000);
								again++;
							} else {
								mhandler.sendEmptyMessage(7);
								again = 1;
							}
						} catch (IOException e1) {
							e1.printStackTrace();
						}
					}
				}
			};
			connectThread.start();

		}

	};
	/**
	 * Written by the IsNew thread, then read and cleared in meditor on the main thread after
	 * message 7.
	 */
	private boolean isNew = false;

	/**
	 * 监听wifi状态
	 */
	private BroadcastReceiver wifiConnectReceiver;

	/**
	 * On each connectivity change, sets isConnected when the current SSID equals the quoted
	 * CONFIGURATESSID.
	 */
	class WifiConnectReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo notewokInfo = connectivityManager
						.getActiveNetworkInfo();
				if (notewokInfo != null) {
					System.out.println("notewokInfo.getExtraInfo()------->"
							+ notewokInfo.getExtraInfo());
					currentWifiInfo = wifiAdmin.getCurrentWifiInfo();
					System.out.println("currentWifiInfo.getSSID()----->"
							+ currentWifiInfo.getSSID());
					if (currentWifiInfo.getSSID().equals(CONFIGURATESSID)) {
						isConnected = true;
					}
				} else {
					System.out.println("notewokInfo is null");
				}
			}
		}

	}

	/**
	 * A running session is closed before finishing, so its tick and lock do not outlive the
	 * screen.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if (butn.getText().toString().equals(BUTN_STOP)) {

			if ("gwA".equals(checked_flag)) {
				closeSmartLink();
			} else if ("gwB".equals(checked_flag)) {
				closeEasySdk();
			} else if ("ap_mode".equals(checked_flag)) {
				closeApMode();
			}
		}
		finish();
	}


	/**
	 * Cancel does the same as Back: it closes any running session, then finishes.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.cancel:
				if (butn.getText().toString().equals(BUTN_STOP)) {
					if ("gwA".equals(checked_flag)) {
						closeSmartLink();
					} else if ("gwB".equals(checked_flag)) {
						closeEasySdk();
					} else if ("ap_mode".equals(checked_flag)) {
						closeApMode();
					}
				}
				finish();
				break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		isRunning = true;
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		isRunning = false;
		MobclickAgent.onPause(this);
	}

	/**
	 * Unregisters the receiver that mlinkwifi registers, if it was ever created.
	 */
	@Override
	protected void onDestroy() {
		if (wifiConnectReceiver != null) {
			unregisterReceiver(wifiConnectReceiver);
		}
		super.onDestroy();
	}

}
