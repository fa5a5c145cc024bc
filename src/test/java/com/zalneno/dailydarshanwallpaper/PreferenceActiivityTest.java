/*
 * Robolectric tests of the settings screen. Each preference is clicked through its own listener
 * and judged by the activity it starts. Share opens a chooser around a send intent. Rate opens the
 * web store link when something can handle it and otherwise toasts. Contact opens a mail compose
 * screen or an email chooser, and about opens AboutUsActivity. With no network, share, rate and
 * contact start nothing and toast.
 */
package com.zalneno.dailydarshanwallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.preference.Preference;

import com.zalneno.dailydarshanwallpaper.commn.HelperClass;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PreferenceActiivityTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * JUnit makes a new test instance per test, so each test gets a freshly built activity.
	 */
	private final PreferenceActiivity activity = Robolectric.buildActivity(PreferenceActiivity.class)
			.setup().get();

	private Intent click(String key) {
		Preference preference = activity.findPreference(key);
		// The listener is called directly instead of clicking a list row; the result is null when
		// nothing was started.
		preference.getOnPreferenceClickListener().onPreferenceClick(preference);
		return shadowOf(app).getNextStartedActivity();
	}

	/** Lets an activity be found for intents like this one; others then fail to start. */
	private void resolvable(Intent intent) {
		// With activity checks on, a start throws for any intent that no registered ResolveInfo
		// matches, which drives the fallbacks tested below.
		shadowOf(app).checkActivities(true);
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = "some.app";
		info.activityInfo.name = "some.app.Handler";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(intent, info);
	}

	@Test
	public void shareAppOpensChooserWithTextAndLink() {
		Intent chooser = click("shareApp");

		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(app.getString(R.string.share_application_text) + HelperClass.share_link,
				share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void rateAppFallsBackToWebStoreThenToast() {
		Intent web = new Intent(Intent.ACTION_VIEW,
				Uri.parse(HelperClass.playStoreappUrl + app.getPackageName()));
		resolvable(web);
		assertEquals(web.getData(), click("rateApp").getData());

		// Once the web intent no longer resolves, its start fails and the not-open toast appears
		// instead.
		shadowOf(app.getPackageManager()).removeResolveInfosForIntent(web, "some.app");
		assertNull(click("rateApp"));
		assertEquals(app.getString(R.string.rate_app_not_open), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void contactUsOpensMailComposeElseEmailChooser() {
		// Without activity checks the explicit compose intent starts. With checks on and only a
		// chooser resolvable, the compose start fails and an email chooser is sent instead.
		assertEquals("com.google.android.gm.ComposeActivityGmail",
				click("contactUs").getComponent().getClassName());

		Intent chooser = new Intent(Intent.ACTION_CHOOSER);
		resolvable(chooser);
		Intent email = click("contactUs").getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("message/rfc822", email.getType());
	}

	@Test
	public void offlineShareRateAndContactToast() {
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		for (String key : new String[] {"shareApp", "rateApp", "contactUs"}) {
			ShadowToast.reset();
			assertNull(click(key));
			assertEquals("You don't have Internet Connection", ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void aboutUsOpensAboutScreenAndHomeGoesBack() {
		assertEquals(AboutUsActivity.class.getName(), click("aboutUs").getComponent().getClassName());

		shadowOf(activity).clickMenuItem(android.R.id.home);
		assertTrue(activity.isFinishing());
	}
}
