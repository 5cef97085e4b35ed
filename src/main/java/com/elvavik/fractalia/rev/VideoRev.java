/*
 * Result subclass carrying a single VideoList object as its data payload, null until set.
 */
package com.elvavik.fractalia.rev;

import com.elvavik.fractalia.entity.VideoList;

public class VideoRev extends Result{
    private VideoList data;

    public VideoList getData() {
        return data;
    }

    public void setData(VideoList data) {
        this.data = data;
    }
}
