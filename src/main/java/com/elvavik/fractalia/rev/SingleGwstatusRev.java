/*
 * Result subclass carrying a single SingleGwStatus object as its data payload, null until set.
 */
package com.elvavik.fractalia.rev;

import com.elvavik.fractalia.entity.SingleGwStatus;

public class SingleGwstatusRev extends Result{
    private SingleGwStatus data;

    public SingleGwStatus getData() {
        return data;
    }

    public void setData(SingleGwStatus data) {
        this.data = data;
    }

}
