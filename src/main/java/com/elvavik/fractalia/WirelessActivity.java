package com.elvavik.fractalia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elvavik.fractalia.entity.CmdData;
import com.elvavik.fractalia.entity.ConfigData;
import com.elvavik.fractalia.utils.ConfigDataTools;
import com.elvavik.fractalia.utils.SendDataRunnable;
import com.elvavik.fractalia.view.ClickListener;
import com.elvavik.fractalia.view.DialogFactory;
import com.elvavik.fractalia.view.LoadingDialog;
import com.elvavik.fractalia.view.Titlebar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The slots of one wireless accessory category (the "config" extra). Its status holds the slots
 * as JSON; a category with no accessory yet has an empty status, and then every number of its
 * value range "first,last" is an unnamed slot. A tap names the slot and sends it to the gateway.
 */
public class WirelessActivity extends Activity {
	private Titlebar titlebar;
	private ListView lv_wireless;
	private SlotAdapter adapter;
	private List<CmdData> slots;
	private LoadingDialog dialog;
	private ConfigData config;
	/** The slot the open dialog names. */
	private CmdData current;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				dialog.startLoading();
				break;
			case 2:
				dialog.stopLoading();
				break;
			case 3:
				// The dialog left the plain name in the slot.
				current.setTitle(current.getName());
				adapter.notifyDataSetChanged();
				// Kept in the local settings file, which the settings screen reloads on return.
				config.setStatus(new Gson().toJson(slots));
				new ConfigDataTools(WirelessActivity.this, handler, null, Arrays.asList(config),
						config.getParentid()).saveConfig();
				Toast.makeText(WirelessActivity.this, getString(R.string.ConfigActivity_Execute_successfully),
						Toast.LENGTH_LONG).show();
				break;
			case 4:
				Toast.makeText(WirelessActivity.this, getString(R.string.SosActivity_timeout),
						Toast.LENGTH_LONG).show();
				break;
			case 5:
				Toast.makeText(WirelessActivity.this, getString(R.string.ConfigActivity_Execute_failed),
						Toast.LENGTH_LONG).show();
				break;
			case 14:
				Toast.makeText(WirelessActivity.this, getString(R.string.ConfigActivity_Execute_performing),
						Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Zksmart zksmart = (Zksmart) getApplication();
		zksmart.addActivitys(this);
		setContentView(R.layout.activity_wireless);
		dialog = new LoadingDialog(this);
		config = (ConfigData) getIntent().getExtras().getSerializable("config");
		if (config.getStatus() != null && !"".equals(config.getStatus())) {
			slots = new Gson().fromJson(config.getStatus(), new TypeToken<List<CmdData>>() {
			}.getType());
		} else {
			slots = emptySlots(config);
		}
		titlebar = (Titlebar) findViewById(R.id.wireless_slot_title);
		titlebar.setTitle(config.getCmdtitle());
		titlebar.setListener(new ClickListener() {
			@Override
			public void close() {
				finish();
			}
		});
		adapter = new SlotAdapter();
		lv_wireless = (ListView) findViewById(R.id.lv_wireless);
		lv_wireless.setAdapter(adapter);
		lv_wireless.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				current = slots.get(position);
				ConfigData cd = new ConfigData();
				cd.setType("8");
				cd.setCmddata(current);
				new DialogFactory(WirelessActivity.this).gwDialog(cd,
						new SendDataRunnable(WirelessActivity.this, handler, dialog));
			}
		});
	}

	/**
	 * One slot per number of the range, e.g. "001,004" gives 001 to 004, each named after the
	 * category.
	 */
	private List<CmdData> emptySlots(ConfigData config) {
		List<CmdData> list = new ArrayList<CmdData>();
		for (String no : new ConfigDataTools(this, config).getList()) {
			CmdData cmd = new CmdData();
			cmd.setFuncationCode(config.getCmddata().getFuncationCode());
			cmd.setCommondno(no);
			cmd.setName(config.getCmdtitle() + " " + no);
			cmd.setTitle(cmd.getName());
			list.add(cmd);
		}
		return list;
	}

	/**
	 * A row per slot: its number and its name.
	 */
	private class SlotAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return slots.size();
		}

		@Override
		public Object getItem(int position) {
			return slots.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.item_wireless, parent, false);
			}
			CmdData slot = slots.get(position);
			((TextView) convertView.findViewById(R.id.wireless_no)).setText(slot.getCommondno());
			((TextView) convertView.findViewById(R.id.wireless_name)).setText(slot.getTitle());
			return convertView;
		}
	}
}
