package com.elvavik.fractalia.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.elvavik.fractalia.R;
import com.elvavik.fractalia.entity.ConfigData;
import com.elvavik.fractalia.utils.SendDataRunnable;

/**
 * One-line input for a command, built on the input_dialog layout like DialogFactory.gwDialog. The
 * views exist from the constructor on, so callers can reach the field and the delete button
 * before open(). OK puts the text into the command and sends it on a new thread.
 */
public class InputDialog {
	private Context mContext;
	private View view;
	private EditText et;
	private ImageButton delete;
	private ToggleButton tg;
	private TextView set;
	private String hint;
	private ConfigData cd;
	private SendDataRunnable r;
	private Handler handler;
	private AlertDialog ad;

	public InputDialog(Context mContext) {
		this.mContext = mContext;
		view = LayoutInflater.from(mContext).inflate(R.layout.input_dialog, null);
		et = (EditText) view.findViewById(R.id.et_name_01);
		delete = (ImageButton) view.findViewById(R.id.input_delete);
		tg = (ToggleButton) view.findViewById(R.id.tb_bool);
		set = (TextView) view.findViewById(R.id.set_bool);
		// The toggle and its label stay hidden unless setBool or setHandler asks for them.
		tg.setVisibility(View.GONE);
		set.setVisibility(View.GONE);
		tg.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				String bool = isChecked ? "1" : "0";
				cd.getCmddata().setBool(bool);
				// A screen that gave a handler hears the new value as message 15.
				if (handler != null) {
					handler.obtainMessage(15, bool).sendToTarget();
				}
			}
		});
	}

	public EditText getEt() {
		return et;
	}

	/**
	 * The delete button, hidden until the caller shows it and gives it a listener.
	 */
	public ImageButton getDelete() {
		return delete;
	}

	/**
	 * The command to fill and the runnable that sends it.
	 */
	public void init(ConfigData cd, SendDataRunnable r) {
		this.cd = cd;
		this.r = r;
	}

	/**
	 * The dialog's heading.
	 */
	public void setHint(String hint) {
		this.hint = hint;
	}

	public void setInputType(int type) {
		et.setInputType(type);
	}

	/**
	 * Text the field starts with.
	 */
	public void setInput(String text) {
		et.setText(text);
	}

	/**
	 * Shows the toggle for the command's flag, on when bool is "1"; a null or empty bool keeps it
	 * hidden.
	 */
	public void setBool(String bool) {
		if (bool != null && !"".equals(bool)) {
			tg.setChecked("1".equals(bool));
			tg.setVisibility(View.VISIBLE);
			set.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Shows the toggle with the command's current flag; each change is also sent to handler.
	 */
	public void setHandler(Handler handler) {
		tg.setChecked("1".equals(cd.getCmddata().getBool()));
		this.handler = handler;
		tg.setVisibility(View.VISIBLE);
		set.setVisibility(View.VISIBLE);
	}

	public void open() {
		ad = new AlertDialog.Builder(mContext)
				.setView(view)
				.setTitle(hint)
				.setCancelable(false)
				.setPositiveButton(
						mContext.getString(R.string.HomesDetailActivity_ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								String text = et.getText().toString().trim();
								// Empty input only shows a toast; the dialog still closes and
								// nothing is sent.
								if ("".equals(text)) {
									Toast.makeText(mContext,
											mContext.getString(R.string.InputDialog_empty),
											Toast.LENGTH_LONG).show();
								} else if ("8".equals(cd.getType())) {
									// A device name goes out in hex form and is put back plain,
									// as in DialogFactory.gwDialog.
									cd.getCmddata().setName(
											new DialogFactory(mContext).string2Unicode(text));
									r.setConfigData(cd);
									cd.getCmddata().setName(text);
									new Thread(r).start();
								} else {
									cd.getCmddata().setData(text);
									r.setConfigData(cd);
									new Thread(r).start();
								}
							}
						})
				.setNegativeButton(
						mContext.getString(R.string.HomesDetailActivity_cancel), null)
				.create();
		ad.show();
	}

	public void dismiss() {
		ad.dismiss();
	}
}
