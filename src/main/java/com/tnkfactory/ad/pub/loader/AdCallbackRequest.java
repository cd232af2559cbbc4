/*
 * Requests an ad for a placement on a background fetch thread and, when the request succeeds, can
 * preload the ad's HTML into a page view before handing the ad on. requestWithCallback starts an
 * AdFetchThread whose ResultHandler passes results to a ForwardingCallback. ForwardingCallback
 * chooses a view from the ad type and attaches a page listener that can send a tracking request.
 * It then loads the HTML and calls the caller's callback only after the page finishes. Ads with
 * blank HTML, an unknown type or a tracking mode of 3 or more go to the caller at once.
 */
package com.tnkfactory.ad.pub.loader;

import android.content.Context;

import com.tnkfactory.ad.pub.AdContext;
import com.tnkfactory.ad.pub.mraid.MraidView;
import com.tnkfactory.ad.pub.view.AdHtmlChecker;
import com.tnkfactory.ad.pub.view.AdPageView;
import com.tnkfactory.ad.pub.view.ClickTapListener;
import com.tnkfactory.ad.pub.view.StringDecryptor;
import com.tnkfactory.ad.pub.view.TapGestureDetector;

public class AdCallbackRequest extends BaseRequest {

	/**
	 * The thread's ResultHandler wraps the forwarding callback, so onSuccess and onError run on
	 * the main looper. Payload and resultHandler are set before start() so the thread sees them
	 * from its first step.
	 */
	public void requestWithCallback(String placementId, int type, ResultCallback callback) {
		final ForwardingCallback forwardingCallback = new ForwardingCallback(this.context, callback);
		final EmptyPayload emptyPayload = new EmptyPayload();
		String serviceName = StringDecryptor.decrypt("d66d03d8f9");
		String methodName = StringDecryptor.decrypt("c17d15b7ed7d9878e7");
		Object[] params = { placementId, Integer.valueOf(type) };
		AdFetchThread adFetchThread = new AdFetchThread(this.context, this.baseUrl, serviceName, methodName, params, null);
		adFetchThread.payload = emptyPayload;
		adFetchThread.resultHandler = new ResultHandler(forwardingCallback);
		adFetchThread.start();
	}
	
	public AdCallbackRequest(Context context) {
		super(context);
	}
	
	public final class ForwardingCallback extends ResultCallback {

		public Context context;
		public ResultCallback callback;

		public ForwardingCallback(Context context, ResultCallback callback) {
			this.context = context;
			this.callback = callback;
		}

		@Override
		public void onSuccess(Object obj) {
			final AdContext ad = (AdContext) obj;

			if (!AdHtmlChecker.isBlank(ad.html)) {
				int adType = ad.adType;
				AdPageView pageView;
				// Type 4 uses a plain page view. When the ad has a click URL, the view is marked
				// blocked and a ClickTapListener is hooked into its gesture listener, so single
				// taps reach it.
				if (adType == 4) {
					pageView = new AdPageView(this.context);
					if (ad.clickUrl != null) {
						pageView.blocked = true;
						TapGestureDetector detector = pageView.gestureTracker;
						ClickTapListener tapListener = new ClickTapListener(pageView);
						detector.gestureListener.tapCallback = tapListener;
					}
				} else if (adType == 5) {
					// Type 5 uses an MRAID view that is interstitial only for displayType 0 or 1.
					// For example, displayType 2 gives a non-interstitial view.
					boolean interstitial = true;
					if (ad.displayType != 0 && ad.displayType != 1) {
						interstitial = false;
					}
					pageView = new MraidView(this.context, interstitial);
				} else {
					pageView = null;
				}
				if (pageView != null) {
					ad.pageView = pageView;
					// Tracking mode 1 sends the tracking request when the page starts and mode 2
					// when it finishes. Mode 0 sends none but still waits for the page to load
					// before reporting.
					if (ad.trackingMode < 3) {
						pageView.setPageListener(new AdPageView.PageListener() {
							@Override
							public void onPageFinished(String url) {
								if (ad.trackingMode == 2) {
									AdFetchThread fetchThread = new AdFetchThread(ForwardingCallback.this.context, ad.serverUrl, StringDecryptor.decrypt("d66d03d8e0"), StringDecryptor.decrypt("d66a0e95ec42825be17a684c3ffd"), new Object[]{ad.adId, ad.campaignId}, ad.requestParams);
									fetchThread.serverList = null;
									fetchThread.start();
								}
								// The listener is cleared before reporting, so a later
								// onPageFinished for the same view does not deliver the ad twice.
								ad.pageView.setPageListener(null);
								if (ForwardingCallback.this.callback != null) {
									ForwardingCallback.this.callback.onSuccess(ad);
								}
							}

							@Override
							public void onPageStarted(String url) {
								if (ad.trackingMode == 1) {
									AdFetchThread fetchThread = new AdFetchThread(ForwardingCallback.this.context, ad.serverUrl, StringDecryptor.decrypt("d66d03d8e0"), StringDecryptor.decrypt("d66a0e95ec42825be17a684c3ffd"), new Object[]{ad.adId, ad.campaignId}, ad.requestParams);
									fetchThread.serverList = null;
									fetchThread.start();
								}
							}
						});
						pageView.loadDataWithBaseURL(ad.baseUrl, ad.html, "text/html", "utf-8", null);
						return;
					}
				}
			}
			// Reached when the HTML is blank, the type is neither 4 nor 5, or the tracking mode is
			// 3 or higher.
			if (this.callback != null) {
				this.callback.onSuccess(ad);
			}
		}

		@Override
		public void onError(Throwable th) {
			// Errors pass through unchanged, and a null callback drops them.
			if (this.callback != null) {
				this.callback.onError(th);
			}
		}
	}

	/**
	 * Has no members; serves as the payload the fetch thread carries for this request.
	 */
	public final class EmptyPayload implements Payload {
	}
}
