package com.elvavik.fractalia.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elvavik.fractalia.R;

/**
 * A heading, one text field and OK/Cancel. The buttons only call the caller's listeners; the
 * caller decides when the dialog closes.
 */
public class NormalInputDialog extends Dialog {
	private TextView hint;
	private EditText editText;
	private Button positive, negative;

	public NormalInputDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.normal_input_dialog);
		hint = (TextView) findViewById(R.id.normal_input_hint);
		editText = (EditText) findViewById(R.id.normal_input_text);
		positive = (Button) findViewById(R.id.normal_input_ok);
		negative = (Button) findViewById(R.id.normal_input_cancel);
	}

	public EditText getEditText() {
		return editText;
	}

	/**
	 * The heading above the field.
	 */
	public void setHint(String text) {
		hint.setText(text);
	}

	public void setOnPositiveListener(View.OnClickListener listener) {
		positive.setOnClickListener(listener);
	}

	public void setOnNegativeListener(View.OnClickListener listener) {
		negative.setOnClickListener(listener);
	}
}
