/*
 * Wraps the game's ad and overlay handling in a RelativeLayout that sits over the game view: it
 * preloads a medium-rectangle banner, interstitials from three ad libraries and a rewarded video,
 * and shows them on request. Each show path pauses OpenGLView.mThreadGame, and each dismiss path
 * resumes it. Ad readiness lives in fields that the libraries' load callbacks set and the show
 * methods read, so a show request made before a load finishes only starts or waits on a load.
 * Overlays (the exit prompt around the banner and a web banner) are child layers of this view, and
 * removeAllViews tears them all down. Outcomes go to the engine through OpenGLView.nativeMessage,
 * and exit requests go to the injected handler as message -1.
 */
package kr.co.torlenia.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Insets;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowMetrics;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.fsn.cauly.CaulyAdInfo;
import com.fsn.cauly.CaulyAdInfoBuilder;
import com.fsn.cauly.CaulyInterstitialAd;
import com.fsn.cauly.CaulyInterstitialAdListener;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.ads.mediation.unity.UnityAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.tnkfactory.ad.AdItem;
import com.tnkfactory.ad.InterstitialAdItem;
import com.vungle.mediation.VungleAdapter;
import com.vungle.mediation.VungleInterstitialAdapter;

import java.util.concurrent.atomic.AtomicInteger;

public class AdBannerView extends RelativeLayout {
	/**
	 * Source for generateViewId: holds the next id to hand out, always within 1..0x00FFFFFF.
	 */
	private static final AtomicInteger nextViewId = new AtomicInteger(1);
	/**
	 * Shared by every instance and reassigned by each constructor; it stores the web banner's
	 * refresh time and the ad start count.
	 */
	static SharedPreferences prefs;
	static SharedPreferences.Editor editor;
	/**
	 * Medium-rectangle banner, created once and reused by every exit overlay, so it can have at
	 * most one parent at a time.
	 */
	AdView bannerAdView;
	/**
	 * Set only by the banner's load callbacks; showExitPrompt requests a new banner when it is
	 * false.
	 */
	boolean adLoaded = false;
	public boolean bannerFlag = false;
	/**
	 * Guards the exit overlay so a second call does not stack another one or add bannerAdView to
	 * two parents.
	 */
	boolean overlayShowing = false;
	/**
	 * Non-null only between a successful load and the moment the ad is shown, fails to show or is
	 * dismissed.
	 */
	InterstitialAd interstitialAd = null;
	private RewardedAd rewardedAd;
	Activity activity;
	AdRequest rewardedRequest;
	AdRequest interstitialRequest;
	/**
	 * Last mode passed to showAdmobInterstitial: 0 only preloads, 1 also shows a loaded ad.
	 */
	int interstitialMode = 0;
	/**
	 * Its listener only logs; WebView callbacks post their UI work through it.
	 */
	public GameHandler mainHandler;
	boolean pendingFlag = false;
	/**
	 * Reset to 0 whenever an AdMob or Cauly interstitial closes.
	 */
	int interstitialCount = 0;
	CaulyInterstitialAd caulyAd = null;
	/**
	 * Set by the Cauly listener: true after an ad is received, false after a failure or once the
	 * ad has closed or been left.
	 */
	boolean caulyReady = false;
	boolean caulyPending = false;

	InterstitialAdItem tnkAd = null;
	/**
	 * Set true by the TNK onLoad callback; onError and onClose clear it.
	 */
	boolean tnkReady = false;

	/**
	 * Reward state for the rewarded ad currently loaded: rewardEarned is cleared on each load and
	 * set by the earned-reward listener, then read on dismissal.
	 */
	boolean rewardPending = false;
	boolean rewardEarned = false;

	/**
	 * Millisecond timestamp kept in prefs under "refreshtime"; showWebBanner reads and advances
	 * it.
	 */
	long lastRefreshTime = 0;

	/**
	 * Placement passed to the last showRewardedVideo call that actually showed an ad; it is echoed
	 * back to the engine on dismissal.
	 */
	int rewardPlacement = -1;
	int adStartCount = 0;

	/**
	 * Alias for this view, so that anonymous listeners can call the overridden removeAllViews.
	 */
	RelativeLayout rootLayer = this;

	/**
	 * Receives message -1 when the user confirms exiting, from the dialog or from the overlay.
	 */
	GameHandler handler;

