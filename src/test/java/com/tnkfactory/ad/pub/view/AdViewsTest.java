package com.tnkfactory.ad.pub.view;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdViewsTest {

	@Test
	public void pageViewBlocksPlainHttpSubresources() {
		AdPageView page = new AdPageView(RuntimeEnvironment.getApplication());
		// An https page refuses every plain-http subresource.
		assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, page.getSettings().getMixedContentMode());
	}

	// A margin set before the pager has params, or while it fills its parent, keeps the 1100 px
	// viewport: a snap of 830 px then takes 830/1930 of a second.
	@Test
	public void pageMarginKeepsTheViewportWithoutAFixedSize() {
		Context context = RuntimeEnvironment.getApplication();
		PagerLayout pager = new PagerLayout(context, LinearLayout.HORIZONTAL, 0);
		// Set once before any layout params exist and once after, while the width is MATCH_PARENT.
		pager.setPageMargin(30);
		pager.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 500));
		pager.setPageMargin(30);
		pager.pageContainer.addView(new View(context));
		pager.pageContainer.addView(new View(context));
		pager.scrollToPage(1);
		// 830 × 1000 / 1930 is 430.05, kept as 430 ms.
		assertEquals(430, pager.scroller.getDuration());
	}
}
