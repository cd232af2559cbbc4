// Stand-in for the ad SDK's Tracker: calls tracking URLs off the main thread.
package com.tnkfactory.ad.pub.tracking;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class Tracker {
	public static final Tracker instance = new Tracker();

	public static Tracker getInstance() {
		return instance;
	}

	public void track(List<String> urls) {
		final List<String> list = new ArrayList<>(urls);
		new Thread() {
			@Override
			public void run() {
				for (String url : list) {
					try {
						HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
						conn.getResponseCode();
						conn.disconnect();
					} catch (Exception e) {
						// an unreachable tracker is skipped
					}
				}
			}
		}.start();
	}
}
