/*
 * Sends a GET, or a POST when content is given, through the shared http client, then reads the
 * whole body into responseText before notifying the listener. Callers read the text, not a stream.
 */
package com.galtato.network;

import com.galtato.util.LazyLog;

import java.io.IOException;
import java.io.InputStream;

public class NetworkRequest extends ContentDownloader 
{
	protected NetworkRequest(String _url, String _content, RequestStatusListener _requestListener)
	{
		super(_url, _content, _requestListener, false);
	}
	
	protected NetworkRequest(String _url, RequestStatusListener _requestListener)
	{
		super(_url, _requestListener, false);
	}
	
	protected String responseText = null;
	
	public String getResponseText() {
		return responseText;
	}

	@Override
	public InputStream getInputStream() throws IOException {
		// The body is already consumed into responseText, so no stream is offered.
		return null;
	}

	/**
	 * @return the content size, or <code>-1</code> while the
	 *         request is still running
	 */
	@Override
	public int getContentSize() {
		// Counts characters, not bytes.
		return responseText != null ? responseText.length() : super.getContentSize();
	}
	
	@Override
	protected void onDone()
	{
		// Runs under the lock before completed is set, so isFinished turns true only after the
		// text is stored. A read failure leaves "" and a false isSuccess.
		responseText = this.convertResponseToString();
		LazyLog.v("Found response = " + responseText);
		super.onDone();
		
	}
}
