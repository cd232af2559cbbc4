// Stand-in for the ad SDK's SdkConfig: the labels of an ad layout's standard buttons.
package com.tnkfactory.ad.pub.view;

public class SdkConfig {
	public static final SdkConfig instance = new SdkConfig();

	public static SdkConfig instance() {
		return instance;
	}

	public String getCloseButtonLabel() {
		return "Close";
	}

	public String getExitButtonLabel() {
		return "Exit";
	}

	public String getFrameTitle() {
		return "Ad";
	}

	public String getActionButtonLabel() {
		return "Open";
	}
}
