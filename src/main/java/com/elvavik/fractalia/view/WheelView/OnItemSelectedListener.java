package com.elvavik.fractalia.view.WheelView;

/**
 * Told the index of the item that came to rest in the middle of a LoopView.
 */
public interface OnItemSelectedListener {
	public void onItemSelected(int index);
}
