/*
 * Callback interface whose single alarmOff() method takes no arguments and returns nothing.
 */
package com.elvavik.fractalia.view;

public interface AlarmOffListener {
	public void alarmOff();
}
