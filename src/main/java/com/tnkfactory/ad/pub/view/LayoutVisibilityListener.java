/*
 * On each global layout pass, rechecks whether the owning AdCheckView is on screen and passes true
 * or false to AdCheckView.updateVisibility.
 */
package com.tnkfactory.ad.pub.view;

import android.view.ViewTreeObserver;

import com.tnkfactory.ad.pub.AdCheckView;

public class LayoutVisibilityListener implements ViewTreeObserver.OnGlobalLayoutListener {

	public final AdCheckView owner;
	
	public LayoutVisibilityListener(AdCheckView owner) {
		this.owner = owner;
	}
	
	@Override
	public void onGlobalLayout() {
		boolean visible = ViewUtils.isVisibleOnScreen(owner, true);
		AdCheckView.updateVisibility(owner, visible);
	}

}
