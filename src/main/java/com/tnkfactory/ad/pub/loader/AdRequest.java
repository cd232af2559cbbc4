/*
 * Sends a request for an already loaded ad, addressed by its ad and campaign ids, to that ad's own
 * server URL.
 */
package com.tnkfactory.ad.pub.loader;

import android.content.Context;

import java.util.List;

import com.tnkfactory.ad.pub.AdContext;
import com.tnkfactory.ad.pub.view.RequestParams;
import com.tnkfactory.ad.pub.view.StringDecryptor;

public class AdRequest extends BaseRequest {

	public AdContext adInfo;

	public AdRequest(Context context, AdContext adInfo) {
		super(context, adInfo.serverUrl);
		this.adInfo = adInfo;
	}

	/**
	 * Runs on a fresh AdFetchThread with no result handler, so any response is not delivered back.
	 * The ad's serverList is passed as alternate servers for the thread.
	 */
	public void fetch() {
		String serviceName = StringDecryptor.decrypt("d66d03d8e0");
		String methodName = StringDecryptor.decrypt("d66a0e95ec428242fe6f76462dea3cbf84");
		Object[] params = { adInfo.adId, adInfo.campaignId };
		RequestParams adParams = adInfo.requestParams;
		List<String> secondaryServerList = adInfo.serverList;
		AdFetchThread adFetchThread = new AdFetchThread(context, baseUrl, serviceName, methodName, params, adParams);
		adFetchThread.serverList = secondaryServerList;
		adFetchThread.start();
	}
}
