package com.galtato.network;

import com.galtato.util.LazyLog;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * Runs one request when run() executes; callers poll isFinished() and isSuccess() and then read
 * the result. The flags are read and written under lock.
 */
public class ContentDownloader implements Runnable 
{
	protected static final int TIMEOUT = 10000; // Timeout in millisecond (10 seconds)
	
	protected static final String USER_AGENT = "Mozilla/5.0 (Linux; U; Android 2.1-update1; de-de; HTC Desire 1.19.161.5 Build/ERE27) AppleWebKit/530.17 (KHTML, like Gecko) Version/4.0 Mobile Safari/530.17"; 
	
	private static HttpClient shareHttpClient = null;

	/**
	 * A lock object guarding the request state flags.
     */
    protected Object lock = new Object();
    
    /**
     * Indicates this download process aborted by some another class. This class will do clean up after detection this flag.
     */
	protected boolean aborted = false;
	
	/** Indicates the process already terminated. */
	protected boolean completed = false;
	
	/** Indicates that the request was executed without error */
	protected boolean requestIsSuccess = false;
	
	HttpResponse response = null;
	
	private HttpGet httpGet = null;
	private HttpPost httpPost = null;
	private URLConnection urlConnection = null;
	private InputStream instream;
	private String submit = null;
	private int mDeclaredContentLength = 0;
	private boolean wantDownloader = false;
	
	// the request url
	protected String url;
	
	RequestStatusListener requestListener = null;
	
	/**
	 * Constructor : Download with http post
	 * @param _url URL that target to be download
	 * @param _content post content
	 * @param _requestListener notified when the request is done
	 * @param _wantDownloader use a plain URL connection instead of the http client
	 */
	protected ContentDownloader(String _url, String _content, RequestStatusListener _requestListener, boolean _wantDownloader)
	{
		submit = _content;
		url = _url;
		requestListener = _requestListener;
		
		wantDownloader = _wantDownloader;
	}
	
	protected ContentDownloader(String _url, RequestStatusListener _requestListener, boolean _wantDownloader)
	{
		submit = null;
		url = _url;
		requestListener = _requestListener;
		
		wantDownloader = _wantDownloader;
	}
	
	/**
	 * Built on the first call and then shared by every instance, so the user agent and the 10
	 * second connect and read timeouts apply to all requests. Its pooled connections let requests
	 * on several threads run at once.
	 */
	protected static synchronized HttpClient getHttpClientInstance()
	{
		if(shareHttpClient == null)
		{
			HttpParams my_httpParams = new BasicHttpParams();
			my_httpParams.setParameter(CoreProtocolPNames.USER_AGENT, USER_AGENT);
			HttpConnectionParams.setConnectionTimeout(my_httpParams, TIMEOUT);
			HttpConnectionParams.setSoTimeout(my_httpParams, TIMEOUT);
			shareHttpClient = new DefaultHttpClient(new PoolingClientConnectionManager(), my_httpParams);       
		}

		return shareHttpClient;
	}
	
	public boolean isFinished() {
		synchronized(lock){

			return completed;
		}
	}
	
	public boolean isSuccess() {
		synchronized(lock){

			return requestIsSuccess;
		}
	}

	public void abort() {
		synchronized(lock){

			aborted = true;
		}
	}

	/**
	 * Obtain the HttpEntity and its corresponding response as an input stream.
	 * @throws IOException - the response content could not be opened
	 * @return <code>null</code> while the process still running
	 */
	public InputStream getInputStream() throws IOException {
		synchronized(lock){

			if (!completed) {
				// Still running
				return null;
			}
		}
		// The stream is opened only once, and later calls return that same stream.
		if (instream != null) {
			return instream;
		}
		try {
			if(response!=null)
			{
				HttpEntity entity = response.getEntity();
				// A negative value here means the entity did not declare a length.
				mDeclaredContentLength = (int) entity.getContentLength();
				instream = entity.getContent();
			}
			else
			{
				// for downloader
				instream = urlConnection.getInputStream();
				mDeclaredContentLength = urlConnection.getContentLength();
			}
		} catch(IOException ioe) {
			throw ioe;
		} catch (Throwable e) {
			// Other errors are ignored; the stream stays null.
		}
		
		return instream;
	}
	
