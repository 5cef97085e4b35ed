package com.elvavik.fractalia.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes text into a file (paths relative to the working folder, e.g. sdcard/ZkSmart/file/...).
 */
public class FileTools {

	public FileTools(Context context) {
	}

	/** 把 text 写入 path，目录不存在时先创建 */
	public void copyFile(String text, String path) {
		File file = new File(path);
		File dir = file.getParentFile();
		if (dir != null && !dir.isDirectory()) {
			dir.mkdirs();
		}
		try {
			FileOutputStream out = new FileOutputStream(file);
			out.write(text.getBytes("utf-8"));
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
