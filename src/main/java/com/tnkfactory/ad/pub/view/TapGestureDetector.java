/*
 * Recognizes single taps on an ad page, ignores a tap that comes within 1500 ms of the previous
 * accepted one, and records when it happened. consumeRecentTap lets callers ask whether a tap
 * happened in the last 500 ms. A tap reaches the page only when a tapCallback is set.
 */
package com.tnkfactory.ad.pub.view;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class TapGestureDetector extends GestureDetector {
	public TapGestureListener gestureListener;

	public TapGestureDetector(Context context) {
		this(context, new TapGestureListener());
	}

	public TapGestureDetector(Context context, TapGestureListener tapGestureListener) {
		super(context, tapGestureListener);
		this.gestureListener = tapGestureListener;
	}

	// true if the last tap happened less than 500 ms ago; resets the tap time
	public boolean consumeRecentTap() {
		TapGestureListener listener = this.gestureListener;
		// For example, a tap at time 1000 checked at 1300 is recent. A second check returns false
		// because the time has been reset to 0.
		boolean recent = System.currentTimeMillis() - listener.lastTapTime < 500L;
		listener.lastTapTime = 0L;
		return recent;
	}

	public static class TapGestureListener extends GestureDetector.SimpleOnGestureListener {
		public TapListener tapCallback = null;
		public long lastTapTime = 0;
		public long lastClickTime = 0;

		@Override
		public boolean onDown(MotionEvent motionEvent) {
			// A new touch-down clears the pending tap, so a press that does not end as a tap is
			// never reported as recent.
			this.lastTapTime = 0L;
			return false;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent motionEvent) {
			long currentTimeMillis = System.currentTimeMillis();
			// Taps within 1500 ms of the last handled tap are ignored to debounce repeated clicks.
			if (currentTimeMillis - this.lastClickTime <= 1500L)
				return false;
			this.lastClickTime = currentTimeMillis;
			this.lastTapTime = currentTimeMillis;
			TapListener tapListener = this.tapCallback;
			if (tapListener != null) {
				// The callback is expected to be a ClickTapListener; its web view is passed to
				// AdPageView.notifyPageIndex.
				AdPageView.notifyPageIndex(((ClickTapListener) tapListener).webView);
			}
			// Returns false, so the tap is not reported as consumed.
			return false;
		}
	}

	public interface TapListener {
	}
}
