package com.elvavik.fractalia.entity;

/**
 * The invitation code a gateway's host hands to a family member.
 */
public class InviCode {
    private String code;

    public String getCode() {
        return code;
    }
}
