package com.google.ads;

/**
 * Stand-in for the ad service: a request for one ad. It is never sent anywhere.
 */
public class AdRequest {
	public static final String TEST_EMULATOR = "TEST_EMULATOR";

	/** Why a request failed; this stand-in never fails one. */
	public enum ErrorCode {
	}

	public void addTestDevice(String device) {
	}
}
