package com.elvavik.fractalia.entity;

/**
 * The data of a member detail answer; no screen reads its fields.
 */
public class PersonalDetail {
}
