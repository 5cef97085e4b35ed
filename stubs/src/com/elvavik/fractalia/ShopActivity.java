/* Stand-in for the vendor's online shop, a billing service: this build sells nothing, and the
 * screen says so. */
package com.elvavik.fractalia;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.widget.TextView;

/**
 * Shop stand-in: one line of text, built in code.
 */
public class ShopActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		TextView text = new TextView(this);
		text.setGravity(Gravity.CENTER);
		text.setText(R.string.stubs_shop_nothing);
		setContentView(text);
	}
}
