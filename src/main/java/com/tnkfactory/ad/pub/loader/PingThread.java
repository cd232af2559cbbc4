/*
 * Sends a GET request to each stored URL in turn on its own thread and logs the response code,
 * ignoring the body; a failure on one URL is printed and the loop moves on to the next.
 */
package com.tnkfactory.ad.pub.loader;

import android.os.Build;

import com.tnkfactory.ad.Logger;
import com.tnkfactory.ad.pub.view.TlsSocketFactory;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

public class PingThread extends Thread {

	public List<String> urls = new ArrayList<String>();

	@Override
	public void run() {
		for (String urlName : urls) {
			if (urlName == null) {
				continue;
			}

			try {
				URL url = new URL(urlName);

				if (urlName.startsWith("http://")) {
					HttpURLConnection con = (HttpURLConnection) url.openConnection();
					String userAgent = Build.VERSION.SDK;

					con.setConnectTimeout(5000);
					con.setReadTimeout(5000);
					con.setRequestMethod("GET");
					con.setDoOutput(true);
					con.setUseCaches(false);
					// getResponseCode sends the request and waits for the status, bounded by the 5
					// second timeouts.
					int code = con.getResponseCode();
					Logger.d("http invoke " + urlName + " : return code = " + code);
					con.disconnect();
				} else {
					HttpsURLConnection con = (HttpsURLConnection) url.openConnection();
					con.setReadTimeout(5000);
					con.setConnectTimeout(5000);
					con.setDoOutput(true);
					con.setUseCaches(false);
					con.setRequestMethod("GET");
					con.setSSLSocketFactory(new TlsSocketFactory());

					int code = con.getResponseCode();
					Logger.d("https invoke " + urlName + " : return code = " + code);
					con.disconnect();
				}

			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			} catch (KeyManagementException e) {
				e.printStackTrace();
			} catch (ProtocolException e) {
				e.printStackTrace();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Copies the given list, so later changes to it have no effect; null leaves the list empty,
	 * and null entries are skipped in run.
	 */
	public PingThread(List<String> urls) {
		if (urls != null) {
			this.urls.addAll(urls);
		}
	}

}
