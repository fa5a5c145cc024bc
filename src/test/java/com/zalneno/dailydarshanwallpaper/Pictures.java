package com.zalneno.dailydarshanwallpaper;

import android.os.Environment;
import android.text.format.DateUtils;

import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Random;

import javax.imageio.ImageIO;

/** Pictures made at run time for the tests, named and placed as the app names and places them. */
final class Pictures {

	/** ddMMyyyy.jpg of today (days 0) or yesterday (days 1). */
	static String name(int daysAgo) {
		return new SimpleDateFormat("ddMMyyyy")
				.format(System.currentTimeMillis() - daysAgo * DateUtils.DAY_IN_MILLIS)
				+ ".jpg";
	}

	/** The date label the app shows for that day. */
	static String label(int daysAgo) {
		return new SimpleDateFormat("dd/MM/yyyy, EEEE")
				.format(System.currentTimeMillis() - daysAgo * DateUtils.DAY_IN_MILLIS);
	}

	/** The picture folder under external storage. */
	static File folder() {
		return new File(Environment.getExternalStorageDirectory(),
				RuntimeEnvironment.getApplication().getString(R.string.image_foldername));
	}

	/** A JPEG of noise, side by side pixels: 300 gives well over 50 KB, 40 well under. */
	static File write(File dir, String name, int side) throws IOException {
		dir.mkdirs();
		BufferedImage image = new BufferedImage(side, side, BufferedImage.TYPE_INT_RGB);
		Random random = new Random(side);
		for (int x = 0; x < side; x++) {
			for (int y = 0; y < side; y++) {
				image.setRGB(x, y, random.nextInt());
			}
		}
		File file = new File(dir, name);
		ImageIO.write(image, "jpg", file);
		return file;
	}
}
