/*
 * Downloads an ad icon from its URL and shows it in an image view. run fetches and decodes the
 * image on the calling thread, then posts the drawable back to the view so setImageDrawable runs
 * on the UI thread.
 */
package com.tnkfactory.ad.pub.view;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.tnkfactory.ad.pub.AdCheckView;
import com.tnkfactory.ad.pub.model.Vdo_iconsVO;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class IconLoader implements Runnable {

	public final ImageView imageView;

	public final Vdo_iconsVO iconInfo;
	
	public IconLoader(AdCheckView owner, Vdo_iconsVO iconInfo, ImageView imageView) {
		this.iconInfo = iconInfo;
		this.imageView = imageView;
	}

	@Override
	public void run() {
		try {
			// A null or empty URL leaves the image view unchanged.
			if (!TextUtils.isEmpty(iconInfo.icon_url)) {
				URL url = new URL(iconInfo.icon_url);
				InputStream in = (InputStream) url.getContent();
				// createFromStream returns null if the data cannot be decoded, which then clears
				// the image.
				final Drawable iconImage = Drawable.createFromStream(in, "src");
				in.close();
				imageView.post(new Runnable() {
					
					@Override
					public void run() {
						imageView.setImageDrawable(iconImage);						
					}
				});
			}
		} catch (IOException e) {
			// Only IOException is caught; a failed download leaves the view as it was.
			e.printStackTrace();
		}
	}
}
