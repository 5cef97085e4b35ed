package com.elvavik.fractalia.entity;

/**
 * The live state of one gateway (gw/detail): signal levels, power, climate, arming,
 * spray, hardware string and clock.
 */
public class SingleGwStatus {
    private String wifi;
    private String GSM;
    private String source;
    private String power;
    private String temp;
    private String humidity;
    private String distributedstate;
    private String ishaveman;
    private String signalsound;
    private String ejector;
    private String hardware;
    private String updatetime;
    private String weeks;

    public String getWifi() {
        return wifi;
    }

    public String getGSM() {
        return GSM;
    }

    public String getSource() {
        return source;
    }

    public String getPower() {
        return power;
    }

    public String getTemp() {
        return temp;
    }

    public String getHumidity() {
        return humidity;
    }

    public String getDistributedstate() {
        return distributedstate;
    }

    public String getIshaveman() {
        return ishaveman;
    }

    public String getSignalsound() {
        return signalsound;
    }

    public String getEjector() {
        return ejector;
    }

    public String getHardware() {
        return hardware;
    }

    public String getUpdatetime() {
        return updatetime;
    }

    public String getWeeks() {
        return weeks;
    }
}
