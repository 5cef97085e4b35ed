/*
 * Result subclass carrying a list of Control entries as data; the field stays null until setData
 * runs.
 */
package com.elvavik.fractalia.rev;

import com.elvavik.fractalia.entity.Control;

import java.util.List;

public class ControlList extends Result{
    private List<Control> data;

    public List<Control> getData() {
        return data;
    }

    public void setData(List<Control> data) {
        this.data = data;
    }
}
