/* Stand-in for the Umeng analytics SDK: the served SDK fails the JVM verifier here, and this
 * build sends no usage statistics, so the page calls are accepted and do nothing. */
package com.umeng.analytics;

import android.content.Context;

/**
 * Page statistics: each screen reports itself in onResume and onPause.
 */
public class MobclickAgent {

	/** A screen came to the front; no statistics are kept. */
	public static void onResume(Context context) {
		// nothing is recorded
	}

	/** A screen left the front; no statistics are kept. */
	public static void onPause(Context context) {
		// nothing is recorded
	}
}
