package com.elvavik.fractalia.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.elvavik.fractalia.R;
import com.elvavik.fractalia.entity.ConfigData;
import com.elvavik.fractalia.utils.SendDataRunnable;

import java.util.List;

/**
 * A list of values for one setting (the setting's range, set through setTimes); picking one puts
 * it into the command's data and sends the command on a new thread.
 */
public class SetTimeDialog {
	private Activity activity;
	private ConfigData cd;
	private SendDataRunnable r;
	private List<String> times;

	public SetTimeDialog(Activity activity) {
		this.activity = activity;
	}

	public void initData(ConfigData cd, SendDataRunnable r) {
		this.cd = cd;
		this.r = r;
	}

	/**
	 * The values to offer, in order.
	 */
	public void setTimes(List<String> times) {
		this.times = times;
	}

	/**
	 * Shows the values with the command's current one marked (none when it is not in the list).
	 */
	public void showDiadlog() {
		final String[] items = times.toArray(new String[times.size()]);
		int checked = times.indexOf(cd.getCmddata().getData());
		new AlertDialog.Builder(activity)
				.setTitle(cd.getCmdtitle())
				.setSingleChoiceItems(items, checked,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								cd.getCmddata().setData(items[which]);
								r.setConfigData(cd);
								new Thread(r).start();
							}
						})
				.setNegativeButton(
						activity.getString(R.string.HomesDetailActivity_cancel), null)
				.create().show();
	}
}
