/*
 * Gives a view a rounded-rectangle outline of a fixed radius and clips the view's content to that
 * outline.
 */
package com.tnkfactory.ad.pub.view;

import android.annotation.TargetApi;
import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

@TargetApi(21)
public class RoundCornerOutline extends ViewOutlineProvider {
	public int radius;

	public RoundCornerOutline(int radius) {
		this.radius = radius;
	}

	@Override
	public void getOutline(View view, Outline outline) {
		// A radius of zero or less sets no outline and turns on no clipping.
		if (this.radius > 0) {
			outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), (float) this.radius);
			view.setClipToOutline(true);
		}
	}
}
