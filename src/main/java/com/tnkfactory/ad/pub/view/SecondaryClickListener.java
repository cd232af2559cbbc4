/*
 * Forwards each click to the static AdViewController.handleSecondaryClick, passing the controller
 * given at construction along with the view.
 */
package com.tnkfactory.ad.pub.view;

import android.view.View;

import com.tnkfactory.ad.pub.AdViewController;

public class SecondaryClickListener implements View.OnClickListener {

	public final AdViewController owner;
	
	public SecondaryClickListener(AdViewController owner) {
		this.owner = owner;
	}
	
	@Override
	public void onClick(View view) {
		AdViewController.handleSecondaryClick(owner, view);
	}

}
