// Stand-in for Cauly's CaulyInterstitialAd: a request fetches nothing and answers on the main thread
// with a test ad (not chargeable); show puts up the ads stand-in's plain placeholder, and closing it
// reports onClosedInterstitialAd.
package com.fsn.cauly;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.TestAdScreen;

public class CaulyInterstitialAd {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private CaulyAdInfo adInfo;
	private CaulyInterstitialAdListener listener;
	private Activity activity;

	public void setAdInfo(CaulyAdInfo adInfo) {
		this.adInfo = adInfo;
	}

	public void setInterstialAdListener(CaulyInterstitialAdListener listener) {
		this.listener = listener;
	}

	public void requestInterstitialAd(Activity activity) {
		this.activity = activity;
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onReceiveInterstitialAd(CaulyInterstitialAd.this, false);
			}
		});
	}

	public void show() {
		TestAdScreen.show(activity, "Test ad " + adInfo.appCode, null, new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				listener.onClosedInterstitialAd(CaulyInterstitialAd.this);
			}
		});
	}

	public void cancel() {
		handler.removeCallbacksAndMessages(null);
	}
}
