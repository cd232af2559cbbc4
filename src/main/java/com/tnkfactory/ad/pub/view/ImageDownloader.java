/*
 * Downloads a URL over HTTPS into a cache file named by the URL's hash and returns the file path.
 * An existing file is returned at once without any network access. Failure returns null, a timeout
 * returns an empty string, and any partial file is deleted in both cases.
 */
package com.tnkfactory.ad.pub.view;

import android.content.Context;

import com.tnkfactory.ad.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

/**
 * Downloads a file from a URL into the local cache.
 */
public class ImageDownloader extends CacheUtils {
	
	public static String downloadFile(Context context, String url) {
		
		// Start time for the 10 second limit on the whole download, checked per chunk below.
		long ts = System.currentTimeMillis();
		String hash = hashUrl(url);
		if (hash == null) return null;
		
		File newFile = getImageFile(context, hash);
		if (newFile == null) return null;
		
		// A cached file is reused as is, so a URL is fetched at most once while its file exists.
		if (newFile.exists()) {
			return newFile.getPath();
		}
		
    	InputStream input = null;
    	FileOutputStream output = null;
        try {
            // A plain http URL yields a connection that is not HttpsURLConnection; the cast then
            // throws and the catch-all below returns null.
            HttpsURLConnection connection = (HttpsURLConnection)(new URL(url)).openConnection();
            connection.setConnectTimeout(2000);
            connection.setReadTimeout(10000);
            connection.setSSLSocketFactory(new TlsSocketFactory());
            int response = connection.getResponseCode();
            // Deleting here keeps a file from being left behind, since any file present is treated
            // as a finished download.
            if (response != HttpsURLConnection.HTTP_OK) {
            	newFile.delete();
            	return null;
            }
            input = connection.getInputStream();
            output = new FileOutputStream(newFile);

            byte data[] = new byte[4096];
            int count;
            while ((count = input.read(data, 0, 4096)) != -1) {
            	// timeout 만료시간 검사
            	if ((System.currentTimeMillis() - ts) > 10000) {
            		throw new SocketTimeoutException("socket timeout");
            	}
                output.write(data, 0, count);
            }
            
        } catch (SocketTimeoutException e) {
        	newFile.delete();
            return "";
        } catch (Throwable e) {
        	newFile.delete();
        	Logger.e("error #1004 : " + e.toString());
            return null;
            
        } finally {
            // Close errors are ignored so that one failing close does not skip the other.
            try {
                if (input != null) input.close();
            } catch (IOException e) {
            }
            try {
                if (output != null) output.close();
            } catch (IOException e) {
            }
        }
		
		// 오래된 파일 삭제
		deleteStaleFiles(context);

		// Reached only after a full copy; stale files have already been cleaned up.
		return newFile.getPath();
    }
}
