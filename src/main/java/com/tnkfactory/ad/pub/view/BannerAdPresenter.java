/*
 * Loads banner ad data through AdLoader, places it as an inline view centred in the banner, and
 * refreshes it on a per-second countdown while the banner stays visible. Two handlers work
 * together: the main handler built in initHandler shows loaded data on message 0 and starts a load
 * on message 1, while RefreshThread counts down on message 0 and forwards reload requests on
 * message 1. The shared fields lifecycleState (1 resumed, 0 paused, 3 destroyed) and state (0
 * idle, 1 loading, 2 loaded) gate each step. Pause, resume and the visibility check record
 * hiddenSince, so a long absence leads to a reload rather than a redisplay. getPreferredSize
 * stores scaledWidth and scaledHeight, which the show step later uses to size the inline view.
 */
package com.tnkfactory.ad.pub.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.tnkfactory.ad.AdError;
import com.tnkfactory.ad.AdItem;
import com.tnkfactory.ad.BannerAdView;
import com.tnkfactory.ad.Logger;
import com.tnkfactory.ad.pub.AdContext;
import com.tnkfactory.ad.pub.loader.AdLoader;
import com.tnkfactory.ad.pub.loader.ResultCallback;

public class BannerAdPresenter extends AdBase
{
    /**
     * Converts 320, 360 and 50 dp to pixels once, using the banner's display metrics. For example,
     * at density 2.0 this gives maxWidth 640, wideMaxWidth 720 and defaultHeight 100. initHandler
     * runs last because it needs the banner's context.
     */
    public BannerAdPresenter(AdItem adItem, String key)
    {
        super(key);
        // Any AdItem that is not a BannerAdView makes this cast throw ClassCastException.
        this.bannerView = (BannerAdView) adItem;
        ViewUtils.Point screenSize = ViewUtils.getScreenSize(bannerView.getContext());
        screenWidth = screenSize.getWidth();
        screenOrientation = screenSize.getOrientation();
        Resources r = bannerView.getResources();
        DisplayMetrics metrics = r.getDisplayMetrics();
        maxWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 320f, metrics);
        wideMaxWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 360f, metrics);

        defaultHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, metrics);

        initHandler(bannerView.getContext());
    }

    public int screenOrientation;
    public int screenWidth;
    public float wideMaxWidth;
    public float maxWidth;
    public float defaultHeight;
    /**
     * Written by getPreferredSize during measurement, then read by the show step to check height
     * and to size the inline view, so a measure pass must come before a show.
     */
    public float scaledWidth;
    public float scaledHeight;

    // 1 = resumed, 0 = paused, 3 = destroyed
    public volatile int lifecycleState = 1;
    public Handler handler = null;

    /**
     * refreshCountdown holds the seconds left before the next show or reload and drops by one on
     * each tick. A lastLoadTime of 0 means nothing has loaded successfully, which lets load skip
     * the shouldLoad check.
     */
    public volatile long refreshCountdown = 0, lastLoadTime = 0;
    /**
     * Time at which the banner was paused or found hidden; 0 means it is currently visible. It is
     * compared against refreshIntervalMs to decide whether a reload is due.
     */
    public long hiddenSince = 0;
    /**
     * Milliseconds, defaulting to 30 minutes; a successful load replaces it with the server's
     * refreshInterval in seconds times 1000.
     */
    public long refreshIntervalMs = 0;
    /**
     * Nonzero once an inline view has been added. The show step then treats the next message 0 as
     * a refresh that may reload.
     */
    public long lastShowTime = 0;

    public BannerAdView bannerView;
    public RefreshThread refreshThread = null;
    /**
     * Kept so destroy can unregister the listener it added to the view tree observer.
     */
    public ViewTreeObserver.OnPreDrawListener preDrawListener = null;

    /**
     * Background looper thread that paces refreshes without blocking the UI thread. Its handler is
     * created lazily because getLooper waits until the thread has started its looper.
     */
    public class RefreshThread extends HandlerThread implements Handler.Callback
    {
        public Context context;
        public Handler handler;

        public RefreshThread(Context context)
        {
            super(StringDecryptor.decrypt("e4790f98ec43b06fdf7065473beb"));
            this.context = context;
        }

        @Override
        public boolean handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 0:
                {
                    // While paused, the tick chain stops here; resume restarts it.
                    if (lifecycleState == 0)
                    {
                        return true;
                    }
                    // When the banner is hidden, isUserVisible schedules the next 1-second tick
                    // itself, so returning here keeps the polling loop alive.
                    if (!isUserVisible(context))
                    {
                        return true;
                    }
                    // Counts down one second per tick. For example, a refreshInterval of 60 gives
                    // 60 ticks before message 0 reaches the main handler to show or reload.
                    if (refreshCountdown > 0)
                    {
                        refreshCountdown--;
                        scheduleTick(1000);
                    }
                    else
                    {
                        // The main handler is null after destroy, so late ticks do nothing.
                        if (BannerAdPresenter.this.handler != null)
                        {
                            BannerAdPresenter.this.handler.sendEmptyMessage(0);
                        }
                    }
                    return true;
                }

                // A reload request is moved to the main handler so the load starts on the UI
                // thread; it is dropped while paused.
                case 1:
                {
                    if (lifecycleState == 0)
                    {
                        return true;
                    }
                    if (BannerAdPresenter.this.handler != null)
                    {
                        BannerAdPresenter.this.handler.sendEmptyMessage(1);
                    }
                    return true;
                }

                default:
                    return false;
            }
        }

        /**
         * Removes pending ticks before posting, so only one tick chain runs even when the show
         * step and isUserVisible both schedule one.
         */
        public void scheduleTick(long delay)
        {
            if (handler == null)
            {
                handler = new Handler(getLooper(), this);
            }

            handler.removeMessages(0);
            handler.sendEmptyMessageDelayed(0, delay);
        }

        /**
         * Unlike scheduleTick, it leaves earlier pending messages in place and just posts a
         * delayed reload request.
         */
        public void scheduleHide(long delay)
        {
            if (handler == null)
            {
                handler = new Handler(getLooper(), this);
            }

            handler.sendEmptyMessageDelayed(1, delay);
        }
    }

    /**
     * Resets state to idle and builds the main handler without a looper argument, so it runs on
     * the thread that built the presenter. The refresh thread starts last, after both handlers
     * exist.
     */
    public final void initHandler(final Context appContext)
    {
        state = 0;
        refreshThread = new RefreshThread(appContext);
        handler = new Handler(new Handler.Callback()
        {
            @Override
            public boolean handleMessage(Message msg)
            {
                switch (msg.what)
                {
                    case 0:
                    {
                        if (bannerView == null)
                        {
                            notifyError(bannerView, AdError.FAIL_SYSTEM);
                        }
                        else
                        {
                            AdLayerView inlineView = null;
                            // Only loaded data (state 2) can be shown; any other state reports
                            // FAIL_SHOW_BEFORE_LOAD.
                            if (state == 2)
                            {
                                if (lifecycleState == 0)
                                {
                                    notifyError(bannerView, AdError.FAIL_BANNER_ON_PAUSE);
                                    Logger.d(StringDecryptor.decrypt("e4790f98ec43d163f26c24413bfc3bf09adb160a214186"));
                                }
                                else if (lastShowTime > 0 && shouldLoad(appContext))
                                {
                                    load(appContext);
                                }
                                else
                                {
                                    if (bannerView.getChildCount() > 0)
                                    {
                                        bannerView.removeAllViews();
                                    }
                                    // Restarts the countdown with the server interval in seconds,
                                    // so the next refresh comes one full interval after this
                                    // display.
                                    refreshCountdown = adData.refreshInterval;
                                    if (refreshThread != null)
                                    {
                                        refreshThread.scheduleTick(1000);
                                    }
                                    // Only banner types of 26 or above are drawn. Type 90 needs
                                    // 100 dp of height; every other type needs 50 dp.
                                    if (adData != null && adData.bannerType >= 26)
                                    {
                                        bannerView.removeAllViews();
                                        float adHeight = 50f;
                                        if (adData.bannerType == 90)
                                        {
                                            adHeight = 100f;
                                        }
                                        int requiredHeight =
                                            (int) TypedValue.applyDimension(
                                                TypedValue.COMPLEX_UNIT_DIP, adHeight,
                                                bannerView.getResources().getDisplayMetrics());
                                        // Allows 15% short of the needed height. For example, at
                                        // density 2, 50 dp is 100 px, so a measured scaledHeight
                                        // of 85 px passes but 80 px fails and destroys the
                                        // presenter.
                                        if (scaledHeight < requiredHeight * 0.85f)
                                        {
                                            if (adHeight == 50f)
                                            {
                                                notifyError(bannerView, AdError.FAIL_BANNER_HEIGHT_50DP);
                                            }
                                            else
                                            {
                                                notifyError(bannerView, AdError.FAIL_BANNER_HEIGHT_100DP);
                                            }
                                            destroy();
                                        }
                                        else
                                        {
                                            // Rounds to the nearest pixel, e.g. 639.6 becomes 640.
                                            adData.viewWidth = (int) (scaledWidth + 0.5);
                                            adData.viewHeight = (int) (scaledHeight + 0.5);
                                            inlineView = InlineAdView.create(appContext, adData);
                                        }
                                        if (inlineView != null && inlineView.valid)
                                        {
                                            inlineView.clickListener = new BannerClickListener(BannerAdPresenter.this);
                                            RelativeLayout.LayoutParams layoutParams =
                                                new RelativeLayout.LayoutParams(
                                                    adData.viewWidth, adData.viewHeight);
                                            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                                            bannerView.addView(inlineView, layoutParams);
                                            // A resizable ad gets a listener holding the same
                                            // layout params, so it can change the inline view's
                                            // size after it has been added.
                                            if (adData.resizable)
                                            {
                                                inlineView.layoutListener = new BannerLayoutListener(
                                                    BannerAdPresenter.this, layoutParams);
                                            }
                                            // Records the display both persistently through
                                            // saveLastShown and in memory for the refresh decision
                                            // above.
                                            saveLastShown(appContext);
                                            lastShowTime = System.currentTimeMillis();
                                        }
                                        else
                                        {
                                            notifyError(bannerView, AdError.FAIL_AD_FRAME);
                                        }
                                    }
                                }
                            }
                            else
                            {
                                notifyError(bannerView, AdError.FAIL_SHOW_BEFORE_LOAD);
                            }
                        }
                        return true;
                    }
                    case 1:
                        // A reload request forwarded from the refresh thread, or posted directly
                        // by resume or isUserVisible through the refresh thread.
                        load(appContext);
                        return true;
                }
                return false;
            }
        });
        refreshThread.start();
    }

    @Override
    public void destroy()
    {
        lifecycleState = 3;
        if (refreshThread != null)
        {
            refreshThread.quitSafely();
            refreshThread = null;
        }
        if (handler != null)
        {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (bannerView != null)
        {
            final ViewTreeObserver vto = bannerView.getViewTreeObserver();
            if (vto != null)
            {
                if (preDrawListener != null)
                {
                    vto.removeOnPreDrawListener(preDrawListener);
                    preDrawListener = null;
                }
            }
        }
    }

    @Override
    public void load(final Context appContext)
    {
        if (!hasKey())
        {
            notifyError(this.bannerView, AdError.FAIL_NO_PLACEMENT_ID);
            return;
        }
        if (bannerView == null)
        {
            notifyError(this.bannerView, AdError.FAIL_SYSTEM);
            return;
        }
        if (lifecycleState == 3)
        {
            if (listener != null)
            {
                listener.onError(bannerView, AdError.FAIL_INVALID_STATE);
            }
            return;
        }
        if (state == 1)
        {
            if (listener != null)
            {
                listener.onError(bannerView, AdError.FAIL_DUP_LOAD);
            }
            return;
        }
        if (lastLoadTime > 0 && !shouldLoad(appContext))
        {
            if (refreshThread != null)
            {
                refreshThread.scheduleHide(20000);
            }
            notifyError(this.bannerView, AdError.FAIL_CANCELED);
            return;
        }
        // Marks loading so a second call gets FAIL_DUP_LOAD. It then clears the old data and
        // counters and drops queued refresh messages, so a stale tick cannot try to show during
        // the load.
        state = 1;
        adData = null;
        refreshCountdown = 0;
        lastShowTime = 0;
        refreshIntervalMs = 1000 * 60 * 30;
        if(refreshThread != null && refreshThread.handler != null) {
            refreshThread.handler.removeCallbacksAndMessages(null) ;
        }

        AdLoader adLoader = new AdLoader(appContext);
        // Requests ads for this placement key with ad type 4; the callbacks below decide what is
        // shown next.
        adLoader.load(key, 4, new ResultCallback()
        {
            @Override
            public void onSuccess(Object data)
            {
                if (lifecycleState == 3)
                {
                    return;
                }

                adData = (AdContext) data;
                if (adData != null && !adData.failed)
                {
                    // Converts the server interval from seconds, e.g. 45 becomes 45000 ms; a value
                    // of 0 or less keeps 30 minutes.
                    lastLoadTime = System.currentTimeMillis();
                    refreshIntervalMs = 1000 * 60 * 30; // 30 minutes
                    if (adData.refreshInterval > 0)
                    {
                        refreshIntervalMs = 1000 * adData.refreshInterval;
                    }

                    // The state is set to 2 before notifyLoad so a listener reacting to the load
                    // can already show the ad.
                    state = 2;
                    notifyLoad(bannerView);
                    if(bannerView != null) {
                        ViewParent vp = bannerView.getParent();
                        try {
                            // The throw sends the code to the pre-draw fallback when the parent is
                            // not yet shown. A null or non-ViewGroup parent lands in the same
                            // catch through the cast or call.
                            if(!((ViewGroup) vp).isShown()) throw new Exception() ;
                            if (refreshThread != null)
                            {
                                if(refreshThread.handler == null) {
                                    refreshThread.handler = new Handler(refreshThread.getLooper(), refreshThread);
                                }
                                // The countdown is 0 after load, so this tick forwards straight to
                                // the main handler's show step if the banner is visible.
                                refreshThread.handler.sendEmptyMessage(0);
                            }
                        }
                        catch(Exception e) {
                            final ViewTreeObserver vto = bannerView.getViewTreeObserver();
                            // The false flag marks this as the after-load path; resume passes
                            // true.
                            preDrawListener = new BannerPreDrawListener(BannerAdPresenter.this, false);
                            vto.addOnPreDrawListener(preDrawListener);
                        }
                        // Forces a new measure, so getPreferredSize takes in the new banner type
                        // and aspect ratio before the show step reads scaledWidth and
                        // scaledHeight.
                        bannerView.requestLayout();
                    }
                }
                else
                {
                    state = 0;
                    // The old ad is cleared only once it is older than the refresh interval. For
                    // example, with 30 minutes and a load 10 minutes ago, the old banner stays.
                    if (System.currentTimeMillis() - lastLoadTime >= refreshIntervalMs)
                    {
                        if (bannerView != null && bannerView.getChildCount() > 0)
                        {
                            bannerView.removeAllViews();
                            bannerView.invalidate();
                        }
                    }
                    if (refreshThread != null)
                    {
                        // A failed or empty response waits 30 minutes before the next reload
                        // request.
                        refreshThread.scheduleHide(1000 * 60 * 30);
                    }
                    AdError error = (adData == null)? AdError.FAIL_NO_AD : adData.getError();
                    notifyError(bannerView, error);
                }
            }

            @Override
            public void onError(Throwable e)
            {
                Logger.e((e.getMessage() == null) ? e.toString() : e.getMessage());
                if (lifecycleState == 3)
                {
                    return;
                }

                // Same handling as a failed response, but the retry comes after 20 seconds.
                state = 0;
                if (System.currentTimeMillis() - lastLoadTime >= refreshIntervalMs)
                {
                    if (bannerView != null && bannerView.getChildCount() > 0)
                    {
                        bannerView.removeAllViews();
                        bannerView.invalidate();
                    }
                }
                if (refreshThread != null)
                {
                    refreshThread.scheduleHide(20000);
                }
                notifyError(bannerView, AdError.FAIL_SYSTEM);
            }
        });
    }

    @Override
    public void resume()
    {
        if (!hasKey())
        {
            return;
        }

        if (lifecycleState == 0)
        {
            lifecycleState = 1;
            if (state == 2 && refreshThread != null)
            {
                if (hiddenSince > 0 && System.currentTimeMillis() - hiddenSince >= refreshIntervalMs)
                {
                    if(refreshThread.handler == null) {
                        refreshThread.handler = new Handler(refreshThread.getLooper(), refreshThread);
                    }
                    refreshThread.handler.sendEmptyMessage(1);
                }
                else
                {
                    if(bannerView != null) {
                        ViewParent vp = bannerView.getParent();
                        try {
                            if (!((ViewGroup) vp).isShown()) throw new Exception();
                            refreshThread.scheduleTick(300);
                        } catch (Exception e) {
                            final ViewTreeObserver vto = bannerView.getViewTreeObserver();
                            preDrawListener = new BannerPreDrawListener(BannerAdPresenter.this, true);
                            vto.addOnPreDrawListener(preDrawListener);
                        }
                    }
                }
                // Clears the hidden mark only on the loaded path. In other states a later pause
                // keeps the earlier timestamp.
                hiddenSince = 0;
            }
        }
    }

    @Override
    public void pause()
    {
        if (lifecycleState != 1)
        {
            return;
        }

        lifecycleState = 0;
        if (hiddenSince == 0)
        {
            hiddenSince = System.currentTimeMillis();
        }

        if (refreshThread != null && refreshThread.handler != null)
        {
            refreshThread.handler.removeCallbacksAndMessages(null);
        }
        View child = bannerView.getChildAt(0);
        if (child != null)
        {
            child.clearAnimation();
        }
    }

    /**
     * Synchronized because it runs on the refresh thread while pause and resume change hiddenSince
     * on the UI thread. A screen that is off counts as hidden and keeps one-second polling going.
     */
    public final synchronized boolean isUserVisible(Context appContext)
    {
        boolean isInteractive = false;

        try {
            isInteractive = ((PowerManager) appContext.getSystemService(Context.POWER_SERVICE)).isInteractive();
        }
        catch (Exception e) {
            isInteractive = false;
        }

        if (!isInteractive)
        {
            if (hiddenSince == 0)
            {
                hiddenSince = System.currentTimeMillis();
            }

            if (refreshThread != null)
            {
                refreshThread.scheduleTick(1000);
            }
            return false;
        }

        boolean isVisible = false;
        try
        {
            if (bannerView != null)
            {
                Rect rect = new Rect();
                ViewGroup vp = (ViewGroup) bannerView.getParent();
                // getLocalVisibleRect is true when any part of the parent is on screen.
                if (vp.getLocalVisibleRect(rect))
                {
                    isVisible = true;
                    // Becoming visible after a hidden spell of at least one interval requests a
                    // reload. It returns false so the current tick does not also count down.
                    if (hiddenSince > 0 && System.currentTimeMillis() - hiddenSince >= refreshIntervalMs)
                    {
                        if (refreshThread != null)
                        {
                            if(refreshThread.handler == null) {
                                refreshThread.handler = new Handler(refreshThread.getLooper(), refreshThread);
                            }
                            refreshThread.handler.sendEmptyMessage(1);
                        }
                        isVisible = false;
                    }
                    hiddenSince = 0;
                }
                else
                {
                    // Keeps the first hidden time across repeated checks, so the hidden duration
                    // measures from when the banner was first lost.
                    if (hiddenSince == 0)
                    {
                        hiddenSince = System.currentTimeMillis();
                    }

                    if (refreshThread != null)
                    {
                        refreshThread.scheduleTick(1000);
                    }
                }
            }
        }
        catch (NullPointerException e)
        {
            if (lifecycleState == 3)
            {
                Logger.e(StringDecryptor.decrypt("e4790f98ec43d163f26c24413bfc3bf08edf100d2b57d18c1419"));
            }
            else
            {
                Logger.e(StringDecryptor.decrypt("e4790f98ec43d163f26c24413bfc3bf08edf100d364ad18c1417b86c5ff6a935305ccf59a28323f65f328c4abb"));
            }
        }

        return isVisible;
    }

    @Override
    public int[] getPreferredSize(int widthMeasureSpec, int heightMeasureSpec)
    {
        float preferHeight = defaultHeight;
        float preferWidth = maxWidth;

        // 광고 이미지의 비율이 지정된 값보다 넓다면, 선호 너비를 넓힌다.
        if (adData != null)
        {
            if (adData.bannerType == 90)
            {
                preferHeight *= 2;
            }
            int adWidth = adData.width;
            int adHeight = adData.height;
            if (adWidth > 0 && adHeight > 0)
            {
                float ratio = (float) adWidth / (float) adHeight;
                if ((adData.bannerType == 26 && ratio > 6.4f)
                        || (adData.bannerType == 90 && ratio > 3.2f))
                {
                    preferWidth = wideMaxWidth;
                }
            }
        }

        int measureHeightMode = View.MeasureSpec.getMode(heightMeasureSpec);
        float measureHeight = View.MeasureSpec.getSize(heightMeasureSpec);
        // When the height is flexible, the preferred height is used. When it is exact, the ad
        // keeps the preferred height up to that limit while the view takes the full size: an exact
        // 120 px gives scaledHeight 100 and a returned height of 120.
        if (measureHeightMode == View.MeasureSpec.AT_MOST || measureHeightMode == View.MeasureSpec.UNSPECIFIED)
        {
            scaledHeight = preferHeight;
        }
        else
        {
            scaledHeight = Math.min(measureHeight, preferHeight);
            preferHeight = measureHeight;
        }

        // AT_MOST uses the whole offered width and UNSPECIFIED uses the screen width. An exact
        // width is capped by the preferred width: an exact 1080 gives scaledWidth 720 while 1080
        // is returned.
        int measureWidthMode = View.MeasureSpec.getMode(widthMeasureSpec);
        float measureWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        if (measureWidthMode == View.MeasureSpec.AT_MOST)
        {
            scaledWidth = measureWidth;
        }
        else if (measureWidthMode == View.MeasureSpec.UNSPECIFIED)
        {
            measureWidth = screenWidth;
            scaledWidth = measureWidth;
        }
        else
        {
            scaledWidth = Math.min(measureWidth, preferWidth);
        }

        // With orientation 0 the ad width is further capped at the preferred width, even under
        // AT_MOST or UNSPECIFIED.
        if (screenOrientation == 0)
        {
            scaledWidth = Math.min(scaledWidth, preferWidth);
        }
        return new int[] { (int) measureWidth, (int) preferHeight };
    }
}