	/**
	 * Clearing every overlay ends the exit overlay too: its banner is detached so that the next
	 * exit prompt can show it again.
	 */
	@Override
	public void removeAllViews() {
		super.removeAllViews();
		// contentLayer is not a direct child of this view, so super.removeAllViews leaves the
		// banner inside it; removing it here avoids a second-parent failure on the next addView.
		if (bannerAdView.getParent() != null)
			((ViewGroup) bannerAdView.getParent()).removeView(bannerAdView);
		overlayShowing = false;
	}

	/**
	 * Starts every ad load at construction, so the later show calls usually find something ready.
	 */
	public AdBannerView(Activity act, GameHandler handler) {
		super(act);

		this.activity = act;
		this.handler = handler;

		// Reopened and reassigned on each construction, because prefs is static.
		prefs = activity.getSharedPreferences("webcache", Context.MODE_PRIVATE);

		mainHandler = new GameHandler(new MessageListener() {
			@Override
			public void handleMessage(Message msg) {
				Logger2.logDebug("FHView", "handleMessage");
				switch (msg.what) {
				}
			}
		});

		adLoaded = false;
		// The banner is loaded at once but is attached only when the exit overlay is shown.
		bannerAdView = new AdView(act);
		String id = act.getString(R.string.banner_id);
		bannerAdView.setAdUnitId(id);
		bannerAdView.setAdSize(AdSize.MEDIUM_RECTANGLE);
		bannerAdView.setAdListener(new com.google.android.gms.ads.AdListener() {
			@Override
			public void onAdFailedToLoad(LoadAdError error) {
				adLoaded = false;
				super.onAdFailedToLoad(error);
			}

			@Override
			public void onAdLoaded() {
				Logger2.logDebug("FHView", "onAdLoaded");
				adLoaded = true;
			}

			@Override
			public void onAdOpened() {
				Logger2.logDebug("FHView", "onAdOpened");
			}

			@Override
			public void onAdClosed() {
				Logger2.logDebug("FHView", "onAdClosed");
			}

		});
		AdRequest adRequest = new AdRequest.Builder().build();
		bannerAdView.loadAd(adRequest);

		String interId = act.getString(R.string.interstitial_id);
		String videoId = act.getString(R.string.video_id);
		String testId = act.getString(R.string.test_device_id);

		// The same "_noRefresh" extras bundle is attached for each mediation adapter class; the
		// rewarded request uses VungleAdapter and the interstitial request uses
		// VungleInterstitialAdapter.
		Bundle params = new Bundle();
		params.putBoolean("_noRefresh", true);

		rewardedRequest = new AdRequest.Builder()
		.addNetworkExtrasBundle(AdMobAdapter.class, params)
		.addNetworkExtrasBundle(UnityAdapter.class, params)
		.addNetworkExtrasBundle(VungleAdapter.class, params)
		.build();
		interstitialRequest = new AdRequest.Builder()
		.addNetworkExtrasBundle(AdMobAdapter.class, params)
		.addNetworkExtrasBundle(UnityAdapter.class, params)
		.addNetworkExtrasBundle(VungleInterstitialAdapter.class, params)
		.build();

		// Read into adStartCount; this class writes no "adstart" value back.
		adStartCount = prefs.getInt("adstart", 0);

		// Mode 0 and placement -1 only start loads; nothing is shown at construction.
		showAdmobInterstitial(0);
		showCaulyInterstitial(0);
		showTnkInterstitial(0);
		showRewardedVideo(-1);
	}

