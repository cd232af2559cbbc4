// Stand-in for the ad SDK's BannerClickListener: a click on a banner's layer goes to the banner's listener.
package com.tnkfactory.ad.pub.view;

import android.view.View;

public class BannerClickListener implements View.OnClickListener {
	public final BannerAdPresenter presenter;

	public BannerClickListener(BannerAdPresenter presenter) {
		this.presenter = presenter;
	}

	@Override
	public void onClick(View view) {
		presenter.notifyClick(presenter.bannerView);
	}
}
