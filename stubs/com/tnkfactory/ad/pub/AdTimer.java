// Stand-in for the ad SDK's AdTimer: a countdown shown on an ad layout.
package com.tnkfactory.ad.pub;

import android.content.Context;
import android.view.View;

public class AdTimer extends View {
	public boolean running;

	public AdTimer(Context context) {
		super(context);
	}

	public void resume() {
		running = true;
	}
}
