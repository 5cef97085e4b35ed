/*
 * Looks for a device on the local network. It broadcasts a discovery packet on UDP port 25000
 * every five seconds and waits for a reply containing 000OK. A background thread opens the shared
 * socket and the timer, ReceiveData reads replies, and a progress bar stepping on the main thread
 * bounds the wait. Handler message 1 resets the search, 2 also opens GatewayProvingActivity with
 * the reply's mac and ip, and 3 shows an error dialog.
 */
package com.elvavik.fractalia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.elvavik.fractalia.utils.HostSetting;
import com.elvavik.fractalia.utils.NetworkCheck;
import com.elvavik.fractalia.utils.TcpPacket;
import com.elvavik.fractalia.view.DialogFactory;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 网线连接验证活动
 */
public class CableProvingActivity extends Activity implements View.OnClickListener{
	private static final int BUFFER_SIZE = 1000;
	private Button start;
	private Button exit;
	private DatagramPacket packetToSend;
	 private ReceiveData receiveData;
	 private InetAddress inetAddress;
	 private Timer timer;
	 private TimerTask task;
	 /**
	  * Closed by the handler, ReceiveData or onDestroy; closing it while receive blocks makes
	  * receive throw, which ends the receive loop.
	  */
	 public static DatagramSocket socket;//udp广播
	 private String BUTN_STAR;
	 private String BUTN_STOP;
	 private String mac;
	 private String ip;
	
	 private ProgressBar progressBar;
	 /**
	  * Progress steps before giving up: 1000 steps of 50 ms each come to about 50 seconds.
	  */
	 int Maxtime=1000;
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		Zksmart zksmart = (Zksmart) getApplication();
		zksmart.addActivitys(CableProvingActivity.this);
		setContentView(R.layout.activity_cable_proving);
		
		BUTN_STAR=getString(R.string.butn_star);
		BUTN_STOP=getString(R.string.butn_staring);
		progressBar=(ProgressBar)findViewById(R.id.progressBar);
		progressBar.setMax(Maxtime);
		start=(Button)findViewById(R.id.start);
		exit=(Button)findViewById(R.id.exit);
		start.setOnClickListener(this);
		exit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.start:
			//检测网络类型
			if(start.getText().toString().equals(BUTN_STAR)){
				NetworkCheck networkCheck = new NetworkCheck(CableProvingActivity.this);
				boolean wifi = networkCheck.isWiFiActive();
				
				// A search starts only while Wi-Fi is active; otherwise a network error toast is
				// shown.
				if(wifi){
					//组建要发送的广播数据
					byte[] datas1 = new TcpPacket(CableProvingActivity.this,"000000000000","").getHexATBytes().toByteArray();
					//发送广播
					udpBroadCast broadCast = new udpBroadCast(datas1);
					broadCast.start();  //发送一个广播信息
					handler.post(recv); //启动进度条
					start.setText(BUTN_STOP);
				}else{
					Toast.makeText(CableProvingActivity.this, getString(R.string.RouteProvingActivity_network_error), Toast.LENGTH_LONG).show();
				}
			}else{
				handler.sendEmptyMessage(1);
			}
			break;
		case R.id.exit:
			handler.sendEmptyMessage(1);
			finish();
			break;

