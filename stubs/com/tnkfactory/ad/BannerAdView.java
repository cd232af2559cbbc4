// Stand-in for the ad SDK's BannerAdView: the layout a banner ad is placed in.
package com.tnkfactory.ad;

import android.content.Context;
import android.widget.RelativeLayout;

public class BannerAdView extends RelativeLayout implements AdItem {
	public BannerAdView(Context context) {
		super(context);
	}
}
