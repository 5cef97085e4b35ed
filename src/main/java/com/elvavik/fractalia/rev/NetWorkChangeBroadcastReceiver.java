/*
 * Broadcast receiver that, on each broadcast it gets, looks up the Wi-Fi network's state and keeps
 * it in the wifiState field, then checks whether that state is CONNECTED.
 */
package com.elvavik.fractalia.rev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetWorkChangeBroadcastReceiver extends BroadcastReceiver {

    NetworkInfo.State wifiState = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        // The state is queried afresh on every broadcast, overwriting the value from the previous
        // one.
        wifiState = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();

        if (null != wifiState && wifiState == NetworkInfo.State.CONNECTED) {

        }
    }

}
