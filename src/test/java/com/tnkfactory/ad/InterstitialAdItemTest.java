/*
 * Tests the interstitial ad item under Robolectric in three cases: a load that fails, a popup that
 * is shown and then closed, and a response that is parsed. The tests read and set package fields
 * of the presenter (state, listener, adData) to watch or force its progress. From the checks,
 * state 1 holds while a load runs and 0 holds once it has ended, and the tests set 2 before
 * calling show. Posted main-looper work only runs when a test calls idle.
 */
package com.tnkfactory.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.tnkfactory.ad.pub.AdContext;
import com.tnkfactory.ad.pub.view.AdBase;
import com.tnkfactory.ad.pub.view.InterstitialAdPresenter;
import com.tnkfactory.ad.pub.view.OverlayView;
import com.tnkfactory.ad.pub.view.PopupView;
import com.tnkfactory.framework.vo.ValueObject;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kr.co.torlenia.util.AdBannerView;
import kr.co.torlenia.util.GameHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InterstitialAdItemTest {

	/**
	 * Polls up to 250 times with 20 ms sleeps, about five seconds, and runs main-looper work each
	 * round. It keeps going while the presenter is loading or, when a list is given, until at
	 * least one error has been recorded. With errors null, only the state is watched.
	 */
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
		// The ad item is read out of the view by reflection.
		Field field = AdBannerView.class.getDeclaredField("tnkAd");
		field.setAccessible(true);
		AdBase presenter = ((InterstitialAdItem) field.get(ads)).presenter;
		assertEquals(InterstitialAdPresenter.class, presenter.getClass());
		// The constructor's own load has to end first, so the show request below starts from state
		// 0.
		waitWhileLoading(presenter, null);
		assertEquals(0, presenter.state);
		assertFalse(ads.isTnkReady());

		// The app's listener is kept and called from the wrapper, so the error is recorded and
		// AdBannerView still handles it.
		final AdListener app = presenter.listener;
		final List<AdError> errors = new ArrayList<>();
		presenter.listener = new AdListener() {
			@Override
			public void onError(AdItem ad, AdError error) {
				errors.add(error);
				app.onError(ad, error);
			}
		};
		// With nothing loaded, the show request starts a new load, which the state of 1 right
		// after confirms.
		ads.showTnkInterstitial(0);
		assertEquals(1, presenter.state);
		waitWhileLoading(presenter, errors);
		// Exactly one error arrives, and it is FAIL_SYSTEM.
		assertEquals(Arrays.asList(AdError.FAIL_SYSTEM), errors);
		assertEquals(0, presenter.state);
		assertFalse(ads.isTnkReady());
	}

	// No loaded ad can be had here, so the test hands the presenter its data and the ready state.
	@Test
	public void shownPopupClosesThroughBackKeyAndTimeoutToTheListener() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final List<String> events = new ArrayList<>();
		final List<AdItem> heard = new ArrayList<>();
		InterstitialAdItem item = new InterstitialAdItem(activity, "DEFAULT_INTERSTITIAL", new AdListener() {
			@Override
			public void onShow(AdItem ad) {
				events.add("show");
			}

			@Override
			public void onClose(AdItem ad, int reason) {
				heard.add(ad);
				events.add("close " + reason);
			}
		});
		ViewGroup content = activity.findViewById(android.R.id.content);
		// Any view that show adds lands at index before, and the count is checked again after each
		// close.
		int before = content.getChildCount();

		item.presenter.adData = new AdContext();
		item.presenter.state = 2;
		item.show();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("show"), events);
		OverlayView overlay = (OverlayView) content.getChildAt(before);
		assertTrue(overlay.getChildAt(0) instanceof PopupView);
		// Both the down and the up of the back key are dispatched. The close then arrives as
		// CLOSE_SIMPLE, the overlay is removed, and the activity keeps running.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("show", "close " + AdListener.CLOSE_SIMPLE), events);
		assertEquals(before, content.getChildCount());
		assertFalse(activity.isFinishing());

		events.clear();
		// The data and the state are set again for the second show, just as for the first.
		item.presenter.adData = new AdContext();
		item.presenter.state = 2;
		item.show();
		// Advancing the looper clock by the ad's own timeout fires the close with CLOSE_AUTO,
		// without any key.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(item.presenter.adData.timeout));
		assertEquals(Arrays.asList("show", "close " + AdListener.CLOSE_AUTO), events);
		assertEquals(before, content.getChildCount());
		// Both closes hand the listener the same item object.
		assertEquals(Arrays.asList(item, item), heard);
	}

	// A response without a status fails the parse, and the error reported for it is FAIL_SYSTEM.
	@Test
	public void responseWithoutStatusIsASystemError() {
		// Only ad_timeout is set, so the status key is absent.
		ValueObject vo = new ValueObject();
		vo.set("ad_timeout", 3000);
		AdContext ad = new AdContext();
		ad.parse(RuntimeEnvironment.getApplication(), vo);
		assertTrue(ad.failed);
		assertEquals(AdError.FAIL_SYSTEM, ad.getError());
	}
}
