package com.elvavik.fractalia;

import android.text.InputType;

/**
 * Sets the APN the gateway's GPRS uses by SMS: "<password>APN<apn>" to the gateway number, on the
 * screen of SetFirstSmsActivity.
 */
public class SetApnActivity extends SetFirstSmsActivity {

	@Override
	protected int titleId() {
		return R.string.SetApnActivity_title;
	}

	@Override
	protected int hintId() {
		return R.string.SetApnActivity_apn;
	}

	@Override
	protected int inputType() {
		return InputType.TYPE_CLASS_TEXT;
	}

	@Override
	protected int emptyId() {
		return R.string.SetApnActivity_apn_not_null;
	}

	@Override
	protected String command() {
		return "APN";
	}
}
