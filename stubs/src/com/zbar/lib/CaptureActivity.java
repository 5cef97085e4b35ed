/* Stand-in for the ZBar QR scanner screen: there is no camera reading here, so the user types
 * the code the camera would read; OK returns RESULT_OK with the text in extra "result", back
 * returns RESULT_CANCELED. */
package com.zbar.lib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvavik.fractalia.R;

/**
 * Code entry screen: a prompt, a text field and an OK button, built in code.
 */
public class CaptureActivity extends Activity {

	private EditText code;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView prompt = new TextView(this);
		prompt.setText(R.string.stubs_capture_prompt);
		layout.addView(prompt);
		code = new EditText(this);
		code.setSingleLine(true);
		layout.addView(code);
		Button ok = new Button(this);
		ok.setText(R.string.stubs_capture_ok);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				data.putExtra("result", code.getText().toString().trim());
				setResult(RESULT_OK, data);
				finish();
			}
		});
		layout.addView(ok);
		setContentView(layout);
	}
}
