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

    public void setWifi(String wifi) {
        this.wifi = wifi;
    }

    public String getGSM() {
        return GSM;
    }

    public void setGSM(String GSM) {
        this.GSM = GSM;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getPower() {
        return power;
    }

    public void setPower(String power) {
        this.power = power;
    }

    public String getTemp() {
        return temp;
    }

    public void setTemp(String temp) {
        this.temp = temp;
    }

    public String getHumidity() {
        return humidity;
    }

    public void setHumidity(String humidity) {
        this.humidity = humidity;
    }

    public String getDistributedstate() {
        return distributedstate;
    }

    public void setDistributedstate(String distributedstate) {
        this.distributedstate = distributedstate;
    }

    public String getIshaveman() {
        return ishaveman;
    }

    public void setIshaveman(String ishaveman) {
        this.ishaveman = ishaveman;
    }

    public String getSignalsound() {
        return signalsound;
    }

    public void setSignalsound(String signalsound) {
        this.signalsound = signalsound;
    }

    public String getEjector() {
        return ejector;
    }

    public void setEjector(String ejector) {
        this.ejector = ejector;
    }

    public String getHardware() {
        return hardware;
    }

    public void setHardware(String hardware) {
        this.hardware = hardware;
    }

    public String getUpdatetime() {
        return updatetime;
    }

    public void setUpdatetime(String updatetime) {
        this.updatetime = updatetime;
    }

    public String getWeeks() {
        return weeks;
    }

    public void setWeeks(String weeks) {
        this.weeks = weeks;
    }
}
