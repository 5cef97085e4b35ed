/*
 * A serializable holder of one pushed message, which DBManager.insertHint writes to the hint
 * table.
 */
package com.elvavik.fractalia.entity;

import java.io.Serializable;

/**
 * A pushed message (event) of a gateway; passed between screens as the extra msg.
 */
public class Hint implements Serializable {
    /**
     * An int, matching the hint table's INTEGER PRIMARY KEY, so a second hint with the same id
     * replaces the stored row rather than adding one.
     */
    private int id;
    private String gwid;
    private String gwname;
    private String type;
    private String title;
    private String content;
    private String publishtime;
    /**
     * Each field here has a matching column in the hint table, so a new field also needs a column
     * in DBHelper.onCreate and a put in insertHint to be stored.
     */
    private String extend;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getGwid() {
        return gwid;
    }

    public void setGwid(String gwid) {
        this.gwid = gwid;
    }

    public String getGwname() {
        return gwname;
    }

    public void setGwname(String gwname) {
        this.gwname = gwname;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getPublishtime() {
        return publishtime;
    }

    public void setPublishtime(String publishtime) {
        this.publishtime = publishtime;
    }

    public String getExtend() {
        return extend;
    }

    public void setExtend(String extend) {
        this.extend = extend;
    }
}
