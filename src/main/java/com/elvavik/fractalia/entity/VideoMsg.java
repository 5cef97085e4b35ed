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

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }
}
