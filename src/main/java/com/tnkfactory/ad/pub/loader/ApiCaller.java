/*
 * Performs one binary RPC over HTTP or HTTPS. The request is written as AMF3 through deflate and
 * then encryption: a version short of 3, a count of named headers holding the service, method and
 * client keys, then a count of content values with the client info first and the call parameters
 * after it. The response is decrypted, inflated and parsed in the same layout. A header p of 11
 * turns the first content value into a ServerErrorException; otherwise that first value is
 * returned.
 */
package com.tnkfactory.ad.pub.loader;

import com.tnkfactory.ad.pub.view.RequestParams;
import com.tnkfactory.ad.pub.view.StringDecryptor;
import com.tnkfactory.ad.pub.view.TlsSocketFactory;
import com.tnkfactory.framework.crypto.DecryptInputStream;
import com.tnkfactory.framework.crypto.EncryptOutputStream;
import com.tnkfactory.framework.crypto.EncryptUtils;
import com.tnkfactory.framework.crypto.RC4Cryptor;
import com.tnkfactory.framework.vo.ValueObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

import javax.net.ssl.HttpsURLConnection;

import lombok.SneakyThrows;

public class ApiCaller {

	/**
	 * Key for the stream cipher used on both the request and the response.
	 */
	public static final byte[] RC4_KEY = EncryptUtils.toHexBytes("3339306d3f2d336a666c73");

	public ClientConfig config;
	public RequestParams session;

	public ApiCaller(ClientConfig config, RequestParams session) {
		this.config = config;
		this.session = session;
	}

	/**
	 * SneakyThrows lets IOException and ServerErrorException escape without a throws clause.
	 */
	@SneakyThrows
	public final Object callApi(String serverUrl, String serviceName, final String methodName, Object[] params) {

		HttpURLConnection conn = null;

		try {

			URL url = new URL(serverUrl);

			conn = (HttpURLConnection) url.openConnection();

			// 2 seconds to connect and 3 seconds per read before the call fails.
			conn.setConnectTimeout(2000);
			conn.setReadTimeout(3000);
			conn.setDoOutput(true);

			if (conn instanceof HttpsURLConnection) {
				((HttpsURLConnection) conn).setSSLSocketFactory(new TlsSocketFactory());
			}

			RC4Cryptor cipher = new RC4Cryptor(RC4_KEY);

			// Writes pass through the deflater first and the cipher second, so the body is
			// compressed before it is encrypted.
			OutputStream out = new EncryptOutputStream(conn.getOutputStream(), cipher.init());
			out = new DeflaterOutputStream(out);

			Map<String, Object> headerMap = new HashMap<String, Object>();

			List<Object> content = new ArrayList<Object>();

			headerMap.put("p", 1);

			headerMap.put("t", serviceName);
			headerMap.put("m", methodName);
			headerMap.put("a", config.appKey);
			headerMap.put("f", config.affKey);
			headerMap.put("v", config.vKey);
			headerMap.put("s", config.sKey);
			headerMap.put("k", "7.21.2");

			ValueObject clientInfo = config.getClientInfo();

			// Session values are added only when a session exists; the optional value is skipped
			// when null.
			if (session != null) {
				// set session info
				clientInfo.set(StringDecryptor.decrypt("c47105a9e85c85"), session.firstValue);
				clientInfo.set(StringDecryptor.decrypt("d66a0895ec6e8572e37a"), session.secondValue);

				if (session.optionalValue != null) {
					clientInfo.set(StringDecryptor.decrypt("c36015a9ed50856a"), session.optionalValue);
				}
			}

			content.add(clientInfo);

			// append request contents
			if (params != null) {
				for (Object vo : params) {
					content.add(vo);
				}
			}

			Amf3Writer amf3Writer = new Amf3Writer(out);
			// protocol version
			amf3Writer.writeShort(3);

			// HashMap key order is unspecified, so headers are matched by name, not position; keys
			// use writeUTF with a two-byte length, not AMF strings.
			String[] key = headerMap.keySet().toArray(new String[headerMap.keySet().size()]);

			int headerCount = key.length;
			amf3Writer.writeShort(headerCount);

			for (int i = 0; i < headerCount; i++) {
				amf3Writer.writeUTF(key[i]);
				amf3Writer.writeObject(headerMap.get(key[i]));
			}

			int contentCount = content.size();
			amf3Writer.writeShort(contentCount);

			for (int i = 0; i < contentCount; i++) {
				amf3Writer.writeObject(content.get(i));
			}

			// Closing finishes the deflate stream and sends the body; it has to happen before
			// getInputStream.
			out.close();

			// A separate cipher.init() result feeds the decrypting stream, which is then inflated,
			// mirroring the request path.
			@SuppressWarnings("resource")
			InputStream in = new DecryptInputStream(conn.getInputStream(), cipher.init());
			in = new InflaterInputStream(in);

			Map<String, Object> responseHeaders = new HashMap<String, Object>();

			List<Object> responseContent = new ArrayList<Object>();

			Amf3Reader amf3Reader = new Amf3Reader(in);
			int version = amf3Reader.readUnsignedShort();
			if (version != 3) {
				throw new IOException("Version mismatched. " + version);
			}

			int hlen = amf3Reader.readUnsignedShort();
			for (int i = 0; i < hlen; i++) {
				String k = amf3Reader.readUTF();
				Object vv = amf3Reader.readObject();
				responseHeaders.put(k, vv);
			}

			int clen = amf3Reader.readUnsignedShort();
			for (int i = 0; i < clen; i++) {
				Object vv = amf3Reader.readObject();
				responseContent.add(vv);
			}

			in.close();

			Object pid = responseHeaders.get("p");
			// A missing or non-numeric p header counts as 0, which goes down the success path.
			int pidInt = (pid != null && pid instanceof Number) ? ((Number) pid).intValue() : 0;

			if (pidInt == 11) {
				// 최초 컨텐츠 무조건 에러문자열 전달
				String error = String.valueOf(responseContent.size() > 0 ? responseContent.get(0) : null);
				throw new ServerErrorException(error);
			}

			// Only the first content value is returned; an empty response yields null.
			return responseContent.size() > 0 ? responseContent.get(0) : null;

		} finally {
			// Disconnect runs on success and on every exception.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

}
