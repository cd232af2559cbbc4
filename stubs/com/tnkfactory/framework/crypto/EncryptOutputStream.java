// Stand-in for the ad SDK's EncryptOutputStream: RC4-encrypts what is written through it.
package com.tnkfactory.framework.crypto;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class EncryptOutputStream extends FilterOutputStream {
	public final RC4Cryptor cipher;

	public EncryptOutputStream(OutputStream out, RC4Cryptor cipher) {
		super(out);
		this.cipher = cipher;
	}

	@Override
	public void write(int b) throws IOException {
		out.write(b ^ cipher.next());
	}
}
