/*
 * A plain holder of a gateway device's id, title, type and sensor fields, extended by Control,
 * with no logic.
 */
package com.elvavik.fractalia.entity;

/**
 * A sensor or accessory on a gateway; devicealarmnum is the local count of unread alarms.
 */
public class Device {
    private String deviceid;
    private String title;
    private String type;
    private String typeno;
    private String sensorcode;
    /**
     * luishou has a getter only, so no method of this class can set it.
     */
    private String luishou;
    /**
     * The count is held as text, like the devicealarmnum column of device_type, so callers must
     * parse it before doing arithmetic.
     */
    private String devicealarmnum;

    public String getDeviceid() {
        return deviceid;
    }

    public void setDeviceid(String deviceid) {
        this.deviceid = deviceid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTypeno() {
        return typeno;
    }

    public void setTypeno(String typeno) {
        this.typeno = typeno;
    }

    public String getSensorcode() {
        return sensorcode;
    }

    public void setSensorcode(String sensorcode) {
        this.sensorcode = sensorcode;
    }

    public String getLuishou() {
        return luishou;
    }

    public String getDevicealarmnum() {
        return devicealarmnum;
    }

    public void setDevicealarmnum(String devicealarmnum) {
        this.devicealarmnum = devicealarmnum;
    }
}
