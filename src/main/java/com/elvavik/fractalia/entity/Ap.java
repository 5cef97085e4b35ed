package com.elvavik.fractalia.entity;

/**
 * One access point from the Wi-Fi module's scan: SSID, security mode and signal indicator (0-100).
 */
public class Ap {
    private String ssid;
    private String security;
    private int indicator;

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getSecurity() {
        return security;
    }

    public void setSecurity(String security) {
        this.security = security;
    }

    public int getIndicator() {
        return indicator;
    }

    public void setIndicator(int indicator) {
        this.indicator = indicator;
    }
}
