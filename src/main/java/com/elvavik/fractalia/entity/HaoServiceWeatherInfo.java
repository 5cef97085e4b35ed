package com.elvavik.fractalia.entity;

/**
 * Today's forecast part of a weather answer; no screen reads its fields.
 */
public class HaoServiceWeatherInfo {
}
