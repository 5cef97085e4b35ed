/*
 * Shows the signed-in member's gateways in a list, read from the server on every onResume with the
 * session id stored as shared value "SID". The answer arrives in response under flag 5 and refills
 * the one list the adapter was given, so the rows change without a new adapter. Picking a row
 * records that gateway as the current one, in shared values and in the "GWid" preferences, before
 * its detail screen opens. FamailyMemberActivity later reads the isHost value written here, and
 * SelectIdentityActivity reuses the static add dialog.
 */
package com.elvavik.fractalia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.elvavik.fractalia.adapter.DeviceAdapter;
import com.elvavik.fractalia.entity.GWList;
import com.elvavik.fractalia.http.ConnetionTools;
import com.elvavik.fractalia.http.HttpResponseListener;
import com.elvavik.fractalia.rev.GWListRev;
import com.elvavik.fractalia.service.NumChangeListener;
import com.elvavik.fractalia.utils.NetworkCheck;
import com.elvavik.fractalia.utils.RemainTools;
import com.elvavik.fractalia.view.AddListener;
import com.elvavik.fractalia.view.ClickListener;
import com.elvavik.fractalia.view.LoadingDialog;
import com.elvavik.fractalia.view.Titlebar;

import java.util.ArrayList;
import java.util.List;

/**
 * Home screen: the member's gateways, read again on every onResume. A row opens the gateway; the
 * title bar's add button offers the ways to add one, and the buttons below it open the messages,
 * the settings and the about screen.
 */
