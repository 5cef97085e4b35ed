package com.elvavik.fractalia.view;

/**
 * Single no-argument callback for the title bar's select-all button.
 */
public interface SelectAllListener {
	public void select();
}
