// Stand-in for Google Mobile Ads' AdView: a plain grey view of the banner's size; a load fetches
// nothing and answers on the main thread: onAdLoaded, or onAdFailedToLoad with no network.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class AdView extends View {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private String adUnitId;
	private AdSize adSize;
	private AdListener adListener;

	public AdView(Context context) {
		super(context);
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdSize(AdSize adSize) {
		this.adSize = adSize;
		requestLayout();
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public void loadAd(AdRequest request) {
		final boolean online = ((ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo() != null;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (adListener == null)
					return;
				if (!online) {
					adListener.onAdFailedToLoad(new LoadAdError());
					return;
				}
				setBackgroundColor(Color.LTGRAY);
				adListener.onAdLoaded();
			}
		});
	}

	/**
	 * Does nothing here, unlike the SDK's AdView, which pauses any extra processing tied to the
	 * ad; resume is likewise empty.
	 */
	public void pause() {
	}

	public void resume() {
	}

	public void destroy() {
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension(resolveSize((int)(adSize.getWidth() * density), widthMeasureSpec),
				resolveSize((int)(adSize.getHeight() * density), heightMeasureSpec));
	}
}
