/*
 * On each broadcast it receives, starts the service matching the action
 * "com.xiaomi.push.service.XMPushService" inside this package, then logs in through ConnetionTools
 * using the MAC address from MACTools.
 */
package com.elvavik.fractalia.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elvavik.fractalia.http.ConnetionTools;
import com.elvavik.fractalia.utils.MACTools;

public class MiPushBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent i = new Intent();
		i.setAction("com.xiaomi.push.service.XMPushService");
		i.setPackage(context.getPackageName());
		context.startService(i);

		ConnetionTools con = ConnetionTools.instean(context);
		con.login(MACTools.getMacAddress(context), context);
	}
}
