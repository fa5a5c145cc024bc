/*
 * Robolectric tests of the daily picture flow end to end, against a local HTTP server that serves
 * files from a temporary folder. The JVM's HTTP proxy properties send the app's connections to
 * that server. Each test sets the switch preference, starts MainActivity and takes the service
 * intent it sent. It then runs that service through a ServiceController and idles the main looper,
 * so posted results reach MainActivity's static views. The tests cover download and reuse of a
 * local copy, refusing small pictures, the one-day fallback, periodic handler ticks, the
 * connectivity receiver and the offline toast.
 */
package com.zalneno.dailydarshanwallpaper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;

import com.zalneno.dailydarshanwallpaper.commn.HelperClass;

import imageserver.ImageServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

/** Jobs 2-5: the download service against the image server stand-in, the switch, the receiver. */
@RunWith(RobolectricTestRunner.class)
public class DailyPictureTest {

	/**
	 * Holds the server-side pictures each test writes; JUnit deletes it after every test.
	 */
	@Rule
	public TemporaryFolder serverFolder = new TemporaryFolder();

	private final Application app = RuntimeEnvironment.getApplication();
	private ImageServer server;
	/**
	 * Previous proxy settings, kept so stopServer can restore them; null means the property was
	 * unset.
	 */
	private String oldHost, oldPort;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the server take any free port, which getPort then reads back for the proxy
		// setting.
		server = new ImageServer(serverFolder.getRoot(), 0);
		// setProperty returns the old value for restore. With the proxy set, the JVM's HTTP
		// connections go to this server whatever host the URL names, and the server picks the file
		// by the last path segment alone.
		oldHost = System.setProperty("http.proxyHost", "127.0.0.1");
		oldPort = System.setProperty("http.proxyPort", "" + server.getPort());
		// background work runs when it is handed on; its results still wait for the main looper
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@After
	public void stopServer() {
		// Each test starts its own server, so this one is released before the next test begins.
		server.stop();
		restore("http.proxyHost", oldHost);
		restore("http.proxyPort", oldPort);
	}

	private static void restore(String key, String value) {
		// System.setProperty rejects a null value, so an originally unset property is cleared
		// instead.
		if (value == null) {
			System.clearProperty(key);
		} else {
			System.setProperty(key, value);
		}
	}

	/** Starts the main screen with the switch as given; returns the service intent it sent. */
	private Intent startMain(boolean switchOn) {
		// The value is stored before the activity is built, so its start-up reads the chosen
		// switch state.
		app.getSharedPreferences("MyPref", 0).edit().putBoolean("switch", switchOn).commit();
		Robolectric.buildActivity(MainActivity.class).setup();
		// Returns the first service the activity started, or null. The tests treat it as
		// HandlerService with the switch on, and as the downloading service with it off.
		return shadowOf(app).getNextStartedService();
	}

	/** Runs the service that the intent names, as the system would, and what it posts. */
	@SuppressWarnings("unchecked")
	private ServiceController<? extends Service> run(Intent intent) throws Exception {
		// The service class is loaded by the name in the intent, so this one helper runs whichever
		// service was started. Start id 1 mirrors a first start.
		ServiceController<? extends Service> controller = Robolectric.buildService(
				(Class<? extends Service>) Class.forName(intent.getComponent().getClassName()),
				intent).create().startCommand(0, 1);
		// The executor override runs background work inline, but its posted results still need the
		// main looper idled before the assertions.
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}

	private static String startedName(Intent intent) {
		// Null-safe, so a missing start compares as null instead of throwing.
		return intent == null ? null : intent.getComponent().getClassName();
	}

	@Test
	public void downloadsTodaysPictureShowsItAndSetsWallpaper() throws Exception {
		File onServer = Pictures.write(serverFolder.getRoot(), Pictures.name(0), 300);
		Intent handler = startMain(true);
		// HandlerService runs first and starts the downloading service, which is then run in turn.
		run(handler);
		run(shadowOf(app).getNextStartedService());

		File local = new File(Pictures.folder(), Pictures.name(0));
		assertArrayEquals(Files.readAllBytes(onServer.toPath()), Files.readAllBytes(local.toPath()));
		// txt_date, iVWallPaper and the other views are static fields of MainActivity, so they are
		// read without an activity instance.
		assertEquals(Pictures.label(0), MainActivity.txt_date.getText().toString());
		// A width of 300 shows that the downloaded picture itself was decoded into the view.
		assertEquals(300, MainActivity.iVWallPaper.getDrawable().getIntrinsicWidth());
		assertEquals(300, shadowOf(WallpaperManager.getInstance(app))
				.getBitmap(WallpaperManager.FLAG_SYSTEM).getWidth());
	}

	@Test
	public void downloadProgressShowsOnMainScreen() throws Exception {
		Pictures.write(serverFolder.getRoot(), Pictures.name(0), 300);
		run(startMain(false));

		// Once the download ends, the bar stands at 100 and its panel is hidden.
		assertEquals(100, MainActivity.progressBar.getProgress());
		assertEquals("100 %", MainActivity.tVProgressbarvalue.getText().toString());
		assertEquals(View.GONE, MainActivity.relativeProgressbar.getVisibility());
	}

	@Test
	public void switchStartsHandlerTicksAndOffStopsThem() throws Exception {
		Intent handlerIntent = startMain(true);
		assertTrue(app.getSharedPreferences("MyPref", 0).getBoolean("switch", false));
		ServiceController<? extends Service> handler = run(handlerIntent);
		// Running HandlerService starts BroadcastService at once, and again after each
		// HANDLER_TIME_OUT of looper time.
		assertEquals(BroadcastService.class.getName(), startedName(shadowOf(app).getNextStartedService()));
		// The queue is cleared so the next check sees only the start caused by the timed tick.
		shadowOf(app).clearStartedServices();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(HelperClass.HANDLER_TIME_OUT));
		assertEquals(BroadcastService.class.getName(), startedName(shadowOf(app).getNextStartedService()));
		shadowOf(app).clearStartedServices();

