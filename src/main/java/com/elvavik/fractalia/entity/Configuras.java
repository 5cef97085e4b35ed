/*
 * Turns the ids of the settings tree into titles in the phone's language. getFirstConfig reads
 * Configs.json through ConfigAnalyze, keeps the items whose parentid is 0, and titles each row
 * with getTitle. When getTitle has no string for an id, the row falls back to the file's own
 * cmdtitle. getTitle maps ids to string resources with a switch, and it builds the titles of ids
 * 1041 to 1046 from one shared string plus the number.
 */
package com.elvavik.fractalia.entity;

import android.content.Context;

import com.elvavik.fractalia.R;
import com.elvavik.fractalia.utils.ConfigAnalyze;

import java.util.ArrayList;
import java.util.List;

/**
 * The titles of the settings tree (Configs.json) in the phone's language, by setting id.
 */
public class Configuras {

    /**
     * Used both to load the JSON file and to resolve string resources, so titles follow the
     * Context's current language.
     */
    private Context context;

    public Configuras(Context context) {
        this.context = context;
    }

    /**
     * The first level of the settings tree (parentid 0), one row per setting with its title.
     */
    public List<SettingConfigure> getFirstConfig() {
        List<SettingConfigure> list = new ArrayList<SettingConfigure>();
        // Only root items pass the filter below, and items nested under a parent are skipped
        // wherever they sit in the flat list.
        Config config = ConfigAnalyze.init(context, "Configs.json").getConfig();
        for (ConfigData cd : config.getConfig()) {
            if (cd.getParentid() == 0) {
                SettingConfigure sc = new SettingConfigure();
                String title = getTitle(cd.getId());
                // A null from getTitle is replaced by the cmdtitle from Configs.json, so such rows
                // show the file's text unchanged in every language. Only the title is set on each
                // row.
                sc.setCmdTitle(title != null ? title : cd.getCmdtitle());
                list.add(sc);
            }
        }
        return list;
    }

    /**
     * The title of the setting with this id, or null for the ids without a string of their own
     * (GPRS, WIFI).
     */
    public String getTitle(int id) {
        // Zero marks "no case matched", since Android never assigns 0 as a resource id. For
        // example, id 12 sets the English string, while id 1043 leaves res at 0 and falls through
        // to the range test below.
        int res = 0;
        switch (id) {
        case 1:
            res = R.string.ConfigDataTools_language;
            break;
        case 2:
            res = R.string.WirelessActivity_wireless_accessories;
            break;
        case 3:
            res = R.string.ConfigActivity_advanced_settings;
            break;
        case 4:
            res = R.string.ConfigActivity_reset_settings;
            break;
        case 5:
            res = R.string.Configuras_about_gateway;
            break;
        case 104:
            res = R.string.GprsSettingsActivity_sms_settings;
            break;
        case 105:
            res = R.string.ChangePassWardActivity_change_password;
            break;
        // Some titles are shared: 11 and 311 both give the Chinese string, 12 and 312 the English
        // one, and 313 and 383 the male voice.
        case 11:
        case 311:
            res = R.string.ConfigDataTools_chinese;
            break;
        case 12:
        case 312:
            res = R.string.ConfigDataTools_english;
            break;
        case 14:
            res = R.string.ConfigDataTools_german;
            break;
        case 15:
            res = R.string.ConfigDataTools_french;
            break;
        case 16:
            res = R.string.ConfigDataTools_spanish;
            break;
        case 17:
            res = R.string.ConfigDataTools_portuguese;
            break;
        case 18:
            res = R.string.Configuras_host_italiano;
            break;
        case 21:
            res = R.string.Configuras_host_remote;
            break;
        case 22:
            res = R.string.Configuras_host_emergency_sos;
            break;
        case 23:
            res = R.string.ConfigDataTools_detector;
            break;
        case 24:
            res = R.string.ConfigDataTools_fire;
            break;
        case 25:
            res = R.string.Configuras_host_medical_sos;
            break;
        case 26:
            res = R.string.Configuras_host_water_detector;
            break;
        case 27:
            res = R.string.Configuras_host_visual_door_bell;
            break;
        case 28:
            res = R.string.HomesDetailActivity_intelligent_control;
            break;
        case 29:
            res = R.string.Configuras_host_wireless_alarm;
            break;
        case 30:
            res = R.string.Configuras_host_wireless_pepper_spray;
            break;
        case 31:
            res = R.string.ConfigDataTools_voice_language;
            break;
        case 313:
        case 383:
            res = R.string.ConfigDataTools_male_voice;
            break;
        case 32:
            res = R.string.ConfigDataTools_sound;
            break;
        case 33:
            res = R.string.ConfigDataTools_voice_prompt;
            break;
        case 34:
            res = R.string.ConfigDataTools_arm_tone;
            break;
        case 35:
            res = R.string.ConfigDataTools_clear_mode;
            break;
        case 36:
            res = R.string.ConfigDataTools_pause_music;
            break;
        case 37:
            res = R.string.ConfigDataTools_pause_alarm;
            break;
        case 38:
            res = R.string.ConfigDataTools_voice;
            break;
        case 39:
            res = R.string.Configuras_host_network_setting;
            break;
        case 391:
            res = R.string.Configuras_host_network_close;
            break;
        case 394:
            res = R.string.Configuras_host_network_smart;
            break;
        case 40:
            res = R.string.ConfigDataTools_alarm_time;
            break;
        case 41:
            res = R.string.ConfigDataTools_entry_delay;
            break;
        case 42:
            res = R.string.ConfigDataTools_exit_delay;
            break;
        case 43:
            res = R.string.ConfigDataTools_sensitivity;
            break;
        case 44:
            res = R.string.Configuras_host_reminder_delay_time;
            break;
        case 45:
            res = R.string.ConfigDataTools_gateway_time;
            break;
        case 46:
            res = R.string.ConfigDataTools_time_zone;
            break;
        case 47:
            res = R.string.ConfigDataTools_daylight_saving;
            break;
        case 48:
            res = R.string.HomesDetailActivity_spray;
            break;
        case 50:
            res = R.string.Configuras_host_low_power;
            break;
        case 51:
            res = R.string.Configuras_host_door_not_close;
            break;
        case 53:
            res = R.string.ConfigDataTools_auto_arm;
            break;
        case 54:
            res = R.string.ConfigDataTools_auto_disarm;
            break;
        case 55:
            res = R.string.ConfigDataTools_auto_home_arm;
            break;
        case 60:
            res = R.string.ConfigDataTools_pressure_alarm;
            break;
        }
        // getString resolves the resource in the Context's language on each call, and nothing is
        // cached here.
        if (res != 0) {
            return context.getString(res);
        }
        // The bounds are exclusive, so only 1041 to 1046 match. For example, 1043 gives the mobile
        // number string, a space and 3, while 1040 and 1047 fall through to null.
        if (id > 1040 && id < 1047) {
            // SMS numbers 1 to 6
            return context.getString(R.string.ConfigActivity_mobile_number) + " " + (id - 1040);
        }
        // Any id with neither a case nor the range ends here, which makes getFirstConfig use the
        // file's text.
        return null;
    }
}
