/*
 * Runs a JsonBase subclass against a LoopbackServer whose replies are keyed by path. The tests
 * check that a request yields its code and message, that it notifies result code listeners, and
 * that empty replies are told apart from unparsable ones. A server is built for each test instance
 * and closed after each test.
 */
package com.galtato.clientserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galtato.network.LoopbackServer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

public class JsonBaseTest {
	private final LoopbackServer server;

	public JsonBaseTest() throws Exception {
		server = new LoopbackServer();
		// "age" is sent as a string; load still expects the int 41 from requireInt.
		server.replies.put("/user", "{\"code\":0,\"message\":\"ok\",\"name\":\"Ann\",\"age\":\"41\"}");
		server.replies.put("/denied", "{\"code\":7,\"message\":\"no access\"}");
		server.replies.put("/empty", "  ");
		server.replies.put("/html", "<html>oops</html>");
		server.replies.put("/nocode", "{\"message\":\"hi\"}");
	}

	@After
	public void stop() {
		server.close();
	}

	/** A caller's request, as the README shows it. */
	static class UserInfo extends JsonBase {
		String name;
		int age;

		boolean load(String url) {
			JSONObject root = requestAndParseBasicJson(url);
			// Stops before reading fields when the request failed or the reply carries a failure
			// code.
			if (root == null || !isSuccess())
				return false;
			name = requireString(root, "name");
			age = requireInt(root, "age");
			return isSuccess();
		}

		boolean send(String url, String body) {
			return postAndParseBasicJson(url, body) != null && isSuccess();
		}
	}

	static class Heard implements ResultCodeListener {
		final List<String> calls = new ArrayList<String>();

		public void onResultCode(int code, String msg) {
			calls.add(code + " " + msg);
		}
	}

	@Test
	public void getAndPostReadCodeAndMessage() {
		UserInfo info = new UserInfo();
		assertTrue(info.load(server.url("/user")));
		assertEquals("ok", info.getMessage());
		assertEquals("Ann", info.name);
		assertEquals(41, info.age);

		UserInfo sent = new UserInfo();
		// No reply is registered for /echo; the test expects the posted body back as the message,
		// with a success code.
		assertTrue(sent.send(server.url("/echo"), "saved"));
		assertEquals(JsonBase.SUCCESS, sent.getCode());
		assertEquals("saved", sent.getMessage());
	}

	@Test
	public void failureCodeReachesOnlyItsListeners() {
		Heard seven = new Heard(), eight = new Heard();
		JsonBase.addResultCodeListener(7, seven);
		// Registered twice, yet the assertion below expects a single call, and one removal later
		// silences it.
		JsonBase.addResultCodeListener(7, seven);
		JsonBase.addResultCodeListener(8, eight);
		// Listeners are registered through static methods on JsonBase, so the finally block
		// removes them to leave other tests unaffected.
		JsonBase.addResultCodeListener(JsonBase.SUCCESS, eight);
		try {
			UserInfo info = new UserInfo();
			assertFalse(info.load(server.url("/denied")));
			assertEquals(7, info.getCode());
			assertEquals("[7 no access]", seven.calls.toString());
			assertTrue(info.load(server.url("/user")));
			// eight listens on code 8 and on SUCCESS, yet the successful /user load is expected to
			// reach no listener.
			assertEquals(0, eight.calls.size());

			JsonBase.removeResultCodeListener(7, seven);
			info.load(server.url("/denied"));
			assertEquals(1, seven.calls.size());
		} finally {
			JsonBase.removeResultCodeListener(7, seven);
			JsonBase.removeResultCodeListener(8, eight);
		}
	}

	@Test
	public void emptyReplyIsANetworkErrorAndBadJsonAParseError() {
		UserInfo info = new UserInfo();
		// A blank body and a path with no registered reply both count as network errors; HTML, and
		// JSON without "code", count as parsing errors.
		assertFalse(info.load(server.url("/empty")));
		assertTrue(info.isNetworkError());
		assertFalse(info.load(server.url("/missing")));
		assertTrue(info.isNetworkError());
		assertFalse(info.load(server.url("/html")));
		assertTrue(info.isParsingError());
		assertFalse(info.load(server.url("/nocode")));
		assertTrue(info.isParsingError());
	}
}
