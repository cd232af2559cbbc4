// Stand-in for the ad SDK's ClientConfig: the app's keys and the device facts sent with every call.
package com.tnkfactory.ad.pub.loader;

import android.content.Context;
import android.os.Build;

import com.tnkfactory.framework.vo.ValueObject;

import java.util.Locale;

public class ClientConfig {
	public final Context context;
	public String appKey, affKey, vKey, sKey;

	public ClientConfig(Context context) {
		this.context = context;
	}

	public ValueObject getClientInfo() {
		ValueObject info = new ValueObject();
		info.set("package", context.getPackageName());
		info.set("model", Build.MODEL);
		info.set("os", Build.VERSION.SDK_INT);
		info.set("locale", Locale.getDefault().toString());
		return info;
	}
}
