/* Stand-in for the Wi-Fi module vendor's SmartLink SDK: the callbacks of a SmartLink exchange,
 * called on the main thread. */
package com.hiflying.smartlink;

/**
 * Outcome of {@link ISmartLinker#start}: a module answered (then completed), or none did in time.
 */
public interface OnSmartLinkListener {

	void onLinked(SmartLinkedModule module);

	void onCompleted();

	void onTimeOut();
}
