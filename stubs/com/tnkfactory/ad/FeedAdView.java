// Stand-in for the ad SDK's FeedAdView: the view a feed ad is shown in.
package com.tnkfactory.ad;

import android.content.Context;
import android.view.View;

public class FeedAdView extends View implements AdItem {
	public FeedAdView(Context context) {
		super(context);
	}
}
