/*
 * Forwards each click to the static AdViewController.handlePrimaryClick, passing the controller
 * given at construction along with the clicked view.
 */
package com.tnkfactory.ad.pub.view;

import android.view.View;

import com.tnkfactory.ad.pub.AdViewController;

public class AdClickListener implements View.OnClickListener {

	public final AdViewController owner;
	
	public AdClickListener(AdViewController owner) {
		this.owner = owner;
	}
	
	@Override
	public void onClick(View view) {
		AdViewController.handlePrimaryClick(owner, view);
	}

}
