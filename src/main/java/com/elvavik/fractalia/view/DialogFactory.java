/*
 * Builds the app's alert dialogs: plain messages (network error, timeout, failure, password error,
 * access-point help), Wi-Fi prompts that open the system settings, and input dialogs that send
 * what the user entered. The input dialogs write the user's value into a ConfigData or the
 * runnable's gateway data, then start the SendDataRunnable on a new Thread, so the send runs off
 * the UI thread. Typed names are encoded by string2Unicode as four uppercase hex digits per UTF-16
 * char before they are stored.
 */
package com.elvavik.fractalia.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.elvavik.fractalia.R;
import com.elvavik.fractalia.entity.ConfigData;
import com.elvavik.fractalia.utils.SendDataRunnable;

/**
 * Each method builds and shows a fresh dialog on mContext; no dialog reference is kept, but
 * loadingDialog returns its dialog.
 */
public class DialogFactory {
	/**
	 * Every dialog is built on this context and reads its strings through it; the Wi-Fi dialogs
	 * also start settings activities with it.
	 */
	private Context mContext;
	/**
	 * Cached in the constructor and used by loadingDialog and gwDialog; most other methods fetch
	 * their own local inflater, which shadows this field.
	 */
	private LayoutInflater inflater;

	public DialogFactory(Context mContext) {
		this.mContext = mContext;
		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/*
	 * loadingDlg
	 */
	public AlertDialog loadingDialog() {
		// Not cancelable and without buttons: the caller dismisses the dialog returned.
		AlertDialog dialog = new AlertDialog.Builder(mContext)
				.setView(inflater.inflate(R.layout.loading_dialog, null))
				.setCancelable(false).create();
		dialog.show();
		return dialog;
	}

	public void networkErrorDlg() {
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.dialog_hint, null);
		TextView t = (TextView) view.findViewById(R.id.dialog_hint);
		// dialog_hint is a shared one-text layout; openWifiDialog and setWifiDialog reuse it with
		// different strings.
		t.setText(mContext.getString(R.string.RouteProvingActivity_network_error));
		new AlertDialog.Builder(mContext)
				.setView(view)
				.setPositiveButton(
						mContext.getString(R.string.HomesDetailActivity_ok), null)
				.create().show();
	}

