package com.elvavik.fractalia.rev;

/**
 * Response wrapper of a login whose data payload carries the session id (sid), extending Result.
 */
public class LoginRev extends Result {
    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    /** The login payload: the session id later requests send as sid. */
    public static class Data {
        private String sid;

        public String getSid() {
            return sid;
        }
    }
}
