package com.elvavik.fractalia.entity;

/**
 * A device type a gateway has (deviceno), with the name, icon and unread alarm count shown
 * on the gateway's home screen.
 */
public class DeviceTypeList {
    private String deviceno;
    private String deviceName;
    private int imgid;
    private String devicealarmnum;

    public String getDeviceno() {
        return deviceno;
    }

    public void setDeviceno(String deviceno) {
        this.deviceno = deviceno;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public int getImgid() {
        return imgid;
    }

    public void setImgid(int imgid) {
        this.imgid = imgid;
    }

    public String getDevicealarmnum() {
        return devicealarmnum;
    }

    public void setDevicealarmnum(String devicealarmnum) {
        this.devicealarmnum = devicealarmnum;
    }
}
