/*
 * Shows an About page whose title joins the about label with the app name and whose body shows the
 * version name; the title bar's close action finishes the activity.
 */
package com.elvavik.fractalia;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.elvavik.fractalia.utils.StringTool;
import com.elvavik.fractalia.view.ClickListener;
import com.elvavik.fractalia.view.Titlebar;

public class AboutActivity extends Activity {

	private Titlebar titlebar;
	private TextView versionname;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 无标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Registers this activity with the application object through addActivitys before the
		// layout is set.
		Zksmart zksmart = (Zksmart) getApplication();
		zksmart.addActivitys(this);
		setContentView(R.layout.activity_about_vcare);
		titlebar = (Titlebar) findViewById(R.id.about_title);
		titlebar.setTitle(getString(R.string.SettingActivity_about)+getString(R.string.app_name));
		titlebar.setListener(new ClickListener() {
			
			@Override
			public void close() {
				finish();				
			}
		});
		versionname=(TextView) findViewById(R.id.versionname);
		// Version line is the label, then a literal "US ", then the version name from StringTool.
		versionname.setText(getString(R.string.SettingActivity_versionname)+"US "+StringTool.getVersionName(this));
		
	}

}
