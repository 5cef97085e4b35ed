/*
 * Callback interface whose single close() method takes no arguments and returns nothing.
 */
package com.elvavik.fractalia.view;

public interface ClickListener {
	public void close();
}
