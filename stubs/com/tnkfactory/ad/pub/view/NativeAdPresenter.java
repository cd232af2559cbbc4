// Stand-in for the ad SDK's NativeAdPresenter: the slot of a native ad.
package com.tnkfactory.ad.pub.view;

import com.tnkfactory.ad.AdItem;

public class NativeAdPresenter extends AdBase {
	public final AdItem adItem;

	public NativeAdPresenter(AdItem adItem, String placementId) {
		super(placementId);
		this.adItem = adItem;
	}
}
