/*
 * Result subclass whose data payload is a list of DeviceTypeList entries, null until setData
 * assigns one.
 */
package com.elvavik.fractalia.rev;

import com.elvavik.fractalia.entity.DeviceTypeList;

import java.util.List;

public class DeviceTypeRev extends Result{
    private List<DeviceTypeList> data;

    public List<DeviceTypeList> getData() {
        return data;
    }

    public void setData(List<DeviceTypeList> data) {
        this.data = data;
    }
}
