package com.tnkfactory.ad.pub.view;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Wraps the default TLS socket factory so every socket it creates, from any overload, gets its
 * protocols restricted.
 */
public class TlsSocketFactory extends SSLSocketFactory {

	public SSLSocketFactory delegate;

	public TlsSocketFactory() throws KeyManagementException, NoSuchAlgorithmException {
		SSLContext instance = SSLContext.getInstance("TLS");
		// Null managers and random source select the platform defaults.
		instance.init(null, null, null);
		this.delegate = instance.getSocketFactory();
	}

	/**
	 * Non-SSL sockets and null pass through unchanged; SSL sockets are limited to TLS 1.1 and 1.2,
	 * which also turns off 1.0 and 1.3.
	 */
	public final Socket enableTls(Socket socket) {
		if (socket != null && (socket instanceof SSLSocket))
			((SSLSocket) socket).setEnabledProtocols(new String[] { "TLSv1.1", "TLSv1.2" });
		return socket;
	}

	@Override
	public String[] getDefaultCipherSuites() {
		return this.delegate.getDefaultCipherSuites();
	}

	@Override
	public String[] getSupportedCipherSuites() {
		return this.delegate.getSupportedCipherSuites();
	}

	@Override
	public Socket createSocket() throws IOException {
		return enableTls(this.delegate.createSocket());
	}

	@Override
	public Socket createSocket(String str, int i) throws IOException {
		return enableTls(this.delegate.createSocket(str, i));
	}

	@Override
	public Socket createSocket(String str, int i, InetAddress address, int i2) throws IOException {
		return enableTls(this.delegate.createSocket(str, i, address, i2));
	}

	@Override
	public Socket createSocket(InetAddress address, int i) throws IOException {
		return enableTls(this.delegate.createSocket(address, i));
	}

	@Override
	public Socket createSocket(InetAddress address, int i, InetAddress address2, int i2) throws IOException {
		return enableTls(this.delegate.createSocket(address, i, address2, i2));
	}

	@Override
	public Socket createSocket(Socket socket, String str, int i, boolean z) throws IOException {
		return enableTls(this.delegate.createSocket(socket, str, i, z));
	}
}
