package com.galtato.network;

/**
 * The Interface that defines the methods for status of connection to the server
 * 
 */
public interface NetworkStatusListener {

	/**
	 * Called when network available, if device 'just' went back online.
	 */	
	public void onNetworkAvailable();
	
	/**
	 * Called when network unavailable, because device 'just' went offline.
	 */
	public void onNetworkUnavailable();
	
	/**
	 * Called if the network settings changed.
	 */
	public void onNetworkChange();
	
}
