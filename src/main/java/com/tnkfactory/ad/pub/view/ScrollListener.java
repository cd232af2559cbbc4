/*
 * On each scroll change, refreshes the owning AdLayerView and then notifies it visible, only when
 * it is on screen.
 */
package com.tnkfactory.ad.pub.view;

import android.view.ViewTreeObserver;

public class ScrollListener implements ViewTreeObserver.OnScrollChangedListener {

	public final AdLayerView owner;
	
	public ScrollListener(AdLayerView owner) {
		this.owner = owner;
	}
	
	@Override
	public void onScrollChanged() {
		if (ViewUtils.isVisibleOnScreen(owner, true)) {
			owner.refresh();
			owner.notifyVisible();
		}
	}

}
