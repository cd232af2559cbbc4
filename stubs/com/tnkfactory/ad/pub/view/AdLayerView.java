// Stand-in for the ad SDK's AdLayerView: the layer an ad's layout (built by LayoutBuilder from the ad's
// configs) is shown in; it reports clicks to clickListener and closes to listener.
package com.tnkfactory.ad.pub.view;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import com.tnkfactory.ad.pub.AdContext;
import com.tnkfactory.ad.pub.AdViewController;

public class AdLayerView extends FrameLayout {
	public interface Listener {
		void onClose(int reason);
	}

	public int width, height;
	public boolean fullScreen, valid, confirmOnClose;
	public AdContext adContext;
	public AdViewController layout;
	public View rootView = this;
	public Animation closeAnimation;
	public Listener listener;
	public View.OnClickListener clickListener;
	public ViewTreeObserver.OnGlobalLayoutListener layoutListener;

	public AdLayerView(Context context, int width, int height, AdContext adContext, boolean fullScreen) {
		super(context);
		this.width = width;
		this.height = height;
		this.adContext = adContext;
		this.fullScreen = fullScreen;
		this.valid = adContext != null;
		setFocusableInTouchMode(fullScreen);
	}

	public void load() {
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		layout = LayoutBuilder.build(getContext(), fullScreen ? metrics.widthPixels : width, fullScreen ? metrics.heightPixels : height,
				adContext.configObject, adContext.config, adContext.evtArray, false, adContext);
		if (layout != null) addView(layout);
		addLayoutListener();
	}

	public void onSizeChanged(int size, boolean max) {
	}

	public void refresh() {
		if (layoutListener != null) layoutListener.onGlobalLayout();
	}

	public void notifyVisible() {
	}

	public void addLayoutListener() {
		getViewTreeObserver().addOnGlobalLayoutListener(new LayoutListener(this));
	}

	public void close(int reason, boolean animate) {
		valid = false;
	}
}
