/*
 * Decrypts RC4-encoded strings and caches each result by its encrypted text, so repeated lookups
 * skip decryption.
 */
package com.tnkfactory.ad.pub.view;

import com.tnkfactory.framework.crypto.EncryptUtils;

import java.util.HashMap;
import java.util.Map;

public class StringDecryptor {

	public static Map<String, String> cache = new HashMap<String, String>();

	public static String decrypt(String encrypted) {
		String decrypted = cache.get(encrypted);
		// A cache miss decrypts once and stores the result, and later calls return the cached
		// value.
		if (decrypted == null) {
			decrypted = EncryptUtils.decryptRC4(encrypted);
			cache.put(encrypted, decrypted);
		}
		return decrypted;
	}

}
