/*
 * Tests AdBannerView's ad flows inside MainActivity: the banner in the exit overlay, interstitials
 * shown in turn, rewarded video, and behaviour with no network. The start helpers set up the
 * activity, find the ad view and clear the engine call record, so each test matches only its own
 * calls. Commands go in through Engine.send. Test ads appear as dialogs that are closed by
 * pressing their buttons, with the looper run after each press.
 */
package kr.co.torlenia.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.rewarded.RewardedAd;

import java.util.Arrays;

import kr.co.torlenia.lovegostop.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
	MainActivity activity;
	AdBannerView ads;

	void start(ActivityController<MainActivity> controller) {
		activity = controller.setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// The ad view is child 1 of the first child of the content root.
		ads = (AdBannerView) ((ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
		ShadowOpenGLView.sent.clear();
	}

	void start() {
		start(Robolectric.buildActivity(MainActivity.class));
	}

	static void press(Dialog ad, int button) {
		ad.findViewById(button).performClick();
		// Idle after the click, so the dismiss callbacks reach the engine.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void bannerLoadsAtStartAndShowsInExitOverlay() {
		start();
		assertTrue(ads.adLoaded);
		ads.bannerAdView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		// Measured with no constraint, the banner is 300 dp wide, e.g. 300 px at density 1.0.
		assertEquals((int) (300 * activity.getResources().getDisplayMetrics().density), ads.bannerAdView.getMeasuredWidth());

		Engine.send(4096, 0);
		assertTrue(Engine.indexOf("nativePause") >= 0);
		// Four parents up, the banner in the exit overlay still sits under the ad view.
		assertSame(ads, ads.bannerAdView.getParent().getParent().getParent().getParent());
	}

	@Test
	public void interstitialRotationShowsEachReadyOneInTurn() {
		start();
		// At start AdMob and Cauly are ready but TnK is not.
		assertTrue(ads.isInterstitialReady() && ads.isCaulyReady() && !ads.isTnkReady());
		String admob = activity.getString(R.string.interestitial_id1);
		// TnK's turn (the third) is passed over: its server is not reached, so it is never ready.
		for (String id : new String[] {admob, activity.getString(R.string.cauly_id), admob}) {
			ShadowOpenGLView.sent.clear();
			Engine.send(4097, 0);
			Dialog ad = ShadowDialog.getLatestDialog();
			assertEquals("Test ad " + id, ((TextView) ad.findViewById(android.R.id.message)).getText().toString());
			// The engine is paused while the ad shows and is not resumed until the close.
			assertTrue(Engine.indexOf("nativePause") >= 0 && Engine.indexOf("nativeResume") < 0);
			press(ad, android.R.id.button2);
			assertFalse(ad.isShowing());
			assertTrue(Engine.indexOf("nativeResume") >= 0);
			// After each close both are ready again, so the next turn finds an ad.
			assertTrue(ads.isInterstitialReady() && ads.isCaulyReady());
		}
	}

	@Test
	public void rewardedVideoReportsWatchedOrClosedEarly() {
		start();
		// Argument -1 of 4099 shows nothing, and 4098 asks whether a rewarded ad is ready, which
		// is answered with 1.
		Engine.send(4099, -1);
		assertNull(ShadowDialog.getLatestDialog());
		Engine.send(4098, 0);
		assertTrue(Engine.indexOf("nativeMessage", 4098, 1) >= 0);

		Engine.send(4099, 3);
		assertTrue(Engine.indexOf("nativePause") >= 0);
		press(ShadowDialog.getLatestDialog(), android.R.id.button1);
		// After watching, the reported value is 259, the argument 3 plus 256. No not-earned report
		// or toast follows.
		assertTrue(Engine.indexOf("nativeMessage", 4099, 259) >= 0 && Engine.indexOf("nativeMessage", 4098, 0) < 0);
		assertEquals(0, ShadowToast.shownToastCount());

		ShadowOpenGLView.sent.clear();
		Engine.send(4099, 2);
		press(ShadowDialog.getLatestDialog(), android.R.id.button2);
		int cancelled = Engine.indexOf("nativeMessage", 4098, 0);
		// Closing early first reports (4098, 0) and then (4099, 2) with the argument unchanged,
		// and it shows one toast.
		assertTrue(cancelled >= 0 && Engine.indexOf("nativeMessage", 4099, 2) > cancelled);
		assertEquals(1, ShadowToast.shownToastCount());
		// Another ad has loaded, so the next ask gets 1.
		Engine.send(4098, 0);
		assertTrue(Engine.indexOf("nativeMessage", 4098, 1) >= 0);
	}

	@Test
	public void rewardedVideoThatFailsToShowResumesAndReports() {
		start();
		// Setting showError makes the show fail, and the finally clears it so other tests are not
		// affected.
		RewardedAd.showError = new AdError();
		try {
			Engine.send(4099, 2);
		} finally {
			RewardedAd.showError = null;
		}
		int notEarned = Engine.indexOf("nativeMessage", 4098, 0);
		// The resume comes after the pause, even though the ad never showed.
		assertTrue(Engine.indexOf("nativeResume") > Engine.indexOf("nativePause"));
		assertTrue(notEarned >= 0 && Engine.indexOf("nativeMessage", 4099, 2) > notEarned);
		Engine.send(4098, 0);
		assertTrue(Engine.indexOf("nativeMessage", 4098, 1) >= 0);
	}

	@Test
	public void withoutNetworkNothingLoadsOrShows() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
		ConnectivityManager network = (ConnectivityManager) controller.get().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = network.getActiveNetworkInfo();
		// The network is cut before setup, so the first loads already see no network.
		shadowOf(network).setActiveNetworkInfo(null);
		start(controller);
		assertFalse(ads.adLoaded || ads.isInterstitialReady() || ads.isCaulyReady() || ads.isTnkReady());
		Engine.send(4097, 0);
		Engine.send(4098, 0);
		Engine.send(4099, 1);
		assertNull(ShadowDialog.getLatestDialog());
		// Of the three commands, only the ready query answers, with 0. The other two send the
		// engine nothing.
		assertEquals(Arrays.asList("nativeMessage", 4098, 0), Arrays.asList(ShadowOpenGLView.sent.get(0)));
		assertEquals(1, ShadowOpenGLView.sent.size());

		// Back online: the first ask answers 0 and starts a load, the next one finds it ready.
		ShadowOpenGLView.sent.clear();
		shadowOf(network).setActiveNetworkInfo(online);
		Engine.send(4098, 0);
		Engine.send(4098, 0);
		// The first ask answers 0 at index 0 and starts a load, and the second ask at index 1 gets
		// 1.
		assertEquals(0, Engine.indexOf("nativeMessage", 4098, 0));
		assertEquals(1, Engine.indexOf("nativeMessage", 4098, 1));
	}
}
