package com.elvavik.fractalia.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a file of the file host into sdcard/ZkSmart/file/upload/ (relative to the working
 * folder). Runs on the caller's thread.
 */
public class HttpDownloadUtil {

	private static final String DIR = "sdcard/ZkSmart/file/upload/";

	public HttpDownloadUtil(Context context) {
	}

	/**
	 * 下载 url 保存为 upload/name
	 *
	 * @return 0 保存成功，-1 失败（不留下半个文件）
	 */
	public int downFile(String url, String name) {
		File file = new File(DIR, name);
		HttpURLConnection conn = null;
		try {
			file.getParentFile().mkdirs();
			conn = (HttpURLConnection) new URL(HostSetting.apply(url)).openConnection();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return -1;
			}
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			out.close();
			in.close();
			return 0;
		} catch (IOException e) {
			e.printStackTrace();
			file.delete();
			return -1;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
