/*
 * Shows the gateway About page: a fixed text followed by an optional hardware string taken from
 * the starting intent's extras, under a title bar whose close action finishes the activity.
 */
package com.elvavik.fractalia;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.elvavik.fractalia.view.ClickListener;
import com.elvavik.fractalia.view.Titlebar;

public class AboutGwActivity extends Activity {

	private Titlebar titlebar;
	private TextView versionname;
	private String hardware;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 无标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Registers this activity with the application object through addActivitys before the
		// layout is set.
		Zksmart zksmart = (Zksmart) getApplication();
		zksmart.addActivitys(this);
		setContentView(R.layout.activity_about_gw);
		// Each level is checked because the activity may be started without extras; hardware then
		// stays null and its line is left out.
		if(getIntent()!=null){
			if(getIntent().getExtras()!=null){
				if(getIntent().getExtras().getString("hardware")!=null){
					hardware = getIntent().getExtras().getString("hardware");		
				}
			}
		}
		titlebar = (Titlebar) findViewById(R.id.about_title);
		titlebar.setTitle(getString(R.string.Configuras_about_gateway));
		titlebar.setListener(new ClickListener() {
			
			@Override
			public void close() {
				finish();				
			}
		});
		versionname=(TextView) findViewById(R.id.versionname);
		// With a hardware extra of "H1" the text is the label, a newline, then H1; with no extra
		// the label appears alone.
		versionname.setText(getString(R.string.AboutGwActivity_about_gw)+(hardware == null ? "" : "\n"+hardware));
		
	}

}
