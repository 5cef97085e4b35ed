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
 * Title bar of a gateway's home screen, placed in layout XML: a back button and the gateway name.
 */
public class TitlebarSet extends FrameLayout {
	private Button back;
	private TextView title;

	public TitlebarSet(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.titlebar_set, this, true);
		back = (Button) findViewById(R.id.titlebar_set_back);
		title = (TextView) findViewById(R.id.titlebar_set_title);
	}

	public void setTitle(String text) {
		title.setText(text);
	}

	/**
	 * The back button calls listener.close().
	 */
	public void setListener(final ClickListener listener) {
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.close();
			}
		});
	}
}
