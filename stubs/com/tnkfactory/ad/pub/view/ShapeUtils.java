// Stand-in for the ad SDK's ShapeUtils: gradient backgrounds and the star shape of a rating bar.
package com.tnkfactory.ad.pub.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.shapes.Shape;

public class ShapeUtils {
	public static GradientDrawable createShape(int vertical, int color1, int color2) {
		return new GradientDrawable(vertical == 1 ? GradientDrawable.Orientation.TOP_BOTTOM : GradientDrawable.Orientation.LEFT_RIGHT,
				new int[] { color1, color2 });
	}

	public static class ShapeDrawable extends GradientDrawable {
	}

	// numStars circles side by side, filled with tint up to the rating and gray after it
	public static class RatingDrawable extends Shape {
		public final float rating;
		public final int numStars, tint, gray, background;

		public RatingDrawable(float rating, int numStars, int tint, int gray, int background) {
			this.rating = rating;
			this.numStars = numStars;
			this.tint = tint;
			this.gray = gray;
			this.background = background;
		}

		@Override
		public void draw(Canvas canvas, Paint paint) {
			paint.setColor(background);
			canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
			float size = getWidth() / Math.max(numStars, 1);
			for (int i = 0; i < numStars; i++) {
				paint.setColor(i < rating ? tint : gray);
				canvas.drawCircle(size * i + size / 2, getHeight() / 2, Math.min(size, getHeight()) / 2, paint);
			}
		}
	}
}
