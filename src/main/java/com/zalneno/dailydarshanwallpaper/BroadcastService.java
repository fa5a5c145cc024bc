/*
 * Gets the day's image and shows it on the main screen, setting it as the wallpaper if the
 * "switch" preference is on. onStartCommand works out today's and yesterday's names and makes sure
 * the image folder exists. When online, it either checks a local copy's size against the server
 * (ImageSize) or downloads the image (DownLoadImage). Both paths end in getFromSD, or in another
 * download when they fail or the sizes differ. A failed download is retried once with yesterday's
 * name. The tasks share state through fields such as dateString, sdImgName, filefolder and
 * fileSizefolder, and through the "MyPref" preferences.
 */
package com.zalneno.dailydarshanwallpaper;

import android.app.ProgressDialog;
import android.app.Service;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.IBinder;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.zalneno.dailydarshanwallpaper.commn.ConnectionDetector;
import com.zalneno.dailydarshanwallpaper.commn.HelperClass;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * The Class BroadcastService.
 */
public class BroadcastService extends Service {

	/** The Constant BROADCAST_ACTION. */
	public static final String BROADCAST_ACTION = "com.zalneno.dailydarshanwallpaper";
	
	/** The date string. */
	public static String dateString = "";
	
	/** The b mp1. */
	Bitmap bmp1;
	
	/** The intent. */
	Intent intent;

	/** The pref. */
	SharedPreferences pref;
	
	/** The cd. */
	ConnectionDetector cd;
	
	/** The is internet present. */
	Boolean isInternetPresent = false;
	
	/** The is download success. */
	boolean isDownloadSuccess = true;
	
	/** The file_image_size. */
	int file_image_size;
	
	/** The editor confi. */
	SharedPreferences.Editor editorConfi;
	
	/** The file_newimage_size. */
	long file_newimage_size;

	/** The file size. */
	long fileSize;
	
	/** The filefolder. */
	File filefolder;
	
	/** The imageName list. */
	ArrayList<String> imageNameList;
	
	/** The sd img name. */
	ArrayList<String> sdImgName;
	
	/** The file sizefolder. */
	long fileSizefolder;
	
	/** The previous date. */
	String previousDate;
	
	/** The date string pre. */
	String dateStringPre;
	
	/** The p dialog. */
	ProgressDialog pDialog;
	
	/** The is application run. */
	String isApplicationRun;
	
	/** The curFormater. */
	SimpleDateFormat curFormater;
	
	/** The date string today. */
	String dateStringToday;
	
	/** The date. */
	long date;
	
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

		pref = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
		editorConfi = pref.edit();
		date = System.currentTimeMillis();
		 SimpleDateFormat curFormaterDate = new SimpleDateFormat("dd/MM/yyyy, EEEE"); 
	     // This label is what getFromSD shows on the main screen, and it is replaced by
	     // yesterday's label when the code falls back to the previous day.
	     dateStringToday = curFormaterDate.format(date); 
	     // The label for exactly one day earlier.
	     dateStringPre=curFormaterDate.format(date-DateUtils.DAY_IN_MILLIS);
	     Log.e(dateStringToday, dateStringPre);
		// The "ddMMyyyy" form gives an eight-digit name that is both the local file name stem and
		// the part of the download URL.
		curFormater = new SimpleDateFormat("ddMMyyyy");
		cd = new ConnectionDetector(getApplicationContext());
		isInternetPresent = cd.isConnectingToInternet();
		File localFileImage = new File(
				Environment.getExternalStorageDirectory() + "/"
						+ getResources().getString(R.string.image_foldername));
		// Every later path is built from HelperClass.imagePath, so it is set before the folder is
		// listed or any task runs.
		HelperClass.imagePath = localFileImage.toString();
		if (!localFileImage.exists()) {
			localFileImage.mkdirs();
		}

		dateString = curFormater.format(date);
		previousDate=curFormater.format(date-DateUtils.DAY_IN_MILLIS);
		
