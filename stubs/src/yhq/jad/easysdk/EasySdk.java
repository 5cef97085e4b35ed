/* Stand-in for the EasySdk Wi-Fi setup library: instead of encoding the password into packet
 * lengths, it sends "EASYSDK\n<password>" by UDP to port 49998 of the broadcast address (through
 * HostSetting) every second until the module stand-in of stubs/CloudStandIn.java answers with 42
 * bytes (IP in bytes 32-35, MAC in 36-41) or Stop() is called. */
package yhq.jad.easysdk;

import com.elvavik.fractalia.utils.HostSetting;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;

/**
 * Hands a router password to a module; the caller polls {@link #chek_data()} for the answer.
 */
public class EasySdk {

	private static final int PORT = 49998;

	private volatile byte[] answer;
	private DatagramSocket socket;
	/** Each Start counts up, so a stopped exchange can no longer store an answer. */
	private int session = 0;

	public synchronized void Start(byte[] psk, int len) {
		Stop();
		final int mine = session;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] head = "EASYSDK\n".getBytes();
		out.write(head, 0, head.length);
		out.write(psk, 0, len);
		final byte[] request = out.toByteArray();
		new Thread() {
			@Override
			public void run() {
				exchange(mine, request);
			}
		}.start();
	}

	/**
	 * The module's 42-byte answer once it came; null until then (the caller parses any array it
	 * gets).
	 */
	public byte[] chek_data() {
		return answer;
	}

	public synchronized void Stop() {
		session++;
		answer = null;
		if (socket != null) {
			socket.close();
			socket = null;
		}
	}

	private void exchange(int mine, byte[] request) {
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
		try {
			InetAddress target = InetAddress.getByName(HostSetting.apply("255.255.255.255"));
			while (true) {
				s.send(new DatagramPacket(request, request.length, target, PORT));
				DatagramPacket packet = new DatagramPacket(new byte[64], 64);
				try {
					s.receive(packet);
				} catch (SocketTimeoutException e) {
					continue;
				}
				if (packet.getLength() == 42) {
					byte[] got = new byte[42];
					System.arraycopy(packet.getData(), 0, got, 0, 42);
					synchronized (this) {
						if (mine == session) {
							answer = got;
						}
					}
					return;
				}
			}
		} catch (IOException e) {
			// Closed by Stop(), or the network failed.
			e.printStackTrace();
		} finally {
			s.close();
		}
	}
}