	/**
	 * On Android R and later, returns the window height minus the top and bottom system-bar
	 * insets, for example 2400 − 80 − 130 = 2190. On older versions it returns the real display
	 * height, including the bars.
	 */
	public static int getScreenHeight(Activity act) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			WindowMetrics windowMetrics = act.getWindowManager().getCurrentWindowMetrics();
			Insets insets = windowMetrics.getWindowInsets().getInsets(WindowInsets.Type.systemBars());
			return windowMetrics.getBounds().height() - insets.bottom - insets.top;
		} else {
			DisplayMetrics displayMetrics = new DisplayMetrics();
			act.getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);
			return displayMetrics.heightPixels;
		}
	}

	/**
	 * Same approach as getScreenHeight, applied to width with the left and right insets.
	 */
	public static int getScreenWidth(Activity act) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			WindowMetrics windowMetrics = act.getWindowManager().getCurrentWindowMetrics();
			Insets insets = windowMetrics.getWindowInsets().getInsets(WindowInsets.Type.systemBars());
			return windowMetrics.getBounds().width() - insets.left - insets.right;
		} else {
			DisplayMetrics displayMetrics = new DisplayMetrics();
			act.getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);
			return displayMetrics.widthPixels;
		}
	}

	/**
	 * Compare-and-set loop: if another thread advanced the counter between get and compareAndSet,
	 * the loop retries, so no two callers get the same id. Starting from 0x00FFFFFF, the call
	 * returns 0x00FFFFFF and stores 1.
	 */
	public static int generateViewId() {

		for (;;) {
			final int result = nextViewId.get();
			int newValue = result + 1;
			if (newValue > 0x00FFFFFF)
				newValue = 1; // Roll over to 1, not 0.
			if (nextViewId.compareAndSet(result, newValue)) {
				return result;
			}
		}
	}

	/**
	 * Only records that a reward was earned; the reward item's type and amount are ignored, and
	 * the dismissal callback acts on the flag.
	 */
	private void onRewardEarned(RewardItem item) {
		rewardEarned = true;
	}

	/**
	 * Returns 0 when there is no active network and 1 otherwise; every load and show path returns
	 * early on 0.
	 */
	int checkNetwork() {
		ConnectivityManager cm = (ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netinfo = cm.getActiveNetworkInfo();
		if (netinfo == null) {
			return 0;
		} else {
			return 1;
		}
	}
	/**
	 * Has a side effect: when no ad is held on a connected device, it starts a load and still
	 * returns false for this call.
	 */
	public boolean isRewardedAdReady() {
		if (checkNetwork() == 0)
			return false;
		if (rewardedAd != null)
			return true;
		else {
			showRewardedVideo(-1);
			return false;
		}
	}

	public boolean isInterstitialReady() {
		return interstitialAd != null;
	}
	public boolean isCaulyReady() {
		return caulyReady;
	}
	public boolean isTnkReady() {
		return tnkReady;
	}
	/**
	 * Clears and unloads the overlays first, then destroys the banner, which destroyRelativeLayout
	 * does not handle itself.
	 */
	public void destroyAds() {
		destroyRelativeLayout(this);
		if (bannerAdView != null)
			bannerAdView.destroy();
	}
	public void pauseAds() {
		if (bannerAdView != null)
			bannerAdView.pause();
	}
	public void resumeAds() {
		if (bannerAdView != null)
			bannerAdView.resume();
	}
	/**
	 * Depth-first teardown of a view tree. AdView children are destroyed, WebViews stop, clear
	 * their cache and load a blank page, and nested layouts recurse before the layout is emptied.
	 */
	public void destroyLinearLayout(LinearLayout ll) {
		if (ll.getChildCount() == 0)
			return;
		for (int i = 0; i < ll.getChildCount(); i++) {
			ll.getChildAt(i).destroyDrawingCache();

			if (ll.getChildAt(i) instanceof AdView)
				((AdView)ll.getChildAt(i)).destroy();
			else if (ll.getChildAt(i) instanceof WebView) {
				((WebView)ll.getChildAt(i)).stopLoading();
				((WebView)ll.getChildAt(i)).clearCache(true);
				((WebView)ll.getChildAt(i)).loadUrl("about:blank");
			}
			else if (ll.getChildAt(i) instanceof RelativeLayout)
				destroyRelativeLayout((RelativeLayout)ll.getChildAt(i));
			else if (ll.getChildAt(i) instanceof LinearLayout)
				destroyLinearLayout((LinearLayout)ll.getChildAt(i));
		}
		// Removal happens after the loop, so indexes stay stable while the children are visited.
		ll.removeAllViews();
	}
	/**
	 * Same teardown as destroyLinearLayout but without an AdView branch. When rl is this view, the
	 * final removeAllViews runs the override, which also detaches the banner.
	 */
	public void destroyRelativeLayout(RelativeLayout rl) {
		if (rl.getChildCount() == 0)
			return;
		for (int i = 0; i < rl.getChildCount(); i++) {
			rl.getChildAt(i).destroyDrawingCache();

			if (rl.getChildAt(i) instanceof WebView) {
				((WebView)rl.getChildAt(i)).stopLoading();
				((WebView)rl.getChildAt(i)).clearCache(true);
				((WebView)rl.getChildAt(i)).loadUrl("about:blank");
			}
			else if (rl.getChildAt(i) instanceof RelativeLayout)
				destroyRelativeLayout((RelativeLayout)rl.getChildAt(i));
			else if (rl.getChildAt(i) instanceof LinearLayout)
				destroyLinearLayout((LinearLayout)rl.getChildAt(i));
		}
		rl.removeAllViews();
	}

	public void showExitPrompt(int exit) {
		// Value 1 asks with a system dialog; any other value shows the banner overlay with close
		// and exit buttons.
		if (exit == 1) {
			androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
			builder.setMessage("종료하시겠습니까?");
			builder.setPositiveButton("종료", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton)
				{
					// Confirming exit only sends message -1; the dialog does not pause the game.
					handler.sendMessage(handler.obtainMessage(-1));
				}
			});
			builder.setNegativeButton("취소", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int whichButton)
				{
					dialog.cancel();
				}
			});
			builder.setCancelable(false);
			builder.create();
			builder.show();
		}
		else {
			// Returns early if an overlay is already up, so repeat back presses add nothing.
			if (overlayShowing)
				return;
			overlayShowing = true;
			OpenGLView.mThreadGame.pauseGame();
			int w = getScreenWidth(activity);
			int h = getScreenHeight(activity);
			// 300×250 dp matches AdSize.MEDIUM_RECTANGLE. At density 3 the ad is 900×750 px, the
			// frame is min(w, 960) × 960 px and the content area is 900 × 945 px (960 − 45).
			int adWidth = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300, activity.getResources().getDisplayMetrics());
			int adHeight = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 250, activity.getResources().getDisplayMetrics());
			int frameWidth = Math.min(w, adWidth + (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, activity.getResources().getDisplayMetrics()));
			int frameHeight = adHeight + (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70, activity.getResources().getDisplayMetrics());
			Button closeButton = new Button(activity);
			Button exitButton = new Button(activity);
			final RelativeLayout dimLayer = new RelativeLayout(activity);
			final RelativeLayout frameLayer = new RelativeLayout(activity);
			final RelativeLayout contentLayer = new RelativeLayout(activity);
			RelativeLayout.LayoutParams dimLp = new RelativeLayout.LayoutParams(w, h);
			RelativeLayout.LayoutParams frameLp = new RelativeLayout.LayoutParams(frameWidth, frameHeight);
			RelativeLayout.LayoutParams contentLp = new RelativeLayout.LayoutParams(adWidth, frameHeight - (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, activity.getResources().getDisplayMetrics()));
			RelativeLayout.LayoutParams bannerLp = new RelativeLayout.LayoutParams(adWidth, adHeight);
			RelativeLayout.LayoutParams exitLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			RelativeLayout.LayoutParams closeLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			// The banner's load failed or has not finished yet, so another request is made before
			// showing it.
			if (adLoaded == false) {
				AdRequest adRequest = new AdRequest.Builder().build();
				bannerAdView.loadAd(adRequest);
			}
			dimLayer.setBackgroundColor(Color.argb(170, 0, 0, 0));
			frameLayer.setBackgroundResource(R.drawable.bg);
			closeButton.setId(generateViewId());
			closeButton.setText("닫기");
			closeButton.setBackgroundResource(R.drawable.s_exit_l);
			closeButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Emptying contentLayer detaches bannerAdView, so the next overlay can add it again.
					// Each close button must do this before clearing overlayShowing.
					contentLayer.removeAllViews();
					frameLayer.removeAllViews();
					dimLayer.removeAllViews();
					dimLayer.setBackgroundColor(Color.argb(0, 0, 0, 0));
					overlayShowing = false;
					OpenGLView.mThreadGame.resumeGame();
					// Tells the engine the overlay closed without exiting; the exit button instead
					// sends -1 to handler.
					OpenGLView.nativeMessage(0xffffffff, 0);
				}
			});
			closeLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			closeLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			contentLayer.addView(closeButton, closeLp);
			exitButton.setId(generateViewId());
			exitButton.setText("종료");
			exitButton.setBackgroundResource(R.drawable.s_exit_r);
			exitButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					contentLayer.removeAllViews();
					frameLayer.removeAllViews();
					dimLayer.removeAllViews();
					dimLayer.setBackgroundColor(Color.argb(0, 0, 0, 0));
					OpenGLView.mThreadGame.resumeGame();
					// The exit button clears the layers in the same order as the close button
					// before reporting the exit.
					handler.sendMessage(handler.obtainMessage(-1));
					overlayShowing = false;
				}
			});
			exitLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			exitLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			contentLayer.addView(exitButton, exitLp);
			bannerLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			// Attaches the shared banner; this works only because every dismissal path detaches it
			// first.
			contentLayer.addView(bannerAdView, bannerLp);
			contentLp.addRule(RelativeLayout.CENTER_IN_PARENT);
			frameLayer.addView(contentLayer, contentLp);
			frameLp.addRule(RelativeLayout.CENTER_IN_PARENT);
			dimLayer.addView(frameLayer, frameLp);
			this.addView(dimLayer, dimLp);
		}
	}

	/**
	 * The loaded ad arrives later through the callback, so a mode-1 call with nothing loaded only
	 * starts a load and shows nothing. A later call shows it.
	 */
	public void showAdmobInterstitial(final int mode) {
		Logger2.logWarning("test", "viewInterstitialBanner:"+ mode);

		interstitialMode = mode;
		if (checkNetwork() == 0) {
			return;
		}

		// Loads only when nothing is held, so repeated calls do not stack requests while an ad
		// waits to be shown.
		if (interstitialAd == null) {
			String id = activity.getString(R.string.interestitial_id1);
			InterstitialAd.load(activity,id, interstitialRequest, new InterstitialAdLoadCallback() {
				@Override
				public void onAdLoaded(InterstitialAd ad) {
					interstitialAd = ad;
					interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback(){
						@Override
						public void onAdDismissedFullScreenContent() {
							super.onAdDismissedFullScreenContent();
							Logger2.logWarning("InterstitialAd","onAdDismissedFullScreenContent:"+mode);
							// After a dismissal the ad reference and counter are cleared, the game
							// resumes, and a fresh ad is preloaded. The logged mode is the one
							// from the call that started this load, not from the call that showed
							// the ad.
							interstitialAd = null;
							interstitialCount = 0;
							OpenGLView.mThreadGame.resumeGame();
							showAdmobInterstitial(0);
						}
						@Override
						public void onAdFailedToShowFullScreenContent(AdError adError) {
							super.onAdFailedToShowFullScreenContent(adError);
							Logger2.logWarning("InterstitialAd","onAdFailedToShowFullScreenContent:"+mode);
							OpenGLView.mThreadGame.resumeGame();
							// A show failure clears the ad without reloading; the next call to
							// this method starts the load.
							interstitialAd = null;
						}
						@Override
						public void onAdShowedFullScreenContent() {
							super.onAdShowedFullScreenContent();
							Logger2.logWarning("InterstitialAd","onAdShowedFullScreenContent:"+mode);
							// Cleared as soon as the ad is on screen, so isInterstitialReady
							// reports false while it is visible.
							interstitialAd = null;
						}
					});
				}
				@Override
				public void onAdFailedToLoad(LoadAdError error) {
					Logger2.logWarning("InterstitialAd","onAdFailedToLoad:"+error);
					interstitialAd = null;
				}
			});
		}
		// Reads the field rather than mode, so it uses the mode just stored.
		if (interstitialAd != null && interstitialMode == 1) {
			OpenGLView.mThreadGame.pauseGame();
			interstitialAd.show(activity);
		}
	}


	/**
	 * Creates one Cauly ad object on first use and reuses it afterwards. A call when not ready
	 * requests an ad; a mode-1 call when ready pauses the game and shows it.
	 */
	public void showCaulyInterstitial(final int mode) {
		Logger2.logWarning("testCauly", "viewInterstitialBannerCauly:" + mode);
		if (checkNetwork() == 0) {
			return;
		}
		if (caulyAd == null) {
			caulyAd = new CaulyInterstitialAd();

			CaulyAdInfo caulyAdInfo = new CaulyAdInfoBuilder(activity.getString(R.string.cauly_id)).build();
			caulyAd.setAdInfo(caulyAdInfo);
			// 리스너 설정
			caulyAd.setInterstialAdListener(new CaulyInterstitialAdListener() {
				@Override
				public void onFailedToReceiveInterstitialAd(CaulyInterstitialAd ad, int errorCode, String errorMsg) {
					Logger2.logDebug("testCauly", "onFailedToReceiveInterstitialAd:" + errorCode + "/" + errorMsg);
					caulyReady = false;
				}
				@Override
				public void onReceiveInterstitialAd(CaulyInterstitialAd ad, boolean isChargableAd) {
					Logger2.logDebug("testCauly", "onReceiveInterstitialAd");
					caulyReady = true;
				}
				@Override
				public void onClosedInterstitialAd(CaulyInterstitialAd ad) {
					Logger2.logDebug("testCauly", "onClosedInterstitialAd");
					// Both close and leave end the ad; whichever runs first clears caulyReady, and
					// the other then returns without resuming or requesting a second time.
					if (caulyReady) {
						caulyReady = false;
					} else {
						return;
					}
					interstitialCount = 0;
					OpenGLView.mThreadGame.resumeGame();
					caulyAd.requestInterstitialAd(activity);
				}
				@Override
				public void onLeaveInterstitialAd(CaulyInterstitialAd ad) {
					Logger2.logDebug("testCauly", "onLeaveInterstitialAd");
					// Leaving the ad cancels it before the same end-of-ad handling as close.
					ad.cancel();
					if (caulyReady) {
						caulyReady = false;
					} else {
						return;
					}
					interstitialCount = 0;
					OpenGLView.mThreadGame.resumeGame();
					caulyAd.requestInterstitialAd(activity);
				}
			});
		}
		if (caulyReady) {
			if (mode == 1) {
				OpenGLView.mThreadGame.pauseGame();
				caulyAd.show();
			}
		} else {
			// Also runs for mode 1 when no ad is ready, so a show request turns into a load
			// request.
			caulyAd.requestInterstitialAd(activity);
		}
	}

	/**
	 * Follows the same pattern as showCaulyInterstitial: one reused item, a show on mode 1 when
	 * ready, otherwise a load.
	 */
	public void showTnkInterstitial(final int mode) {
		Logger2.logWarning("test", "viewInterstitialBannerTNKFactory:" + mode);

		if (checkNetwork() == 0)
			return;
		if (tnkAd == null) {
			tnkAd = new InterstitialAdItem(activity, "DEFAULT_INTERSTITIAL", new com.tnkfactory.ad.AdListener() {
				/**
				 * 광고가 로드 성공시
				 */
				@Override
				public void onLoad(AdItem ad) {
					tnkReady = true;
					super.onLoad(ad);
				}

				/**
				 * 광고 오류 시
				 */
				@Override
				public void onError(AdItem ad, com.tnkfactory.ad.AdError error) {
					tnkReady = false;
					super.onError(ad, error);
				}

				/**
				 * 광고 노출시
				 */
				@Override
				public void onShow(AdItem ad) {
					super.onShow(ad);
				}

				@Override
				public void onClick(AdItem ad) {
					super.onClick(ad);
				}

				/**
				 * 광고 종료 시
				 */
				@Override
				public void onClose(AdItem ad, int status) {
					tnkReady = false;
					OpenGLView.mThreadGame.resumeGame();
					// Since tnkReady was just cleared, this call starts loading the next ad.
					showTnkInterstitial(0);
					super.onClose(ad, status);
				}

				/*
				 * 광고 시청완료시 호출
				 */
				@Override
				public void onVideoCompletion(AdItem ad, int status) {
					super.onVideoCompletion(ad, status);
				}

				@Override
				public String logTag() {
					return super.logTag();
				}
			});
		}

		if (tnkReady) {
			if (mode == 1) {
				OpenGLView.mThreadGame.pauseGame();
				tnkAd.show();
			}
		} else {
			tnkAd.load();
		}
	}

	/**
	 * Handles the web banner's page events. Load errors remove every overlay and resume the game,
	 * and every link is handed to an external app instead of loading in place.
	 */
	private class BannerWebViewClient extends WebViewClient {
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// The game stays paused while the web banner is visible. Every dismissal path calls
			// resumeGame(), so a page that finishes after the banner is gone leaves the game running.
			if (view.isAttachedToWindow())
				OpenGLView.mThreadGame.pauseGame();
		}

		/**
		 * Older form of the error callback; it does the same as the request-based form below.
		 */
		public void onReceivedError(final WebView view, int errorCode,
				String description, String failingUrl) {
			// The removal and resume are posted through mainHandler instead of running inside the
			// WebView callback.
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					rootLayer.removeAllViews();
					OpenGLView.mThreadGame.resumeGame();
				}
			});
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, final String url) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					Intent intent = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(url));
					intent.addCategory(Intent.CATEGORY_BROWSABLE);
					try {
						activity.startActivity(intent);
					} catch (ActivityNotFoundException e) {
						// No app opens this link; the banner stays.
					}
				}
			});
			// Returning true keeps the WebView on its page whatever the link, whether or not an
			// app opened it.
			return true;
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
			final android.net.Uri u = request.getUrl();
			mainHandler.post(new Runnable() {
				@Override
				public void run() {

					Intent intent = new Intent(Intent.ACTION_VIEW, u);
					intent.addCategory(Intent.CATEGORY_BROWSABLE);
					try {
						activity.startActivity(intent);
					} catch (ActivityNotFoundException e) {
						// No app opens this link; the banner stays.
					}
				}
			});
			return true;
		}

		@Override
		public void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError error) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					rootLayer.removeAllViews();
					OpenGLView.mThreadGame.resumeGame();
				}
			});
			super.onReceivedError(webView, request, error);
		}
	}

	/**
	 * Lets the banner page open and close windows. A closed window dismisses every overlay, and a
	 * new window gets a detached WebView.
	 */
	private class BannerWebChromeClient extends WebChromeClient{
		@Override
		public void onCloseWindow(WebView window) {

			super.onCloseWindow(window);

			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					rootLayer.removeAllViews();
					OpenGLView.mThreadGame.resumeGame();
				}
			});
		}

		/**
		 * The new WebView is handed back through the transport message and is never added to a
		 * layout. It shares this chrome client, so a window.close from it also dismisses the
		 * overlays.
		 */
		@Override
		public boolean onCreateWindow(WebView view, boolean dialog, boolean userGesture,
				Message resultMsg) {
			final WebView newWebView = new WebView(activity);
			newWebView.getSettings().setJavaScriptEnabled(true);
			newWebView.setWebChromeClient(this);
			newWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
			WebView.WebViewTransport transport = (WebView.WebViewTransport)resultMsg.obj;
			transport.setWebView(newWebView);
			resultMsg.sendToTarget();
			return true;
		}
	}

	/**
	 * Shows a full-screen web page over a dimmed, touch-absorbing layer, with a close button at
	 * the top right, and keeps it up until it is closed, an error occurs or the back key is
	 * pressed.
	 */
	public void showWebBanner() {
		if (checkNetwork() == 0)
			return;
		int w = getScreenWidth(activity);
		int h = getScreenHeight(activity);
		// 첫 실행이면 갱신 시각만 저장하고 배너는 띄우지 않음
		lastRefreshTime = prefs.getLong("refreshtime", 0);
		// On the first run the stored time is set four hours (14,400,000 ms) in the past, so the
		// next call finds the interval already elapsed.
		if (lastRefreshTime == 0) {
			lastRefreshTime = System.currentTimeMillis() - 14400000;
			editor = prefs.edit();
			editor.putLong("refreshtime", lastRefreshTime);
			editor.apply();
			return;
		} else {
			// The banner is added whether or not four hours have passed; this check only decides
			// whether the stored time moves to now.
			if (lastRefreshTime + 14400000 <= System.currentTimeMillis()) {
				lastRefreshTime = System.currentTimeMillis();
				editor = prefs.edit();
				editor.putLong("refreshtime", lastRefreshTime);
				editor.apply();
			}
		}

		// Dividing by 800 and multiplying by 800 gives back h, so the banner is a square whose
		// side is the screen height, for example 1080×1080 px when h is 1080.
		int side = (int)(((float)h) / 800 * 800);
		final RelativeLayout dimLayer = new RelativeLayout(activity);
		final RelativeLayout webLayer = new RelativeLayout(activity);
		final RelativeLayout closeLayer = new RelativeLayout(activity);
		RelativeLayout.LayoutParams dimLp = new RelativeLayout.LayoutParams(w, h);
		RelativeLayout.LayoutParams webLayerLp = new RelativeLayout.LayoutParams(side, side);
		RelativeLayout.LayoutParams bannerLp = new RelativeLayout.LayoutParams(side, side);
		// The close button is a tenth of the banner side, for example 108 px when side is 1080,
		// and is added to this view at its top right rather than over the banner.
		RelativeLayout.LayoutParams closeLp = new RelativeLayout.LayoutParams(side/10, side/10);

		PackageManager pm = activity.getPackageManager();
		WebView banner = new WebView(activity);
		banner.requestFocus(View.FOCUS_DOWN);
		// Taking focus on touch makes key events, including back, reach the banner's key listener.
		// Returning false lets the WebView still handle the touch.
		banner.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent motionEvent) {
				switch (motionEvent.getAction()) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_UP:
					if (!v.hasFocus()) {
						v.requestFocus();
					}
					break;
				}

				return false;
			}
		});

		String url = "https://m.banner-host.example/banner/?gameid="
				+ activity.getResources().getString(R.string.app_name) + "&tel=" + pm.getInstallerPackageName(activity.getPackageName());

		WebSettings webSettings;

		banner.setBackgroundColor(Color.TRANSPARENT);
		banner.setHorizontalScrollBarEnabled(false);
		banner.setVerticalScrollBarEnabled(false);

		webSettings = banner.getSettings();
		webSettings.setSupportMultipleWindows(true);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setSupportZoom(false);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setJavaScriptEnabled(true); // javascript 실행가능하도록 설정

		banner.setWebViewClient(new BannerWebViewClient());
		banner.setWebChromeClient(new BannerWebChromeClient());
		// The back key is consumed on both down and up, but the overlays are removed only on down,
		// so one press dismisses them once.
		banner.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if ((event.getAction() == KeyEvent.ACTION_DOWN)) {
						rootLayer.removeAllViews();
						OpenGLView.mThreadGame.resumeGame();
					}
					return true;
				} else {
					return false;
				}
			}
		});

		banner.loadUrl(url);

		bannerLp.addRule(RelativeLayout.CENTER_IN_PARENT);
		webLayer.addView(banner, bannerLp);
		// The dim layer consumes every touch, so input outside the banner never reaches the game
		// beneath it.
		dimLayer.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				return true;
			}
		});
		dimLayer.setBackgroundColor(0xAA000000);
		webLayerLp.addRule(RelativeLayout.CENTER_IN_PARENT);
		dimLayer.addView(webLayer, webLayerLp);
		addView(dimLayer, dimLp);

		closeLayer.setBackgroundColor(Color.TRANSPARENT);
		closeLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		ImageButton button = new ImageButton(activity);
		button.setBackgroundResource(R.drawable.banner_close);
		button.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				// The button acts on release only; it consumes every touch.
				if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
					rootLayer.removeAllViews();
					OpenGLView.mThreadGame.resumeGame();
				}

				return true;
			}
		});
		closeLayer.addView(button);
		addView(closeLayer, closeLp);
	}

	/**
	 * Placement -1 always starts a new load. Any other value shows the held ad, or when none is
	 * held, only starts a load for a later call.
	 */
	public void showRewardedVideo(int type) {
		Logger2.logWarning("test", "viewVideoAds:"+rewardPlacement);

		if (checkNetwork() == 0)
			return;
		if (type == -1 || rewardedAd == null) {
			String id = activity.getString(R.string.reward_id1);
			RewardedAd.load(activity,id,rewardedRequest, new RewardedAdLoadCallback() {
				@Override
				public void onAdFailedToLoad(LoadAdError loadAdError) {
					Logger2.logWarning("RewardedAd","onAdFailedToLoad:"+loadAdError);
					rewardEarned = false;
					// A failed load resumes the game even if nothing had paused it.
					OpenGLView.mThreadGame.resumeGame();
					rewardedAd = null;
					super.onAdFailedToLoad(loadAdError);
				}
				@Override
				public void onAdLoaded(RewardedAd ad) {


					// Each loaded ad starts with rewardEarned false, so a reward from an earlier
					// ad is not carried over.
					rewardedAd = ad;
					rewardEarned = false;
					rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback(){
						@Override
						public void onAdDismissedFullScreenContent() {
							Logger2.logWarning("RewardedAd","onAdDismissedFullScreenContent");
							OpenGLView.mThreadGame.resumeGame();
							rewardedAd = null;
							// For placement 3, an earned reward sends 4099 with 259 (256 + 3). A
							// cancelled ad sends 4098 with 0, then 4099 with 3, and shows a toast.
							if(rewardEarned) {
								OpenGLView.nativeMessage(4099, 256+rewardPlacement);
							}
							else {
								OpenGLView.nativeMessage(4098, 0);
								OpenGLView.nativeMessage(4099, rewardPlacement);
								Toast.makeText(activity, "광고가 취소되었습니다.\n보상이 지급되지 않습니다.", Toast.LENGTH_SHORT).show();
							}
							// Preloads the next ad right after this one is gone.
							showRewardedVideo(-1);
						}
						@Override
						public void onAdShowedFullScreenContent() {
							Logger2.logWarning("RewardedAd","onAdShowedFullScreenContent");
						}
						// An ad that fails to show ends as one closed early: the game resumes, the
						// engine hears that no reward was earned, and a new ad loads.
						@Override
						public void onAdFailedToShowFullScreenContent(AdError adError) {
							onAdDismissedFullScreenContent();
						}
					});
					super.onAdLoaded(ad);
				}
			});
		}

		// The load started above reports later, so only an ad that was already held can be shown
		// by this call.
		if (type != -1 && rewardedAd != null) {
			// Set before showing, so the dismissal callback reports this placement.
			rewardPlacement = type;

			OpenGLView.mThreadGame.pauseGame();


			// Called when the user earns a reward.
			rewardedAd.show(activity, new OnUserEarnedRewardListener() {
				@Override
				public void onUserEarnedReward(RewardItem rewardItem) {
					onRewardEarned(rewardItem);
				}
			});
		}
	}
}
