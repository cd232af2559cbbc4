// Stand-in for the ad SDK's FeedShowRunnable: lays the feed view out again once its ad has loaded.
package com.tnkfactory.ad.pub.view;

public class FeedShowRunnable implements Runnable {
	public final FeedAdController controller;

	public FeedShowRunnable(FeedAdController controller) {
		this.controller = controller;
	}

	@Override
	public void run() {
		controller.feedView.requestLayout();
	}
}
