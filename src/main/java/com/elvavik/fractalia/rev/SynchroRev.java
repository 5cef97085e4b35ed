package com.elvavik.fractalia.rev;

/**
 * Response wrapper of a settings sync fetch whose data payload holds the stored config JSON
 * string (data.data), extending Result.
 */
public class SynchroRev extends Result {
    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    /** The sync payload: the config JSON as one string. */
    public static class Data {
        private String data;

        public String getData() {
            return data;
        }

        public void setData(String data) {
            this.data = data;
        }
    }
}
