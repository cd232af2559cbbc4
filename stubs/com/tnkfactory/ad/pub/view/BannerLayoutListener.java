// Stand-in for the ad SDK's BannerLayoutListener: keeps a resizable banner's layer at the banner's measured size.
package com.tnkfactory.ad.pub.view;

import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

public class BannerLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
	public final BannerAdPresenter presenter;
	public final RelativeLayout.LayoutParams params;

	public BannerLayoutListener(BannerAdPresenter presenter, RelativeLayout.LayoutParams params) {
		this.presenter = presenter;
		this.params = params;
	}

	@Override
	public void onGlobalLayout() {
		params.width = (int) (presenter.scaledWidth + 0.5);
		params.height = (int) (presenter.scaledHeight + 0.5);
	}
}