	/*
	 * TimedOutDialog
	 */
	public void timeoutDlg() {
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// timeoutDlg and failedDlg share the same title and differ only in the body layout; the
		// empty click handler just lets the button close the dialog.
		new AlertDialog.Builder(mContext)
				.setTitle(mContext.getString(R.string.DialogFactory_setting_fail))
				.setView(inflater.inflate(R.layout.timerout_dialog, null))
				.setPositiveButton(
						mContext.getString(R.string.HomesDetailActivity_ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).create().show();
	}

	/*
	 * FailedDialog
	 */
	public void failedDlg() {
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		new AlertDialog.Builder(mContext)
				.setTitle(mContext.getString(R.string.DialogFactory_setting_fail))
				.setView(inflater.inflate(R.layout.failed_dialog, null))
				.setPositiveButton(
						mContext.getString(R.string.HomesDetailActivity_ok),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).create().show();
	}

	/*
	 * Ap_Explanation
	 */
	public void ap_explanation() {
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Not cancelable, so the back key and outside touches do not close it; only the OK button
		// does.
		new AlertDialog.Builder(mContext)
				.setTitle(R.string.ap_explanation_title)
				.setView(inflater.inflate(R.layout.ap_explanation_layout, null))
				.setCancelable(false)
				.setPositiveButton(
						mContext.getString(R.string.HomesDetailActivity_ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).create().show();

	}

	/*
	 * PasswordError
	 */
	public void psError() {
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		new AlertDialog.Builder(mContext)
				.setTitle(
						mContext.getString(R.string.GatewayProvingActivity_password_error))
				.setView(inflater.inflate(R.layout.ps_error_dialog, null))
				.setPositiveButton(
						mContext.getString(R.string.HomesDetailActivity_ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).create().show();
	}

	/*
	 * Wireless accessory name dialog
	 */
	public void gwDialog(final ConfigData cd, final SendDataRunnable r) {
		// Unlike the other input dialogs, this one shows a toggle row that is driven by the
		// command data's bool value.
		View v = inflater.inflate(R.layout.input_dialog, null);
		final EditText et_name = (EditText) v.findViewById(R.id.et_name_01);
		et_name.setHint(mContext.getString(R.string.DialogFactory_wireless_accessories));
		final ToggleButton tg = (ToggleButton) v.findViewById(R.id.tb_bool);
		TextView set = (TextView) v.findViewById(R.id.set_bool);
		// The toggle and its label are shown only when the command data already has a non-empty
		// bool value; otherwise they are hidden and bool is left as it was.
		if (cd.getCmddata().getBool() == null || "".equals(cd.getCmddata().getBool())) {
			tg.setVisibility(View.GONE);
			set.setVisibility(View.GONE);
		} else {
			// Starts the value at "0", so it is "0" unless the toggle listener sets "1".
			cd.getCmddata().setBool("0");
			tg.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if (isChecked) {
						cd.getCmddata().setBool("1");
					} else {
						cd.getCmddata().setBool("0");
					}
				}
			});
		}
		new AlertDialog.Builder(mContext)
				.setView(v)
				.setTitle(mContext.getString(R.string.WirelessActivity_wireless_accessories))
				.setCancelable(false)
				.setPositiveButton(
						mContext.getString(R.string.HomesDetailActivity_ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								if (cd != null) {
									String name = et_name.getText().toString()
											.trim();
									// A blank or whitespace-only name only shows a toast and sends
									// nothing; the dialog still closes, because the positive
									// button dismisses it.
									if ("".equals(name)) {
										Toast.makeText(
												mContext,
												mContext.getString(R.string.DialogFactory_wireless_accessories),
												Toast.LENGTH_LONG).show();
									} else {
										// The encoded name is in cd when setConfigData is called;
										// the plain name is written back into cd before the thread
										// starts.
										cd.getCmddata().setName(
												string2Unicode(name));
										r.setConfigData(cd);
										cd.getCmddata().setName(name);
										new Thread(r).start();
									}
								}
							}
						})
				.setNegativeButton(
						mContext.getString(R.string.HomesDetailActivity_cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).create().show();

	}

	/**
	 * Converts each UTF-16 char to hex, pads it to four digits and uppercases it. For example,
	 * "Ab" gives 0041 + 0062 = "00410062", and '中' gives "4E2D". A char outside the BMP becomes
	 * two four-digit surrogate codes, and an empty string gives "".
	 */
	public String string2Unicode(String string) {
		StringBuffer unicode = new StringBuffer();
		for (int i = 0; i < string.length(); i++) {
			char c = string.charAt(i); // 取出每一个字符
			unicode.append(padLeft(Integer.toHexString(c), 4, "0"));// 转换为unicode
		}
		return unicode.toString().toUpperCase();
	}

	/**
	 * Prepends alexin (len − length) times, so "41", 4, "0" gives "0041"; strings already at or
	 * over len come back unchanged.
	 */
	private String padLeft(String oriStr, int len, String alexin) {
		String str = "";
		int strlen = oriStr.length();
		if (strlen < len) {
			for (int i = 0; i < len - strlen; i++) {
				str = alexin + str;
			}
		}
		str = str + oriStr;
		return str;
	}

