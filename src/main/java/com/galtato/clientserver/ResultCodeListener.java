/*
 * Called by JsonBase.parseBasicJson with a registered non-success code and its message.
 */
package com.galtato.clientserver;

public interface ResultCodeListener {
	public void onResultCode(int code, String msg);
}
