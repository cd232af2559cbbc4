package com.tnkfactory.ad.pub.view;

import android.content.Context;

import com.tnkfactory.ad.pub.AdContext;

public class InlineAdView extends AdLayerView {

	/**
	 * 인라인 광고 객체를 생성합니다.
	 * @param context 화면 컨텍스트
	 * @param adContext 광고 정보
	 * @return 생성된 광고 View
	 */
	public static InlineAdView create(Context context, AdContext adContext) {
		// Any failure while building or loading yields null instead of an exception.
		try {	
			System.currentTimeMillis();
			InlineAdView adView = new InlineAdView(context, adContext);
			// Only load mode 4 starts loading at creation; other modes leave loading to the
			// caller.
			if (adContext.loadMode == 4) adView.load();
			return adView;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public InlineAdView(Context context, AdContext adContext) {
		super(context, adContext.width, adContext.height, adContext, false);
	}
    
    /**
     * 인라인 광고는 크기 변경을 무시합니다.
     */
    @Override
    public void onSizeChanged(int size, boolean max) {
	}

}
