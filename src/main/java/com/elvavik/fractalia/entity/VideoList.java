package com.elvavik.fractalia.entity;

/**
 * The data of a video list answer; no screen reads its fields.
 */
public class VideoList {
}
