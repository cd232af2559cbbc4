/*
 * Holds up to two bitmaps, either one given directly or loaded from a comma-separated URL list.
 */
package com.tnkfactory.ad.pub.view;

import android.content.Context;
import android.graphics.Bitmap;

public class BitmapPair {

	public Bitmap firstImage = null;

	public Bitmap secondImage = null;

	public BitmapPair(Bitmap bm) {
		this.firstImage = bm;
	}

	// images is a comma separated list of image URLs
	public BitmapPair(Context context, String images) {
		// A null or empty list leaves both images null.
		if (images != null && images.length() != 0) {
			String[] urls = images.split(",");
			if (urls.length > 0)
				this.firstImage = BitmapLoader.load(context,
						urls[0].replace("http:", "https:"));

			if (urls.length > 1)
				this.secondImage = BitmapLoader.load(context,
						urls[1].replace("http:", "https:"));
		}
	}
}
