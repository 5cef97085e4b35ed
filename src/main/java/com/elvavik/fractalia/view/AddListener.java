/*
 * Callback interface whose single add() method takes no arguments and returns nothing.
 */
package com.elvavik.fractalia.view;

public interface AddListener {
	public void add();
}