		if(isInternetPresent){
			
			File f = new File(HelperClass.imagePath); 
			File[] file = f.listFiles();
			// getImageNames returns null for a missing or empty folder, which is why both branches
			// below can lead to a download.
			sdImgName = getImageNames(file);
			
			if(sdImgName!=null){
				if(sdImgName.contains(dateString+getResources().getString(R.string.image_extension_jpg))){
					
					filefolder = new File(HelperClass.imagePath+ "/"+ dateString+getResources().getString(R.string.image_extension_jpg));
					// Integer division gives whole kilobytes. For example, 51,300 bytes becomes
					// 50, and ImageSize compares this with the server's size.
					fileSizefolder = filefolder.length()/1024;
					new ImageSize().execute();
					
				}else{
					
					new DownLoadImage().execute();
				}	
				
				
			}else{
					new DownLoadImage().execute();
			}	
			
			
		}else{
			HelperClass.showToast(this, getResources().getString(R.string.internetDialogMsg));
			try{
				MainActivity.txt_date.setVisibility(View.VISIBLE);
			}catch(Exception e){}
		}
		// The system does not recreate this service after killing it. HandlerService's periodic
		// runnable starts it again.
		return START_NOT_STICKY;
	}

	/**
	 * The Class DownLoadImage.
	 */
	public class DownLoadImage extends AsyncTask<String, String, String> {

		/* (non-Javadoc)
		 * @see android.os.AsyncTask#onPreExecute()
		 */
		@Override
		protected void onPreExecute() {

			// The progress bar is shown only when "isApplicationRun" is missing or "0".
			isApplicationRun = pref.getString("isApplicationRun", "0");
			
			editorConfi.putString("isDownloading", "0");
			editorConfi.commit();
			
			if(isApplicationRun.equals("0")){
			
				try{
					
					MainActivity.relativeProgressbar.setVisibility(View.VISIBLE);
					
					
				}catch(Exception e){}
				
			}
			super.onPreExecute();
			

		}

		/* (non-Javadoc)
		 * @see android.os.AsyncTask#doInBackground(Params[])
		 */
		@Override
		protected String doInBackground(String... f_url) {

			try {
				
				URL url = new URL(HelperClass.IMAGE_DOWNLOAD_URL + dateString
						+ getResources().getString(R.string.image_extension_jpg));
				URLConnection connection = url.openConnection();
				connection.connect();
				// getContentLength gives -1 when the length is unknown. Integer division then
				// yields 0, which fails the 50 KB check below.
				file_image_size = connection.getContentLength();
				int size = file_image_size/1024;
				
				editorConfi.putString("isImageSize", "" + file_image_size);
				editorConfi.commit();
				
				// Responses under 50 KB count as a failed download. For example, 40,000 bytes
				// gives 39, so nothing is written and the fallback in onPostExecute runs.
				if (size >= 50) {
					InputStream input = url.openStream();
					try {
						File imageFile = new File(HelperClass.imagePath, "/"+ dateString+ getResources().getString(R.string.image_extension_jpg));
						OutputStream output = new FileOutputStream(imageFile);
						try {
							byte data[] = new byte[1024];
							long total = 0;
							int count;
							// read returns -1 at end of stream, which ends the loop. Each chunk of
							// up to 1024 bytes is written as soon as it is read.
							while ((count = input.read(data, 0, data.length)) >= 0) {
								total += count;
								
								long p = (total * 100);
								int progress_download=0;
								
									try{
										 // The cast applies to p before the division, giving a
										 // percentage. For example, 25,600 of 102,400 bytes gives
										 // 2,560,000 / 102,400 = 25. It is broadcast as a string
										 // extra "value".
										 progress_download = (int) p / file_image_size;
								     	intent = new Intent(BROADCAST_ACTION);
							            intent.putExtra("value",progress_download+"");
							            sendBroadcast(intent);
								}catch(Exception e){}
										
								output.write(data, 0, count);
								
								try{
									
									// filefolder is set only when a local copy for the date was
									// found earlier. Otherwise the exception is swallowed and
									// fileSize keeps its earlier value.
									fileSize = filefolder.length()/1024;
									
									
								}catch(Exception e){}
								
								editorConfi.putString("isImageSdSize",fileSize+"");
								editorConfi.commit();
								
							 }
							// This field is read by onPostExecute on the main thread to choose
							// between showing the image and falling back.
							isDownloadSuccess = true;
						} catch (IOException e) {
							isDownloadSuccess = false;
						} finally {
							output.close();
						}
					} catch (IOException e) {
						isDownloadSuccess = false;
					} finally {
						input.close();
					}
				} else {
					isDownloadSuccess = false;
				}
			} catch (IOException e) {
				isDownloadSuccess = false;
				e.printStackTrace();
			}
			return null;
		}

		/* (non-Javadoc)
		 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
		 */
		@Override
		protected void onPostExecute(String file_url) {
			super.onPostExecute(file_url);
			try{
			if (isDownloadSuccess) {
				
				try{
					
					MainActivity.relativeProgressbar.setVisibility(View.GONE);
					MainActivity.txt_date.setVisibility(View.VISIBLE);
					
				}catch(Exception e){}
				
						getFromSD();
							
				
			} else {
				
				
				// On failure, a day whose name differs from yesterday's switches to yesterday and
				// retries. After the switch both names are equal, so a second failure takes the
				// else branch and the chain stops.
				if(!(previousDate.equals(dateString))){
					
					dateString = previousDate;
					dateStringToday = dateStringPre;
					 
					// sdImgName is still the listing from onStartCommand and may be null when the
					// folder was empty.
					if(sdImgName != null && sdImgName.contains(dateString+getResources().getString(R.string.image_extension_jpg))){
						
						
						filefolder = new File(HelperClass.imagePath
								+ "/" + dateString+ getResources().getString(R.string.image_extension_jpg));
						fileSizefolder = filefolder.length()/1024;
						new ImageSize().execute(); 
						
					}else{
						
							new DownLoadImage().execute();
						
					}
				
					
				}else{
					
					try{
						MainActivity.relativeProgressbar.setVisibility(View.GONE);
						MainActivity.txt_date.setVisibility(View.VISIBLE);
					}catch(Exception e){}
				
				}
			}
			}catch(Exception e){}
		}
		
		/**
		 * Progress dissmiss.
		 */
		private void progressDissmiss(){
			
			if (MainActivity.pDialog.isShowing())
				MainActivity.pDialog.dismiss();
			
     	}
		
		
	}

	/**
	 * Gets the from sd.
	 */
	private void getFromSD() {
		
		 
		 // decodeFile gives null when the file is missing or cannot be decoded, which leads to the
		 // toast below.
		 Bitmap bmp = BitmapFactory.decodeFile(HelperClass.imagePath+ "/" + dateString+ getResources().getString(R.string.image_extension_jpg));
		
		WallpaperManager wallpaperManager = WallpaperManager .getInstance(getApplicationContext());
		try { 
			// The main screen's static views may not exist while it is closed, so errors here are
			// only printed.
			MainActivity.txt_date.setText(dateStringToday);
			MainActivity.iVWallPaper.setImageBitmap(bmp);
			
		} catch (Exception e) {
			e.printStackTrace();
		}

		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager windowManager = (WindowManager) this .getSystemService(Context.WINDOW_SERVICE);
		windowManager.getDefaultDisplay().getMetrics(metrics);
		int height = metrics.heightPixels;
		int width = metrics.widthPixels;
		try {

			if (bmp != null) {
				
				 // The wallpaper is changed only when the "switch" preference is true, but the
				 // image is still shown on the main screen.
				 if(pref.getBoolean("switch", false)){
					wallpaperManager.setBitmap(bmp);
					// The suggested size is the screen's pixel width and height from the default
					// display.
					wallpaperManager.suggestDesiredDimensions(width, height);
				 }

			} else {
				HelperClass.showToast(this, getResources().getString(R.string.toast_image_not_found));
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

	}
	
	
	/**
	 * Gets the image names.
	 *
	 * @param file the file
	 * @return the image names
	 */
	public ArrayList<String> getImageNames(File[] file){
		
		imageNameList = new ArrayList<String>();
		
		
 		// A null or empty listing gives null rather than an empty list, and callers test for null.
 		if(file != null && file.length != 0){
			for (int i = 0; i < file.length; i++){ 
				imageNameList.add(file[i].getName());
			}
			return imageNameList;
		}else{
			return null;
		}
	}
	
	
/**
 * Fetches only the server's content length for dateString so that onPostExecute can decide whether
 * the local copy is current.
 */
public class ImageSize extends AsyncTask<Void, Void, Void>{
		
		/* (non-Javadoc)
		 * @see android.os.AsyncTask#doInBackground(java.lang.Object[])
		 */
		@Override
		protected Void doInBackground(Void... params) {
			
			 try {

				URL url = new URL(HelperClass.IMAGE_DOWNLOAD_URL + dateString
						+ getResources().getString(R.string.image_extension_jpg));
				URLConnection connection = url.openConnection();
				connection.connect();
				// If the connection fails, file_newimage_size keeps its previous value, which is 0
				// on the first run. An unknown length gives -1 / 1024 = 0.
				file_newimage_size = (connection.getContentLength())/1024;
			
			} catch (MalformedURLException e) {
						e.printStackTrace();
					} catch (Resources.NotFoundException e) {
					  	e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
			 
			
			return null;
		}
		
		/* (non-Javadoc)
		 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
		 */
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			// The whole-kilobyte sizes are compared as strings. A match reuses the local file, and
			// anything else downloads it again. The main screen's views may not exist, so only their
			// errors are ignored.
			if(("" + fileSizefolder).equals(""+file_newimage_size)){
				 
				try{
					MainActivity.txt_date.setVisibility(View.VISIBLE);
					MainActivity.relativeProgressbar.setVisibility(View.GONE);
				}catch(Exception e){}

				getFromSD();
				
			}else{
				
				// On a size mismatch, the download writes over the local file, which has the same
				// name.
				new DownLoadImage().execute();
				
			}

			
		}
		
	}
	
	
	
}
