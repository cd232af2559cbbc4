// Stand-in for the ad SDK's DecryptInputStream: RC4-decrypts what is read through it.
package com.tnkfactory.framework.crypto;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class DecryptInputStream extends FilterInputStream {
	public final RC4Cryptor cipher;

	public DecryptInputStream(InputStream in, RC4Cryptor cipher) {
		super(in);
		this.cipher = cipher;
	}

	@Override
	public int read() throws IOException {
		int b = in.read();
		return b < 0 ? b : (b ^ cipher.next()) & 0xFF;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		int n = in.read(b, off, len);
		for (int k = 0; k < n; k++) b[off + k] ^= cipher.next();
		return n;
	}
}