	/**
	 * On OK the SeekBar position is written as a decimal string into the runnable's gateway data,
	 * and the runnable then starts on a new thread; the hint text follows the bar through
	 * ValueChangeListener.
	 */
	public void setupDialog(final SendDataRunnable r, String title) {
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.seekbar_dialog, null);
		TextView tv_hint = (TextView) v.findViewById(R.id.tv_hint);
		final SeekBar sb_value = (SeekBar) v.findViewById(R.id.values);
		sb_value.setOnSeekBarChangeListener(new ValueChangeListener(tv_hint));
		new AlertDialog.Builder(mContext)
				.setView(v)
				.setPositiveButton(mContext.getString(R.string.HomesDetailActivity_ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Progress is read when OK is pressed, not when the bar last
								// moved, so the value sent is whatever the bar shows at that
								// moment.
								r.getGateWayData().setData(
										"" + sb_value.getProgress());
								new Thread(r).start();
							}
						})
				.setNegativeButton(mContext.getString(R.string.HomesDetailActivity_cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).create().show();

	}

	/**
	 * The toggle row is always hidden here. The trimmed text goes, encoded, into the data field
	 * rather than the name, and an empty entry is not rejected: it is stored as "" and still sent.
	 */
	public void inputNameDialog(final ConfigData cd, final SendDataRunnable r) {
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.input_dialog, null);
		final EditText et_name = (EditText) v.findViewById(R.id.et_name_01);
		ToggleButton tg = (ToggleButton) v.findViewById(R.id.tb_bool);
		TextView set = (TextView) v.findViewById(R.id.set_bool);
		tg.setVisibility(View.GONE);
		set.setVisibility(View.GONE);
		new AlertDialog.Builder(mContext)
				.setView(v)
				.setPositiveButton(mContext.getString(R.string.HomesDetailActivity_ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								cd.getCmddata().setData(
										string2Unicode(et_name.getText()
												.toString().trim()));
								r.setConfigData(cd);
								new Thread(r).start();
								
							}
						})
				.setNegativeButton(mContext.getString(R.string.HomesDetailActivity_cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								}
						}).create().show();
	}
	//打开wifi
	public void openWifiDialog(){
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.dialog_hint, null);
		TextView t = (TextView) view.findViewById(R.id.dialog_hint);
		t.setText(mContext.getString(R.string.DialogFactory_open_wifi));
		new AlertDialog.Builder(mContext)
				.setView(view)
				.setPositiveButton(
						mContext.getString(R.string.HomesDetailActivity_ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Above API 10 (GINGERBREAD_MR1) this opens the Wi-Fi settings
								// screen directly; older releases get the general settings screen.
								if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD_MR1) {
									mContext.startActivity(new Intent(
											android.provider.Settings.ACTION_WIFI_SETTINGS));
								} else {
									mContext.startActivity(new Intent(
											android.provider.Settings.ACTION_SETTINGS));
								}
							}
						})
				.setNegativeButton(mContext.getString(R.string.HomesDetailActivity_cancel), null)
				.create().show();
	}
	/**
	 * Same prompt as openWifiDialog but not cancelable, and Cancel finishes the given activity, so
	 * the user must either go to settings or leave it.
	 */
	public void setWifiDialog(final Activity activity){
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.dialog_hint, null);
		TextView t = (TextView) view.findViewById(R.id.dialog_hint);
		t.setText(mContext.getString(R.string.DialogFactory_open_wifi_invitation));
		new AlertDialog.Builder(mContext)
				.setCancelable(false)
				.setView(view)
				.setPositiveButton(
						mContext.getString(R.string.HomesDetailActivity_ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD_MR1) {
									mContext.startActivity(new Intent(
											android.provider.Settings.ACTION_WIFI_SETTINGS));
								} else {
									mContext.startActivity(new Intent(
											android.provider.Settings.ACTION_SETTINGS));
								}
							}
						})
				.setNegativeButton(
						mContext.getString(R.string.HomesDetailActivity_cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								activity.finish();
							}
						}).create().show();
	}
	/**
	 * Mirrors every progress change, from the user or from code, into the given TextView as plain
	 * digits; the start and stop callbacks do nothing.
	 */
	class ValueChangeListener implements SeekBar.OnSeekBarChangeListener {
		private TextView tv;

		public ValueChangeListener(TextView tv) {
			this.tv = tv;
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			tv.setText(progress + "");
		}
	}
}
