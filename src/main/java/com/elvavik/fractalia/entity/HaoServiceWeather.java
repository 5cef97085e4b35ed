package com.elvavik.fractalia.entity;

/**
 * The current weather part (sk) of a weather answer; no screen reads its fields.
 */
public class HaoServiceWeather {
}
