/*
 * A serializable holder for the command that one settings item sends to the gateway. It has no
 * logic: every field is a String with a getter and setter, and ConfigData carries one as its
 * cmddata.
 */
package com.elvavik.fractalia.entity;

import java.io.Serializable;

/**
 * The command a settings item sends to the gateway: function code, slot number and its
 * data, plus the slot's name, title, switch flag and reminder week/time.
 */
public class CmdData implements Serializable {
    /**
     * ConfigData is Serializable and holds a CmdData, so this class must stay Serializable too, or
     * serializing a ConfigData fails with NotSerializableException.
     */
    private String funcationCode;
    private String commondno;
    private String type;
    /**
     * bool is a String flag, not a boolean, so callers compare its text.
     */
    private String bool;
    private String data;
    private String name;
    private String title;
    private String week;
    private String time;

    public String getFuncationCode() {
        return funcationCode;
    }

    public void setFuncationCode(String funcationCode) {
        this.funcationCode = funcationCode;
    }

    public String getCommondno() {
        return commondno;
    }

    public void setCommondno(String commondno) {
        this.commondno = commondno;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getBool() {
        return bool;
    }

    public void setBool(String bool) {
        this.bool = bool;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getWeek() {
        return week;
    }

    public void setWeek(String week) {
        this.week = week;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
