/*
 * Result subclass holding a payload of GWList entries as a List in its data field, null until set.
 */
package com.elvavik.fractalia.rev;

import com.elvavik.fractalia.entity.GWList;

import java.util.List;

public class GWListRev extends Result{
        private List<GWList> data;

    public List<GWList> getData() {
        return data;
    }

    public void setData(List<GWList> data) {
        this.data = data;
    }
}
