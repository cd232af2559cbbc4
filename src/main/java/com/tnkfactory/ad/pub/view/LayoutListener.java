/*
 * On each global layout pass, refreshes the owning AdLayerView and then notifies it visible, only
 * when it is on screen.
 */
package com.tnkfactory.ad.pub.view;

import android.view.ViewTreeObserver;

public class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

	public final AdLayerView owner;
	
	public LayoutListener(AdLayerView owner) {
		this.owner = owner;
	}
	
	@Override
	public void onGlobalLayout() {
		if (ViewUtils.isVisibleOnScreen(owner, true)) {
			owner.refresh();
			owner.notifyVisible();
		}
	}

}
