package com.zalneno.dailydarshanwallpaper;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;

import com.zalneno.dailydarshanwallpaper.commn.ConnectionDetector;
import com.zalneno.dailydarshanwallpaper.commn.HelperClass;

/**
 * The Class HandlerService.
 */
public class HandlerService extends Service {

	/** The handler. */
	public static Handler handler;

	/** The runnable. */
	public static Runnable runnable;

	/** The pref. */
	SharedPreferences pref;

	/** The cd. */
	ConnectionDetector cd;

	/** The is internet present. */
	Boolean isInternetPresent = false;

	/** The m intent. */
	Intent mIntent;

	/* (non-Javadoc)
	 * @see android.app.Service#onBind(android.content.Intent)
	 */
	@Override
	public IBinder onBind(Intent intent) {

		return null;
	}

	/* (non-Javadoc)
	 * @see android.app.Service#onStartCommand(android.content.Intent, int, int)
	 */
	public int onStartCommand(Intent intent, int flags, int startId) {

		mIntent = new Intent(HandlerService.this, BroadcastService.class);

		// Connectivity is read on every tick of the runnable.
		cd = new ConnectionDetector(getApplicationContext());
		pref = getApplicationContext().getSharedPreferences("MyPref",
				MODE_PRIVATE);

		// A start while the ticks run ends the earlier runnable, so only one repeats.
		if (handler != null) {
			handler.removeCallbacks(runnable);
		}
		handler = new Handler();

		runnable = new Runnable() {

			public void run() {

				isInternetPresent = cd.isConnectingToInternet();
				if (isInternetPresent) {

					// BroadcastService is started on every tick while online. When "switch" is on
					// and "isStart" is false, it is started a second time in the same tick.
					startService(mIntent);

					if (pref.getBoolean("switch", false)) {

						if (!pref.getBoolean("isStart", false)) {
							startService(mIntent);
						}

					}

				}

				// The runnable reposts itself every HANDLER_TIME_OUT ms, so it repeats until
				// removed from the handler.
				handler.postDelayed(this, HelperClass.HANDLER_TIME_OUT);

			}

		};

		// A delay of 0 makes the first run happen right away.
		handler.postDelayed(runnable, 0);

		// The system recreates the service after a kill; onStartCommand does not read its intent.
		return START_STICKY;

	}

	/* The ticks end with the service: the switch's off branch starts it once more before it stops
	 * it, and that start posts a new runnable.
	 * @see android.app.Service#onDestroy()
	 */
	@Override
	public void onDestroy() {
		handler.removeCallbacks(runnable);
		super.onDestroy();
	}

}
