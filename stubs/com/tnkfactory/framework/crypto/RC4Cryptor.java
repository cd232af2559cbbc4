// Stand-in for the ad SDK's RC4Cryptor: the RC4 stream cipher; init() gives a fresh keystream for one stream.
package com.tnkfactory.framework.crypto;

public class RC4Cryptor {
	public final byte[] key;
	public final int[] s = new int[256];
	public int i, j;

	public RC4Cryptor(byte[] key) {
		this.key = key;
	}

	public RC4Cryptor init() {
		RC4Cryptor c = new RC4Cryptor(key);
		for (int k = 0; k < 256; k++) c.s[k] = k;
		for (int k = 0, m = 0; k < 256; k++) {
			m = (m + c.s[k] + (key[k % key.length] & 0xFF)) & 0xFF;
			int t = c.s[k];
			c.s[k] = c.s[m];
			c.s[m] = t;
		}
		return c;
	}

	public int next() {
		i = (i + 1) & 0xFF;
		j = (j + s[i]) & 0xFF;
		int t = s[i];
		s[i] = s[j];
		s[j] = t;
		return s[(s[i] + s[j]) & 0xFF];
	}
}
