package com.elvavik.fractalia.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.elvavik.fractalia.R;
import com.elvavik.fractalia.Zksmart;
import com.elvavik.fractalia.entity.CmdData;
import com.elvavik.fractalia.entity.ConfigData;
import com.elvavik.fractalia.entity.GateWayData;
import com.elvavik.fractalia.view.LoadingDialog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Sends one command to a gateway through the server's command channel and reports to the
 * caller's Handler: 1 (show loading; only with a dialog), 11 (percent of the wait, when progress
 * is on), then 3 success, 20 success in password mode (obj: the reply, a marker then the
 * password), 4 timeout, 5 failure (obj: the reason) or 14 gateway busy, and 2 last.
 * <p>
 * The request is one form-encoded line (gwmac, phonemac, code, no, type, bool, data, name, week,
 * time, del, mno/mdata for each multi-part entry, gwdata); the reply is one line: S and any
 * payload, F and the reason, or B.
 */
public class SendDataRunnable implements Runnable {

	private static final int PORT = 5581;

	private Context context;
	private Handler handler;
	private LoadingDialog dialog;
	private CmdData cmd;
	private String gwMac;
	private boolean del = false;
	private boolean progress = false;
	private boolean isPassword = false;
	/** 等待应答的时间（毫秒） */
	private int time = 15000;
	private MutilTools tools = new MutilTools();
	private GateWayData gateWayData = new GateWayData();

	public SendDataRunnable(Context context, Handler handler, LoadingDialog dialog) {
		this.context = context;
		this.handler = handler;
		this.dialog = dialog;
	}

	public SendDataRunnable(Context context, Handler handler, LoadingDialog dialog,
			ConfigData configData) {
		this(context, handler, dialog);
		setConfigData(configData);
	}

	/** 不带加载框：不发送消息 1 */
	public SendDataRunnable(Context context, Handler handler, ConfigData configData) {
		this(context, handler, (LoadingDialog) null);
		setConfigData(configData);
	}

	/** 指定网关 MAC，不带加载框 */
	public SendDataRunnable(Activity activity, Handler handler, ConfigData configData,
			String gwMac) {
		this(activity, handler, configData);
		this.gwMac = gwMac;
	}

	/**
	 * Copies the command as it is now, so later changes to cd do not reach this send.
	 */
	public void setConfigData(ConfigData cd) {
		CmdData c = cd.getCmddata();
		cmd = new CmdData();
		cmd.setFuncationCode(c.getFuncationCode());
		cmd.setCommondno(c.getCommondno());
		cmd.setType(c.getType());
		cmd.setBool(c.getBool());
		cmd.setData(c.getData());
		cmd.setName(c.getName());
		cmd.setWeek(c.getWeek());
		cmd.setTime(c.getTime());
	}

	/** 删除该编号的设备，发送后复位 */
	public void setDel(boolean del) {
		this.del = del;
	}

	public void setTime(int time) {
		this.time = time;
	}

	public void setProgress(boolean progress) {
		this.progress = progress;
	}

	public void setisPassword(boolean isPassword) {
		this.isPassword = isPassword;
	}

	public MutilTools getTools() {
		return tools;
	}

	public GateWayData getGateWayData() {
		return gateWayData;
	}

	@Override
	public void run() {
		if (dialog != null) {
			handler.sendEmptyMessage(1);
		}
		Socket socket = new Socket();
		try {
			String line = request();
			// 删除标记只用于这一次发送
			del = false;
			socket.connect(new InetSocketAddress(HostSetting.apply("203.0.113.10"), PORT), time);
			socket.setSoTimeout(1000);
			OutputStream os = socket.getOutputStream();
			os.write((line + "\n").getBytes("UTF-8"));
			os.flush();
			String reply = readReply(socket.getInputStream());
			if (reply == null) {
				handler.sendEmptyMessage(4);
			} else if (reply.startsWith("S")) {
				if (isPassword) {
					handler.sendMessage(handler.obtainMessage(20, reply));
				} else {
					handler.sendEmptyMessage(3);
				}
				Intent intent = new Intent("refresh");
				intent.putExtra("refresh", true);
				context.sendBroadcast(intent);
			} else if (reply.startsWith("B")) {
				handler.sendEmptyMessage(14);
			} else {
				handler.sendMessage(handler.obtainMessage(5, reply.length() > 1 ? reply.substring(1)
						: context.getString(R.string.ConfigActivity_Execute_failed)));
			}
		} catch (IOException e) {
			e.printStackTrace();
			handler.sendMessage(handler.obtainMessage(5,
					context.getString(R.string.RouteProvingActivity_network_error)));
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		handler.sendEmptyMessage(2);
	}

	/**
	 * Reads one reply line, waiting at most time ms; null when none came in that time.
	 */
	private String readReply(InputStream is) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		long start = System.currentTimeMillis();
		while (true) {
			try {
				int b = is.read();
				if (b == -1 || b == '\n') {
					return b == -1 && line.size() == 0 ? null : line.toString("UTF-8");
				}
				line.write(b);
			} catch (SocketTimeoutException e) {
				long waited = System.currentTimeMillis() - start;
				if (waited >= time) {
					return null;
				}
				if (progress) {
					handler.sendMessage(handler.obtainMessage(11, (int) (waited * 100 / time)));
				}
			}
		}
	}

	/** 组建请求：网关 MAC、手机 MAC 与命令的各字段 */
	private String request() throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();
		add(sb, "gwmac", gwMac != null ? gwMac : Zksmart.zksmart.getShareVlues("gwMac"));
		add(sb, "phonemac", new CmdDataTools(context).getPhoneMac());
		if (cmd != null) {
			add(sb, "code", cmd.getFuncationCode());
			add(sb, "no", cmd.getCommondno());
			add(sb, "type", cmd.getType());
			add(sb, "bool", cmd.getBool());
			add(sb, "data", cmd.getData());
			add(sb, "name", cmd.getName());
			add(sb, "week", cmd.getWeek());
			add(sb, "time", cmd.getTime());
		}
		if (del) {
			add(sb, "del", "1");
		}
		for (GateWayData d : tools.getMutilData()) {
			// 编号与数据成对发送，空值发送空串
			add(sb, "mno", d.getCommondno() == null ? "" : d.getCommondno());
			add(sb, "mdata", d.getData() == null ? "" : d.getData());
		}
		add(sb, "gwdata", gateWayData.getData());
		return sb.toString();
	}

	private void add(StringBuilder sb, String key, String value)
			throws UnsupportedEncodingException {
		if (value == null) {
			return;
		}
		if (sb.length() > 0) {
			sb.append('&');
		}
		sb.append(key).append('=').append(URLEncoder.encode(value, "UTF-8"));
	}

	/**
	 * The multi-part data of a command (e.g. 030: part 1 the old password, part 2 the new one).
	 */
	public static class MutilTools {
		private List<GateWayData> mutilData = new ArrayList<GateWayData>();

		public List<GateWayData> getMutilData() {
			return mutilData;
		}

		public void addMutilData(GateWayData data) {
			mutilData.add(data);
		}
	}
}
