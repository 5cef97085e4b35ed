package com.elvavik.fractalia.entity;

/**
 * A state the app remembers per key (e.g. "alarm"+gwid) with the time it was set, kept in
 * the local database.
 */
public class GWStatus {
    private String gwid;
    private String status;
    private String time;

    public String getGwid() {
        return gwid;
    }

    public void setGwid(String gwid) {
        this.gwid = gwid;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
