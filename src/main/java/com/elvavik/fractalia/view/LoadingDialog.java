package com.elvavik.fractalia.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.elvavik.fractalia.R;

/**
 * A spinner with one line of text under it; the text starts as the layout's "running" hint.
 */
public class LoadingDialog extends Dialog {
	private TextView hint;

	public LoadingDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.loading_dialog);
		hint = (TextView) findViewById(R.id.loading_hint);
	}

	/**
	 * Shows the dialog; back and outside touches do not close it.
	 */
	public void startLoading() {
		setCancelable(false);
		show();
	}

	/**
	 * Closes the dialog if it is showing; otherwise does nothing.
	 */
	public void stopLoading() {
		if (isShowing()) {
			dismiss();
		}
	}

	public void setHint(String text) {
		hint.setText(text);
	}
}
