/*
 * Closes its popup as an automatic close without the second close option, when posted to run
 * later.
 */
package com.tnkfactory.ad.pub.view;

import com.tnkfactory.ad.AdListener;

public class AutoCloseTask implements Runnable {

	public final PopupView owner;

	public AutoCloseTask(PopupView popupView) {
		this.owner = popupView;
	}

	@Override
	public void run() {
		this.owner.close(AdListener.CLOSE_AUTO, false);
	}
}
