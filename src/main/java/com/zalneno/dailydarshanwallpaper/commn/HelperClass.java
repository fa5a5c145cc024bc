/*
 * Holds app-wide static settings (a download base URL, share and store links, a timeout and a font
 * asset path) plus two helpers: one loads a Typeface from the app's assets, and the other shows a
 * short toast.
 */
package com.zalneno.dailydarshanwallpaper.commn;

import android.app.Application;
import android.content.Context;
import android.graphics.Typeface;
import android.widget.Toast;

public class HelperClass extends Application {

    public static String IMAGE_DOWNLOAD_URL = "http://www.wallpaper-host.example/DailyDarshan/mobile-wallpaper/";

    public static String imagePath = "";

    public static String share_link = "https://goo.gl/agLmhH";
    public static String playStoreappUrl = "https://play.google.com/store/apps/details?id=";
    public static String about_usUrl = "http://www.company.example/about-us/";
    public static String companyUrl = "http://www.company.example";

    /**
     * 30 * 60 * 1000 works out to 1,800,000 milliseconds.
     */
    public static int HANDLER_TIME_OUT = 30 * 60 * 1000; // half an hour (using milli secs)

    public static String appText = "fonts/TT1018M_.TTF";

    /************* Get type-face *****************/

    public static Typeface typeFace(Context c, String name) {
        // The name is a path inside the assets folder, such as appText.
        return Typeface.createFromAsset(c.getAssets(), name);
    }

    /* Shows a short toast and returns the message */
    public static String showToast(Context c, String Message) {
        Toast.makeText(c, Message, Toast.LENGTH_SHORT).show();
        // Returning the message lets a caller show it and reuse the same text in one expression.
        return Message;
    }
}
