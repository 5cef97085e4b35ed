package com.elvavik.fractalia.entity;

/**
 * The detail of a video event: file URL, time and where it was taken.
 */
public class VideoMsg {
    private String url;
    private String time;
    private String latitude;
    private String longitude;

    public String getUrl() {
        return url;
    }

    public String getTime() {
        return time;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }
}
