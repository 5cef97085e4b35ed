package com.elvavik.fractalia;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.elvavik.fractalia.utils.SendSms;
import com.elvavik.fractalia.view.ClickListener;
import com.elvavik.fractalia.view.LoadingDialog;
import com.elvavik.fractalia.view.Titlebar;

/**
 * Sets the APN the gateway's GPRS uses by SMS: "<password>APN<apn>" to the gateway number. The
 * gateway number and password come as the "gw_number" and "gw_password" extras.
 */
public class SetApnActivity extends Activity {
	private Titlebar titlebar;
	private EditText apn;
	private Button send;
	private LoadingDialog dialog;
	private String gwNumber, gwPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Zksmart zksmart = (Zksmart) getApplication();
		zksmart.addActivitys(this);
		setContentView(R.layout.activity_set_apn);
		dialog = new LoadingDialog(this);
		gwNumber = getIntent().getStringExtra("gw_number");
		gwPassword = getIntent().getStringExtra("gw_password");
		titlebar = (Titlebar) findViewById(R.id.apn_title);
		titlebar.setTitle(getString(R.string.SetApnActivity_title));
		titlebar.setListener(new ClickListener() {
			@Override
			public void close() {
				finish();
			}
		});
		apn = (EditText) findViewById(R.id.et_apn);
		send = (Button) findViewById(R.id.btn_send_apn);
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String name = apn.getText().toString().trim();
				if ("".equals(name)) {
					Toast.makeText(SetApnActivity.this, R.string.SetApnActivity_apn_not_null,
							Toast.LENGTH_SHORT).show();
					return;
				}
				dialog.setHint(getString(R.string.SetFirstSmsActivity_sending) + "...");
				dialog.startLoading();
				new SendSms(SetApnActivity.this, dialog).sendSMS(gwNumber, gwPassword + "APN" + name);
			}
		});
	}
}
