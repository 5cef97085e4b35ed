package com.elvavik.fractalia.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.elvavik.fractalia.ConfigActivity;
import com.elvavik.fractalia.R;
import com.elvavik.fractalia.db.DBManager;
import com.elvavik.fractalia.entity.ConfigData;
import com.elvavik.fractalia.entity.GWStatus;
import com.elvavik.fractalia.entity.TimeInfo;
import com.elvavik.fractalia.utils.SendDataRunnable;
import com.elvavik.fractalia.view.WheelView.LoopView;
import com.elvavik.fractalia.view.WheelView.OnItemSelectedListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Three daily time slots for auto arm (id 53), auto disarm (54) or auto home arm (55): each slot
 * is on or off and has an hour and a minute. The slots start as this gateway last stored them.
 */
public class TimePickerDialog {
	private Activity activity;
	private ConfigData cd;
	private SendDataRunnable r;
	private String gwid;
	private CheckBox[] sets = new CheckBox[3];
	private String[] hours = new String[3];
	private String[] mins = new String[3];

	public TimePickerDialog(Activity activity, ConfigData cd,
			SendDataRunnable r, String gwid) {
		this.activity = activity;
		this.cd = cd;
		this.r = r;
		this.gwid = gwid;
	}

	/**
	 * On OK, sets ConfigActivity.timing_flag, cd_id and infos (stored when the gateway answers),
	 * writes the slots as JSON into cd's status and as "hasSet hh mm" three times into the
	 * command's data (an unset slot is "09999"), and runs r on a new thread.
	 */
	public AlertDialog timePicketDialog() {
		LinearLayout layout = (LinearLayout) activity.getLayoutInflater()
				.inflate(R.layout.time_picker_dialog, null);
		int[] slotIds = { R.id.time_slot_1, R.id.time_slot_2, R.id.time_slot_3 };
		String key = cd.getId() == 53 ? "_arm_" : cd.getId() == 54 ? "_disarm_"
				: "_homearm_";
		DBManager dbManager = new DBManager(activity);
		for (int i = 0; i < 3; i++) {
			View slot = layout.findViewById(slotIds[i]);
			sets[i] = (CheckBox) slot.findViewById(R.id.slot_set);
			sets[i].setText(activity.getString(R.string.views_time_slot, i + 1));
			// Stored as status "1"/"0" and time "HHmm", the way ConfigActivity saves them.
			GWStatus stored = dbManager.getGWStatus(gwid + key + (i + 1));
			hours[i] = "00";
			mins[i] = "00";
			if ("1".equals(stored.getStatus())) {
				sets[i].setChecked(true);
				hours[i] = stored.getTime().substring(0, 2);
				mins[i] = stored.getTime().substring(2, 4);
			}
			initWheel((LoopView) slot.findViewById(R.id.slot_hour), 24, hours, i);
			initWheel((LoopView) slot.findViewById(R.id.slot_min), 60, mins, i);
		}
		return new AlertDialog.Builder(activity)
				.setTitle(cd.getCmdtitle())
				.setView(layout)
				.setPositiveButton(
						activity.getString(R.string.HomesDetailActivity_ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								List<TimeInfo> infos = new ArrayList<TimeInfo>();
								StringBuilder data = new StringBuilder();
								for (int i = 0; i < 3; i++) {
									TimeInfo info = new TimeInfo();
									if (sets[i].isChecked()) {
										info.setHasSet("1");
										info.setHour(hours[i]);
										info.setMin(mins[i]);
									} else {
										info.setHasSet("0");
										info.setHour("99");
										info.setMin("99");
									}
									infos.add(info);
									data.append(info.getHasSet()).append(info.getHour())
											.append(info.getMin());
								}
								ConfigActivity.timing_flag = true;
								ConfigActivity.cd_id = cd.getId();
								ConfigActivity.infos = infos;
								cd.setStatus(new Gson().toJson(infos));
								cd.getCmddata().setData(data.toString());
								r.setConfigData(cd);
								new Thread(r).start();
							}
						})
				.setNegativeButton(
						activity.getString(R.string.HomesDetailActivity_cancel), null)
				.show();
	}

	/**
	 * Fills a wheel with "00" up to count - 1, starting at values[slot], and keeps values[slot] in
	 * step with it.
	 */
	private void initWheel(LoopView wheel, int count, final String[] values,
			final int slot) {
		final ArrayList<String> items = new ArrayList<String>();
		for (int i = 0; i < count; i++) {
			items.add(i < 10 ? "0" + i : String.valueOf(i));
		}
		wheel.setListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(int index) {
				values[slot] = items.get(index);
			}
		});
		wheel.setItems(items);
		wheel.setInitPosition(Integer.valueOf(values[slot]));
		wheel.setTextSize(15f);
	}
}
