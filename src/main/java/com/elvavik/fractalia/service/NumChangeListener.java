/*
 * Single-method callback interface whose notifyNum() takes no arguments and returns nothing.
 */
package com.elvavik.fractalia.service;

public interface NumChangeListener {
    /**
     * 消息改变回调
     */
    void notifyNum();
}
