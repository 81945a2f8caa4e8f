package com.talvebex.voidengine.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.talvebex.voidengine.VoidEngineCore;

import java.io.IOException;
import java.io.InputStream;

/**
 * This class focuses primarily on helper functions regarding image/texture
 * loading.
 * 
 */
public class Image {

	/**
	 * Opens the specified bitmap file and returns a Bitmap object.
	 * 
	 * @param pathname
	 *            the path & name of the file to open
	 * @return the Bitmap object for later use
	 * @throws IOException
	 */
	public static Bitmap OpenAndroidBitmapFile(String pathname)
			throws IOException {

		Bitmap bmp;
		Context context = VoidEngineCore.GetVoidCore().GetActivity();

		// The stream is closed only after a successful decode; if open or decode throws, it is not
		// closed here.
		InputStream is = context.getAssets().open(pathname);

		bmp = BitmapFactory.decodeStream(is);

		is.close();

		return bmp;
	}

}
