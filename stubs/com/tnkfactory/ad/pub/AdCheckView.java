// Stand-in for the ad SDK's AdCheckView: the video frame of an ad layout, with its play toggle and timer.
package com.tnkfactory.ad.pub;

import android.content.Context;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

public class AdCheckView extends RelativeLayout {
	public int useNetwork, bufferTime, clipRound;
	public boolean autoPlay, keepRatio, confirmed, visible;
	public ToggleButton toggleButton;
	public AdTimer timer;
	public RelativeLayout.LayoutParams frameParams;

	public AdCheckView(Context context, int useNetwork, boolean isAutoPlay, int bufferTime) {
		super(context);
		this.useNetwork = useNetwork;
		this.autoPlay = isAutoPlay;
		this.bufferTime = bufferTime;
	}

	public void setKeepRatio(boolean keepRatio) {
		this.keepRatio = keepRatio;
	}

	public void setVideoFrameLayoutParams(RelativeLayout.LayoutParams params) {
		this.frameParams = params;
	}

	public void setVideoClipRound(int radius) {
		this.clipRound = radius;
	}

	public void reset() {
		confirmed = false;
	}

	public void postUpdate(long delayMillis) {
		postInvalidateDelayed(delayMillis);
	}

	public static void updateVisibility(AdCheckView view, boolean visible) {
		view.visible = visible;
	}
}