		MainActivity.BtnSwitch.setChecked(false);
		assertFalse(app.getSharedPreferences("MyPref", 0).getBoolean("switch", true));
		assertEquals(HandlerService.class.getName(), startedName(shadowOf(app).getNextStoppedService()));
		// the system hands on the start the switch sent, then the stop
		handler.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
		// Destroying the service must drop its pending ticks, so two full periods pass with
		// nothing started.
		handler.destroy();
		shadowOf(app).clearStartedServices();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2L * HelperClass.HANDLER_TIME_OUT));
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void handlerStartedAgainTicksOnceAndSeesConnectivityReturn() throws Exception {
		Intent handlerIntent = startMain(true);
		ConnectivityManager connectivity = (ConnectivityManager) app
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = connectivity.getActiveNetworkInfo();
		// With no active network, the handler's first run starts nothing even though it gets two
		// start commands.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		run(handlerIntent).startCommand(0, 2);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app).getNextStartedService());

		shadowOf(connectivity).setActiveNetworkInfo(online);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(HelperClass.HANDLER_TIME_OUT));
		assertEquals(BroadcastService.class.getName(), startedName(shadowOf(app).getNextStartedService()));
		// The second start command must not add a second tick chain, so exactly one start is
		// queued after one period.
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void connectivityChangeStartsServiceOnlyWhenConnected() {
		Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
		// The broadcast reaches the app's receiver, which starts BroadcastService only while
		// ConnectionDetector reports a connection.
		app.sendBroadcast(change);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(BroadcastService.class.getName(), startedName(shadowOf(app).getNextStartedService()));

		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		app.sendBroadcast(change);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void localCopyOfSameSizeIsReusedOtherSizeDownloadedAgain() throws Exception {
		File onServer = Pictures.write(serverFolder.getRoot(), Pictures.name(0), 300);
		byte[] served = Files.readAllBytes(onServer.toPath());
		File local = new File(Pictures.folder(), Pictures.name(0));
		Pictures.folder().mkdirs();
		Files.write(local.toPath(), served);
		// The marked modification time shows whether the file is rewritten. An equal-sized copy
		// keeps 1000; after halving the file, the next run downloads it again.
		local.setLastModified(1000L);
		Intent service = startMain(false);

		run(service);
		assertEquals(1000L, local.lastModified());
		assertEquals(Pictures.label(0), MainActivity.txt_date.getText().toString());

		Files.write(local.toPath(), Arrays.copyOf(served, served.length / 2));
		run(service);
		assertArrayEquals(served, Files.readAllBytes(local.toPath()));
	}

	@Test
	public void fallsBackOnceToYesterdayWhenTodayIsMissingOrUnder50KB() throws Exception {
		// Only yesterday's picture exists on the server, so the request for today gets 404 and the
		// service falls back to yesterday's name.
		File yesterday = Pictures.write(serverFolder.getRoot(), Pictures.name(1), 300);
		Intent service = startMain(false);

		run(service);
		File local = new File(Pictures.folder(), Pictures.name(1));
		assertArrayEquals(Files.readAllBytes(yesterday.toPath()), Files.readAllBytes(local.toPath()));
		assertEquals(Pictures.label(1), MainActivity.txt_date.getText().toString());

		// In the second round today's picture exists but is small (40 pixels), so it is not kept
		// and yesterday's is fetched again.
		local.delete();
		Pictures.write(serverFolder.getRoot(), Pictures.name(0), 40);
		run(service);
		assertTrue(local.exists());
		assertFalse(new File(Pictures.folder(), Pictures.name(0)).exists());
	}

	@Test
	public void picturesUnder50KBAreNotSaved() throws Exception {
		Pictures.write(serverFolder.getRoot(), Pictures.name(0), 40);
		Pictures.write(serverFolder.getRoot(), Pictures.name(1), 40);
		run(startMain(false));

		// Both pictures are small, so nothing is saved and the progress panel ends hidden.
		assertEquals(0, Pictures.folder().list().length);
		assertEquals(View.GONE, MainActivity.relativeProgressbar.getVisibility());
	}

	@Test
	public void withoutMainScreenServiceSetsWallpaperAndToastsOffline() throws Exception {
		File onServer = Pictures.write(serverFolder.getRoot(), Pictures.name(0), 300);
		Pictures.folder().mkdirs();
		Files.copy(onServer.toPath(), new File(Pictures.folder(), Pictures.name(0)).toPath());
		app.getSharedPreferences("MyPref", 0).edit().putBoolean("switch", true).commit();
		// With the static views nulled there is no main screen to update, yet the service still
		// has to set the wallpaper.
		MainActivity.txt_date = null;
		MainActivity.iVWallPaper = null;
		MainActivity.relativeProgressbar = null;
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		Intent service = shadowOf(app).getNextStartedService();

		run(service);
		assertEquals(300, shadowOf(WallpaperManager.getInstance(app))
				.getBitmap(WallpaperManager.FLAG_SYSTEM).getWidth());

		// Offline, the same service shows the internet toast instead.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		run(service);
		assertEquals(app.getString(R.string.internetDialogMsg), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void offlineToastsAndShowsDateLabel() throws Exception {
		Intent service = startMain(false);
		// The label is hidden first, so the check proves the offline run makes it visible again.
		MainActivity.txt_date.setVisibility(View.GONE);
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);

		run(service);

		assertEquals(app.getString(R.string.internetDialogMsg), ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, MainActivity.txt_date.getVisibility());
	}
}