	/**
	 * @return the content size in bytes, or <code>-1</code> while the
	 *         request is still running
	 */
	public int getContentSize() {
		synchronized(lock)
		{	
			if (!completed) return -1; // Still running
		}
		// Zero counts as not yet looked up, so the declared length is read only when no stream has
		// been opened yet.
		if(instream == null && mDeclaredContentLength ==0)
		{
			if(response!=null)
			{
				mDeclaredContentLength = (int)response.getEntity().getContentLength();
			}
			else if(urlConnection!=null)
				mDeclaredContentLength = urlConnection.getContentLength();
		}
		return mDeclaredContentLength;
	}
	
	/**
	 * Aborts the request and release all the resources.
	 */
	public void close()
	{
		synchronized(lock)
		{
			// The listener is cleared first, so a request still running will not call back after
			// close().
			requestListener = null;
			// A finished request releases its stream and references. A running request is only
			// flagged as aborted, and run() discards the result itself.
			if(completed)
			{
				if(instream!=null)
				{
					try {
						instream.close();
					} catch (IOException e) {
					}
				}
				// an unread body is released too, so the shared client can send the next request
				else if(response!=null)
					EntityUtils.consumeQuietly(response.getEntity());
				response = null;
				httpGet = null;
				httpPost = null;
				urlConnection = null;
			}
			else
			{
				aborted = true;
			}
		}
		
	}
	
	/**
	 * Called when this request finalized and received response from server
	 */
	protected void onDone()
	{
		if(requestListener!=null)
			requestListener.onRequestDone();
	}
	
	protected String convertResponseToString()
	{
		// Returns an empty string and marks the request as failed if reading or decoding the body
		// fails.
		String s = "";
		try {
			final HttpEntity entity = response.getEntity();
			
			//Convert content stream to a String
			s = EntityUtils.toString(entity);
		} catch (Throwable t) {
			requestIsSuccess = false;
		}
		
		return s;
	}
	
	@Override
	public void run() 
	{
		try {
			synchronized (lock) 
        	{
	        	// These are reset so that a rerun is reported as running until it ends.
	        	requestIsSuccess = false; // still waiting for server response
        		completed = false;
        	}
			
			LazyLog.d("Send request to : " + url);
	
			final HttpClient httpclient = getHttpClientInstance();
			
			// The connection is opened, but nothing is read until getInputStream() is called.
			if (wantDownloader){
				//Obtain the connection by given URL
		        URL objUrl = new URL(url);
		        urlConnection = objUrl.openConnection();
			} else {
				    if(submit==null)
				    {
				    	httpGet = new HttpGet(url);
				    	response = httpclient.execute(httpGet);
				    }
				    else
				    {
				    	httpPost = new HttpPost(url);
				    	
				    	//Making 1 step: Set http entity with posting string
				    	StringEntity se = new StringEntity(submit, "UTF-8");
	
				    	//Making 2 step: Set http's header
				    	se.setContentType("application/json; charset=UTF-8");
	
				    	//Making 3 step: Set header bind with request
				    	httpPost.setEntity(se);
				    		
				    	//Execute to call
				    	response = httpclient.execute(httpPost);
				    }
			}
	
		    
		    
	        synchronized (lock) 
	        {
	        	// An aborted request drops its response without marking success or notifying
	        	// anyone. The finally block still marks it completed.
	        	if(aborted)
	        	{
	        		// the unread body is released, so the shared client can send the next request
	        		if(response!=null)
	        			EntityUtils.consumeQuietly(response.getEntity());
	        		response = null;
	        		httpGet = null;
	        		httpPost = null;
	        		urlConnection = null;
		        	return;
	        	}
	        	requestIsSuccess = true;
	        	// The listener runs while lock is held and before completed is set, so
	        	// isFinished() returns false inside the callback.
	        	this.onDone();
        		completed = true;
			}

		} catch (ClientProtocolException e) {
			this.requestIsSuccess = false;
			LazyLog.e(e.getClass().getName() + e.getMessage());
			e.printStackTrace();
		} catch (IOException e) {
			this.requestIsSuccess = false;
			LazyLog.e(e.getClass().getName() + e.getMessage());
			e.printStackTrace();
		} catch (Throwable t) {
			this.requestIsSuccess = false;
			t.printStackTrace();
		}
		finally {
			// Always report this course complete (even if error happens)
			synchronized (lock) 
        	{
        		// This runs after errors and aborts too, so anyone polling isFinished() stops
        		// waiting.
        		completed = true;
        	}
		}
	}

}
