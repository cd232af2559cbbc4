// Stand-in for the ad SDK's EncryptUtils: hex and MD5 helpers. decryptRC4 hands its argument back as it
// is: the SDK's hidden strings stay hidden here.
package com.tnkfactory.framework.crypto;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class EncryptUtils {
	public static byte[] toHexBytes(String hex) {
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		return bytes;
	}

	public static String md5Hex(String text) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", b));
		return sb.toString();
	}

	public static String decryptRC4(String hex) {
		return hex;
	}
}
