/*
 * Binds a TapGestureDetector.TapListener to one AdPageView, which the constructor stores in a
 * final field.
 */
package com.tnkfactory.ad.pub.view;

public class ClickTapListener implements TapGestureDetector.TapListener {
    public final AdPageView webView;

    public ClickTapListener(AdPageView webView) {
        this.webView = webView;
    }
}
