/*
 * Paging container: a RelativeLayout wrapping either a HorizontalScrollView or a ScrollView whose
 * LinearLayout child, pageContainer, holds the pages. On touch-up it picks a page from the drag
 * direction and scroll offset, then animates there with a Scroller stepped by scrollRunnable,
 * which reposts itself until the scroller finishes. Page n starts at n × (pageSize + pageMargin)
 * pixels, so those fields must match the real page views. An optional auto-advance runnable starts
 * on attach when autoScrollDelay is positive, and an optional PageIndicator is updated whenever
 * the page changes.
 */
package com.tnkfactory.ad.pub.view;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Scroller;

public class PagerLayout extends RelativeLayout {
    public HorizontalScrollView hScroll = null;
    public ScrollView vScroll = null;
    public LinearLayout pageContainer;
    public Scroller scroller;
    public Runnable scrollRunnable;
    public PageIndicator indicator = null;

    public int orientation = LinearLayout.HORIZONTAL;

    /**
     * Any orientation value other than VERTICAL builds the horizontal pager.
     */
    public PagerLayout(Context context, int orientation, int gravity) {
        super(context);
        if (orientation == LinearLayout.VERTICAL) {
            initVertical(context, gravity);
        } else {
            initHorizontal(context, gravity);
        }
    }

    public final void initHorizontal(Context context, int gravity) {
        orientation = LinearLayout.HORIZONTAL;

        RelativeLayout.LayoutParams scrollParam = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);

        hScroll = new HorizontalScrollView(context);
        hScroll.setLayoutParams(scrollParam);
        hScroll.setVerticalScrollBarEnabled(false);
        hScroll.setHorizontalScrollBarEnabled(false);

        FrameLayout.LayoutParams contentParam = new FrameLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Gravity code 1 pins pages to the top, 2 to the bottom, and anything else centres them
        // vertically; all three keep them at the left.
        switch (gravity) {
            case 1:
                contentParam.gravity = Gravity.TOP | Gravity.LEFT;
                break;
            case 2:
                contentParam.gravity = Gravity.BOTTOM | Gravity.LEFT;
                break;
            default:
                contentParam.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
                break;
        }

        pageContainer = new LinearLayout(context);
        pageContainer.setLayoutParams(contentParam);
        pageContainer.setOrientation(LinearLayout.HORIZONTAL);

        hScroll.addView(pageContainer);
        addView(hScroll);

        scroller = new Scroller(hScroll.getContext(), new DecelerateInterpolator(2.0f));
        // The scroller is stepped by hand. Each run applies the current offset to the scroll view
        // and reposts itself on this layout's queue until the animation ends.
        scrollRunnable = new Runnable() {
            @Override
            public void run() {
                if (scroller.computeScrollOffset()) {
                    hScroll.scrollTo(scroller.getCurrX(), scroller.getCurrY());
                }

                if (!scroller.isFinished()) {
                    PagerLayout.this.post(this);
                }
            }
        };
        hScroll.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (v != hScroll) {
                    return false;
                }
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Touching stops auto-advance, and only onAttachedToWindow schedules it
                        // again.
                        if (autoScrollRunnable != null) {
                            PagerLayout.this.removeCallbacks(autoScrollRunnable);
                        }
                        // Aborts any snap animation in progress so the finger takes over from it.
                        resetTouch();
                        downPosition = event.getX();
                        // lastPosition starts at the down point, so a tap with no move produces a
                        // zero drag.
                        lastPosition = downPosition;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        lastPosition = event.getX();
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        resetTouch();
                        break;
                    case MotionEvent.ACTION_UP:
                        // dx > 0 means the finger moved left, toward later pages. Example with
                        // pageSize 800 and pageMargin 50 at scrollX 500: a forward drag gives (500
                        // + 800) / 850 = 1.53, so page 1, while a backward or zero drag gives (500
                        // - 800) / 850 + 1 = 0.65, so page 0.
                        float dx = downPosition - lastPosition;
                        int currentX = getCurrentScrollPosition();
                        if (dx > 0) {
                            currentPage = (int) ((float) (currentX + pageSize) / (pageSize + pageMargin));
                        } else {
                            currentPage = (int) ((float) (currentX - pageSize) / (pageSize + pageMargin) + 1);
                        }

