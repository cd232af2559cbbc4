/*
 * Closes the owning ad controller with the simple close type when the view is clicked.
 */
package com.tnkfactory.ad.pub.view;

import android.view.View;

import com.tnkfactory.ad.AdListener;
import com.tnkfactory.ad.pub.AdViewController;

public class SimpleCloseClickListener implements View.OnClickListener {

	public final AdViewController owner;

	public SimpleCloseClickListener(AdViewController adViewController) {
		this.owner = adViewController;
	}

	@Override
	public void onClick(View view) {
		AdViewController.closeAd(this.owner, AdListener.CLOSE_SIMPLE);
	}
}
