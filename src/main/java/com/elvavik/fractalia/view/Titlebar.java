/*
 * A FrameLayout that inflates the title bar layout into itself and connects each of its four
 * buttons to a one-method callback supplied by the screen. The add, delete and alarm-off buttons
 * change visibility only through their setters.
 */
package com.elvavik.fractalia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elvavik.fractalia.R;

/**
 * Title bar placed in layout XML: a back button, the title, and add, delete and alarm-off buttons
 * that stay hidden until the screen makes them visible.
 */
public class Titlebar extends FrameLayout {
	private Button back, add, delete, alarmOff;
	private TextView title;

	public Titlebar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// With attachToRoot true, the inflated views become children of this layout, so the
		// findViewById calls below search them.
		LayoutInflater.from(context).inflate(R.layout.titlebar, this, true);
		back = (Button) findViewById(R.id.titlebar_back);
		title = (TextView) findViewById(R.id.titlebar_title);
		add = (Button) findViewById(R.id.titlebar_add);
		delete = (Button) findViewById(R.id.titlebar_delete);
		// All five ids must exist in the titlebar layout; a missing one leaves its field null, and
		// the matching setter then throws NullPointerException.
		alarmOff = (Button) findViewById(R.id.titlebar_alarm_off);
	}

	public void setTitle(String text) {
		title.setText(text);
	}

	/**
	 * The back button calls listener.close().
	 */
	public void setListener(final ClickListener listener) {
		// Each setter replaces any earlier listener on its button, and the callback runs on the UI
		// thread for every click.
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.close();
			}
		});
	}

	public void setAddListener(final AddListener listener) {
		add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.add();
			}
		});
	}

	public void setClearListener(final ClearListener listener) {
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.clear();
			}
		});
	}

	public void setAlarmOffListener(final AlarmOffListener listener) {
		alarmOff.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.alarmOff();
			}
		});
	}

	/**
	 * Takes a View visibility constant such as View.VISIBLE or View.GONE.
	 */
	public void setAddVisibility(int visibility) {
		add.setVisibility(visibility);
	}

	public void setDeleteVisibility(int visibility) {
		delete.setVisibility(visibility);
	}

	public void setAlarm_offVisibility(int visibility) {
		alarmOff.setVisibility(visibility);
	}
}
