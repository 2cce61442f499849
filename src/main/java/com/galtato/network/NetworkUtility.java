package com.galtato.network;

/**
 * Runs requests on the calling thread; the returned request has already finished.
 */
public class NetworkUtility {

	public static NetworkRequest doGetUrlSync(String url) {
		NetworkRequest request = new NetworkRequest(url, null);
		request.run();
		return request;
	}

	public static NetworkRequest doPostUrlSync(String url, String content) {
		NetworkRequest request = new NetworkRequest(url, content, null);
		request.run();
		return request;
	}
}
