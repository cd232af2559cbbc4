/*
 * Draws a star rating as its background from colors, star count, step and maximum. Setters only
 * store values, and setRating builds the drawable from whatever values are current.
 */
package com.tnkfactory.ad.pub.view;

import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.widget.FrameLayout;

public class RatingBar extends FrameLayout {
	public int tintColor = -8704;
	public int grayColor = -5789785;
	public int backgroundColor = -1;
	public int numStars = 5;
	public float stepSize = 0.0f;
	public float maxRating = 5.0f;

	public RatingBar(Context context) {
		super(context);
	}

	public void setTintColor(int i) {
		this.tintColor = i;
	}

	public void setGrayColor(int i) {
		this.grayColor = i;
	}

	/**
	 * Stores the color for the rating drawable instead of setting a view background; it takes
	 * effect on the next setRating.
	 */
	@Override
	public void setBackgroundColor(int i) {
		this.backgroundColor = i;
	}

	public void setNumStars(int i) {
		// Non-positive values are ignored here and in the step and maximum setters.
		if (i > 0)
			this.numStars = i;
	}

	public void setStepSize(float f) {
		if (f > 0.0f)
			this.stepSize = f;
	}

	public void setMaxRating(float f) {
		if (f > 0.0f)
			this.maxRating = f;
	}

	public void setRating(float rating) {
		// Scales the rating to 0..1 and truncates it down to a whole number of steps. For example,
		// rating 3.7 with maximum 5 and step 0.5 gives 0.74, then 7 steps of 0.1, which is 0.7, or
		// 3.5 stars.
		float adjustedRating = rating / this.maxRating;
		if (this.stepSize > 0.0f) {
			float normalizedStep = this.stepSize / this.maxRating;
			adjustedRating = ((float) ((int) (adjustedRating / normalizedStep))) * normalizedStep;
		}
		setBackground(new ShapeDrawable(new ShapeUtils.RatingDrawable(adjustedRating, this.numStars, this.tintColor, this.grayColor, this.backgroundColor)));
	}
}