		default:
			break;
		}
	}
	
	/**
	 * 处理进度条
	 */
	Runnable recv = new Runnable() {
		@Override
		public void run() {
			// Reposts itself every 50 ms; on reaching Maxtime, message 1 resets the search and
			// message 3 then shows the error dialog, in that order.
			int time=progressBar.getProgress();
			if(time<Maxtime){
				time++;
				progressBar.setProgress(time);
				handler.postDelayed(recv, 50);
			}else{
				handler.sendEmptyMessage(1);
				handler.sendEmptyMessage(3);
			}
		}
	};
	
	private class udpBroadCast extends Thread{
		byte[] data = new byte[1024];
		public udpBroadCast(byte[] databyte) {
			data = databyte;
		}
		public void run() {
			try {
				// Sending and receiving share port 25000; if binding fails, the catch below resets
				// and reports failure.
				socket = new DatagramSocket(25000);
				socket.setBroadcast(true);
				
				inetAddress = InetAddress.getByName(HostSetting.apply("255.255.255.255"));
				packetToSend = new DatagramPacket(data,data.length,inetAddress,25000);
				timer = new Timer();
				task = new TimerTask() {
					@Override
					public void run() {
						try {
							socket.send(packetToSend);
						} catch (IOException e) {
							e.printStackTrace();
							handler.sendEmptyMessage(1);
							handler.sendEmptyMessage(3);
						}
					}
				};
				// First send at once, then every 5000 ms until the timer is cancelled; a failed
				// send ends the search like a timeout.
				timer.schedule(task,0,5000);
				receiveData = new ReceiveData();
				receiveData.start();
			} catch (IOException e) {
				handler.sendEmptyMessage(1);
				handler.sendEmptyMessage(3);
				e.printStackTrace();
			}
		}
	}
	
	public class ReceiveData implements Runnable{
		private boolean stop;
		private Thread thread = new Thread(this);
		private List<DatagramPacket> packets = new ArrayList<DatagramPacket>();
		public void run() {
			stop = false;
			while(!stop){
				try {
					DatagramPacket packetToReceive = new DatagramPacket(new byte[BUFFER_SIZE],BUFFER_SIZE);
					socket.receive(packetToReceive);
					packets.add(packetToReceive);
					
					// trim removes the zero bytes filling the buffer past the reply. The 12
					// characters after 000OK become mac; fewer makes substring throw, ending the
					// loop without a result.
					String trim = new String(packetToReceive.getData()).trim();
					if(trim.contains("000OK")){
						mac = trim.substring(trim.indexOf("000OK")+5, trim.indexOf("000OK")+17);
						// The address prints as a slash, the host address, a colon and the port;
						// the text between them becomes ip.
						ip = packetToReceive.getSocketAddress().toString();
						ip = ip.substring(ip.indexOf("/")+1, ip.indexOf(":"));
						handler.sendEmptyMessage(2);
						break;
					}
				} catch (SocketTimeoutException e) {
					Log.w("TAG", "Receive packet timeout!");
					break;
				} catch (Exception e) {
					e.printStackTrace();
					break;
				}
			}
			stop = true;
			socket.close();
		}

		void start() {
			this.thread.start();
		}
	}
	
	@SuppressLint("HandlerLeak") Handler handler = new Handler(){
		@SuppressLint("HandlerLeak") public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Reset: frees the port, restores the start text, zeroes the bar, stops the
				// progress runnable and cancels the timer.
				if(socket!=null){
					socket.close();
				}
				start.setText(BUTN_STAR);
				progressBar.setProgress(0);
				handler.removeCallbacks(recv);
				if(timer!=null){
					timer.cancel();
				}
				break;
				
			case 2:
				if(socket!=null){
					socket.close();
				}
				start.setText(BUTN_STAR);
				progressBar.setProgress(0);
				handler.removeCallbacks(recv);
				if(timer!=null){
					timer.cancel();
				}
				Intent intent = new Intent(CableProvingActivity.this,GatewayProvingActivity.class);
				intent.putExtra("mac", mac);
				intent.putExtra("ip", ip);
				startActivity(intent);
				break;
			case 3:
				new DialogFactory(CableProvingActivity.this).psError();
				break;
			}
		};
	}; 

	@Override
	protected void onDestroy() {
		// Leaving ends a running search: no more broadcasts, no timeout dialog, port 25000 freed.
		handler.removeCallbacks(recv);
		if(timer!=null){
			timer.cancel();
		}
		if(socket!=null){
			socket.close();
		}
		super.onDestroy();
	}
}
