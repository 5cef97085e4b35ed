/*
 * Result subclass that carries one AlertList as its data payload, read and written through the
 * accessors.
 */
package com.elvavik.fractalia.rev;

import com.elvavik.fractalia.entity.AlertList;

public class AlertRev extends	Result{
    private  AlertList data;

    public  AlertList getData() {
        return data;
    }

    public void setData( AlertList data) {
        this.data = data;
    }
}
