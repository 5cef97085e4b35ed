/* Stand-in for the Xiaomi push SDK's MiPushMessage: one pushed message as PushMessageReceiver
 * reads it from a broadcast. */
package com.xiaomi.mipush.sdk;

import java.util.Map;

/**
 * A pushed message: title, content and the extra entries that came with it.
 */
public class MiPushMessage {

	private String title;
	private String content;
	private Map<String, String> extra;

	public MiPushMessage(String title, String content, Map<String, String> extra) {
		this.title = title;
		this.content = content;
		this.extra = extra;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	/** Entries such as "sound_uri". */
	public Map<String, String> getExtra() {
		return extra;
	}
}
