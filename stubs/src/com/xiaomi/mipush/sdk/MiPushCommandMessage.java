/* Stand-in for the Xiaomi push SDK's MiPushCommandMessage: the result of a command (register,
 * set-alias, ...) as PushMessageReceiver reads it from a broadcast. */
package com.xiaomi.mipush.sdk;

/**
 * The outcome of one push command: 0 is success, anything else a failure with a reason.
 */
public class MiPushCommandMessage {

	private String command;
	private long resultCode;
	private String reason;

	public MiPushCommandMessage(String command, long resultCode, String reason) {
		this.command = command;
		this.resultCode = resultCode;
		this.reason = reason;
	}

	public String getCommand() {
		return command;
	}

	public long getResultCode() {
		return resultCode;
	}

	public String getReason() {
		return reason;
	}
}
