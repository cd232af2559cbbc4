// Stand-in for the ad SDK's AdLoader: requests an ad of a placement and type; the result (an AdContext)
// or the failure goes to the callback.
package com.tnkfactory.ad.pub.loader;

import android.content.Context;

public class AdLoader {
	public final Context context;

	public AdLoader(Context context) {
		this.context = context;
	}

	public void load(String placementId, int type, ResultCallback callback) {
		new AdCallbackRequest(context).requestWithCallback(placementId, type, callback);
	}
}
