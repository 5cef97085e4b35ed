package com.elvavik.fractalia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvavik.fractalia.R;

/**
 * Title bar of the list screens that delete rows, placed in layout XML: back, title, a
 * select-all button hidden until select mode, and the setting group (search and delete), shown
 * unless the screen hides it.
 */
public class TitlebarDel extends FrameLayout {
	private Button back, selectAll, search, clear;
	private LinearLayout setting;
	private TextView title;

	public TitlebarDel(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.titlebar_del, this, true);
		back = (Button) findViewById(R.id.titlebar_del_back);
		title = (TextView) findViewById(R.id.titlebar_del_title);
		selectAll = (Button) findViewById(R.id.titlebar_del_select_all);
		setting = (LinearLayout) findViewById(R.id.titlebar_del_setting);
		search = (Button) findViewById(R.id.titlebar_del_search);
		clear = (Button) findViewById(R.id.titlebar_del_clear);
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

	public void setClearListener(final ClearListener listener) {
		clear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.clear();
			}
		});
	}

	public void setSearchListener(final SearchListener listener) {
		search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.search();
			}
		});
	}

	public void setSelectAllListener(final SelectAllListener listener) {
		selectAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.select();
			}
		});
	}

	public void setSelect_all_Visibility(int visibility) {
		selectAll.setVisibility(visibility);
	}

	public void setSearch_Visibility(int visibility) {
		search.setVisibility(visibility);
	}

	/**
	 * Shows or hides the group of search and delete buttons.
	 */
	public void setSetting_Visibility(int visibility) {
		setting.setVisibility(visibility);
	}
}
