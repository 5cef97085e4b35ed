package com.elvavik.fractalia.utils;

/**
 * Points the fixed addresses the app names at another host. When the system property
 * fractalia.host is set and not empty, every fixed address inside a URL or bare host is
 * replaced by it; ports stay as written. This is the only place that reads the property.
 */
public class HostSetting {

	/** The fixed addresses the app names: server, file host, pay host, LAN module, broadcast. */
	private static final String[] FIXED = { "203.0.113.10", "203.0.113.1",
			"203.0.113.20", "192.168.1.220", "255.255.255.255" };

	public static String apply(String s) {
		String host = System.getProperty("fractalia.host");
		if (host == null || host.isEmpty()) {
			return s;
		}
		StringBuilder out = new StringBuilder();
		int i = 0;
		while (i < s.length()) {
			String hit = match(s, i);
			if (hit != null) {
				out.append(host);
				i += hit.length();
			} else {
				out.append(s.charAt(i));
				i++;
			}
		}
		return out.toString();
	}

	/** The fixed address that starts at i as a whole address (not part of a longer one), or null. */
	private static String match(String s, int i) {
		if (i > 0 && isAddressChar(s.charAt(i - 1))) {
			return null;
		}
		for (String f : FIXED) {
			int end = i + f.length();
			if (s.startsWith(f, i) && (end == s.length() || !isAddressChar(s.charAt(end)))) {
				return f;
			}
		}
		return null;
	}

	private static boolean isAddressChar(char c) {
		return Character.isDigit(c) || c == '.';
	}
}
