package com.elvavik.fractalia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.elvavik.fractalia.http.ConnetionTools;
import com.elvavik.fractalia.http.HttpResponseListener;
import com.elvavik.fractalia.rev.LoginRev;
import com.elvavik.fractalia.rev.Result;
import com.elvavik.fractalia.utils.MACTools;
import com.elvavik.fractalia.utils.RemainTools;
import com.elvavik.fractalia.view.ClickListener;
import com.elvavik.fractalia.view.LoadingDialog;
import com.elvavik.fractalia.view.Titlebar;
import com.elvavik.fractalia.wifi.WifiAdmin;

/**
 * Last step of adding a gateway: its name and the phone number are registered with the server,
 * then the app logs in and opens the gateway list. The gateway is the "mac" extra ("gwMac" when
 * "isGprs" is set); a Wi-Fi setup also passes "ssid" and "ip", which the register call then sends.
 */
public class SetNameActivity extends Activity implements HttpResponseListener {
	private Titlebar titlebar;
	private EditText et_gw_name, et_tel;
	private Button commit;
	private LoadingDialog dialog;
	private String mac, ip, ssid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Zksmart zksmart = (Zksmart) getApplication();
		zksmart.addActivitys(this);
		setContentView(R.layout.activity_set_name);
		dialog = new LoadingDialog(this);
		Intent intent = getIntent();
		if (intent.getBooleanExtra("isGprs", false)) {
			mac = intent.getStringExtra("gwMac");
		} else {
			mac = intent.getStringExtra("mac");
			ip = intent.getStringExtra("ip");
			ssid = intent.getStringExtra("ssid");
			// In AP mode the phone is still on the module's own network: go back to the saved one,
			// which reaches the server.
			if ("ap_mode".equals(intent.getStringExtra("flag"))) {
				new WifiAdmin(this).connectWifi(intent.getIntExtra("ssid_saved", 0));
			}
		}
		initView();
	}

	private void initView() {
		titlebar = (Titlebar) findViewById(R.id.setname_title);
		titlebar.setTitle(getString(R.string.SetNameActivity_title));
		titlebar.setListener(new ClickListener() {
			@Override
			public void close() {
				finish();
			}
		});
		et_gw_name = (EditText) findViewById(R.id.et_gw_name);
		et_tel = (EditText) findViewById(R.id.et_tel);
		commit = (Button) findViewById(R.id.setname_commit);
		commit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				register();
			}
		});
	}

	private void register() {
		String name = et_gw_name.getText().toString().trim();
		String tel = et_tel.getText().toString().trim();
		if ("".equals(name) || "".equals(tel)) {
			Toast.makeText(this, R.string.InputDialog_empty, Toast.LENGTH_LONG).show();
			return;
		}
		dialog.startLoading();
		ConnetionTools con = ConnetionTools.instean(this);
		con.setListener(this);
		if (ssid != null) {
			con.register(MACTools.getMacAddress(this), mac, name, ssid, ip, tel);
		} else {
			con.register(MACTools.getMacAddress(this), mac, name, tel);
		}
	}

	/**
	 * 1 (registered) logs in; 2 stores the session, opens the gateway list and closes the setup
	 * screens.
	 */
	@Override
	public void response(int result, String body, int flag) {
		if (result != 200) {
			dialog.stopLoading();
			Toast.makeText(this, R.string.RouteProvingActivity_network_error, Toast.LENGTH_LONG).show();
			return;
		}
		Gson gson = new Gson();
		if (flag == 1) {
			Result rev = gson.fromJson(body, Result.class);
			if (rev.getResult() == 1) {
				ConnetionTools.instean(this).setListener(this).login(MACTools.getMacAddress(this), this);
			} else {
				dialog.stopLoading();
				RemainTools.showToast(this, rev.getError(), 0);
			}
		} else if (flag == 2) {
			dialog.stopLoading();
			LoginRev login = gson.fromJson(body, LoginRev.class);
			if (login.getResult() == 1) {
				Zksmart.zksmart.editShare("SID", login.getData().getSid());
				startActivity(new Intent(this, ActivityDevices.class));
				Zksmart.zksmart.cancel();
			} else {
				RemainTools.showToast(this, login.getError(), 0);
			}
		}
	}
}
