package com.elvavik.fractalia.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * One button of a row's menu: a background, a width in pixels and an icon.
 */
public class SwipeMenuItem {
	private Context context;
	private Drawable background;
	private int width;
	private int icon;

	public SwipeMenuItem(Context context) {
		this.context = context;
	}

	public Drawable getBackground() {
		return background;
	}

	public void setBackground(Drawable background) {
		this.background = background;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	/**
	 * The icon's drawable resource id.
	 */
	public void setIcon(int icon) {
		this.icon = icon;
	}

	public Drawable getIcon() {
		return context.getResources().getDrawable(icon);
	}
}
