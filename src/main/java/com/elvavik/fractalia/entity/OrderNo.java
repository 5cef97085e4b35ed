package com.elvavik.fractalia.entity;

/**
 * The data of an order answer; no screen reads its fields.
 */
public class OrderNo {
}
