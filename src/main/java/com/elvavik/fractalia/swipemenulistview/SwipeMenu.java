package com.elvavik.fractalia.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

/**
 * The items a row shows, left to right, when it is swiped open.
 */
public class SwipeMenu {
	private List<SwipeMenuItem> items = new ArrayList<SwipeMenuItem>();

	public void addMenuItem(SwipeMenuItem item) {
		items.add(item);
	}

	public List<SwipeMenuItem> getMenuItems() {
		return items;
	}
}
