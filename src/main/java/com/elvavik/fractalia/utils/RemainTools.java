package com.elvavik.fractalia.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows a short message to the user.
 */
public class RemainTools {

	/** 弹出提示，duration 为 Toast 的时长 */
	public static void showToast(Context context, String text, int duration) {
		Toast.makeText(context, text, duration).show();
	}
}
