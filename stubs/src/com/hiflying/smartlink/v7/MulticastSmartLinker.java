/* Stand-in for the Wi-Fi module vendor's SmartLink SDK (v7 multicast linker): instead of
 * multicast, it sends "SMARTLINK\n<ssid>\n<password>" by UDP to port 49999 of the broadcast
 * address (through HostSetting) every second; the module stand-in of stubs/CloudStandIn.java
 * answers "<ip>,<MAC>". No answer within 60 s gives onTimeOut(). */
package com.hiflying.smartlink.v7;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.elvavik.fractalia.utils.HostSetting;
import com.hiflying.smartlink.ISmartLinker;
import com.hiflying.smartlink.OnSmartLinkListener;
import com.hiflying.smartlink.SmartLinkedModule;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;

/**
 * The one linker of the app; callbacks run on the main thread.
 */
public class MulticastSmartLinker implements ISmartLinker {

	private static final int PORT = 49999;
	private static final long TIMEOUT_MS = 60000;

	private static MulticastSmartLinker instance;

	private OnSmartLinkListener listener;
	private Handler mainHandler = new Handler(Looper.getMainLooper());
	private DatagramSocket socket;
	/** Each start counts up, so a stopped exchange can no longer report. */
	private volatile int session = 0;

	public static synchronized MulticastSmartLinker getInstance() {
		if (instance == null) {
			instance = new MulticastSmartLinker();
		}
		return instance;
	}

	@Override
	public void setOnSmartLinkListener(OnSmartLinkListener listener) {
		this.listener = listener;
	}

	@Override
	public synchronized void start(Context context, final String psk, final String ssid) {
		stop();
		final int mine = session;
		new Thread() {
			@Override
			public void run() {
				exchange(mine, psk, ssid);
			}
		}.start();
	}

	@Override
	public synchronized void stop() {
		session++;
		if (socket != null) {
			socket.close();
			socket = null;
		}
	}

	private void exchange(int mine, String psk, String ssid) {
		DatagramSocket s;
		try {
			s = new DatagramSocket();
			s.setBroadcast(true);
			s.setSoTimeout(1000);
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		synchronized (this) {
			if (mine != session) {
				s.close();
				return;
			}
			socket = s;
		}
		long deadline = System.currentTimeMillis() + TIMEOUT_MS;
		try {
			byte[] request = ("SMARTLINK\n" + ssid + "\n" + psk).getBytes("UTF-8");
			InetAddress target = InetAddress.getByName(HostSetting.apply("255.255.255.255"));
			while (System.currentTimeMillis() < deadline) {
				s.send(new DatagramPacket(request, request.length, target, PORT));
				DatagramPacket answer = new DatagramPacket(new byte[256], 256);
				try {
					s.receive(answer);
				} catch (SocketTimeoutException e) {
					continue;
				}
				String[] fields = new String(answer.getData(), 0, answer.getLength(), "US-ASCII")
						.trim().split(",");
				if (fields.length >= 2) {
					report(mine, new SmartLinkedModule(fields[0], fields[1]));
					return;
				}
			}
			report(mine, null);
		} catch (IOException e) {
			// Closed by stop(), or the network failed: nothing to report.
			e.printStackTrace();
		} finally {
			s.close();
		}
	}

	/** Posts onLinked and onCompleted for a module, or onTimeOut for none. */
	private void report(final int mine, final SmartLinkedModule module) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mine != session) {
					return;
				}
				if (module == null) {
					if (listener != null) {
						listener.onTimeOut();
					}
					return;
				}
				if (listener != null) {
					listener.onLinked(module);
				}
				if (listener != null) {
					listener.onCompleted();
				}
			}
		});
	}
}
