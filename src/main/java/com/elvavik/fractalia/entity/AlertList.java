package com.elvavik.fractalia.entity;

import java.util.List;

/**
 * The data of an alarm record answer: the page of records.
 */
public class AlertList {
    private List<Alert> data;

    public List<Alert> getData() {
        return data;
    }

    public void setData(List<Alert> data) {
        this.data = data;
    }
}
