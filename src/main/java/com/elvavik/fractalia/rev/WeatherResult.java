/*
 * Plain holder pairing two weather objects, sk of type HaoServiceWeather and today of type
 * HaoServiceWeatherInfo; unlike the rev wrappers it does not extend Result.
 */
package com.elvavik.fractalia.rev;

import com.elvavik.fractalia.entity.HaoServiceWeather;
import com.elvavik.fractalia.entity.HaoServiceWeatherInfo;

public class WeatherResult {

    private HaoServiceWeather sk;
    private HaoServiceWeatherInfo today;

    public HaoServiceWeather getSk() {
        return sk;
    }

    public void setSk(HaoServiceWeather sk) {
        this.sk = sk;
    }

    public HaoServiceWeatherInfo getToday() {
        return today;
    }

    public void setToday(HaoServiceWeatherInfo today) {
        this.today = today;
    }
}
