package com.elvavik.fractalia.utils;

import android.app.Activity;
import android.os.Handler;

import com.google.gson.Gson;
import com.elvavik.fractalia.entity.Config;
import com.elvavik.fractalia.entity.ConfigData;
import com.elvavik.fractalia.entity.Configuras;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads and saves the user's settings file (UserConfigs.json) for one level of the settings
 * tree, and gives each setting its title in the phone's language.
 */
public class ConfigDataTools {

	private static final String PATH = "sdcard/ZkSmart/file/UserConfigs.json";

	private Activity activity;
	private Handler handler;
	private List<ConfigData> local;
	private List<ConfigData> current;
	private int id;
	private ConfigData cd;

	/**
	 * @param local   filled with every setting of the file
	 * @param current filled with the settings whose parentid is id
	 */
	public ConfigDataTools(Activity activity, Handler handler,
			List<ConfigData> local, List<ConfigData> current, int id) {
		this.activity = activity;
		this.handler = handler;
		this.local = local;
		this.current = current;
		this.id = id;
	}

	/**
	 * For the value list of a setting whose value is a range "a,b".
	 */
	public ConfigDataTools(Activity activity, ConfigData cd) {
		this.activity = activity;
		this.cd = cd;
	}

	/**
	 * Reads the user file (made from the asset Configs.json when missing or empty), puts the
	 * settings of this level into current with their titles, then sends message 8.
	 */
	public void localConfig() {
		File f = new File(PATH);
		if (!f.exists() || f.length() == 0) {
			new FileTools(activity).copyFile(ConfigAnalyze.init(activity, PATH).getlocalJson(), PATH);
		}
		Config config = ConfigAnalyze.init(activity, PATH).getConfig();
		local.clear();
		local.addAll(config.getConfig());
		for (ConfigData c : local) {
			if (c.getParentid() == id) {
				setTitle(c);
				current.add(c);
			}
		}
		handler.sendEmptyMessage(8);
	}

	/**
	 * Writes the settings of current back into the user file, each in place of the one with
	 * the same id.
	 */
	public void saveConfig() {
		Config config = ConfigAnalyze.init(activity, PATH).getConfig();
		List<ConfigData> all = config.getConfig();
		for (ConfigData c : current) {
			for (int i = 0; i < all.size(); i++) {
				if (all.get(i).getId() == c.getId()) {
					all.set(i, c);
				}
			}
		}
		new FileTools(activity).copyFile(new Gson().toJson(config), PATH);
	}

	/**
	 * The values of the range "a,b" in cd's value, each padded with zeros to the width of b:
	 * "01,30" gives "01" to "30".
	 */
	public List<String> getList() {
		String[] ints = cd.getValue().split(",");
		int start = Integer.parseInt(ints[0]);
		int end = Integer.parseInt(ints[1]);
		List<String> list = new ArrayList<String>();
		for (int i = start; i <= end; i++) {
			String s = String.valueOf(i);
			while (s.length() < ints[1].length()) {
				s = "0" + s;
			}
			list.add(s);
		}
		return list;
	}

	/**
	 * Sets the title of a setting from the strings, by its id; ids without a string of their
	 * own (GPRS, WIFI) keep the title of the file.
	 */
	public void setTitle(ConfigData cd) {
		String title = new Configuras(activity).getTitle(cd.getId());
		if (title != null) {
			cd.setCmdtitle(title);
		}
	}
}
