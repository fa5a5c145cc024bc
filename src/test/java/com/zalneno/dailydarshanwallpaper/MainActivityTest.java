/*
 * Robolectric tests of the main screen. They cover the custom action bar title in the activity's
 * typeface, the visible controls and labels, and the first-start switch that starts
 * HandlerService. They also check that the isApplicationRun flag goes from "0" to "1" by teardown.
 * Button tests put pictures straight into the picture folder and check the wallpaper, the share
 * and company-link intents, and the settings menu. Further tests cover the toasts for an empty
 * folder or no network, and the two-press back exit.
 */
package com.zalneno.dailydarshanwallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import com.zalneno.dailydarshanwallpaper.commn.HelperClass;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * setup drives the activity through create, start, resume and visible, so views and listeners
	 * exist before any click.
	 */
	private MainActivity start() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private Bitmap wallpaper() {
		return shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM);
	}

	@Test
	public void opensWithTitlePictureDateAndControls() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class)
				.setup();
		MainActivity activity = controller.get();

		TextView title = (TextView) activity.getActionBar().getCustomView();
		assertEquals(app.getString(R.string.app_name), title.getText().toString());
		// tf is the typeface the activity holds, and the title must use that same instance.
		assertNotNull(activity.tf);
		assertSame(activity.tf, title.getTypeface());
		for (int id : new int[] {R.id.iVWallPaper, R.id.txt_date, R.id.btnWallpaper, R.id.BtnSwitch,
				R.id.btnShare}) {
			assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
		}
		assertEquals(app.getString(R.string.wallpaper), activity.txtWallpaper.getText().toString());
		assertEquals(app.getString(R.string.switch_label), activity.txtSwitch.getText().toString());
		assertEquals(app.getString(R.string.share), activity.txtShare.getText().toString());
		// first start: the switch is on, and that starts HandlerService
		assertTrue(MainActivity.BtnSwitch.isChecked());
		assertEquals(HandlerService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());

		// The flag reads "0" while the screen runs and becomes "1" somewhere in pause, stop or
		// destroy.
		assertEquals("0", activity.pref.getString("isApplicationRun", null));
		controller.pause().stop().destroy();
		assertEquals("1", activity.pref.getString("isApplicationRun", null));
	}

	@Test
	public void offlineToastsInternetMessage() {
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		start();
		assertEquals(app.getString(R.string.internetDialogMsg), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void setWallpaperSetsTodaysPicture() throws Exception {
		// A small picture for yesterday and a large one for today: a width of 300 proves the
		// button picked today's.
		Pictures.write(Pictures.folder(), Pictures.name(1), 40);
		Pictures.write(Pictures.folder(), Pictures.name(0), 300);
		MainActivity activity = start();

		activity.btnWallpaper.performClick();

		assertEquals(300, wallpaper().getWidth());
		assertEquals(Pictures.label(0), MainActivity.txt_date.getText().toString());
		assertNotNull(MainActivity.iVWallPaper.getDrawable());
		assertEquals(app.getString(R.string.wallpaper_set), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shareSendsTodaysPictureWithDateAndLink() throws Exception {
		Pictures.write(Pictures.folder(), Pictures.name(0), 300);
		MainActivity activity = start();

		activity.btnShare.performClick();

		Intent sent = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		// The shared text is the date label, then two string resources and the share link, with
		// newlines after the label and after the first resource.
		assertEquals(Pictures.label(0) + "\n" + app.getString(R.string.share_today) + "\n"
				+ app.getString(R.string.share_by) + HelperClass.share_link,
				sent.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void wallpaperAndShareFallBackToYesterday() throws Exception {
		// Only yesterday's picture exists, so share and wallpaper must both use it and its label.
		Pictures.write(Pictures.folder(), Pictures.name(1), 300);
		MainActivity activity = start();

		activity.btnShare.performClick();
		assertTrue(shadowOf(app).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT)
				.startsWith(Pictures.label(1) + "\n"));

		activity.btnWallpaper.performClick();
		assertEquals(300, wallpaper().getWidth());
		assertEquals(Pictures.label(1), MainActivity.txt_date.getText().toString());
	}

	@Test
	public void emptyFolderToastsForWallpaperAndShare() {
		// The picture folder is empty here, so each button shows its own not-found toast.
		MainActivity activity = start();

		activity.btnWallpaper.performClick();
		assertEquals(app.getString(R.string.toast_image_not_found), ShadowToast.getTextOfLatestToast());

		activity.btnShare.performClick();
		assertEquals(app.getString(R.string.toast_image_for_share), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void companyLinkOpensCompanyUrl() {
		MainActivity activity = start();

		activity.linearCompanyName.performClick();

		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals(HelperClass.companyUrl, opened.getDataString());
	}

	@Test
	public void settingsMenuOpensPreferenceActiivity() {
		MainActivity activity = start();

		shadowOf(activity).clickMenuItem(R.id.menuSetting);

		assertEquals(PreferenceActiivity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void backTwiceWithinTwoSecondsLeaves() {
		MainActivity activity = start();

		// The first press only toasts. The second, made right after it, finishes the activity.
		activity.onBackPressed();
		assertEquals(app.getString(R.string.back_button_toast), ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());

		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}
}
