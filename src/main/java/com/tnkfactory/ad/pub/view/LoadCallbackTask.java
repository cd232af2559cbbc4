/*
 * Delivers a load result's data to the controller's handleResult when posted as a Runnable.
 */
package com.tnkfactory.ad.pub.view;

import com.tnkfactory.ad.pub.AdViewController;

public class LoadCallbackTask implements Runnable {
	
	public final AdViewController owner;
	public final AdResult result;

	public LoadCallbackTask(AdViewController adViewController, AdResult adResult) {
		this.owner = adViewController;
		this.result = adResult;
	}

	@Override
	public void run() {
		this.owner.handleResult(this.result.data);
	}
}
