/* Stand-in for the Wi-Fi module vendor's SmartLink SDK: the module that answered a SmartLink
 * exchange. */
package com.hiflying.smartlink;

/**
 * The address and MAC a module answered with.
 */
public class SmartLinkedModule {

	private String moduleIP;
	private String mac;

	public SmartLinkedModule(String moduleIP, String mac) {
		this.moduleIP = moduleIP;
		this.mac = mac;
	}

	public String getModuleIP() {
		return moduleIP;
	}

	public String getMac() {
		return mac;
	}
}
