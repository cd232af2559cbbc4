/*
 * Holds the context and base URL shared by request classes, and delivers fetch results to a
 * ResultCallback on the main thread through ResultHandler.
 */
package com.tnkfactory.ad.pub.loader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.tnkfactory.ad.pub.view.StringDecryptor;

public class BaseRequest {

	public String baseUrl;
	public Context context;

	public BaseRequest(Context context) {
		// Without an explicit URL, the base URL comes from a decrypted constant.
		this(context, StringDecryptor.decrypt("ce6c1586fa0bde24e06f2a5730f234b4c4d4060d6b44cc915f19b67a"));
	}

	public BaseRequest(Context context, String baseUrl) {
		this.context = context;
		this.baseUrl = baseUrl;
	}
	public static class ResultHandler extends Handler {

		public ResultCallback callback;

		public ResultHandler(ResultCallback callback) {
			// Bound to the main looper, so callbacks run on the UI thread whatever thread sends
			// the message.
			super(Looper.getMainLooper());
			this.callback = callback;
		}

		@Override
		public void handleMessage(Message message) {
			try {
				Object obj = message.obj;
				// Only messages with what == 1 are handled; a Throwable payload means failure and
				// anything else means success.
				if (message.what == 1) {
					if (obj instanceof Throwable) {
						this.callback.onError((Throwable) obj);
					} else {
						this.callback.onSuccess(obj);
					}
				}
			} catch (Throwable t) {
				t.printStackTrace();
			}
			
		}
	}

}
