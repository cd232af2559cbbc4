/*
 * Starts a background AdFetchThread for an ad request; the caller's params are copied into a
 * ValueObject and sent along with the context's request key, request info and the request type.
 */
package com.tnkfactory.ad.pub.loader;

import android.content.Context;

import com.tnkfactory.ad.pub.AdContext;
import com.tnkfactory.ad.pub.view.StringDecryptor;
import com.tnkfactory.framework.vo.ValueObject;

import java.util.Map;

public class AdRequestTask extends BaseRequest {

	public AdContext adContext;

	public AdRequestTask(Context context, AdContext adContext) {
		super(context, adContext.serverUrl);
		this.adContext = adContext;
	}

	public void sendRequest(final int type, final Map<String, Object> params, final ResultCallback resultCallback) {

		ValueObject tnkInfo = new ValueObject();
		tnkInfo.add(params);

		AdFetchThread th =
				new AdFetchThread(context, baseUrl, StringDecryptor.decrypt("d66d03d8e0"), StringDecryptor.decrypt("d66a0e95ec42825dfa7b614c1df638a086df17102b4b"), new Object[] { adContext.requestKey, adContext.requestInfo, type, tnkInfo }, null);
		th.payload = null;
		// Without a callback no ResultHandler is attached, so the outcome of the request goes
		// unreported.
		if (resultCallback != null) {
			th.resultHandler = new ResultHandler(resultCallback);
		}
		th.start();
	}
}
