// Stand-in for Google Mobile Ads' RewardedAd: a load fetches nothing and answers on the main thread
// with a test ad, which shows as a plain placeholder; watched to the end it earns the reward, then
// closes. A show that the ad network refuses (showError, set only by a test's own call) fails
// through the callback instead.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.TestAdScreen;

public class RewardedAd {
	/** The ad network's answer to a show: null shows the ad. */
	public static AdError showError;

	private final String adUnitId;
	private FullScreenContentCallback callback;

	private RewardedAd(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public static void load(Context context, final String adUnitId, AdRequest request, final RewardedAdLoadCallback loadCallback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				loadCallback.onAdLoaded(new RewardedAd(adUnitId));
			}
		});
	}

	public void setFullScreenContentCallback(FullScreenContentCallback callback) {
		this.callback = callback;
	}

	public void show(Activity activity, final OnUserEarnedRewardListener rewardListener) {
		if (showError != null) {
			callback.onAdFailedToShowFullScreenContent(showError);
			return;
		}
		TestAdScreen.show(activity, "Test ad " + adUnitId, new Runnable() {
			@Override
			public void run() {
				rewardListener.onUserEarnedReward(new RewardItem());
			}
		}, new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				callback.onAdDismissedFullScreenContent();
			}
		});
		callback.onAdShowedFullScreenContent();
	}
}
