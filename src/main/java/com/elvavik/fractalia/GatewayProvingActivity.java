/*
 * Walks a gateway device through a password check and an address setup, over TCP when it joined by
 * Wi‑Fi and over UDP when it is on a cable. initView picks the mode from the intent extras.
 * onClick builds the commit (password) or cancel (exit) command with TcpPacket. In Wi‑Fi mode a
 * worker thread opens one TCP socket per command to ip_address:25000 and reads a single reply. In
 * cable mode udpBroadCast owns a DatagramSocket on port 25000 and sends through its looper's
 * mhandler, while ReceiveData reads the replies. Worker threads report back only through handler
 * messages and posted runnables, which change screens on the UI thread.
 */
package com.elvavik.fractalia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elvavik.fractalia.utils.NetworkCheck;
import com.elvavik.fractalia.utils.TcpPacket;
import com.elvavik.fractalia.view.DialogFactory;
import com.elvavik.fractalia.view.LoadingDialog;
import com.elvavik.fractalia.wifi.WifiAdmin;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

public class GatewayProvingActivity extends Activity implements View.OnClickListener{
	private Button commit, cancel;
	private LinearLayout wifi_pw;
	private TextView cable_pw;
	/**
	 * flag picks the branch after a password OK ("old_wifi" skips the IP command) and after an
	 * exit OK ("ap_mode" reconnects the saved network); IP is the address carried by the IP
	 * command.
	 */
	private String ssid, password, flag, IP;
	private WifiAdmin wifiAdmin;
	private EditText et_gw_psk;
	/**
	 * mode is "wifi" or "cable", set once in initView before any click can read it.
	 */
	private String ip_address, mac_address, mode;
	private Socket socket, socket1;
	/**
	 * Stays null until the udpBroadCast thread has prepared its looper, so onClick and onDestroy
	 * test it before use.
	 */
	private Handler mhandler;
	private int ssid_saved;
	private boolean wait = false;
	/**
	 * i counts Wi‑Fi reconnect polls; retryflag becomes 1 when those polls time out, so the next
	 * cancel skips the exit command.
	 */
	private int retryflag = 0 , i = 0;
	private LoadingDialog dialog;
	
