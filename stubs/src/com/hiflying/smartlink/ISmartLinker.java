/* Stand-in for the Wi-Fi module vendor's SmartLink SDK: hands the router's SSID and password to
 * the module stand-in of stubs/CloudStandIn.java and reports the module that answered. */
package com.hiflying.smartlink;

import android.content.Context;

/**
 * Sends a router's SSID and password to a Wi-Fi module that is not yet on the network.
 */
public interface ISmartLinker {

	void setOnSmartLinkListener(OnSmartLinkListener listener);

	/** Starts sending psk and ssid until a module answers or the time runs out. */
	void start(Context context, String psk, String ssid);

	/** Ends a running exchange; no callback follows. */
	void stop();
}
