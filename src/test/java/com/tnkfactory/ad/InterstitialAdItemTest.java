package com.tnkfactory.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.tnkfactory.ad.pub.view.AdBase;
import com.tnkfactory.ad.pub.view.InterstitialAdPresenter;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kr.co.torlenia.util.AdBannerView;
import kr.co.torlenia.util.GameHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InterstitialAdItemTest {

	static void waitWhileLoading(AdBase presenter, List<AdError> errors) throws InterruptedException {
		for (int i = 0; i < 250 && (presenter.state == 1 || (errors != null && errors.isEmpty())); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	// The request goes to the hidden service address, which is not reached here: the load ends in
	// onError (FAIL_SYSTEM, from the worker thread's Throwable) and the app's flag stays down.
	@Test
	public void appsLoadEndsInErrorThroughTheRequestChain() throws Exception {
		// AdBannerView made as MainActivity makes it; its constructor starts the first load.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		AdBannerView ads = new AdBannerView(activity, new GameHandler(msg -> { }));
		Field field = AdBannerView.class.getDeclaredField("tnkAd");
		field.setAccessible(true);
		AdBase presenter = ((InterstitialAdItem) field.get(ads)).presenter;
		assertEquals(InterstitialAdPresenter.class, presenter.getClass());
		waitWhileLoading(presenter, null);
		assertEquals(0, presenter.state);
		assertFalse(ads.isTnkReady());

		final AdListener app = presenter.listener;
		final List<AdError> errors = new ArrayList<>();
		presenter.listener = new AdListener() {
			@Override
			public void onError(AdItem ad, AdError error) {
				errors.add(error);
				app.onError(ad, error);
			}
		};
		ads.showTnkInterstitial(0);
		assertEquals(1, presenter.state);
		waitWhileLoading(presenter, errors);
		assertEquals(Arrays.asList(AdError.FAIL_SYSTEM), errors);
		assertEquals(0, presenter.state);
		assertFalse(ads.isTnkReady());
	}
}
