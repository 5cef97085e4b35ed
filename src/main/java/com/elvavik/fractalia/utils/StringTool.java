/*
 * Builds form-encoded request bodies from a map, through a lazily created shared instance, and
 * reads the app's version name from the package manager.
 */
package com.elvavik.fractalia.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * String helpers: the form body of a request and the app's version name.
 */
public class StringTool {

	private static StringTool stringTool;

	public static StringTool insteans() {
		if (stringTool == null) {
			stringTool = new StringTool();
		}
		return stringTool;
	}

	/**
	 * 拼接请求参数 k=v&k=v，值按 encode 编码，顺序与 map 的遍历顺序相同；没有的值 (null) 为空串
	 */
	public StringBuffer getRequestData(Map<String, String> params, String encode) {
		StringBuffer buffer = new StringBuffer();
		try {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				// The separator goes before each pair but the first, so in map order {a=1, b=null}
				// gives a=1&b=.
				if (buffer.length() > 0) {
					buffer.append("&");
				}
				buffer.append(entry.getKey()).append("=")
						.append(entry.getValue() == null ? "" : URLEncoder.encode(entry.getValue(), encode));
			}
		} catch (UnsupportedEncodingException e) {
			// An unknown encoding stops the loop at the first non-null value, so the result ends
			// with that pair's key and '='.
			e.printStackTrace();
		}
		return buffer;
	}

	/** 应用的版本名 */
	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}
}
