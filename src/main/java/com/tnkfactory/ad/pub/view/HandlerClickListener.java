/*
 * Forwards a click to the controller's handler as message 8, leaving the handling to that handler.
 */
package com.tnkfactory.ad.pub.view;

import android.os.Handler;
import android.view.View;

import com.tnkfactory.ad.pub.AdViewController;

public class HandlerClickListener implements View.OnClickListener {

	public final AdViewController owner;

	public HandlerClickListener(AdViewController adViewController) {
		this.owner = adViewController;
	}

	@Override
	public void onClick(View view) {
		Handler handler = this.owner.handler;
		// If the controller has no handler yet, the click does nothing.
		if (handler != null)
			handler.sendEmptyMessage(8);
	}
}
