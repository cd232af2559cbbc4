// Stand-in for the ad SDK's InterstitialAdPresenter: loads an interstitial through AdLoader and shows it
// as a PopupView in an OverlayView over the activity; the popup's closes go to the listener.
package com.tnkfactory.ad.pub.view;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;

import com.tnkfactory.ad.AdError;
import com.tnkfactory.ad.AdItem;
import com.tnkfactory.ad.Logger;
import com.tnkfactory.ad.pub.AdContext;
import com.tnkfactory.ad.pub.loader.AdLoader;
import com.tnkfactory.ad.pub.loader.ResultCallback;

public class InterstitialAdPresenter extends AdBase implements AdLayerView.Listener, View.OnClickListener {
	public final AdItem adItem;

	public InterstitialAdPresenter(AdItem adItem, String placementId) {
		super(placementId);
		this.adItem = adItem;
	}

	@Override
	public void load(Context context) {
		if (!hasKey()) {
			notifyError(adItem, AdError.FAIL_NO_PLACEMENT_ID);
			return;
		}
		if (state == 1) {
			notifyError(adItem, AdError.FAIL_DUP_LOAD);
			return;
		}
		state = 1;
		adData = null;
		new AdLoader(context).load(key, 0, new ResultCallback() {
			@Override
			public void onSuccess(Object data) {
				adData = (AdContext) data;
				if (adData != null && !adData.failed) {
					state = 2;
					notifyLoad(adItem);
				} else {
					state = 0;
					notifyError(adItem, adData == null ? AdError.FAIL_NO_AD : adData.getError());
				}
			}

			@Override
			public void onError(Throwable e) {
				Logger.e(String.valueOf(e));
				state = 0;
				notifyError(adItem, AdError.FAIL_SYSTEM);
			}
		});
	}

	@Override
	public void show(Context context) {
		if (!isReady()) {
			notifyError(adItem, AdError.FAIL_SHOW_BEFORE_LOAD);
			return;
		}
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		adData.orientation = metrics.widthPixels < metrics.heightPixels ? 1 : 0;
		PopupView popup = new PopupView(context, adData.adType, adData.orientation, adData);
		popup.listener = this;
		popup.clickListener = this;
		popup.load();
		new OverlayView((Activity) context).show(popup);
		if (adData.timeout > 0) {
			popup.pendingHide = new AutoCloseTask(popup);
			popup.postDelayed(popup.pendingHide, adData.timeout);
		}
		state = 0;
		saveLastShown(context);
		notifyShow(adItem);
	}

	@Override
	public void onClick(View view) {
		notifyClick(adItem);
	}

	@Override
	public void onClose(int reason) {
		if (listener != null) listener.onClose(adItem, reason);
	}
}
