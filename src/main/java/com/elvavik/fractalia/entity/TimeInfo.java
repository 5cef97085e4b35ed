package com.elvavik.fractalia.entity;

/**
 * One timing slot: whether it is set, and its hour and minute.
 */
public class TimeInfo {
    private String hasSet;
    private String hour;
    private String min;

    public String getHasSet() {
        return hasSet;
    }

    public void setHasSet(String hasSet) {
        this.hasSet = hasSet;
    }

    public String getHour() {
        return hour;
    }

    public void setHour(String hour) {
        this.hour = hour;
    }

    public String getMin() {
        return min;
    }

    public void setMin(String min) {
        this.min = min;
    }
}
