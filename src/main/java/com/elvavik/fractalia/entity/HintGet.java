package com.elvavik.fractalia.entity;

import java.util.List;

/**
 * The data of a message list answer: the page of messages.
 */
public class HintGet {
    private List<HintData> data;

    public List<HintData> getData() {
        return data;
    }

    public void setData(List<HintData> data) {
        this.data = data;
    }
}
