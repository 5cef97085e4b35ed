package com.elvavik.fractalia.utils;

import android.content.Context;

/**
 * The gateway language option (settings ids 11-18) that matches the phone's language.
 */
public class LanguageTool {

	private Context context;

	public LanguageTool(Context context) {
		this.context = context;
	}

	/**
	 * 手机语言对应的语言选项：中文 11，英语 12，德语 14，法语 15，西班牙语 16，葡萄牙语 17，
	 * 意大利语 18；其他语言按英语
	 */
	public String getLanguageEnv() {
		String language = context.getResources().getConfiguration().locale.getLanguage();
		if ("zh".equals(language)) {
			return "11";
		} else if ("de".equals(language)) {
			return "14";
		} else if ("fr".equals(language)) {
			return "15";
		} else if ("es".equals(language)) {
			return "16";
		} else if ("pt".equals(language)) {
			return "17";
		} else if ("it".equals(language)) {
			return "18";
		}
		return "12";
	}
}
