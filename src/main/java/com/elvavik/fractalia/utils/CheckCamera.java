package com.elvavik.fractalia.utils;

import android.hardware.Camera;

/**
 * Whether the camera can be opened (it may be missing, busy or not permitted).
 */
public class CheckCamera {

	/** 尝试打开相机，能打开即可用 */
	public boolean isCameraCanUse() {
		Camera camera = null;
		try {
			camera = Camera.open();
			return camera != null;
		} catch (RuntimeException e) {
			return false;
		} finally {
			if (camera != null) {
				camera.release();
			}
		}
	}
}