                        scrollToPage(currentPage);
                        if (indicator != null) {
                            indicator.selectedIndex = currentPage;
                            indicator.invalidate();
                        }
                        // Returning true keeps the scroll view's own up handling, including its
                        // fling, from running, so only the snap animation moves the content.
                        return true;
                }
                return false;
            }
        });
    }


    /**
     * These are pixel defaults. viewportLength changes only through setPageMargin and only affects
     * snap durations.
     */
    public int currentPage = 0;
    public int pageMargin = 50;
    public int pageSize = 800;
    public float downPosition = -1;
    public float lastPosition = -1;
    public int viewportLength = 1100;

    /**
     * Mirrors initHorizontal on the Y axis. Gravity 1 pins pages top-left, 2 pins them top-right,
     * and anything else places them top-centre.
     */
    public final void initVertical(Context context, int gravity) {
        orientation = LinearLayout.VERTICAL;

        RelativeLayout.LayoutParams scrollParam = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);

        vScroll = new ScrollView(context);
        vScroll.setLayoutParams(scrollParam);
        vScroll.setVerticalScrollBarEnabled(false);
        vScroll.setHorizontalScrollBarEnabled(false);

        FrameLayout.LayoutParams contentParam = new FrameLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        switch (gravity) {
            case 1:
                contentParam.gravity = Gravity.TOP | Gravity.LEFT;
                break;
            case 2:
                contentParam.gravity = Gravity.TOP | Gravity.RIGHT;
                break;
            default:
                contentParam.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                break;
        }

        pageContainer = new LinearLayout(context);
        pageContainer.setLayoutParams(contentParam);
        pageContainer.setOrientation(LinearLayout.VERTICAL);

        vScroll.addView(pageContainer);
        addView(vScroll);

        scroller = new Scroller(vScroll.getContext(), new DecelerateInterpolator(2.0f));
        scrollRunnable = new Runnable() {
            @Override
            public void run() {
                if (scroller.computeScrollOffset()) {
                    vScroll.scrollTo(scroller.getCurrX(), scroller.getCurrY());
                }

                if (!scroller.isFinished()) {
                    PagerLayout.this.post(this);
                }
            }
        };
        vScroll.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (v != vScroll) {
                    return false;
                }
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (autoScrollRunnable != null) {
                            PagerLayout.this.removeCallbacks(autoScrollRunnable);
                        }
                        resetTouch();
                        downPosition = event.getY();
                        lastPosition = downPosition;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        lastPosition = event.getY();
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        resetTouch();
                        break;
                    case MotionEvent.ACTION_UP:
                        // Same page choice as the horizontal pager, with dy > 0 meaning an upward
                        // drag.
                        float dy = downPosition - lastPosition;
                        int currentY = getCurrentScrollPosition();
                        if (dy > 0) {
                            currentPage = (int) ((float) (currentY + pageSize) / (pageSize + pageMargin));
                        } else {
                            currentPage = (int) ((float) (currentY - pageSize) / (pageSize + pageMargin) + 1);
                        }

                        scrollToPage(currentPage);
                        if (indicator != null) {
                            indicator.selectedIndex = currentPage;
                            indicator.invalidate();
                        }
                        return true;
                }
                return false;
            }
        });
    }

    public final void resetTouch() {
        // Removing scrollRunnable stops its pending reposts as well as the scroller.
        if (!scroller.isFinished()) {
            scroller.abortAnimation();
            PagerLayout.this.removeCallbacks(scrollRunnable);
        }
        downPosition = -1;
        lastPosition = -1;
    }

    public final void scrollToPage(int page) {
        // An empty pager ignores the request; otherwise an out-of-range page is clamped to the
        // first or last page.
        if (getPageCount() == 0) {
            return;
        }
        if (page < 0) {
            page = 0;
        } else if (page >= getPageCount()) {
            page = getPageCount() - 1;
        }

        int currentPosition = getCurrentScrollPosition();
        int targetPosition = (pageSize + pageMargin) * page;
        int distance = targetPosition - currentPosition;
        // Duration grows with distance and approaches 1000 ms. Moving 850 px with viewportLength
        // 1100 gives 850 / 1950 = 0.436, so 435 ms, and zero distance gives 0.
        float absd = Math.abs(distance);
        float offset = absd / (viewportLength + absd);
        int duration = (int) (1000 * offset);
        if (orientation == LinearLayout.VERTICAL) {
            scroller.startScroll(0, getCurrentScrollPosition(), 0, distance, duration);
        } else {
            scroller.startScroll(getCurrentScrollPosition(), 0, distance, 0, duration);
        }

        // Posting scrollRunnable starts the repost loop that drives the scroll view.
        this.post(scrollRunnable);
    }

    private int getCurrentScrollPosition() {
        if (orientation == LinearLayout.VERTICAL) {
            return vScroll.getScrollY();
        } else {
            return hScroll.getScrollX();
        }
    }

    public long autoScrollDelay = 0;
    public long autoScrollInterval = 2000;
    public Runnable autoScrollRunnable = null;

    /**
     * Set autoScrollDelay above 0 before the view is attached. Each attach builds a new runnable
     * that first fires after that delay and then every autoScrollInterval ms.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (autoScrollDelay > 0) {
            autoScrollRunnable = new Runnable() {
                @Override
                public void run() {
                    if (getPageCount() == 0) {
                        currentPage = 0;
                    } else {
                        // Wraps around to the first page: with 3 pages, page 2 advances to 0.
                        currentPage = (currentPage + 1) % getPageCount();
                    }
                    scrollToPage(currentPage);

                    if (indicator != null) {
                        indicator.selectedIndex = currentPage;
                        indicator.invalidate();
                    }
                    PagerLayout.this.postDelayed(this, autoScrollInterval);
                }
            };
            this.postDelayed(autoScrollRunnable, autoScrollDelay);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        // Removing the callback ends the self-reposting auto-advance chain while the view is
        // detached.
        super.onDetachedFromWindow();
        if (autoScrollRunnable != null) {
            this.removeCallbacks(autoScrollRunnable);
        }
    }

    public int getPageCount() {
        // The pages are the direct children of pageContainer.
        if (pageContainer == null) {
            return 0;
        }
        return pageContainer.getChildCount();
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public RoundCornerOutline clipProvider = null;

    public void setPageClipRound(int radius) {
        clipProvider = new RoundCornerOutline(radius);
    }

    public void setPageIndicator(PageIndicator indicator) {
        // The indicator's count is copied at this moment, so add pages before calling this. Any
        // previous indicator is removed first.
        if (this.indicator != null) {
            removeView(this.indicator);
        }

        this.indicator = indicator;
        if (indicator != null) {
            indicator.setCount(getPageCount());
            addView(indicator);
        }
    }

    /**
     * px 값, dp라면 단위환산 필요
     */
    public void setPageMargin(int margin) {
        // viewportLength is refreshed only here, from a positive width or height in the current
        // layout params, so call this after those params are set.
        pageMargin = margin;

        // Reads the layout params width or height. Without params, or for MATCH_PARENT or
        // WRAP_CONTENT (negative), the viewport length keeps its last value.
        if (getLayoutParams() == null) {
            return;
        }
        if (orientation == LinearLayout.VERTICAL) {
            viewportLength = getLayoutParams().height > 0 ? getLayoutParams().height : viewportLength;
        } else {
            viewportLength = getLayoutParams().width > 0 ? getLayoutParams().width : viewportLength;
        }
    }
}
