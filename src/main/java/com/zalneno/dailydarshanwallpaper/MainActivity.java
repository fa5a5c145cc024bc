/*
 * Shows, sets as wallpaper and shares a daily image kept as a ddMMyyyy-named file in a folder on
 * external storage, and switches two background services. onCreate wires the views and registers a
 * receiver that moves the progress bar from "value" broadcasts. It builds today's and yesterday's
 * dates in display and file-name form, marks "isApplicationRun" as "0" in "MyPref", and starts
 * BroadcastService only when online with the saved "switch" off. The toggle starts or stops
 * HandlerService and records "switch" and "isStart". The wallpaper and share buttons each try
 * today's file and fall back to yesterday's, and onDestroy writes "isApplicationRun" as "1".
 */
package com.zalneno.dailydarshanwallpaper;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.zalneno.dailydarshanwallpaper.commn.ConnectionDetector;
import com.zalneno.dailydarshanwallpaper.commn.HelperClass;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class MainActivity extends Activity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {

	Intent broadcastIntent;
	File localFileImage;
	/**
	 * These views are public static, so other classes can reach them as MainActivity fields; they
	 * refer to this activity's views only after onCreate has assigned them.
	 */
	public static ToggleButton BtnSwitch;
	public static TextView tVProgressbarvalue;
	public static ProgressBar progressBar;
	public static RelativeLayout relativeProgressbar;
	/**
	 * Expects the "value" extra to be a whole number as text: "45" shows "45 %" and sets the bar
	 * to 45. A missing or non-numeric value makes Integer.parseInt throw inside onReceive.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String progress = intent
					.getStringExtra("value");
			tVProgressbarvalue.setText(progress + " %");
			progressBar.setProgress(Integer.parseInt(progress));
		}
	};
	SharedPreferences pref;
	public static Boolean chnageOnOff = false;
	SharedPreferences.Editor editorConfi;
	TextView title_text, txt_companylink, txt_powerby;
	public static ProgressDialog pDialog;
	/**
	 * Time in milliseconds of the last back press; it starts at 0, so the first press always falls
	 * outside the two-second window.
	 */
	long back_pressed;
	Intent handlerIntent;
	Typeface tf;
	TextView txtShare, txtWallpaper, txtSwitch;
	RelativeLayout linearCompanyName;
	Button btnWallpaper, btnShare, mButton;
	Bitmap bmp;
	public static ImageView iVWallPaper;
	/**
	 * dateString and dateStringPre hold today's and yesterday's date in display form, while
	 * dateStringimage and previousDate hold the same two days as ddMMyyyy file-name stems.
	 */
	String dateStringPre;
	String dateString;
	String previousDate;
	public static TextView txt_date;
	ArrayList<String> imageNameList;
	String dateStringimage;
	ArrayList<String> sdImgName;
	Uri uri;
	LayoutInflater inflater;
	Boolean isInternetPresent = false;
	ConnectionDetector cd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// The receiver writes to tVProgressbarvalue and progressBar, which are assigned just
		// below, so both must be set before any broadcast is handled.
		registerReceiver(broadcastReceiver, new IntentFilter(
				"com.zalneno.dailydarshanwallpaper"));

		relativeProgressbar = (RelativeLayout) findViewById(R.id.relativeProgressbar);
		tVProgressbarvalue = (TextView) findViewById(R.id.tVProgressbarvalue);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);

		// internet connection
		cd = new ConnectionDetector(getApplicationContext());
		// Check if Internet present
		isInternetPresent = cd.isConnectingToInternet();

		// Intializing SD card directory for save the image
		localFileImage = new File(Environment.getExternalStorageDirectory()
				+ "/"
				+ getResources().getString(R.string.image_foldername));
		// create image directory string for other class.
		HelperClass.imagePath = localFileImage.toString();

		// font face
		tf = HelperClass.typeFace(getApplicationContext(),
				HelperClass.appText);

		// Intializing and setting the font to the button
		txtWallpaper = (TextView) findViewById(R.id.txtWallpaper);
		txtWallpaper.setTypeface(tf);
		txtSwitch = (TextView) findViewById(R.id.txtSwitch);
		txtSwitch.setTypeface(tf);
		txtShare = (TextView) findViewById(R.id.txtShare);
		txtShare.setTypeface(tf);

		// company name and link
		linearCompanyName = (RelativeLayout) findViewById(R.id.linearCompanyName);
		linearCompanyName.setOnClickListener(this);

		getActionBar().setBackgroundDrawable(
				getResources().getDrawable(R.drawable.ic_actiponbar));

		// Show Custom ActionBar
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LayoutInflater mInflater = LayoutInflater.from(this);
		// DISPLAY_SHOW_CUSTOM alone replaces the bar's usual title and icon with the view inflated
		// below, whose title uses the app font.
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

		View mCustomView = mInflater.inflate(R.layout.custom_action_bar, null);
		title_text = (TextView) mCustomView.findViewById(R.id.title_text);
		title_text.setText(R.string.app_name);
		title_text.setTypeface(tf);
		getActionBar().setCustomView(mCustomView);

		// set the image view reference
		iVWallPaper = (ImageView) findViewById(R.id.iVWallPaper);

		btnWallpaper = (Button) findViewById(R.id.btnWallpaper);
		btnWallpaper.setOnClickListener(this);

		BtnSwitch = (ToggleButton) findViewById(R.id.BtnSwitch);
		BtnSwitch.setOnCheckedChangeListener(this);

		btnShare = (Button) findViewById(R.id.btnShare);
		btnShare.setOnClickListener(this);

		// set the date
		long date = System.currentTimeMillis();

		// Display form is a two-digit day and month, a four-digit year, then a comma and the full
		// weekday name; today and yesterday both come from the same millisecond value.
		SimpleDateFormat curFormater = new SimpleDateFormat("dd/MM/yyyy, EEEE");
		dateString = curFormater.format(date);
		// One day earlier, so this is yesterday's date in the same display format.
		dateStringPre = curFormater.format(date - DateUtils.DAY_IN_MILLIS);

		txt_date = (TextView) findViewById(R.id.txt_date);
		txt_date.setTypeface(tf);

		broadcastIntent = new Intent(this, BroadcastService.class);

		handlerIntent = new Intent(this, HandlerService.class);

		// create date and time string for the file name
		SimpleDateFormat curFormaterimage = new SimpleDateFormat("ddMMyyyy");
		// A stored image's name is this stem plus the image_extension_jpg string; previousDate is
		// the stem used when today's file is absent.
		dateStringimage = curFormaterimage.format(date);
		previousDate = curFormaterimage.format(date - DateUtils.DAY_IN_MILLIS);

		pref = getApplicationContext().getSharedPreferences(
				"MyPref", MODE_PRIVATE);
		editorConfi = pref.edit();
		// isApplicationRun stays "0" while the activity is alive and becomes "1" in onDestroy;
		// commit writes each value before returning.
		editorConfi
				.putString("isApplicationRun", "0");
		editorConfi.commit();

		// A missing "switch" key reads as true, so on first launch the toggle is turned on; if
		// that changes its state, the listener set above runs and starts HandlerService.
		Boolean flag = pref.getBoolean("switch", true);
		if (flag == true) {
			BtnSwitch.setChecked(true);
		}

		// BroadcastService is started here only when the device is online and the saved switch is
		// off; when offline, this branch only shows a toast.
		if (isInternetPresent) {
			if (flag == false) {
				startService(broadcastIntent);
			}

		} else {
			HelperClass.showToast(
					MainActivity.this,
					getResources().getString(R.string.internetDialogMsg));
		}

	}

	public void onClick(View v) {
		Intent i;
		switch (v.getId()) {
		case R.id.linearCompanyName:
			i = new Intent(Intent.ACTION_VIEW, Uri.parse(HelperClass.companyUrl));
			startActivity(i);
			break;

		case R.id.btnWallpaper:
			checkImageInSDcard();
			break;
		case R.id.btnShare:
			checkImageShare();
			break;

		default:
			break;
		}
	}

	/**
	 * Checking saves "switch" and "isStart" as true in one commit and starts HandlerService.
	 * Unchecking always saves "switch" as false, but only when HandlerService.handler is set does
	 * it stop the service, clear "isStart" and reset the preference keyed by
	 * BroadcastService.dateString to "0".
	 */
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked == true) {

			editorConfi.putBoolean("switch", true);
			startService(handlerIntent);

			editorConfi.putBoolean("isStart", true);
			editorConfi.commit();

		} else {

			editorConfi.putBoolean("switch", false);
			if (HandlerService.handler != null
					&& startService(handlerIntent) != null) {

				// Pending callbacks are removed before stopService; the runnable that the start above
				// posts is removed by HandlerService.onDestroy.
				HandlerService.handler.removeCallbacks(HandlerService.runnable);
				stopService(handlerIntent);
				editorConfi.putBoolean("isStart", false);
				editorConfi
						.putString(BroadcastService.dateString, "0");

			}
			editorConfi.commit();

		}
	}

	/**
	 * listFiles gives null when the folder is absent, which getImageNames turns into an empty list
	 * and the not-found toast. If today's file is not listed, yesterday's values are copied into
	 * dateStringimage and dateString and remain there for later calls, including onDestroy's
	 * delete. Whether yesterday's file exists is learned only when getFromSD decodes it.
	 */
	private void checkImageInSDcard() {
		// file object for the image folder
		File f = new File(HelperClass.imagePath);
		File[] file = f.listFiles();

		sdImgName = getImageNames(file);
		if (sdImgName.size() == 0) {
			HelperClass.showToast(MainActivity.this,
					getResources().getString(R.string.toast_image_not_found));
		} else {
			if (sdImgName.contains(dateStringimage
					+ getResources().getString(
							R.string.image_extension_jpg))) {
				getFromSD();
			} else {
				dateStringimage = previousDate;
				dateString = dateStringPre;

				getFromSD();

			}
		}
	}

	/**
	 * Decodes the chosen file at full size; a null bitmap from a missing or unreadable file only
	 * produces the not-found toast. Otherwise it updates the date label and preview, installs the
	 * bitmap as wallpaper and suggests the screen's pixel size. An IOException from setBitmap is
	 * only printed, after the label and preview have already changed.
	 */
	public void getFromSD() {
		bmp = BitmapFactory.decodeFile(HelperClass.imagePath + "/"
				+ dateStringimage
				+ getResources().getString(R.string.image_extension_jpg));
		WallpaperManager wallpaperManager = WallpaperManager
				.getInstance(getApplicationContext());

		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		windowManager.getDefaultDisplay().getMetrics(metrics);
		// Using DisplayMetrics to store display dimensions
		int height = metrics.heightPixels;
		int width = metrics.widthPixels;
		// check image if found on SD card or not

		try {

			if (bmp != null) {
				txt_date.setText(dateString);
				iVWallPaper.setImageBitmap(bmp);
				wallpaperManager.setBitmap(bmp);
				wallpaperManager.suggestDesiredDimensions(width, height);
				HelperClass.showToast(
						MainActivity.this,
						getResources().getString(
								R.string.wallpaper_set));

			} else {
				HelperClass.showToast(
						MainActivity.this,
						getResources().getString(
								R.string.toast_image_not_found));
			}

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns bare file names without the folder path, so callers match them against a stem plus
	 * extension; a null or empty array gives an empty list. Each call replaces imageNameList with
	 * a new list.
	 */
	public ArrayList<String> getImageNames(File[] file) {
		imageNameList = new ArrayList<String>();
		if (file != null && file.length != 0) {
			for (int i = 0; i < file.length; i++) {
				imageNameList.add(file[i].getName());
			}
		}

		return imageNameList;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent mIntent;
		switch (item.getItemId()) {
		case R.id.menuSetting:
			mIntent = new Intent(this, PreferenceActiivity.class);
			startActivity(mIntent);
			break;

		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Share action with the same today-or-yesterday fallback. The fallback sets dateString too, so
	 * the share text gives the shared picture's date.
	 */
	@SuppressWarnings("deprecation")
	private void checkImageShare() {
		// file object for the image folder
		File f = new File(HelperClass.imagePath);
		File[] file = f.listFiles();
		sdImgName = getImageNames(file);

		if (sdImgName.size() == 0) {
			HelperClass.showToast(MainActivity.this,
					getResources().getString(R.string.toast_image_for_share));
		} else {
			if (sdImgName.contains(dateStringimage
					+ getResources().getString(
							R.string.image_extension_jpg))) {
				shareApp();
			} else {
				dateStringimage = previousDate;
				dateString = dateStringPre;
				shareApp();
			}
		}
	}

	@SuppressWarnings("deprecation")
	private void shareApp() {
		bmp = BitmapFactory.decodeFile(HelperClass.imagePath + "/"
				+ dateStringimage
				+ getResources().getString(R.string.image_extension_jpg));

		// The bitmap is added to the media store before the null check. If this insert returns no
		// path, Uri.parse fails inside the try below and uri is cleared, so no earlier share's
		// picture goes with this text.
		String pathofBmp = MediaStore.Images.Media.insertImage(getContentResolver(), bmp,
				"title", null);
		try {
			uri = Uri.parse(pathofBmp);
		} catch (Exception e) {
			uri = null;
		}

		if (bmp != null) {
			Intent sendIntent = new Intent();
			sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
			sendIntent.setAction(Intent.ACTION_SEND);
			sendIntent.setType("*/*");
			sendIntent.putExtra(Intent.EXTRA_TEXT, dateString + "\n"
					+ getResources().getString(R.string.share_today) + "\n"
					+ getResources().getString(R.string.share_by)
					+ HelperClass.share_link);
			sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
			startActivity(sendIntent);
		} else {
			HelperClass.showToast(MainActivity.this,
					getResources().getString(R.string.toast_image_for_share));
		}

	}

	@Override
	public void onBackPressed() {
		// Exits only when this press comes within 2000 ms of the last one. After a press at 9000
		// ms, a press at 10000 gives 11000 > 10000 and exits, while a press at 12000 shows the
		// toast and restarts the window.
		if (back_pressed + 2000 > System.currentTimeMillis())
			super.onBackPressed();
		else
			HelperClass.showToast(MainActivity.this,
					getResources().getString(R.string.back_button_toast));
		back_pressed = System.currentTimeMillis();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Recreates the image folder with any missing parents each time the activity resumes, so a
		// folder deleted while the app was away exists again.
		if (!localFileImage.exists()) {
			localFileImage.mkdirs();
		}
	}

	@Override
	protected void onDestroy() {
		// While pDialog is still set, the file named from dateStringimage is deleted and the dialog
		// dismissed before the activity goes away.
		if (pDialog != null) {
			File file = new File(HelperClass.imagePath + "/" + dateStringimage
					+ getResources().getString(R.string.image_extension_jpg));
			if (file.exists()) {
				file.delete();
			}
			pDialog.dismiss();
			pDialog = null;
		}

		// This is written even when pDialog is null and committed before super.onDestroy, so "1"
		// is stored once the activity is gone.
		editorConfi.putString("isApplicationRun",
				"1");
		editorConfi.commit();
		super.onDestroy();
	}

}
