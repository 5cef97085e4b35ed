package com.elvavik.fractalia.rev;

/**
 * Common part of every server answer: result 1 on success, 0 with an error text otherwise.
 */
public class Result {
    private int result;
    private String error;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getError() {
        return error;
    }
}
