// Stand-in for the ad SDK's InterstitialAdItem: a full-screen ad for one placement; its presenter
// comes from AdHandler and reports to the listener given here.
package com.tnkfactory.ad;

import android.app.Activity;

import com.tnkfactory.ad.pub.view.AdBase;
import com.tnkfactory.ad.pub.view.AdHandler;

public class InterstitialAdItem implements AdItem {
	public final Activity activity;
	public final AdBase presenter;

	public InterstitialAdItem(Activity activity, String placementId, AdListener listener) {
		this.activity = activity;
		this.presenter = AdHandler.create(this).createPresenter(placementId);
		this.presenter.listener = listener;
	}

	public void load() {
		presenter.load(activity);
	}

	public void show() {
		presenter.show(activity);
	}
}
