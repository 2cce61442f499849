package com.google.ads;

/**
 * Stand-in for the ad service: a request for one ad. It is never sent anywhere.
 */
public class AdRequest {
	public static final String TEST_EMULATOR = "TEST_EMULATOR";

	public enum ErrorCode {
		INVALID_REQUEST, NO_FILL, NETWORK_ERROR, INTERNAL_ERROR
	}

	public void addTestDevice(String device) {
	}
}
