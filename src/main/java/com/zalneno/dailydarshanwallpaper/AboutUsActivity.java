/*
 * Shows the about text in a WebView under a custom action bar whose title uses a font loaded from
 * assets. onCreate builds the bar, turns the text resource into an HTML body and loads it into the
 * WebView. The up button and the back key both end the activity through onBackPressed.
 */
package com.zalneno.dailydarshanwallpaper;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

/**
 * This class use for displaying about us and using app description.
 */
public class AboutUsActivity extends Activity {
	ActionBar actionBar;
	Typeface tf;
	TextView title_text;
	LayoutInflater inflater;
	WebView aboutUsTxt;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_us_activity);
		// The font is read from the app's assets and is applied only to the action bar's title.
		tf = Typeface.createFromAsset(getAssets(), "fonts/TT1018M_.TTF");
		
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LayoutInflater mInflater = LayoutInflater.from(this);

		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM
				| ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_HOME);

		View mCustomView = mInflater.inflate(R.layout.setting_custom_action_bar, null);
		title_text = (TextView) mCustomView.findViewById(R.id.title_text);
		title_text.setText(R.string.about_as);
		title_text.setTypeface(tf);
		getActionBar().setCustomView(mCustomView);
		getActionBar().setIcon(R.color.txt_color);
		getActionBar().setBackgroundDrawable(getResources().getDrawable(R.color.txt_color));
		
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		
		String temp = getResources().getString(R.string.about_us_text);
		// HTML collapses plain newlines, so each one becomes a <br> tag to keep the resource's
		// line breaks.
		temp = temp.replaceAll("\n","<br>"); 
		String text = "<![CDATA[<body style=\"text-align:justify;color:#000000; \">"+temp+"</body>]]>";
		
		 aboutUsTxt = (WebView) findViewById(R.id.webAboutUsText);
	     aboutUsTxt.setBackgroundColor(Color.WHITE);
	     aboutUsTxt.loadData(String.valueOf(Html.fromHtml(text)), "text/html", "utf-8");
	     
	}
	

	@Override
	public void onBackPressed() {
		// The activity is finished directly, so the up button and the back key both close it the
		// same way.
		finish();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The action bar's home/up button goes to onBackPressed and is reported as handled by
		// returning true.
		case android.R.id.home:
			onBackPressed();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
}
