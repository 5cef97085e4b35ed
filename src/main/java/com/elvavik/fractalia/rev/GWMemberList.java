/*
 * Result subclass whose data payload is a List of GWMember entries, exposed through the getter and
 * setter.
 */
package com.elvavik.fractalia.rev;

import com.elvavik.fractalia.entity.GWMember;

import java.util.List;

public class GWMemberList extends Result {
    private List<GWMember> data;

    public List<GWMember> getData() {
        return data;
    }

    public void setData(List<GWMember> data) {
        this.data = data;
    }
}
