// Stand-in for the ad SDK's AdFetchThread: calls the service on a worker thread (the base URL, then the
// secondary servers), parses the answer into an AdContext and posts it, or the failure, to the result handler.
package com.tnkfactory.ad.pub.loader;

import android.content.Context;
import android.os.Handler;

import com.tnkfactory.ad.pub.AdContext;
import com.tnkfactory.ad.pub.view.RequestParams;
import com.tnkfactory.framework.vo.ValueObject;

import java.util.ArrayList;
import java.util.List;

public class AdFetchThread extends Thread {
	public Context context;
	public String baseUrl, serviceName, methodName;
	public Object[] params;
	public RequestParams requestParams;
	public Payload payload;
	public Handler resultHandler;
	public List<String> serverList;

	public AdFetchThread(Context context, String baseUrl, String serviceName, String methodName, Object[] params, RequestParams requestParams) {
		this.context = context;
		this.baseUrl = baseUrl;
		this.serviceName = serviceName;
		this.methodName = methodName;
		this.params = params;
		this.requestParams = requestParams;
	}

	@Override
	public void run() {
		List<String> servers = new ArrayList<>();
		servers.add(baseUrl);
		if (serverList != null) servers.addAll(serverList);
		ApiCaller caller = new ApiCaller(new ClientConfig(context), requestParams);
		Object result = null;
		for (String server : servers) {
			try {
				Object answer = caller.callApi(server, serviceName, methodName, params);
				AdContext ad = new AdContext();
				ad.parse(context, answer instanceof ValueObject ? (ValueObject) answer : null);
				result = ad;
				break;
			} catch (Throwable t) {
				result = t;
			}
		}
		if (resultHandler != null) resultHandler.sendMessage(resultHandler.obtainMessage(1, result));
	}
}
