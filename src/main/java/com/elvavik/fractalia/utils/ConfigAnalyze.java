package com.elvavik.fractalia.utils;

import android.content.Context;

import com.google.gson.Gson;
import com.elvavik.fractalia.entity.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a settings file: the user copy at the given path, and the asset Configs.json that every
 * copy starts from.
 */
public class ConfigAnalyze {

	private Context context;
	private String path;

	private ConfigAnalyze(Context context, String path) {
		this.context = context;
		this.path = path;
	}

	public static ConfigAnalyze init(Context context, String path) {
		return new ConfigAnalyze(context, path);
	}

	/**
	 * The settings of the file at the path; a missing or empty file gives those of the asset
	 * Configs.json (so "Configs.json" itself, which is no file, reads the asset).
	 */
	public Config getConfig() {
		String json = getJson();
		if (json.equals("")) {
			json = getlocalJson();
		}
		return new Gson().fromJson(json, Config.class);
	}

	/**
	 * The text of the file at the path, "" when there is none.
	 */
	public String getJson() {
		File f = new File(path);
		if (!f.exists()) {
			return "";
		}
		try {
			return read(new FileInputStream(f));
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * The text of the asset Configs.json.
	 */
	public String getlocalJson() {
		try {
			return read(context.getAssets().open("Configs.json"));
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}

	/** The stream's text (UTF-8); closes the stream. */
	public static String read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toString("utf-8");
	}
}
