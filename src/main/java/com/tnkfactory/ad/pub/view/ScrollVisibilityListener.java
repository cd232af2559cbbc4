/*
 * On each scroll change, rechecks whether the owning AdCheckView is on screen and passes true or
 * false to AdCheckView.updateVisibility.
 */
package com.tnkfactory.ad.pub.view;

import android.view.ViewTreeObserver;

import com.tnkfactory.ad.pub.AdCheckView;

public class ScrollVisibilityListener implements ViewTreeObserver.OnScrollChangedListener {

	public final AdCheckView owner;
	
	public ScrollVisibilityListener(AdCheckView owner) {
		this.owner = owner;
	}
	
	@Override
	public void onScrollChanged() {
		boolean visible = ViewUtils.isVisibleOnScreen(owner, true);
		AdCheckView.updateVisibility(owner, visible);
	}

}
