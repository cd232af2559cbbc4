// Stand-in for the ad SDK's AdViewController: holds a built ad layout and routes its clicks and closes
// to the layer it sits in.
package com.tnkfactory.ad.pub;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;

import com.tnkfactory.ad.pub.view.AdClickListener;
import com.tnkfactory.ad.pub.view.AdLayerView;
import com.tnkfactory.ad.pub.view.AdResult;

import java.util.Map;
import java.util.Set;

public class AdViewController extends FrameLayout {
	public Handler handler;
	public Set<AdResult> events;
	public Map<String, Integer> viewIds;
	public Map<String, String> urls;
	public AdContext adContext;
	public Object result;

	public AdViewController(Context context, View rootView, Set<View> topViews, Set<View> leftViews, Set<View> centerViews,
			Set<View> taggedViews, Set<View> bottomViews, Set<AdResult> events, Map<String, String> descriptions,
			Map<String, Integer> viewIds, Map<String, String> urls, AdContext adContext) {
		super(context);
		this.events = events;
		this.viewIds = viewIds;
		this.urls = urls;
		this.adContext = adContext;
		addView(rootView);
		for (String key : urls.keySet()) {
			View view = findViewByKey(key);
			if (view != null) view.setOnClickListener(new AdClickListener(this));
		}
	}

	public View findViewByKey(String key) {
		Integer id = viewIds.get(key);
		return id == null ? null : findViewById(id);
	}

	public void handleResult(Object data) {
		this.result = data;
	}

	public static void handlePrimaryClick(AdViewController controller, View view) {
		AdLayerView layer = (AdLayerView) controller.getParent();
		if (layer != null && layer.clickListener != null) layer.clickListener.onClick(view);
	}

	public static void handleSecondaryClick(AdViewController controller, View view) {
		handlePrimaryClick(controller, view);
	}

	public static void closeAd(AdViewController controller, int reason) {
		AdLayerView layer = (AdLayerView) controller.getParent();
		if (layer != null) layer.close(reason, true);
	}
}
