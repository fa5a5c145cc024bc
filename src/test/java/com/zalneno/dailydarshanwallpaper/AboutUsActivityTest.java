/*
 * Robolectric tests of the about screen. They check its title and the about text loaded into its
 * web view, with newlines turned into HTML breaks. They also check that both the home menu item
 * and back finish the activity.
 */
package com.zalneno.dailydarshanwallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AboutUsActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final AboutUsActivity activity = Robolectric.buildActivity(AboutUsActivity.class)
			.setup().get();

	@Test
	public void showsTitleAndTextWithLineBreaks() {
		assertEquals(app.getString(R.string.about_as), activity.title_text.getText().toString());
		// getLastLoadData returns what the shadowed web view last received through loadData, so a
		// contains check passes whatever markup surrounds the text.
		String data = shadowOf(activity.aboutUsTxt).getLastLoadData().data;
		assertTrue(data, data.contains(app.getString(R.string.about_us_text).replace("\n", "<br>")));
	}

	@Test
	public void homeAndBackClose() {
		shadowOf(activity).clickMenuItem(android.R.id.home);
		assertTrue(activity.isFinishing());

		// A fresh activity is built because the first one is already finishing after the home
		// click.
		AboutUsActivity other = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
		other.onBackPressed();
		assertTrue(other.isFinishing());
	}
}
