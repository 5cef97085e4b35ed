package com.elvavik.fractalia.entity;

/**
 * A smart control (socket/switch) on a gateway with its switch state and readings.
 */
public class Control {
    private String deviceid;
    private String title;
    private String type;
    private String typeno;
    private String sensorcode;
    private String devicestatus;
    private String voltage;
    private String current;
    private String power;
    private String temperature;
    private String humidity;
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

    public String getDevicestatus() {
        return devicestatus;
    }

    public void setDevicestatus(String devicestatus) {
        this.devicestatus = devicestatus;
    }

    public String getVoltage() {
        return voltage;
    }

    public String getCurrent() {
        return current;
    }

    public String getPower() {
        return power;
    }

    public void setPower(String power) {
        this.power = power;
    }

    public String getTemperature() {
        return temperature;
    }

    public void setTemperature(String temperature) {
        this.temperature = temperature;
    }

    public String getHumidity() {
        return humidity;
    }

    public void setHumidity(String humidity) {
        this.humidity = humidity;
    }

    public String getDevicealarmnum() {
        return devicealarmnum;
    }

    public void setDevicealarmnum(String devicealarmnum) {
        this.devicealarmnum = devicealarmnum;
    }
}
