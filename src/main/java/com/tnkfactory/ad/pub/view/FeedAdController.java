/*
 * Loads a feed ad for a FeedAdView and sizes it at a 3.2:1 width-to-height ratio. load guards on
 * the placement key and the shared state field, then asks AdLoader for the ad; on success it
 * notifies the view and posts a FeedShowRunnable to it. getPreferredSize turns measure specs into
 * a width and height, using the screen size from the constructor when a spec is unspecified.
 */
package com.tnkfactory.ad.pub.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;

import com.tnkfactory.ad.AdError;
import com.tnkfactory.ad.AdItem;
import com.tnkfactory.ad.FeedAdView;
import com.tnkfactory.ad.Logger;
import com.tnkfactory.ad.pub.AdContext;
import com.tnkfactory.ad.pub.loader.AdLoader;
import com.tnkfactory.ad.pub.loader.ResultCallback;

public class FeedAdController extends AdBase {
	
	public FeedAdView feedView;

	/**
	 * Screen width and height in pixels, used as the fallback for UNSPECIFIED measure specs.
	 */
	public int maxWidth;
	public int maxHeight;
	public float measuredWidth;
	public float measuredHeight;
	/**
	 * 90 dp converted to pixels for the display's density, e.g. 270 px at density 3.0.
	 */
	public int minHeightPx;
	
	public FeedAdController(AdItem adItem, String key) {
		super(key);
		
		feedView = (FeedAdView) adItem;
        ViewUtils.DisplaySize size = ViewUtils.getScreenSize(this.feedView.getContext());
        maxWidth = size.getWidth();
        maxHeight = size.getHeight();
        measuredWidth = maxWidth;
        // Starting height follows the 3.2:1 ratio; a 1080 px wide screen gives 337.5.
        measuredHeight = measuredWidth / 3.2f;

        Resources r = feedView.getResources();
        minHeightPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 90, r.getDisplayMetrics());
	}

	@Override
	public void load(Context context) {
		if (!hasKey()) {
			notifyError(feedView, AdError.FAIL_NO_PLACEMENT_ID);
			return;
		}
	
		// state is 1 while a load runs and 2 after success, so a second load in either state is
		// rejected; failures reset it to 0.
		if (state != 0) {
			notifyError(feedView, AdError.FAIL_DUP_LOAD);
			return;
		}
		
		state = 1;
		AdLoader loader = new AdLoader(context);
		loader.load(key, 5, new ResultCallback() {
			
			@Override
			public void onSuccess(Object obj) {
				adData = (AdContext)obj;
				// A null or failed result resets state to 0 so load can be called again.
				if (adData == null || adData.failed) {
					state = 0;
					AdError err = adData == null ? AdError.FAIL_NO_AD : adData.getError();
					notifyError(feedView, err);
				} else {
					state = 2;
					notifyLoad(feedView);
					// Posting to the view's queue runs the show step after load listeners have
					// been notified, on the view's UI thread.
					feedView.post(new FeedShowRunnable(FeedAdController.this));
				}
			}
			
			@Override
			public void onError(Throwable e) {
				state = 0;
				Logger.e("error #2102 : " + e.toString());
				notifyError(feedView, AdError.FAIL_SYSTEM);
			}
		});
	}
	
	@Override
	public int[] getPreferredSize(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
		switch (widthMode) {
		case View.MeasureSpec.EXACTLY:
			measuredWidth = widthSize;
			break;
			
		case View.MeasureSpec.AT_MOST:
			measuredWidth = widthSize;
			break;
			
		case View.MeasureSpec.UNSPECIFIED: 
			measuredWidth = maxWidth;
			break;
		}
		
		int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);
		
		switch (heightMode) {
		case View.MeasureSpec.EXACTLY:
			measuredHeight = heightSize;
			break;
			
		case View.MeasureSpec.AT_MOST:
			measuredHeight = heightSize;
			break;
			
		case View.MeasureSpec.UNSPECIFIED: 
			measuredHeight = maxHeight;
			break;
		}
		// w and h are taken before the ratio step, so the returned width is never reduced; only
		// the stored measuredWidth is.
		int w = (int) measuredWidth;
		int h = (int) measuredHeight;
		
		// keep the stored size at a 3.2:1 aspect ratio
		if (measuredWidth / measuredHeight > 3.2f) {
			measuredWidth = measuredHeight * 3.2f;
		} else {
			measuredHeight = measuredWidth / 3.2f;
			if (heightMode != View.MeasureSpec.EXACTLY) {
				h = (int) measuredHeight;
			}
		}
        
		return new int[]{w, h};
	}
}
