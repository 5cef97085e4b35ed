/*
 * Callback interface whose single clear() method takes no arguments and returns nothing.
 */
package com.elvavik.fractalia.view;

public interface ClearListener {
	public void clear();
}
