package com.elvavik.fractalia.swipemenulistview;

/**
 * Fills the menu of one row; called once for every row view the list makes.
 */
public interface SwipeMenuCreator {
	public void create(SwipeMenu menu);
}
