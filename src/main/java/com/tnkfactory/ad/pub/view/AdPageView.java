/*
 * A WebView that never navigates by itself. handleUrl intercepts every link load and, when the
 * gesture tracker reports a recent tap, forwards the URL to the Handler with the page index parsed
 * from the view's tag. Page start and finish events go to the PageListener. JavaScript alert and
 * confirm are shown as native dialogs, and visibility changes pause and resume the WebView.
 * Handler and listener are null-checked and skipped when unset, so events arriving before
 * setHandler or setPageListener are lost.
 */
package com.tnkfactory.ad.pub.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.view.ContextThemeWrapper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

public class AdPageView extends WebView {
    /**
     * Receives link and page-index messages; while null, those events are dropped.
     */
    public Handler handler = null;
    /**
     * Set when setLifeCycle paused the view, and needed before a resume can happen.
     */
    public boolean paused;
    public PageListener pageListener = null;
    /**
     * When true, handleUrl swallows every link without notifying the handler.
     */
    public boolean blocked = false;
    /**
     * The touch listener set in the constructor feeds every touch to it, and handleUrl asks it
     * whether a tap preceded a link load.
     */
    public TapGestureDetector gestureTracker;

    public interface PageListener {
        void onPageFinished(String url);
        void onPageStarted(String url);
    }

    public class PageClient extends WebViewClient {
        public PageClient() {}

        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Both overloads share handleUrl; a null request passes a null URL.
            String url = (request != null) ? request.getUrl().toString() : null;
            return handleUrl(url);
        }

        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return handleUrl(url);
        }

        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (pageListener != null) {
                pageListener.onPageStarted(url);
            }
        }

        public void onPageFinished(WebView view, String url) {
            if (pageListener != null) {
                pageListener.onPageFinished(url);
            }
        }
    }

    // Loading is always intercepted; a URL is reported to the handler only after a recent tap
    public boolean handleUrl(String url) {
        if (blocked) {
            return true;
        }
        // consumeRecentTap is called before the handler check, so it runs even when no handler is
        // set. The message carries the page index in arg1 and the URL as obj.
        if (gestureTracker.consumeRecentTap() && handler != null) {
            handler.sendMessage(handler.obtainMessage(9, getPageIndex(), 0, url));
        }
        // Returning true in every branch stops the WebView from loading the link itself.
        return true;
    }

    /**
     * Sends the view's page index to its handler, with no URL, if a handler is set.
     */
    public static void notifyPageIndex(AdPageView webView) {
        if (webView.handler != null) {
            webView.handler.sendMessage(webView.handler.obtainMessage(1, webView.getPageIndex(), 0));
        }
    }

    private int getPageIndex() {
        // The tag must be a String or null. "3" yields 3, while null or text that does not parse
        // yields 0.
        String tag = (String) getTag();
        if (tag == null) {
            return 0;
        }
        try {
            return Integer.parseInt(tag);
        } catch (Exception e) {
            return 0;
        }
    }

    public AdPageView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDefaultTextEncodingName("utf-8");
        int sdkInt = Build.VERSION.SDK_INT;
        // Mixed content is refused, so an HTTPS page cannot load HTTP resources. Cookies are
        // accepted, including third-party ones for this view.
        getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        CookieManager.getInstance().setAcceptCookie(true);
        CookieManager.getInstance().setAcceptThirdPartyCookies(this, true);
        if (sdkInt >= 26) {
            // setSafeBrowsingEnabled exists only from API 26, hence the version check.
            getSettings().setSafeBrowsingEnabled(false);
        }
        setFocusableInTouchMode(false);
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
        setScrollContainer(false);
        setWebChromeClient(new WebChromeClient() {
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                Context context = view.getContext();
                final DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        result.confirm();
                    }
                };
                // The dialog is not cancelable, so only the button settles the JsResult. If the
                // dialog cannot be shown, a toast shows the text and the result is confirmed at
                // once, so the page script is not left waiting.
                try {
                    AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, android.R.style.Theme_Holo_Light_Dialog_NoActionBar));
                    builder.setTitle((CharSequence) null);
                    builder.setMessage(message);
                    builder.setPositiveButton(LocalizedStrings.getInstance().confirmText, okListener);
                    builder.setCancelable(false);
                    builder.show();
                } catch (Throwable e) {
                    Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                    okListener.onClick(null, 0);
                }
                return true;
            }

            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                Context context = view.getContext();
                final DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        result.confirm();
                    }
                };
                final DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        result.cancel();
                    }
                };
                try {
                    AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, android.R.style.Theme_Holo_Light_Dialog_NoActionBar));
                    builder.setTitle((CharSequence) null);
                    builder.setMessage(message);
                    String okText = LocalizedStrings.getInstance().confirmText;
                    String cancelText = LocalizedStrings.getInstance().cancelText;
                    builder.setPositiveButton(okText, okListener);
                    builder.setNegativeButton(cancelText, cancelListener);
                    builder.setCancelable(false);
                    builder.show();
                } catch (Throwable e) {
                    // On failure the confirm is answered as OK, not cancel.
                    Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                    okListener.onClick(null, 0);
                }
                return true;
            }

            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                // Returning true marks console messages as handled, so they are not passed to the
                // default logging.
                return true;
            }
        });
        setWebViewClient(new PageClient());
        this.gestureTracker = new TapGestureDetector(context);
        setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // The tracker only observes touches; returning false leaves scrolling and clicks
                // to the WebView.
                AdPageView.this.gestureTracker.onTouchEvent(motionEvent);
                return false;
            }
        });
    }

    @Override
    public void onVisibilityChanged(View view, int visibility) {
        super.onVisibilityChanged(view, visibility);
        // Both view and window visibility changes feed setLifeCycle, so hiding either one pauses
        // the WebView.
        setLifeCycle(visibility);
    }

    @Override
    public void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        setLifeCycle(visibility);
    }

    public void setLifeCycle(int visibility) {
        // Resume happens only after this view paused itself, so repeated
        // VISIBLE events call onResume once.
        if (visibility != View.VISIBLE) {
            // Every non-visible event calls onPause, even when the view is already paused.
            this.paused = true;
            onPause();
        } else if (this.paused) {
            this.paused = false;
            onResume();
        }
    }

    public void setHandler(Handler hdlr) {
        this.handler = hdlr;
    }

    public void setPageListener(PageListener listener) {
        this.pageListener = listener;
    }
}
