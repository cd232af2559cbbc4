// Stand-in for the ad SDK's LocalizedStrings: the texts of its dialogs and toasts.
package com.tnkfactory.ad.pub.view;

public class LocalizedStrings {
	public static final LocalizedStrings instance = new LocalizedStrings();

	public String browserNotInstalledMessage = "No web browser is installed.";
	public String confirmText = "OK";
	public String cancelText = "Cancel";
	public String closeVideoPrompt = "Close the video?";
	public String rewardLostMessage = "If you close it now, you will not get the reward.";
	public String closeVideoLabel = "Close";
	public String resumeVideoLabel = "Resume";

	public static LocalizedStrings getInstance() {
		return instance;
	}
}
