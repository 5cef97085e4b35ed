package com.elvavik.fractalia.entity;

/**
 * One member (phone) bound to a gateway.
 */
public class GWMember {
    private String id;
    private String name;
    private String tel;
    /** "1" on the host's own row. */
    private String isHost;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTel() {
        return tel;
    }

    public String getIsHost() {
        return isHost;
    }
}
