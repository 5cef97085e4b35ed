/*
 * Result subclass carrying a single HintGet object as its data payload, null until set.
 */
package com.elvavik.fractalia.rev;

import com.elvavik.fractalia.entity.HintGet;

public class HintRev extends Result{
    private HintGet data;

    public HintGet getData() {
        return data;
    }

    public void setData(HintGet data) {
        this.data = data;
    }
}
