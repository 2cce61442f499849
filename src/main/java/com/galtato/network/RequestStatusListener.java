package com.galtato.network;

/**
 * The Interface that defines the methods for status of every request 
 * 
 */
public interface RequestStatusListener {
	
	/**
	 * Called on the thread running the request, only after a request that succeeded and was not
	 * aborted.
	 */
	public void onRequestDone();

}
