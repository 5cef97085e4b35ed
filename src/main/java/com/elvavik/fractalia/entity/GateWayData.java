package com.elvavik.fractalia.entity;

/**
 * One part of a multi-part command: the part number and its data.
 */
public class GateWayData {
    private String commondno;
    private String data;

    public String getCommondno() {
        return commondno;
    }

    public void setCommondno(String commondno) {
        this.commondno = commondno;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
