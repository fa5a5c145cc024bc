/*
 * Starts BroadcastService for every broadcast it receives unless NetworkUtil reports exactly "Not
 * connected to Internet"; any other status string counts as connected.
 */
package com.zalneno.dailydarshanwallpaper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalneno.dailydarshanwallpaper.commn.ConnectionDetector;
import com.zalneno.dailydarshanwallpaper.commn.NetworkUtil;

public class MyBroadcastReceiver extends BroadcastReceiver {

	Boolean isInternetPresent = false;
	ConnectionDetector cd;

	@Override
	public void onReceive(Context context, Intent intent) {
		String status = NetworkUtil.getConnectivityStatusString(context);

		if (!status.equals("Not connected to Internet")) {
			Intent serviceIntent = new Intent(context, BroadcastService.class);
			context.startService(serviceIntent);
		}
	}

}
