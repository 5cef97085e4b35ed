package com.elvavik.fractalia.rev;

import com.elvavik.fractalia.entity.Device;

import java.util.List;

/**
 * Response wrapper whose data payload is a list of Device entries, extending Result.
 */
public class DeviceList extends Result {
    private List<Device> data;

    public List<Device> getData() {
        return data;
    }

    public void setData(List<Device> data) {
        this.data = data;
    }
}
