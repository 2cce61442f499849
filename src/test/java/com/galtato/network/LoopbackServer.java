/*
 * Starts the server in its constructor with one handler on "/" that serves every path. Tests put
 * bodies into replies, build addresses with url and stop the server with close.
 */
package com.galtato.network;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ConcurrentHashMap;
import java.util.List;
import java.util.Map;

/**
 * A small HTTP server on 127.0.0.1 for the library's tests: each path answers a fixed body; the
 * path /echo answers {"code":0,"message":"<request body>"} as UTF-8 JSON and keeps the request's
 * Content-Type headers.
 */
public class LoopbackServer implements AutoCloseable {
	private final HttpServer server;
	public final Map<String, String> replies = new ConcurrentHashMap<String, String>();
	public volatile List<String> echoedContentTypes;

	public LoopbackServer() throws IOException {
		// Port 0 lets the system pick a free port, and url reads it back from the bound address.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			String body;
			if (path.equals("/echo")) {
				body = "{\"code\":0,\"message\":\"" + read(exchange.getRequestBody()) + "\"}";
				// Only the last echo request's Content-Type values are kept. A later echo replaces
				// them.
				echoedContentTypes = exchange.getRequestHeaders().get("Content-Type");
				exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
			} else {
				body = replies.get(path);
			}
			// A path with no reply answers 404. In HttpServer a length of -1 means no body, so an
			// empty reply has no body at all.
			byte[] bytes = (body == null ? "" : body).getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
			// Closing the response stream completes the exchange.
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		});
		server.start();
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toString("UTF-8");
	}

	public String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	@Override
	public void close() {
		server.stop(0);
	}
}
