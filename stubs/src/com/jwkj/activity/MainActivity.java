/* Stand-in for the camera SDK's viewer screen: there is no camera link in this build, so the
 * screen only says that it stands in for the camera viewer. */
package com.jwkj.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.widget.TextView;

import com.elvavik.fractalia.R;

/**
 * Camera viewer stand-in: one line of text, built in code.
 */
public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		TextView text = new TextView(this);
		text.setGravity(Gravity.CENTER);
		text.setText(R.string.stubs_camera_viewer);
		setContentView(text);
	}
}
