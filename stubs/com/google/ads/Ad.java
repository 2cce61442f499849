package com.google.ads;

/**
 * Stand-in for the ad service: anything that shows an ad.
 */
public interface Ad {
}
