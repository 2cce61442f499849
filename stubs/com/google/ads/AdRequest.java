package com.google.ads;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the ad service: a request for one ad. It is never sent anywhere.
 */
public class AdRequest {
	public static final String TEST_EMULATOR = "TEST_EMULATOR";

	public enum ErrorCode {
		INVALID_REQUEST, NO_FILL, NETWORK_ERROR, INTERNAL_ERROR
	}

	private final Set<String> testDevices = new HashSet<String>();

	public void addTestDevice(String device) {
		testDevices.add(device);
	}
}
