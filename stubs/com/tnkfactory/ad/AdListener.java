// Stand-in for the ad SDK's AdListener: an ad's events, to be overridden; the close reasons.
package com.tnkfactory.ad;

public class AdListener {
	public static final int CLOSE_SIMPLE = 0;
	public static final int CLOSE_AUTO = 1;
	public static final int CLOSE_EXIT = 2;

	public void onLoad(AdItem ad) {
	}

	public void onError(AdItem ad, AdError error) {
	}

	public void onShow(AdItem ad) {
	}

	public void onClick(AdItem ad) {
	}

	public void onClose(AdItem ad, int reason) {
	}

	public void onVideoCompletion(AdItem ad, int verifyCode) {
	}

	public String logTag() {
		return getClass().getName();
	}
}
