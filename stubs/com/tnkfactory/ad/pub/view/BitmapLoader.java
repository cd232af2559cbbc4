// Stand-in for the ad SDK's BitmapLoader: downloads and decodes an image, or gives null.
package com.tnkfactory.ad.pub.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.URL;

public class BitmapLoader {
	public static Bitmap load(Context context, String url) {
		try (InputStream in = new URL(url).openStream()) {
			return BitmapFactory.decodeStream(in);
		} catch (Exception e) {
			return null;
		}
	}
}
