package com.elvavik.fractalia;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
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
 * Sets the gateway's first alarm number by SMS: "<password>SMS1<number>" to the gateway number.
 * The gateway number and password come as the "gw_number" and "gw_password" extras. A screen that
 * sends another one-field setting the same way overrides the title, hint, input type, refusal and
 * command.
 */
public class SetFirstSmsActivity extends Activity {
	private Titlebar titlebar;
	private EditText number;
	private Button send;
	private LoadingDialog dialog;
	private String gwNumber, gwPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Zksmart zksmart = (Zksmart) getApplication();
		zksmart.addActivitys(this);
		setContentView(R.layout.activity_set_first_sms);
		dialog = new LoadingDialog(this);
		gwNumber = getIntent().getStringExtra("gw_number");
		gwPassword = getIntent().getStringExtra("gw_password");
		titlebar = (Titlebar) findViewById(R.id.first_sms_title);
		titlebar.setTitle(getString(titleId()));
		titlebar.setListener(new ClickListener() {
			@Override
			public void close() {
				finish();
			}
		});
		number = (EditText) findViewById(R.id.et_first_number);
		number.setHint(hintId());
		number.setInputType(inputType());
		send = (Button) findViewById(R.id.btn_send_first_sms);
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String first = number.getText().toString().trim();
				if ("".equals(first)) {
					Toast.makeText(SetFirstSmsActivity.this, emptyId(),
							Toast.LENGTH_SHORT).show();
					return;
				}
				dialog.setHint(getString(R.string.SetFirstSmsActivity_sending) + "...");
				dialog.startLoading();
				new SendSms(SetFirstSmsActivity.this, dialog).sendSMS(gwNumber, gwPassword + command() + first);
			}
		});
	}

	protected int titleId() {
		return R.string.SetFirstSmsActivity_title;
	}

	protected int hintId() {
		return R.string.SetFirstSmsActivity_number;
	}

	protected int inputType() {
		return InputType.TYPE_CLASS_PHONE;
	}

	/** The toast for an empty field. */
	protected int emptyId() {
		return R.string.SetFirstSmsActivity_number_not_null;
	}

	/** The command between the password and the value. */
	protected String command() {
		return "SMS1";
	}
}
