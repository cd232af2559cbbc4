// Stand-in for the ad SDK's BannerPreDrawListener: once the banner is shown, starts its refresh tick
// (after 300 ms when resuming).
package com.tnkfactory.ad.pub.view;

import android.view.ViewTreeObserver;

public class BannerPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
	public final BannerAdPresenter presenter;
	public final boolean resumed;

	public BannerPreDrawListener(BannerAdPresenter presenter, boolean resumed) {
		this.presenter = presenter;
		this.resumed = resumed;
	}

	@Override
	public boolean onPreDraw() {
		if (presenter.bannerView != null && presenter.bannerView.isShown()) {
			presenter.bannerView.getViewTreeObserver().removeOnPreDrawListener(this);
			presenter.preDrawListener = null;
			if (presenter.refreshThread != null) presenter.refreshThread.scheduleTick(resumed ? 300 : 0);
		}
		return true;
	}
}
