/*
 * Implements the checked-change callback for a compound button; a toggle passed to
 * onCheckedChanged triggers no action.
 */
package com.elvavik.fractalia.impl;

import android.widget.CompoundButton;

public class ConfigCheckChangeListener implements CompoundButton.OnCheckedChangeListener {

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    }

}
