package com.elvavik.fractalia.entity;

import java.io.Serializable;

/**
 * One item of the settings tree: its id, the parent it hangs under, the row type, the
 * title, the value (option or range), the current status and the command it sends.
 */
public class ConfigData implements Serializable {
    private int id;
    private int parentid;
    private String type;
    private String cmdtitle;
    private String value;
    private String status;
    private CmdData cmddata;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getParentid() {
        return parentid;
    }

    public void setParentid(int parentid) {
        this.parentid = parentid;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCmdtitle() {
        return cmdtitle;
    }

    public void setCmdtitle(String cmdtitle) {
        this.cmdtitle = cmdtitle;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public CmdData getCmddata() {
        return cmddata;
    }

    public void setCmddata(CmdData cmddata) {
        this.cmddata = cmddata;
    }
}
