/*
 * Settings screen built from the settings preference XML, fixed to portrait, with a custom title
 * bar in a bundled font and a home-as-up button that goes back. Four preferences get click
 * handlers: share sends the app text with HelperClass.share_link through a chooser, rate opens the
 * app's store page, contact opens an email composer, and about opens AboutUsActivity. Share, rate
 * and contact check connectivity at click time and show a toast when offline, while about does
 * not. Every handler returns false.
 */
package com.zalneno.dailydarshanwallpaper;

import android.app.ActionBar;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.actionbarsherlock.view.MenuItem;
import com.zalneno.dailydarshanwallpaper.commn.ConnectionDetector;
import com.zalneno.dailydarshanwallpaper.commn.HelperClass;

public class PreferenceActiivity extends SherlockPreferenceActivity {

	public Boolean isInternetPresent = false;
	ConnectionDetector cd;
	LayoutInflater inflater;
	Typeface tf;
	TextView title_text;
	Preference shareApp, rateApp, contactUs, aboutUs;
	public static boolean isFromMenuOptions = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// Internet Connection
		cd = new ConnectionDetector(PreferenceActiivity.this);

		// font face
		tf = Typeface.createFromAsset(getAssets(), "fonts/TT1018M_.TTF");

		// Show Custom ActionBar
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LayoutInflater mInflater = LayoutInflater.from(this);
		// The home-as-up option set here makes the bar's home button reach onOptionsItemSelected
		// as android.R.id.home.
		getActionBar()
				.setDisplayOptions(
						ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP
								| ActionBar.DISPLAY_SHOW_CUSTOM);

		View mCustomView = mInflater.inflate(
				R.layout.setting_custom_action_bar, null);

		title_text = (TextView) mCustomView.findViewById(R.id.title_text);
		title_text.setText(R.string.setting_menu);
		title_text.setTypeface(tf);
		getActionBar().setCustomView(mCustomView);
		getActionBar().setIcon(R.color.txt_color);
		getActionBar().setBackgroundDrawable(
				getResources().getDrawable(R.color.txt_color));
		// to display in ActionBar
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// set preference of shareApp button text this fragment
		shareApp = findPreference("shareApp");
		// findPreference returns null when a key is not in the settings XML, so each key used here
		// must exist there or setting the listener throws.
		shareApp.setOnPreferenceClickListener(new OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				// Connectivity is read again on every click rather than once in onCreate.
				isInternetPresent = cd.isConnectingToInternet();
				if (isInternetPresent) {
					String shareBody = getResources().getString(
							R.string.share_application_text)
							+ HelperClass.share_link;
					Intent shareIntent = new Intent(Intent.ACTION_SEND);
					shareIntent.setType("text/plain");
					shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
					// If no activity can take the chooser, the ActivityNotFoundException is caught
					// and nothing is shown.
					try {
						startActivity(Intent.createChooser(shareIntent,
								"Select an action"));
					} catch (android.content.ActivityNotFoundException ex) {
					}
				} else {
					Toast.makeText(getApplicationContext(),
							"You don't have Internet Connection",
							Toast.LENGTH_SHORT).show();
				}

				// Returning false leaves the click unmarked as handled.
				return false;
			}
		});

		// set preference of rateApp button text this fragment
		rateApp = findPreference("rateApp");
		rateApp.setOnPreferenceClickListener(new OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				isInternetPresent = cd.isConnectingToInternet();
				if (isInternetPresent) {
					final Intent i = new Intent(Intent.ACTION_VIEW);
					// The market: URI needs an installed store app. If none takes it, the same
					// intent is retried with HelperClass.playStoreappUrl plus the package name,
					// and the rate_app_not_open toast appears only if that also fails.
					i.setData(Uri.parse("market://details?id="
							+ getPackageName()));
					if (!MyStartActivity(i)) {
						i.setData(Uri
								.parse(HelperClass.playStoreappUrl
										+ getPackageName()));
						if (!MyStartActivity(i)) {
							Toast.makeText(
									PreferenceActiivity.this,
									getString(R.string.rate_app_not_open),
									Toast.LENGTH_SHORT).show();
						}
					}
				} else {
					Toast.makeText(getApplicationContext(),
							"You don't have Internet Connection",
							Toast.LENGTH_SHORT).show();
				}

				return false;
			}

			// True when the activity started, false only on ActivityNotFoundException; any other
			// exception from startActivity passes through.
			private boolean MyStartActivity(Intent aIntent) {
				try {
					startActivity(aIntent);
					return true;
				} catch (ActivityNotFoundException e) {
					return false;
				}
			}
		});

		// set preference of contactUs button text this fragment
		contactUs = findPreference("contactUs");
		contactUs.setOnPreferenceClickListener(new OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				isInternetPresent = cd.isConnectingToInternet();
				if (isInternetPresent) {
					openGmail("Contacts Daily Darshan Wallpaper");
				} else {
					Toast.makeText(getApplicationContext(),
							"You don't have Internet Connection",
							Toast.LENGTH_SHORT).show();
				}
				return false;
			}

			// Targets one mail app's compose screen by a fixed package and class name; any
			// exception, such as that app not being installed, falls back to sendEmail with the
			// same subject.
			public void openGmail(String subject) {
				try {
					Intent gmail = new Intent(Intent.ACTION_VIEW);
					gmail.setClassName("com.google.android.gm",
							"com.google.android.gm.ComposeActivityGmail");
					gmail.putExtra(Intent.EXTRA_EMAIL,
							new String[]{"support@mail.example"});
					gmail.setData(Uri.parse("support@mail.example"));
					gmail.putExtra(Intent.EXTRA_SUBJECT, subject);
					gmail.setType("plain/text");
					gmail.putExtra(android.content.Intent.EXTRA_TEXT, "");
					startActivity(gmail);

				} catch (Exception e) {
					sendEmail(subject);
				}
			}

			// The message/rfc822 type limits the chooser to apps that send email; if there are
			// none, a long toast says so.
			protected void sendEmail(String subject) {
				String emailAddress = "support@mail.example";
				String[] recipients = {emailAddress};
				Intent email = new Intent(Intent.ACTION_SEND);
				email.setType("message/rfc822");
				email.putExtra(Intent.EXTRA_EMAIL, recipients);
				email.putExtra(Intent.EXTRA_SUBJECT, subject);
				try {
					startActivity(Intent.createChooser(email,
							"Choose an email client from..."));
				} catch (android.content.ActivityNotFoundException ex) {
					Toast.makeText(getBaseContext(),
							"No email client installed.", Toast.LENGTH_LONG)
							.show();
				}
			}

		});

		// set preference of aboutUs button text this fragment
		aboutUs = findPreference("aboutUs");
		aboutUs.setOnPreferenceClickListener(new OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				Intent i = new Intent(PreferenceActiivity.this,
						AboutUsActivity.class);
				startActivity(i);
				return false;
			}
		});

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home case calls onBackPressed and then still goes on to the superclass, as every
		// other item does.
		switch (item.getItemId()) {

			case android.R.id.home :
				// app icon in action bar clicked; go back

				onBackPressed();
				break;

			default :
				break;
		}

		return super.onOptionsItemSelected(item);
	}

}
