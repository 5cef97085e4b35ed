package com.elvavik.fractalia.http;

import android.os.Handler;
import android.os.Looper;

import com.elvavik.fractalia.utils.ConfigAnalyze;
import com.elvavik.fractalia.utils.HostSetting;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One HTTP request made on a worker thread. The answer goes to the listener on the main thread:
 * the HTTP status (-1 when no answer came), the body and the request's flag.
 */
public class HttpRequest {

	private String url;
	private HttpResponseListener listener;
	private int flag;
	private String method = "GET";
	private String postData;
	/** 超时（秒） */
	private int time = 10;

	public HttpRequest(String url, HttpResponseListener listener, int flag) {
		this.url = url;
		this.listener = listener;
		this.flag = flag;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	/** 表单数据 k=v&k=v */
	public void setPostData(String postData) {
		this.postData = postData;
	}

	/** 超时（秒） */
	public void setTime(int time) {
		this.time = time;
	}

	/** 在子线程中请求，结果回到主线程 */
	public void connect() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				int code = -1;
				String body = null;
				HttpURLConnection conn = null;
				try {
					conn = (HttpURLConnection) new URL(HostSetting.apply(url)).openConnection();
					conn.setConnectTimeout(time * 1000);
					conn.setReadTimeout(time * 1000);
					conn.setRequestMethod(method);
					if ("POST".equals(method) && postData != null) {
						conn.setDoOutput(true);
						conn.setRequestProperty("Content-Type",
								"application/x-www-form-urlencoded; charset=utf-8");
						OutputStream out = conn.getOutputStream();
						out.write(postData.getBytes("utf-8"));
						out.close();
					}
					code = conn.getResponseCode();
					InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
					if (in != null) {
						body = ConfigAnalyze.read(in);
					}
				} catch (IOException e) {
					e.printStackTrace();
					code = -1;
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
				post(code, body);
			}
		}).start();
	}

	private void post(final int code, final String body) {
		if (listener == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.response(code, body, flag);
			}
		});
	}
}
