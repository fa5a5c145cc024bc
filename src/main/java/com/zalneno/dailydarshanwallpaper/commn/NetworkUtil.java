package com.zalneno.dailydarshanwallpaper.commn;

import android.content.Context;

/**
 * The connectivity as a text; MyBroadcastReceiver matches "Not connected to Internet".
 */
public class NetworkUtil {

	public static String getConnectivityStatusString(Context context) {
		if (new ConnectionDetector(context).isConnectingToInternet()) {
			return "Connected to Internet";
		}
		return "Not connected to Internet";
	}
}