	/**
	 * The sending thread, the receive loop and handler cases 7 and 8 all share this socket; the
	 * receive loop, cases 7 and 8 and onDestroy may close it.
	 */
	public static DatagramSocket datagramSocket;
	private InetAddress inetAddress;
	private DatagramPacket packetToSend;
	private ReceiveData receiveData;
	private udpBroadCast udpBroadCast;
	/**
	 * Set only by a cable-mode cancel, so that ReceiveData reads a later "000OK" as exit done
	 * rather than password accepted.
	 */
	private boolean isExit = false;
	/**
	 * True only between onResume and onPause, so the failure dialog in case 3 is not built for a
	 * screen in the background.
	 */
	private boolean isRunning = true;
	/**
	 * A no-argument Handler binds to the looper of the thread that builds it, here the UI thread,
	 * so every case may touch views and start activities.
	 */
	Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 3:// Connection to the gateway failed
				dialog.stopLoading();
				if(isRunning){
				new DialogFactory(GatewayProvingActivity.this).psError();
				}
				break;
			case 5:// Open wifi setting
				// This removes the reposted poll of runnable_wifi, since that runnable queues
				// itself again after sending this message.
				handler.removeCallbacks(runnable_wifi);
				if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD_MR1) {
					startActivity(new Intent(
							android.provider.Settings.ACTION_WIFI_SETTINGS));
				} else {
					startActivity(new Intent(
							android.provider.Settings.ACTION_SETTINGS));
				}
				break;
			case 7:// 设备网关
				
				// The socket is closed first so that port 25000 is free before the next screen
				// opens.
				if(datagramSocket!=null){
				datagramSocket.close();
				}
				Intent intent = new Intent(GatewayProvingActivity.this,
						SetNameActivity.class);
				intent.putExtra("mac", mac_address);
				intent.putExtra("ip", ip_address);
				startActivity(intent);

				break;
				
			case 8:// 设备网关
				
				if(datagramSocket!=null){
					datagramSocket.close();
					}
				Intent intent1 = new Intent(GatewayProvingActivity.this,
						ChangeMacActivity.class);
				intent1.putExtra("mac", mac_address);
				intent1.putExtra("ip", ip_address);
				startActivity(intent1);

				break;
			case 51:// Password rejected

				dialog.stopLoading();
				Toast.makeText(GatewayProvingActivity.this,
						getString(R.string.password_error),
						Toast.LENGTH_LONG).show();
				break;

			}
		}
	};

	/**
	 * Passes the Wi‑Fi details on to SetNameActivity and finishes this screen, after a password OK
	 * or the IP command.
	 */
	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			Intent intent1 = new Intent(GatewayProvingActivity.this, SetNameActivity.class);
			intent1.putExtra("ssid", ssid);
			intent1.putExtra("password", password);
			intent1.putExtra("ssid_saved", ssid_saved);
			intent1.putExtra("mac", mac_address);
			intent1.putExtra("ip", ip_address);
			intent1.putExtra("flag", flag);
			startActivity(intent1);
			finish();
		}
	};

	/**
	 * Posted 700 ms after a password OK, so that setIP starts a fresh connection on port 25000.
	 */
	Runnable runSetIp = new Runnable() {

		@Override
		public void run() {
			setIP();
		}
	};

	/**
	 * Opens the device list after an exit, a failed exit or a reconnect.
	 */
	Runnable runnable2 = new Runnable() {

		@Override
		public void run() {
			Intent intent1 = new Intent(GatewayProvingActivity.this, ActivityDevices.class);
			startActivity(intent1);
			Zksmart.zksmart.cancel();
		}

	};

	Runnable runnable_wifi = new Runnable() {

		// Polls the Wi‑Fi state every 50 ms. On the 300th failure, about 15 s after the first
		// poll, it stops the dialog, sets retryflag and opens Wi‑Fi settings through message 5.
		@Override
		public void run() {
			if (isWifiConnected(GatewayProvingActivity.this)) {
				handler.post(runnable2);
				return;
			} else {
				i++;

				if (i == 300) {
					dialog.stopLoading();
					retryflag = 1;
					Toast.makeText(GatewayProvingActivity.this,
							R.string.SetNameActivity_connect_wifi_failed,
							Toast.LENGTH_LONG).show();
					handler.sendEmptyMessage(5);
				}
			}
			handler.postDelayed(runnable_wifi, 50);
		}
	};

	Runnable runnable_dialog = new Runnable() {

		@Override
		public void run() {
			dialog.stopLoading();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Registers this screen with the application object, which keeps its own list of
		// activities.
		Zksmart zksmart = (Zksmart) getApplication();
		zksmart.addActivitys(this);
		setContentView(R.layout.activity_gateway_proving);
		IP = "203.0.113.10";
		dialog = new LoadingDialog(this);
		initView();
		wifiAdmin = new WifiAdmin(GatewayProvingActivity.this);
	}

	private void initView() {
		commit = (Button) findViewById(R.id.commit);
		cancel = (Button) findViewById(R.id.cancel_gateway);
		wifi_pw = (LinearLayout) findViewById(R.id.wifi_pw);
		cable_pw = (TextView) findViewById(R.id.cable_pw);
		commit.setOnClickListener(this);
		cancel.setOnClickListener(this);
		et_gw_psk = (EditText) findViewById(R.id.et_gw_psk);
		// The password field is prefilled with this value.
		et_gw_psk.setText("123456");

		// getExtras() must not be null. An "ssid" extra means the device came through Wi‑Fi setup;
		// without it the screen runs in cable mode and shows cable_pw instead of the password
		// field.
		if (getIntent().getExtras().getString("ssid") != null) {
			ip_address = getIntent().getExtras().getString("ip");
			mac_address = getIntent().getExtras().getString("mac");
			ssid = getIntent().getExtras().getString("ssid");
			password = getIntent().getExtras().getString("password");
			ssid_saved = getIntent().getIntExtra("ssid_saved", 0);
			flag = getIntent().getExtras().getString("flag");
			mode = "wifi";
		} else {
			mac_address = getIntent().getExtras().getString("mac");
			ip_address = getIntent().getExtras().getString("ip");

			wifi_pw.setVisibility(View.GONE);
			cable_pw.setVisibility(View.VISIBLE);
			mode = "cable";

		}
		// Only cable mode starts the UDP link; in Wi‑Fi mode udpBroadCast stays null.
		if (mode.equals("cable")) {
			udpBroadCast = new udpBroadCast();
			udpBroadCast.start();
		}
	}

	/**
	 * Sends the IP command over TCP with a 5 s read timeout. The reply is not checked, and both a
	 * reply and an IOException, a timeout included, post runnable and so go on to SetNameActivity.
	 */
	public void setIP() {

		byte[] datas1 = new TcpPacket(GatewayProvingActivity.this, mac_address,
				IP).getHexIPBytes().toByteArray();
		new Thread() {
			public void run() {
				try {
					socket = new Socket(ip_address, 25000);
					socket.setSoTimeout(5000);
					OutputStream os = socket.getOutputStream();
					os.write(datas1);
					InputStream is = socket.getInputStream();
					// One read of up to 512 bytes takes the whole reply; any unused bytes stay
					// zero.
					byte[] buffer = new byte[512];// 缓冲区的大小最好和对方设备
													// UDP/TCP设置的缓冲区大小一致
					is.read(buffer);
					String str = new String(buffer);

					handler.post(runnable);
					os.close();
					is.close();
					socket.close();
					socket = null;
				} catch (UnknownHostException e) {
					try {
						socket.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
					e.printStackTrace();
				} catch (IOException e) {

					e.printStackTrace();
					try {
						if (socket != null) {
							socket.close();
							socket = null;
						}
						Log.i("IP", "Timeout!");
						
						handler.post(runnable);
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
			};

		}.start();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.gateway_proving, menu);
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.commit:
			// Both commands need an active Wi‑Fi link, checked before any packet is built.
			if(new NetworkCheck(this).isWiFiActive()){
			if (!et_gw_psk.getText().toString().trim().equals("")) {
				byte[] datas = new TcpPacket(GatewayProvingActivity.this,
						mac_address, et_gw_psk.getText().toString().trim())
						.getHexBytes().toByteArray();
				dialog.startLoading();
				if (mode.equals("wifi")) {

					new Thread() {
						public void run() {
							try {
								socket = new Socket(ip_address, 25000);
								// The password reply may take up to 60 s. A timeout raises an
								// IOException and so reaches message 3.
								socket.setSoTimeout(60000);
								OutputStream os = socket.getOutputStream();
								os.write(datas);
								InputStream is = socket.getInputStream();
								byte[] buffer = new byte[512];// 缓冲区的大小最好和对方设备
																// UDP/TCP设置的缓冲区大小一致
								is.read(buffer);
								String str = new String(buffer);
								// contains() is used because the reply sits in a zero-padded
								// 512-byte buffer. "000PWOK" goes on to the next step, and any
								// other reply gets message 51.
								if (str.contains("000PWOK")) {
									if (flag.equals("old_wifi")) {
										handler.post(runnable);
									} else {
										handler.postDelayed(runSetIp, 700);
									}

								} else {
									handler.sendEmptyMessage(51);
								}
								os.close();
								is.close();
								socket.close();
								socket = null;
							} catch (UnknownHostException e) {
								try {
									socket.close();
								} catch (IOException e1) {
									e1.printStackTrace();
								}
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
								try {
									if (socket != null) {
										socket.close();
										socket = null;
									}
									handler.sendEmptyMessage(3);
								} catch (IOException e1) {
									e1.printStackTrace();
								}
							}
						};
					}.start();
				} else {

					// In cable mode no TCP reply ends the wait, so the dialog is closed after 3 s
					// whatever comes back.
					handler.postDelayed(runnable_dialog, 3000);
					// setData must come before the message, because mhandler sends whatever data
					// holds when it runs.
					udpBroadCast.setData(datas);
					// Without its link (port 25000 taken) the connection fails at once.
					if (mhandler == null) {
						handler.sendEmptyMessage(3);
					} else {
						mhandler.obtainMessage().sendToTarget();
					}

				}
			}
			else {
				Toast.makeText(GatewayProvingActivity.this,
						getString(R.string.GatewayProvingActivity_input_password),
						Toast.LENGTH_LONG).show();
			}
			}else{
				Toast.makeText(GatewayProvingActivity.this,getString(R.string.RouteProvingActivity_network_error), Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.cancel_gateway:
			if(new NetworkCheck(this).isWiFiActive()){
			byte[] datas = new TcpPacket(GatewayProvingActivity.this,
					mac_address, "").getHexExitBytes().toByteArray();
			// After a failed reconnect (retryflag 1) the exit command is skipped and the flag is
			// reset for the next try.
			if (retryflag == 1) {
				handler.post(runnable2);
				retryflag = 0;
			} else {
				dialog.startLoading();
				if (mode.equals("wifi")) {
					new Thread() {
						public void run() {
							try {
								socket = new Socket(ip_address, 25000);// 服务器端的IP地址和端口号
								socket.setSoTimeout(5000);
								OutputStream os = socket.getOutputStream();
								os.write(datas);
								InputStream is = socket.getInputStream();
								byte[] buffer = new byte[512];// 缓冲区的大小最好和对方设备
																// UDP/TCP设置的缓冲区大小一致
								is.read(buffer);
								String str = new String(buffer);
							
								// After "000OK" in "ap_mode" the phone rejoins the saved network
								// ssid_saved, and runnable_wifi starts polling after 500 ms; every
								// other outcome, failure included, goes to the device list.
								if (str.contains("000OK")) {
									if (flag.equals("ap_mode")) {
										wifiAdmin.connectWifi(ssid_saved);
										handler.postDelayed(runnable_wifi, 500);
									} else {
										handler.post(runnable2);
									}

								} else {
									handler.post(runnable2);
								}
								os.close();
								is.close();
								socket.close();
							} catch (UnknownHostException e) {
								try {
									socket.close();
								} catch (IOException e1) {
									e1.printStackTrace();
								}
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
								try {
									if (socket != null) {
										socket.close();
									}
									handler.post(runnable2);
								} catch (IOException e1) {
									e1.printStackTrace();
								}
							}
						};
					}.start();
				} else {

					// Must be set before the exit command goes out, so that ReceiveData reads the
					// answer as exit done.
					isExit = true;
					handler.postDelayed(runnable_dialog, 3000);
					udpBroadCast.setData(datas);
					// Without its link there is nothing to exit: go to the device list.
					if (mhandler == null) {
						handler.post(runnable2);
					} else {
						mhandler.obtainMessage().sendToTarget();
					}

				}
			}
			} else {
				Toast.makeText(GatewayProvingActivity.this,
						getString(R.string.RouteProvingActivity_network_error), Toast.LENGTH_LONG)
						.show();
			}

			break;
		}

	}

	/**
	 * Reads the state of the Wi‑Fi network only; another connected network does not count.
	 */
	public static boolean isWifiConnected(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifiNetworkInfo = connectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return wifiNetworkInfo.isConnected();

	}

	/**
	 * Lowers the codes of 'a' to 'z' by 32, the offset to the upper-case letters; for example 'f'
	 * (102) becomes 'F' (70). Every other char is copied unchanged.
	 */
	public String toUpperCase(String s) {
		char[] arr = new char[s.length()];
		for (int i = 0; i < s.length(); i++) {
			char letter = s.charAt(i);

			if (letter >= 'a' && letter <= 'z') {
				letter -= 32;

			}
			arr[i] = letter;
		}
		return new String(arr);
	}

	private class udpBroadCast extends Thread {
		/**
		 * Replaced by setData before each send; the send uses the whole array length.
		 */
		byte[] data = new byte[1024];

		public void setData(byte[] databyte) {
			this.data = databyte;
		}

		@Override
		public void run() {
			try {
				// Binding port 25000 here is what later replies arrive on; if the bind fails,
				// mhandler is never created.
				datagramSocket = new DatagramSocket(25000);
				datagramSocket.setBroadcast(true);
				inetAddress = InetAddress.getByName(ip_address);
				// The receiver is started before the looper, so replies are read while this thread
				// waits for send requests.
				receiveData = new ReceiveData();
				receiveData.start();
				// Looper.prepare lets this worker thread own mhandler; Looper.loop then blocks
				// until onDestroy quits it.
				Looper.prepare();
				mhandler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						packetToSend = new DatagramPacket(data, data.length,
								inetAddress, 25000);
						try {
							datagramSocket.send(packetToSend);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				};
				Looper.loop();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Handles replies on the shared socket. "000PWOK" triggers the IP command, and the loop keeps
	 * waiting. After the exit command, "000OK" goes to the device list. "000ERROR" reports the
	 * refused password and the loop waits for the next try. The last "000OK", a timeout or any
	 * other exception ends the loop and closes the socket. Unmatched packets are ignored.
	 */
	public class ReceiveData implements Runnable {
		/**
		 * The runnable's own thread, started through start() by udpBroadCast.
		 */
		private Thread thread = new Thread(this);
		private boolean stop;
		private final static int BUFFER_SIZE = 1000;
		private List<DatagramPacket> packets = new ArrayList<DatagramPacket>();

		@Override
		public void run() {
			stop = false;
			while (!stop) {
				try {
					DatagramPacket packetToReceive = new DatagramPacket(
							new byte[BUFFER_SIZE], BUFFER_SIZE);
					datagramSocket.receive(packetToReceive);
					// Each received packet is kept in this list for the life of the loop.
					packets.add(packetToReceive);
					// trim() also strips the zero padding of the 1000-byte buffer, because it
					// drops every trailing char at or below a space.
					String packet = new String(packetToReceive.getData())
							.trim();
					if (packet.contains("000PWOK")) {
						byte[] datas = new TcpPacket(
								GatewayProvingActivity.this, mac_address, IP)
								.getHexIPBytes().toByteArray();
						// A packet of its own: the sending thread may be filling packetToSend.
						DatagramPacket packetToSend = new DatagramPacket(datas, datas.length,
								inetAddress, 25000);
						datagramSocket.send(packetToSend);
						continue;
					} else if (packet.contains("000OK")) {
						if(isExit){
							handler.post(runnable2);
							continue;
						}
						else{
						// When mac_address equals this string, message 8 opens ChangeMacActivity;
						// otherwise message 7 opens SetNameActivity.
						if (mac_address.equals("000000000000")) {
							handler.sendEmptyMessage(8);
						} else {
							handler.sendEmptyMessage(7);
						}
						}
						
					} else if (packet.contains("000ERROR")) {

						handler.sendEmptyMessage(51);
						continue;
					} else {
						continue;
					}
				} catch (SocketTimeoutException ste) {
					Log.w("TAG", "Receive packet timeout!");
				} catch (Exception e) {
					e.printStackTrace();
				}
				// A final reply, a timeout or an error ends the receive loop
				break;
			}
			stop = true;
			// Closing the socket here frees port 25000 for the next activity.
			datagramSocket.close();
		}

		void start() {
			thread.start();
		}
	}

	public void onResume() {
		super.onResume();
		isRunning = true;
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		isRunning = false;
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// Ends the cable-mode link: its looper thread, and the socket on port 25000 with its
		// receiver.
		if (mhandler != null) {
			// Quitting the looper returns udpBroadCast from Looper.loop. Closing the socket makes
			// a blocked receive throw, which ends the ReceiveData loop.
			mhandler.getLooper().quit();
			datagramSocket.close();
		}
		super.onDestroy();
	}
}
