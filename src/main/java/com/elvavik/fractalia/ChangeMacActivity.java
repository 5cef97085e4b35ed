/*
 * Asks a module to change its MAC to a typed value over UDP port 25000, then waits for the answer.
 * A thread started in onCreate binds the socket, starts ReceiveData and runs a looper. Its
 * handler, mhandler, sends the current packet to the module's ip each time it gets a message.
 * Clicking OK stores a new packet with setData and messages mhandler. Replies come back through
 * handler: message 1 opens SetNameActivity with the new MAC, and message 2 shows a failure toast.
 */
package com.elvavik.fractalia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.elvavik.fractalia.utils.TcpPacket;
import com.elvavik.fractalia.view.LoadingDialog;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

/**
 * 修改MAC地址的活动
 */
public class ChangeMacActivity extends Activity {
	/**
	 * Shared by the sending thread and ReceiveData. ReceiveData closes it when its loop ends, and
	 * handler case 1, cancel and onDestroy close it too.
	 */
	public static DatagramSocket socket;
	private static final int BUFFER_SIZE = 1000;
	private EditText mac;
	private Button ok;
	private Button cancel;
	private DatagramPacket packetToSend;
	private InetAddress inetAddress;
	private String mac_before;
	private String ip;
	private ReceiveData receiveData;
	private udpBroadCast udpBroadCast;
	private Handler mhandler;
	private LoadingDialog dialog;
	
	/**
	 * Posted on each OK click; it ends the loading dialog three seconds later whatever the reply.
	 */
	Runnable runnable_dialog = new Runnable() {
		
		@Override
		public void run() {
			dialog.stopLoading();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_mac);
		
		dialog = new LoadingDialog(ChangeMacActivity.this);
		mac = (EditText) findViewById(R.id.mac);
		ok = (Button) findViewById(R.id.ok);
		cancel = (Button) findViewById(R.id.cancel);
		if(getIntent().getExtras()!=null){
			mac_before = getIntent().getExtras().getString("mac");
			ip = getIntent().getExtras().getString("ip");
		}
		// mhandler stays null until this thread has bound the socket and prepared its looper, so
		// an earlier click is reported as failure.
		udpBroadCast = new udpBroadCast();
		udpBroadCast.start();
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mac.getText().toString().trim().equals("")){
					Toast.makeText(ChangeMacActivity.this, R.string.InputDialog_empty, Toast.LENGTH_LONG).show();
				}else{
					// Only a minimum is checked: 11 characters are refused, while 12 or more of
					// any kind pass.
					if(mac.getText().toString().trim().length() < 12 ){
						Toast.makeText(ChangeMacActivity.this, R.string.ChangeMacActivity_mac_length, Toast.LENGTH_LONG).show();
					}else{
						dialog.startLoading();
						byte[] datas = new TcpPacket(ChangeMacActivity.this,mac_before,toUpperCase(mac.getText().toString().trim())).getHexMACBytes().toByteArray();
						
						handler.postDelayed(runnable_dialog, 3000);
						// setData runs before the message is posted, so the looper thread sends
						// these bytes; later clicks replace the packet.
						udpBroadCast.setData(datas);
						// Without its link (port 25000 taken) the change fails at once.
						if (mhandler == null) {
							handler.sendEmptyMessage(2);
						} else {
							mhandler.obtainMessage().sendToTarget();
						}
					}
				}
			}
		});
		
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(socket!=null){
					socket.close();
				}
				Intent intent = new Intent(ChangeMacActivity.this,SetNameActivity.class);
				intent.putExtra("mac", mac_before);
				intent.putExtra("ip", ip);
				startActivity(intent);
			}
		});
	}
	
	/**
	 * 小写转大写
	 * @param letters
	 * @return
	 */
	public String toUpperCase(String letters){
		// Only ASCII a to z shift down by 32, so 'a' (97) becomes 'A' (65) and "3f:a1" becomes
		// "3F:A1"; other characters are kept, and an empty string stays empty.
		char[] c = new char[letters.length()];
		for(int i = 0; i<letters.length(); i++){
			char c2 = letters.charAt(i);
			if(c2>='a' && c2<='z'){
				c2-=32;
			}
			c[i] = c2;
		}
		return new String(c);
	}
	
	/**
	 * Waits for replies: "000MAC" means success and ends the loop; "000ERROR" means failure, and
	 * the loop waits on for a retry. Any exception ends the loop and closes the socket.
	 */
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
					
					String trim = new String(packetToReceive.getData()).trim();
					if(trim.contains("000MAC")){
						// The new MAC becomes mac_before, which handler case 1 passes on.
						mac_before = toUpperCase(mac.getText().toString().trim());
						handler.sendEmptyMessage(1);
						break;
					}else if(trim.contains("000ERROR")){
						// An error reply keeps the loop running, so a later OK click can still be
						// answered.
						handler.sendEmptyMessage(2);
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
			// After this close, sends from mhandler fail and report message 2.
			socket.close();
		}

		void start() {
			this.thread.start();
		}
	}
	
	@SuppressLint("HandlerLeak") Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if(socket!=null){
					socket.close();
				}
				Intent intent = new Intent(ChangeMacActivity.this,SetNameActivity.class);
				intent.putExtra("mac", mac_before);
				intent.putExtra("ip", ip);
				startActivity(intent);
				break;
			case 2:
				dialog.stopLoading();
				Toast.makeText(ChangeMacActivity.this, R.string.ChangeMacActivity_mac_change_fail, Toast.LENGTH_LONG).show();
				break;
			}
		};
	}; 
	
	
	
	private class udpBroadCast extends Thread{
		byte[] data = new byte[1024];

		public udpBroadCast() {
		}
		
		public void setData(byte[] databyte) {
			data = databyte;
		}
		
		public void run() {
			try {
				socket = new DatagramSocket(25000);
				socket.setBroadcast(true);
				
				// Packets go straight to the module's ip, not to a broadcast address.
				inetAddress = InetAddress.getByName(ip);
				receiveData = new ReceiveData();
				receiveData.start();
				
				// prepare must precede creating the Handler here; loop then blocks, keeping this
				// thread serving sends until onDestroy quits the looper.
				Looper.prepare();
				mhandler = new Handler(){
					@Override
					public void handleMessage(Message msg) {
						packetToSend = new DatagramPacket(data,data.length,inetAddress,25000);
						try {
							socket.send(packetToSend);
						} catch (IOException e) {
							e.printStackTrace();
							handler.sendEmptyMessage(2);
						}

					}
				};
				Looper.loop();
				
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Ends the link: its looper thread, and the socket on port 25000 with its receiver.
		if (mhandler != null) {
			mhandler.getLooper().quit();
			// mhandler is assigned only after the socket is bound, so socket is non-null here.
			socket.close();
		}
		super.onDestroy();
	}
}