public class ActivityDevices extends Activity implements HttpResponseListener, NumChangeListener {
	private Titlebar titlebar;
	private ListView lv_devices;
	private Button msg, settings, about;
	private DeviceAdapter adapter;
	/**
	 * The adapter keeps this same list object, so it is cleared and refilled in place and never
	 * reassigned; a new list would leave the adapter showing the old rows.
	 */
	private List<GWList> data;
	/**
	 * Opened before each gateway request in onResume and closed first thing in response, whatever
	 * the answer.
	 */
	private LoadingDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, as Android refuses window features once content has
		// been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Zksmart zksmart = (Zksmart) getApplication();
		zksmart.addActivitys(this);
		setContentView(R.layout.activity_devices);
		dialog = new LoadingDialog(this);
		initView();
	}

	private void initView() {
		titlebar = (Titlebar) findViewById(R.id.devices_title);
		titlebar.setTitle(getString(R.string.ActivityDevices_title));
		titlebar.setListener(new ClickListener() {
			@Override
			public void close() {
				finish();
			}
		});
		titlebar.setAddVisibility(View.VISIBLE);
		titlebar.setAddListener(new AddListener() {
			@Override
			public void add() {
				showAddChoice(ActivityDevices.this);
			}
		});
		data = new ArrayList<GWList>();
		adapter = new DeviceAdapter(this, data, R.layout.item_gateway);
		lv_devices = (ListView) findViewById(R.id.lv_devices);
		lv_devices.setAdapter(adapter);
		lv_devices.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes the adapter's rows, which are the entries of data in order.
				openGateway((GWList) adapter.getItem(position));
			}
		});
		msg = (Button) findViewById(R.id.devices_msg);
		settings = (Button) findViewById(R.id.devices_settings);
		about = (Button) findViewById(R.id.devices_about);
		msg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(ActivityDevices.this, MsgActivity.class));
			}
		});
		settings.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(ActivityDevices.this, ConfigureActivity.class));
			}
		});
		about.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(ActivityDevices.this, AboutActivity.class));
			}
		});
	}

	/**
	 * Stores the gateway the next screens work on (shared values gwid, gwMac, isHost and the
	 * "GWid" preferences), then opens its detail screen.
	 */
	private void openGateway(GWList gw) {
		// Shared values, preferences and the bundle all take strings, so the numeric id is
		// converted once here.
		String gwid = String.valueOf(gw.getId());
		Zksmart.zksmart.editShare("gwid", gwid);
		Zksmart.zksmart.editShare("gwMac", gw.getGwmac());
		// A missing host flag is stored as "0", so later screens that check for "1" treat the
		// member as not the host.
		Zksmart.zksmart.editShare("isHost", gw.getIsHost() != null ? gw.getIsHost() : "0");
		SharedPreferences.Editor editor = getSharedPreferences("GWid", Context.MODE_PRIVATE).edit();
		editor.putString("gwid", gwid);
		// commit writes synchronously, so the "GWid" preference is saved before the detail screen
		// starts.
		editor.commit();
		Intent intent = new Intent(this, HomesDetailActivity.class);
		Bundle b = new Bundle();
		b.putString("gwid", gwid);
		b.putString("name", gw.getDevicename());
		// No days left means the gateway does not expire: the detail screen then shows permanent.
		b.putString("effective", gw.getDays() != null
				? gw.getDays() + getString(R.string.ActivityDevices_day) : null);
		intent.putExtras(b);
		startActivity(intent);
	}

	/**
	 * The ways to add a gateway: Wi-Fi, network cable, GPRS, or Wi-Fi set by SMS. Also offered by
	 * SelectIdentityActivity.
	 */
	public static void showAddChoice(final Activity activity) {
		String[] items = { activity.getString(R.string.ActivityDevices_add_wifi),
				activity.getString(R.string.ActivityDevices_add_cable),
				activity.getString(R.string.ActivityDevices_add_gprs),
				activity.getString(R.string.ActivityDevices_add_wifi_sms) };
		new AlertDialog.Builder(activity)
				.setTitle(activity.getString(R.string.ActivityDevices_add_gateway))
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent;
						// which is the row index in items: 0 opens the Wi-Fi hint screen, 1 the
						// same screen with mode "cable", 2 the GPRS screen, and 3 (or any other
						// index) the SMS Wi-Fi settings.
						switch (which) {
						case 0:
							intent = new Intent(activity, ConnetHintActivity.class);
							break;
						case 1:
							intent = new Intent(activity, ConnetHintActivity.class);
							intent.putExtra("mode", "cable");
							break;
						case 2:
							intent = new Intent(activity, GprsProvingActivity.class);
							break;
						default:
							intent = new Intent(activity, WifiSettingsActivity.class);
							break;
						}
						activity.startActivity(intent);
					}
				})
				.setNegativeButton(activity.getString(R.string.HomesDetailActivity_cancel), null)
				.create().show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Offline, no request is made and the rows from the last successful load stay on screen.
		if (new NetworkCheck(this).checkNet(this)) {
			dialog.startLoading();
			ConnetionTools con = ConnetionTools.instean(this);
			// The listener is set before the call so the answer is delivered to this screen's
			// response.
			con.setListener(this);
			con.listDevice(Zksmart.zksmart.getShareVlues("SID"));
		} else {
			Toast.makeText(this, R.string.RouteProvingActivity_network_error, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Flag 5 is the gateway list; its rows replace the shown ones.
	 */
	@Override
	public void response(int code, String body, int flag) {
		dialog.stopLoading();
		// Any HTTP status other than 200 shows the network error and leaves the rows unchanged.
		if (code != 200) {
			Toast.makeText(this, R.string.RouteProvingActivity_network_error, Toast.LENGTH_LONG).show();
			return;
		}
		if (flag == 5) {
			GWListRev rev = new Gson().fromJson(body, GWListRev.class);
			if (rev.getResult() == 1) {
				data.clear();
				// A successful answer without data leaves the list empty, since it was already
				// cleared.
				if (rev.getData() != null) {
					data.addAll(rev.getData());
				}
				adapter.notifyDataSetChanged();
			} else {
				// A result other than 1 shows the server's error text and keeps the old rows.
				RemainTools.showToast(this, rev.getError(), 0);
			}
		}
	}

	/**
	 * A pushed alarm changed the counts the rows show.
	 */
	@Override
	public void notifyNum() {
		// Only a redraw; no new data is fetched.
		adapter.notifyDataSetChanged();
	}
}
