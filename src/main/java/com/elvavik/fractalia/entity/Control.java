/*
 * Holds a smart control's switch state and its readings on top of the Device fields, and has no
 * logic.
 */
package com.elvavik.fractalia.entity;

/**
 * A smart control (socket/switch) on a gateway: a device with its switch state and readings.
 */
public class Control extends Device {
    /**
     * These values are kept as Strings, so callers parse or compare the text. voltage and current
     * have getters only, so this class's own methods cannot set them.
     */
    private String devicestatus;
    private String voltage;
    private String current;
    private String power;
    private String temperature;
    private String humidity;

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
}
