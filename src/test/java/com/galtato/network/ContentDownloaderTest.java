/*
 * Runs ContentDownloader, NetworkRequest and NetworkUtility against a LoopbackServer that each
 * test gets and that is stopped after it. The shared listener counts onRequestDone calls, so a
 * test can check that a run reported once or not at all. A request is made, sometimes aborted or
 * closed, then run on the test's thread or a worker thread, and its results are read only after
 * the run returns.
 */
package com.galtato.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;

public class ContentDownloaderTest {
	private final LoopbackServer server;
	private final AtomicInteger done = new AtomicInteger();
	private final RequestStatusListener listener = new RequestStatusListener() {
		public void onRequestDone() {
			done.incrementAndGet();
		}
	};

	/**
	 * JUnit builds a new instance for each test, so each test gets its own server and counter.
	 * /file answers with a 16-byte body.
	 */
	public ContentDownloaderTest() throws Exception {
		server = new LoopbackServer();
		server.replies.put("/file", "0123456789abcdef");
	}

	@After
	public void stop() {
		server.close();
	}

	/** A caller's download of a file as a stream. */
	static class FileDownload extends ContentDownloader {
		FileDownload(String url, RequestStatusListener listener) {
			super(url, listener, true);
		}
	}

	@Test
	public void downloaderHandsTheBodyAsAStreamWithItsSize() throws Exception {
		FileDownload download = new FileDownload(server.url("/file"), listener);
		// Before the run, the size is -1 and there is no stream.
		assertEquals(-1, download.getContentSize());
		assertNull(download.getInputStream());
		Thread worker = new Thread(download);
		worker.start();
		// The join waits at most ten seconds, so a stalled worker makes the asserts below fail
		// instead of hanging the test.
		worker.join(10000);

		assertTrue(download.isFinished());
		assertTrue(download.isSuccess());
		assertEquals(1, done.get());
		assertEquals(16, download.getContentSize());
		InputStream in = download.getInputStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		in.transferTo(body);
		assertEquals("0123456789abcdef", body.toString("UTF-8"));
		download.close();
	}

	@Test
	public void requestHoldsTheBodyAsText() throws Exception {
		NetworkRequest request = new NetworkRequest(server.url("/file"), listener);
		request.run();
		assertTrue(request.isSuccess());
		assertEquals("0123456789abcdef", request.getResponseText());
		assertEquals(16, request.getContentSize());
		assertNull(request.getInputStream());
		assertEquals(1, done.get());
	}

	@Test
	public void postSendsItsContentAsUtf8Json() {
		// Text with non-ASCII characters comes back unchanged, so it was sent and decoded as
		// UTF-8. Exactly one Content-Type header reached the server.
		NetworkRequest request = NetworkUtility.doPostUrlSync(server.url("/echo"), "hi there, café €5");
		assertEquals("{\"code\":0,\"message\":\"hi there, café €5\"}", request.getResponseText());
		assertEquals(Arrays.asList("application/json; charset=UTF-8"), server.echoedContentTypes);
	}

	@Test
	public void requestsShareTheClientAtOnce() {
		ContentDownloader first = new ContentDownloader(server.url("/file"), null, false) {};
		first.run();
		// the first body is still unread, so its connection is still in use
		NetworkRequest second = new NetworkRequest(server.url("/file"), listener);
		second.run();
		assertTrue(second.isSuccess());
		assertEquals("0123456789abcdef", second.getResponseText());
		first.close();
	}

	@Test
	public void abortedOrClosedRequestCallsNoListenerAndFreesTheConnection() {
		NetworkRequest aborted = new NetworkRequest(server.url("/file"), listener);
		aborted.abort();
		aborted.run();
		// abort before run still leaves the request finished, but without success or text.
		assertTrue(aborted.isFinished());
		assertFalse(aborted.isSuccess());
		assertNull(aborted.getResponseText());

		NetworkRequest closed = new NetworkRequest(server.url("/file"), listener);
		closed.close();
		closed.run();
		assertFalse(closed.isSuccess());
		// Neither the aborted request nor the closed one called the listener.
		assertEquals(0, done.get());

		ContentDownloader unread = new ContentDownloader(server.url("/file"), null, false) {};
		unread.run();
		assertTrue(unread.isSuccess());
		// Closing a downloader whose body was never read lets the next request on the same server
		// succeed.
		unread.close();
		NetworkRequest next = new NetworkRequest(server.url("/file"), listener);
		next.run();
		assertEquals("0123456789abcdef", next.getResponseText());
	}

	@Test
	public void unreachableServerFinishesWithoutSuccess() {
		// Nothing listens on port 1 of the loopback address, so the connection fails, but a
		// finished request is returned and nothing is thrown.
		NetworkRequest request = NetworkUtility.doGetUrlSync("http://127.0.0.1:1/none");
		assertTrue(request.isFinished());
		assertFalse(request.isSuccess());
		assertNull(request.getResponseText());
	}
}
