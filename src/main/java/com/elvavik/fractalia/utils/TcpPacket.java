package com.elvavik.fractalia.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

/**
 * Requests to the gateway's Wi-Fi module (UDP or TCP port 25000). Each packet is ASCII: a
 * 2-letter command, the module's 12-char MAC, then the argument. The module answers 000OK,
 * 000OK&lt;MAC&gt; (discover), 000PWOK, 000MAC or 000ERROR; the scan answer is NUL-separated rows
 * after the header Ch,SSID,BSSID,Security,Indicator.
 */
public class TcpPacket {

	private String mac;
	private String arg;

	/**
	 * @param mac the module's MAC ("000000000000" when not known yet)
	 * @param arg the argument: password, server address or new MAC, as the packet needs
	 */
	public TcpPacket(Context context, String mac, String arg) {
		this.mac = mac;
		this.arg = arg;
	}

	/** 搜索模块，应答 000OK 加模块 MAC */
	public ByteArrayOutputStream getHexATBytes() {
		return packet("AT");
	}

	/** 是否新模块，新模块应答 000OK */
	public ByteArrayOutputStream getHexIsNewBytes() {
		return packet("NW");
	}

	/** 扫描模块附近的 AP */
	public ByteArrayOutputStream getHexScanBytes() {
		return packet("SC");
	}

	/** 验证密码，正确时应答 000PWOK */
	public ByteArrayOutputStream getHexBytes() {
		return packet("PW");
	}

	/** 设置服务器地址 */
	public ByteArrayOutputStream getHexIPBytes() {
		return packet("IP");
	}

	/** 退出配置 */
	public ByteArrayOutputStream getHexExitBytes() {
		return packet("EX");
	}

	/** 修改模块 MAC，成功时应答 000MAC */
	public ByteArrayOutputStream getHexMACBytes() {
		return packet("MC");
	}

	private ByteArrayOutputStream packet(String command) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			byte[] bytes = (command + mac + arg).getBytes("US-ASCII");
			out.write(bytes, 0, bytes.length);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return out;
	}
}
