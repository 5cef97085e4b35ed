/*
 * A read-only holder of a gateway's fields. It has getters and no setters, so nothing in this
 * class can change a value once it is set.
 */
package com.elvavik.fractalia.entity;

/**
 * One gateway of the member, as gw/list answers it.
 */
public class GWList {
    private int id;
    private String devicename;
    private String days;
    private String address;
    private String temperature;
    private String humidity;
    /**
     * isonline and isHost are Strings, so callers compare their text rather than a boolean.
     */
    private String isonline;
    private String isHost;
    private String gwmac;
    private String devicestatus;

    public int getId() {
        return id;
    }

    public String getDevicename() {
        return devicename;
    }

    public String getDays() {
        return days;
    }

    public String getAddress() {
        return address;
    }

    public String getTemperature() {
        return temperature;
    }

    public String getHumidity() {
        return humidity;
    }

    public String getIsonline() {
        return isonline;
    }

    public String getIsHost() {
        return isHost;
    }

    public String getGwmac() {
        return gwmac;
    }

    public String getDevicestatus() {
        return devicestatus;
    }
}
