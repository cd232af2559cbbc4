// Stand-in for the ad SDK's MraidView: the page view of a rich-media ad.
package com.tnkfactory.ad.pub.mraid;

import android.content.Context;

import com.tnkfactory.ad.pub.view.AdPageView;

public class MraidView extends AdPageView {
	public final boolean interstitial;

	public MraidView(Context context, boolean interstitial) {
		super(context);
		this.interstitial = interstitial;
	}
}
