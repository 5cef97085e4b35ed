/*
 * Lets a phone without a gateway either start adding its own, through the dialog
 * ActivityDevices.showAddChoice builds, or join a family gateway. Joining takes three server round
 * trips, each answered through response by flag: the code is looked up (29) and the invited
 * gateway's name shown with the member form, the member is added (30), then the app logs in with
 * the phone's MAC address (2), stores the new session id and opens the gateway list. The code
 * field holds the code of the last lookup and is what the join request sends.
 */
package com.elvavik.fractalia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.elvavik.fractalia.entity.GWList;
import com.elvavik.fractalia.http.ConnetionTools;
import com.elvavik.fractalia.http.HttpResponseListener;
import com.elvavik.fractalia.rev.LoginRev;
import com.elvavik.fractalia.rev.Result;
import com.elvavik.fractalia.utils.MACTools;
import com.elvavik.fractalia.utils.RemainTools;
import com.elvavik.fractalia.view.ClickListener;
import com.elvavik.fractalia.view.LoadingDialog;
import com.elvavik.fractalia.view.Titlebar;

/**
 * First run, before this phone is registered: add a gateway of one's own, or join a family's
 * gateway with its invitation code. The code is looked up first and shows the gateway; joining
 * then logs in again and opens the gateway list.
 */
public class SelectIdentityActivity extends Activity implements View.OnClickListener, HttpResponseListener {
	private Titlebar titlebar;
	private Button add_my_gateway, join_family, query, join;
	private LinearLayout join_panel, member_panel;
	private EditText et_code, et_name, et_tel, et_no;
	private TextView tv_gateway;
	private LoadingDialog dialog;
	/** The invitation code whose gateway is shown. */
	private String code;

	/** Answer of getaddinfo: the gateway the code invites to. */
	private static class AddInfoRev extends Result {
		/**
		 * Filled by Gson from the answer's "data" member and read directly in response.
		 */
		private GWList data;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Zksmart zksmart = (Zksmart) getApplication();
		zksmart.addActivitys(this);
		setContentView(R.layout.activity_select_identity);
		dialog = new LoadingDialog(this);
		initView();
	}

	private void initView() {
		titlebar = (Titlebar) findViewById(R.id.select_title);
		titlebar.setTitle(getString(R.string.SelectIdentityActivity_title));
		titlebar.setListener(new ClickListener() {
			@Override
			public void close() {
				finish();
			}
		});
		add_my_gateway = (Button) findViewById(R.id.btn_add_my_gateway);
		join_family = (Button) findViewById(R.id.btn_join_family);
		query = (Button) findViewById(R.id.btn_query);
		join = (Button) findViewById(R.id.btn_join);
		join_panel = (LinearLayout) findViewById(R.id.join_panel);
		member_panel = (LinearLayout) findViewById(R.id.member_panel);
		et_code = (EditText) findViewById(R.id.et_code);
		et_name = (EditText) findViewById(R.id.et_member_name);
		et_tel = (EditText) findViewById(R.id.et_member_tel);
		et_no = (EditText) findViewById(R.id.et_member_no);
		tv_gateway = (TextView) findViewById(R.id.tv_gateway);
		add_my_gateway.setOnClickListener(this);
		join_family.setOnClickListener(this);
		query.setOnClickListener(this);
		join.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Obtained and given this listener on every click, also for the buttons that make no
		// request.
		ConnetionTools con = ConnetionTools.instean(this);
		con.setListener(this);
		switch (v.getId()) {
		case R.id.btn_add_my_gateway:
			ActivityDevices.showAddChoice(this);
			break;
		case R.id.btn_join_family:
			join_panel.setVisibility(View.VISIBLE);
			break;
		case R.id.btn_query:
			// Stored in code here, so a join sends the code of the last lookup, even if the text
			// was edited afterwards.
			code = et_code.getText().toString().trim();
			if ("".equals(code)) {
				Toast.makeText(this, R.string.InputDialog_empty, Toast.LENGTH_LONG).show();
				break;
			}
			// The member form stays hidden until this lookup succeeds.
			member_panel.setVisibility(View.GONE);
			dialog.startLoading();
			con.getAddInfo(code);
			break;
		case R.id.btn_join:
			String name = et_name.getText().toString().trim();
			String tel = et_tel.getText().toString().trim();
			String no = et_no.getText().toString().trim();
			// All three member fields are required; a blank one stops the join before any request.
			if ("".equals(name) || "".equals(tel) || "".equals(no)) {
				Toast.makeText(this, R.string.InputDialog_empty, Toast.LENGTH_LONG).show();
				break;
			}
			dialog.startLoading();
			// Sends the session id, the looked-up code and this phone's MAC address with the
			// member's details; the answer is flag 30.
			con.addGWMember(Zksmart.zksmart.getShareVlues("SID"), code, MACTools.getMacAddress(this),
					tel, name, no, this);
			break;
		default:
			break;
		}
	}

	/**
	 * 29 shows the invited gateway, 30 (joined) logs in again, 2 stores the new session and opens
	 * the gateway list.
	 */
	@Override
	public void response(int result, String body, int flag) {
		// On failure the dialog closes here; otherwise each case closes it except a successful
		// join, which keeps it open through the login that follows.
		if (result != 200) {
			dialog.stopLoading();
			Toast.makeText(this, R.string.RouteProvingActivity_network_error, Toast.LENGTH_LONG).show();
			return;
		}
		Gson gson = new Gson();
		switch (flag) {
		case 29:
			dialog.stopLoading();
			AddInfoRev info = gson.fromJson(body, AddInfoRev.class);
			if (info.getResult() == 1) {
				tv_gateway.setText(getString(R.string.SelectIdentityActivity_gateway) + " "
						+ info.data.getDevicename());
				member_panel.setVisibility(View.VISIBLE);
			} else {
				RemainTools.showToast(this, info.getError(), 0);
			}
			break;
		case 30:
			Result joined = gson.fromJson(body, Result.class);
			if (joined.getResult() == 1) {
				// The login answer comes back to this screen as flag 2.
				ConnetionTools.instean(this).setListener(this).login(MACTools.getMacAddress(this), this);
			} else {
				dialog.stopLoading();
				RemainTools.showToast(this, joined.getError(), 0);
			}
			break;
		case 2:
			dialog.stopLoading();
			LoginRev login = gson.fromJson(body, LoginRev.class);
			if (login.getResult() == 1) {
				// Stored before the gateway list opens, since that screen reads "SID" in onResume.
				Zksmart.zksmart.editShare("SID", login.getData().getSid());
				startActivity(new Intent(this, ActivityDevices.class));
				// Finished so going back from the gateway list does not return to this screen.
				finish();
			} else {
				RemainTools.showToast(this, login.getError(), 0);
			}
			break;
		default:
			// Other flags are ignored.
			break;
		}
	}
}
