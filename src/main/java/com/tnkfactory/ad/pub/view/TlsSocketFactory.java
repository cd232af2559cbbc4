/*
 * An SSLSocketFactory that delegates every socket creation to a default TLS context and then
 * restricts each new SSL socket to TLSv1.1 and TLSv1.2. The cipher suite queries go straight to
 * that delegate.
 */
package com.tnkfactory.ad.pub.view;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class TlsSocketFactory extends SSLSocketFactory {

	public SSLSocketFactory delegate;

	public TlsSocketFactory() throws KeyManagementException, NoSuchAlgorithmException {
		SSLContext sslContext = SSLContext.getInstance("TLS");
		// Null arguments select the platform's default key managers, trust managers and random
		// source.
		sslContext.init(null, null, null);
		this.delegate = sslContext.getSocketFactory();
	}

	public final Socket enableTls(Socket socket) {
		// Sockets that are not SSLSocket instances, and null, are returned unchanged.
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

	/**
	 * Returns an unconnected socket that already has the protocol limit applied.
	 */
	@Override
	public Socket createSocket() throws IOException {
		return enableTls(this.delegate.createSocket());
	}

	@Override
	public Socket createSocket(String host, int port) throws IOException {
		return enableTls(this.delegate.createSocket(host, port));
	}

	@Override
	public Socket createSocket(String host, int port, InetAddress localAddress, int localPort) throws IOException {
		return enableTls(this.delegate.createSocket(host, port, localAddress, localPort));
	}

	@Override
	public Socket createSocket(InetAddress address, int port) throws IOException {
		return enableTls(this.delegate.createSocket(address, port));
	}

	@Override
	public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
		return enableTls(this.delegate.createSocket(address, port, localAddress, localPort));
	}

	/**
	 * Layers TLS over an existing socket; autoClose controls whether closing this socket also
	 * closes the underlying one.
	 */
	@Override
	public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
		return enableTls(this.delegate.createSocket(socket, host, port, autoClose));
	}
}
