package com.elvavik.fractalia.entity;

import java.util.List;

/**
 * The settings tree as stored in Configs.json: a flat list of items linked by parentid.
 */
public class Config {
    private List<ConfigData> config;

    public List<ConfigData> getConfig() {
        return config;
    }

    public void setConfig(List<ConfigData> config) {
        this.config = config;
    }
}
