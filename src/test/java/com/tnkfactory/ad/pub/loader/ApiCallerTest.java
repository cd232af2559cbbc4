/*
 * Checks the byte layout of an ApiCaller request against a local HTTP server. The body is three
 * layers: AMF3 data, deflated, then RC4-encrypted under ApiCaller.RC4_KEY. The test peels them in
 * reverse order: decrypt, inflate, read AMF3. Inside, a marker short comes first, then named
 * headers, then an object count and the objects themselves. The reply's decoded value is compared
 * with the first of those objects.
 */
package com.tnkfactory.ad.pub.loader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.sun.net.httpserver.HttpServer;
import com.tnkfactory.framework.crypto.DecryptInputStream;
import com.tnkfactory.framework.crypto.RC4Cryptor;
import com.tnkfactory.framework.vo.ValueObject;

import java.io.ByteArrayInputStream;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.InflaterInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ApiCallerTest {

	// An echo server hands ApiCaller its own request (AMF3, deflated, RC4) as the answer, so its reading
	// side gets back the first content; the raw request is also read back here through the inverse streams.
	@Test
	public void requestReadsBackThroughTheInverseStreams() throws Exception {
		// A one-slot array lets the handler lambda pass the body out, since a lambda can only
		// capture effectively final locals.
		final byte[][] sent = new byte[1][];
		// Port 0 lets the system pick a free port, which is read back to build the URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			sent[0] = exchange.getRequestBody().readAllBytes();
			exchange.sendResponseHeaders(200, sent[0].length);
			exchange.getResponseBody().write(sent[0]);
			exchange.close();
		});
		server.start();
		Context context = RuntimeEnvironment.getApplication();
		Object answer;
		try {
			// The params cover a string, a negative int, a long above 32 bits, a double, an int
			// array and a list holding null. Each of them is read back unchanged below.
			Object[] params = { "key", -5, 1L << 40, 2.5, new int[] { 1, -2 }, Arrays.asList("key", true, null) };
			answer = new ApiCaller(new ClientConfig(context), null).callApi("http://127.0.0.1:" + server.getAddress().getPort() + "/", "svc", "get", params);
		} finally {
			server.stop(0);
		}
		assertEquals(context.getPackageName(), ((ValueObject) answer).getString("package"));

		Amf3Reader in = new Amf3Reader(new InflaterInputStream(new DecryptInputStream(new ByteArrayInputStream(sent[0]), new RC4Cryptor(ApiCaller.RC4_KEY).init())));
		assertEquals(3, in.readUnsignedShort());
		Map<String, Object> headers = new HashMap<>();
		// The header count comes first, followed by that many pairs of name and object.
		for (int n = in.readUnsignedShort(); n > 0; n--) headers.put(in.readUTF(), in.readObject());
		assertEquals(Arrays.asList(1, "svc", "get", "7.21.2"), Arrays.asList(headers.get("p"), headers.get("t"), headers.get("m"), headers.get("k")));
		// The count of 7 is the leading ValueObject plus the six params: 1 + 4 + 1 + 1 reads
		// below.
		assertEquals(7, in.readUnsignedShort());
		assertEquals(answer, in.readObject());
		assertEquals(Arrays.asList("key", -5, 1L << 40, 2.5), Arrays.asList(in.readObject(), in.readObject(), in.readObject(), in.readObject()));
		assertArrayEquals(new int[] { 1, -2 }, (int[]) in.readObject());
		assertEquals(Arrays.asList("key", true, null), in.readObject());
	}
}
