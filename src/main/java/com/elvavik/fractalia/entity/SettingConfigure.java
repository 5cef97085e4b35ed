package com.elvavik.fractalia.entity;

/**
 * One row of the settings screen: its title.
 */
public class SettingConfigure {
    private String cmdTitle;

    public String getCmdTitle() {
        return cmdTitle;
    }

    public void setCmdTitle(String cmdTitle) {
        this.cmdTitle = cmdTitle;
    }
}
