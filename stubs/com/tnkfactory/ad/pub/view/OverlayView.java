// Stand-in for the ad SDK's OverlayView: a dimmed full-window layer over the activity that holds a popup ad.
package com.tnkfactory.ad.pub.view;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class OverlayView extends FrameLayout {
	public final Activity activity;

	public OverlayView(Activity activity) {
		super(activity);
		this.activity = activity;
		setBackgroundColor(0x99000000);
	}

	public void show(View content) {
		addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		activity.addContentView(this, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		content.requestFocus();
	}

	public void removeFromWindow() {
		ViewGroup parent = (ViewGroup) getParent();
		if (parent != null) parent.removeView(this);
	}
}
