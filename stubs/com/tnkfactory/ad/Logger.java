// Stand-in for the ad SDK's Logger: writes to the Android log.
package com.tnkfactory.ad;

import android.util.Log;

public class Logger {
	public static final String TAG = "AdSdk";

	public static void e(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}

	public static void d(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}
}
