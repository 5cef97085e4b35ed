/*
 * Collects a gateway's phone number and password and, when both are filled in, sends that number
 * an SMS whose text is the password followed by the fixed suffix "SNET0". SendSms sends the
 * message and receives the loading dialog, which is started with the wifi-settings hint just
 * before sending.
 */
package com.elvavik.fractalia;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.elvavik.fractalia.utils.SendSms;
import com.elvavik.fractalia.view.LoadingDialog;

public class WifiSettingsActivity extends Activity {

	private EditText gwNumber; // 手机卡号
	private EditText gwPassword;
	private Button send;
	private Button cancel;
	private LoadingDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Zksmart zksmart = (Zksmart) getApplication();
		zksmart.addActivitys(this);
		setContentView(R.layout.activity_wifi_settings);
		dialog = new LoadingDialog(this);
		initView();
	}

	private void initView() {
		gwNumber = (EditText) findViewById(R.id.gwNumber);
		gwPassword = (EditText) findViewById(R.id.gwPassword);
		send = (Button) findViewById(R.id.send);
		cancel = (Button) findViewById(R.id.cancel);
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each empty field shows its own toast and stops the send; the number is checked
				// before the password.
				if ("".equals(gwNumber.getText().toString())) {
					Toast.makeText(
							WifiSettingsActivity.this,
							R.string.SetFirstSmsActivity_gw_number_not_null, Toast.LENGTH_SHORT).show();
				} else if ("".equals(gwPassword.getText().toString())) {
					Toast.makeText(
							WifiSettingsActivity.this,
							R.string.SetFirstSmsActivity_gw_password_not_null, Toast.LENGTH_SHORT).show();
				} else {
					dialog.setHint(getString(R.string.opening_wifi_settings));
					dialog.startLoading();
					// The suffix is appended directly, so password "1234" gives the text
					// "1234SNET0".
					String message = gwPassword.getText().toString() + "SNET0";
					new SendSms(WifiSettingsActivity.this, dialog).sendSMS(gwNumber
							.getText().toString(), message);
				}
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel only closes this screen; nothing is sent.
				finish();
			}
		});
	}

}
