package com.elvavik.fractalia.utils;

import android.content.Context;

/**
 * Data of this phone that goes into gateway commands.
 */
public class CmdDataTools {

	private Context context;

	public CmdDataTools(Context context) {
		this.context = context;
	}

	/** 手机的 MAC 地址 */
	public String getPhoneMac() {
		return MACTools.getMacAddress(context);
	}
}
