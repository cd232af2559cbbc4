// Stand-in for the ad SDK's ExtraView: the extra button of an ad layout.
package com.tnkfactory.ad.pub;

import android.content.Context;
import android.view.View;

public class ExtraView extends View {
	public int lastButtonAlpha;

	public ExtraView(Context context, int lastButtonAlpha) {
		super(context);
		this.lastButtonAlpha = lastButtonAlpha;
	}
}
