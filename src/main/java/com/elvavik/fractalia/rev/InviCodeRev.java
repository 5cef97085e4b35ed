/*
 * Result subclass carrying a single InviCode object as its data payload, null until set.
 */
package com.elvavik.fractalia.rev;

import com.elvavik.fractalia.entity.InviCode;

public class InviCodeRev extends Result{
    private InviCode data;

    public InviCode getData() {
        return data;
    }

    public void setData(InviCode data) {
        this.data = data;
    }
}
