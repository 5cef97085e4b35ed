package com.elvavik.fractalia.view;

/**
 * Single no-argument callback for the title bar's search button.
 */
public interface SearchListener {
	public void search();
}
