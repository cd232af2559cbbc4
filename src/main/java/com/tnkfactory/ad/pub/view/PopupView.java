/*
 * Popup ad layer that lives inside an OverlayView ancestor and closes itself on the back key, on
 * an orientation change, or through close calls. close can first ask for confirmation: when
 * confirmOnClose is set and a matching AdCheckView is found, an AlertDialog either re-enters close
 * with confirmation turned off or resumes the check view's timer. Otherwise it runs the base
 * close, clears the overlay background, and removes the overlay at once or after the close
 * animation. It then notifies the listener and fires the skip and close tracking URLs.
 */
package com.tnkfactory.ad.pub.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.ToggleButton;

import com.tnkfactory.ad.AdListener;
import com.tnkfactory.ad.pub.AdCheckView;
import com.tnkfactory.ad.pub.AdContext;
import com.tnkfactory.ad.pub.AdTimer;
import com.tnkfactory.ad.pub.tracking.Tracker;

import java.util.List;

@SuppressLint("ViewConstructor")
public class PopupView extends AdLayerView
{

    public Runnable pendingHide = null;
    public int closeMode;
    public boolean backPressed = false;

    public static final int DEFAULT_STATE = 0;

    public PopupView(Context context, int slotType, int orientation, AdContext adData)
    {
        super(context, slotType, orientation, adData, true);
        // closeMode is the close type used for the back key, and a negative value keeps back from
        // closing.
        closeMode = adData.backCloseType;
    }

    @Override
    public void addLayoutListener()
    {
        this.addOnLayoutChangeListener(new View.OnLayoutChangeListener()
        {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
            {
                // 1 when taller than wide, otherwise 0
                int curOrientation = (right - left) < (bottom - top)
                        ? 1
                        : 0;
                // A layout whose orientation differs from adContext.orientation closes the popup
                // at once, without confirmation or animation.
                if (adContext.orientation != curOrientation)
                {
                    confirmOnClose = false;
                    close(AdListener.CLOSE_SIMPLE, false);
                }
            }
        });
    }

    /**
     * Walks up the parent chain and returns the nearest OverlayView, or null after the top is
     * reached.
     */
    public final OverlayView findContainer(ViewParent view)
    {
        if (view != null)
        {
            if (view instanceof OverlayView)
            {
                return (OverlayView) view;
            } else
            {
                return findContainer(view.getParent());
            }
        }
        return null;
    }

    @Override
    public void close(int closeType, final boolean animate)
    {
        if (confirmOnClose)
        {
            final View confirmView = layout.findViewByKey(StringDecryptor.decrypt("c77c179fed549e"));
            final AdCheckView ackView = confirmView instanceof AdCheckView ? (AdCheckView) confirmView : null;
            // Confirmation applies only when the view found under that key is an AdCheckView;
            // otherwise the close proceeds normally.
            if (ackView != null)
            {
                ackView.reset();

                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle(Html.fromHtml(LocalizedStrings.getInstance().closeVideoPrompt));
                builder.setMessage(LocalizedStrings.getInstance().rewardLostMessage);
                builder.setNegativeButton(Html.fromHtml(LocalizedStrings.getInstance().closeVideoLabel), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Clearing the flag first makes the re-entrant close skip this dialog.
                        confirmOnClose = false;
                        close(closeType, animate);
                    }
                });
                final AdCheckView checkRef = ackView;
                builder.setPositiveButton(Html.fromHtml(LocalizedStrings.getInstance().resumeVideoLabel), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Resuming marks the check as confirmed, re-checks the toggle and restarts
                        // the timer with an update in 700 ms, and the popup stays open.
                        checkRef.confirmed = true;
                        ToggleButton toggle = checkRef.toggleButton;
                        if (toggle != null)
                        {
                            toggle.setChecked(true);
                        }
                        AdTimer timer = checkRef.timer;
                        if (timer != null)
                        {
                            timer.resume();
                            checkRef.postUpdate(700L);
                        }
                    }
                });
                builder.setCancelable(false);

                builder.create().show();
                // Nothing else runs until the user picks a button.
                return;
            }
        }

        super.close(closeType, animate);

        if (pendingHide != null)
        {
            rootView.removeCallbacks(pendingHide);
            pendingHide = null;
        }
        View container = findContainer(getParent());
        // Without an OverlayView ancestor, the listener and tracking steps below are skipped.
        if (container == null) return;

        container.setBackgroundColor(Color.TRANSPARENT);

        // The close is immediate when animation is off, missing, or the close type is CLOSE_EXIT,
        // and the listener is told right away.
        if (!animate
                || closeAnimation == null
                || closeType == AdListener.CLOSE_EXIT
        )
        {
            OverlayView parent = findContainer(this.getParent());
            if (parent != null)
            {
                parent.removeFromWindow();
            }
            if (listener != null)
            {
                listener.onClose(closeType);
            }

        } else
        {
            // hide timer views before the close animation runs
            List<AdTimer> timers = ViewUtils.findViewsOfType(this, AdTimer.class);
            for (AdTimer timer : timers)
                timer.setVisibility(View.GONE);

            post(new Runnable()
            {
                @Override
                public void run()
                {
                    setVisibility(GONE);
                    // The view is hidden, and a ListenerNotifyTask carrying closeType is posted to
                    // run after the animation's duration.
                    postDelayed(new ListenerNotifyTask(PopupView.this, closeType), closeAnimation.getDuration());
                    startAnimation(closeAnimation);
                }
            });

        }

        if (adContext != null)
        {
            // Tracking runs in both branches, skip before close, but only when trackUrls is
            // present and the list is not empty.
            if (adContext.trackUrls != null && !adContext.trackUrls.skip.isEmpty()) {
                Tracker.getInstance().track(adContext.trackUrls.skip);
            }
            if (adContext.trackUrls != null && !adContext.trackUrls.close.isEmpty()) {
                Tracker.getInstance().track(adContext.trackUrls.close);
            }
        }

    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        // Back closes only on a key-up that follows a key-down seen by this view, which
        // backPressed tracks. The key-up is consumed even when closeMode is negative.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && backPressed)
        {
            backPressed = false;
            if (closeMode >= 0)
            {
                this.close(closeMode, true);
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN)
        {
            backPressed = true;
            return true;
        }
        return false;
    }
}
