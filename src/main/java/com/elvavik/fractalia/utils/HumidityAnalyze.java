package com.elvavik.fractalia.utils;

import android.content.Context;

import java.util.Locale;

/**
 * Turns the gateway's humidity reading (e.g. "45.0") into the text shown (e.g. "45%").
 */
public class HumidityAnalyze {

	private Context context;

	public HumidityAnalyze(Context context) {
		this.context = context;
	}

	/** 湿度显示文字，取整后加 % */
	public String getHumidity(String humidity) {
		Locale locale = context.getResources().getConfiguration().locale;
		return String.format(locale, "%d%%", Math.round(Double.parseDouble(humidity)));
	}
}
