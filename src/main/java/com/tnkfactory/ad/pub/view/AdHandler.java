/*
 * Picks a presenter factory for an ad item by its runtime type, then builds the matching AdBase
 * presenter for a placement id. create tests the item against InterstitialAdItem, NativeAdItem,
 * BannerAdView and FeedAdView in that order, so an item matching more than one of these gets the
 * first handler. createPresenter on the returned handler then pairs the stored item with the
 * placement id.
 */
package com.tnkfactory.ad.pub.view;

import com.tnkfactory.ad.AdItem;
import com.tnkfactory.ad.BannerAdView;
import com.tnkfactory.ad.FeedAdView;
import com.tnkfactory.ad.InterstitialAdItem;
import com.tnkfactory.ad.NativeAdItem;

public abstract class AdHandler {

	public AdItem adItem;

	public static AdHandler create(AdItem adItem) {
		if (adItem instanceof InterstitialAdItem) {
			return new InterstitialHandler(adItem); 
		} else if (adItem instanceof NativeAdItem) {
			return new NativeHandler(adItem);
		} else if (adItem instanceof BannerAdView) {
			return new BannerHandler(adItem);
		} else if (adItem instanceof FeedAdView) {
			return new FeedHandler(adItem);
		} else {
			// unknown item types get a handler that creates no view
			return new DefaultHandler(adItem);
		}
	}
	
	public AdHandler(AdItem adItem) {
		this.adItem = adItem;
	}

	/**
	 * Returns the presenter for the stored item and the given placement id; callers must handle
	 * null, which DefaultHandler returns.
	 */
	public abstract AdBase createPresenter(String placementId);

	public static class DefaultHandler extends AdHandler {
		public DefaultHandler(AdItem adItem) {
			super(adItem);
		}

		@Override
		public AdBase createPresenter(String placementId) {
			return null;
		}
	}

	public static class InterstitialHandler extends AdHandler {

		public InterstitialHandler(AdItem adItem) {
			super(adItem);
		}

		@Override
		public AdBase createPresenter(String placementId) {
			return new InterstitialAdPresenter(adItem, placementId);
		}

	}

	public static class NativeHandler extends AdHandler {

		public NativeHandler(AdItem adItem) {
			super(adItem);
		}

		@Override
		public AdBase createPresenter(String placementId) {
			return new NativeAdPresenter(adItem, placementId);
		}

	}

	public static class BannerHandler extends AdHandler {

		public BannerHandler(AdItem adItem) {
			super(adItem);
		}

		@Override
		public AdBase createPresenter(String placementId) {
			return new BannerAdPresenter(adItem, placementId);
		}

	}

	public static class FeedHandler extends AdHandler {

		public FeedHandler(AdItem adItem) {
			super(adItem);
		}

		@Override
		public AdBase createPresenter(String placementId) {
			// The FeedAdController constructor casts the item to FeedAdView, which holds here
			// because create only builds a FeedHandler for FeedAdView items.
			return new FeedAdController(adItem, placementId);
		}

	}
}
