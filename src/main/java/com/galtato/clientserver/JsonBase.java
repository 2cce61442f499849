/*
 * Base for response parsers: fetches a URL by GET or POST through NetworkUtility, parses the body
 * as JSON, and reads a status code and message from it into iCode and sMessage. Typed getters pull
 * values from a JSONObject or JSONArray and, when a required value is missing or unreadable, mark
 * the whole object with ERROR_PARSER instead of throwing. A non-success status code is passed to
 * listeners registered for that code in a static table shared by all instances.
 */
package com.galtato.clientserver;

import com.galtato.network.NetworkUtility;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonBase {
	
	/**
	 * Local failure codes, distinct from SUCCESS and checked by isNetworkError and isParsingError.
	 */
	public static final int ERROR_NETWORK = -1002;
	public static final int ERROR_PARSER = -1001;
	public static final int SUCCESS = 0;

	/**
	 * Static and changed by setupBasicKeys, so the key names apply to every instance; a null or
	 * blank name turns off reading that value in parseBasicJson.
	 */
	protected static String KEY_CODE = "code";
	protected static String KEY_MESSAGE = "message";
	
	/**
	 * Listeners per result code, shared by all instances and guarded by synchronizing on the table
	 * itself.
	 */
	private static Hashtable<Integer, ArrayList<ResultCodeListener>> hashListener 
		= new Hashtable<Integer, ArrayList<ResultCodeListener>>();
	
	protected int iCode;
	protected String sMessage;
	
	
	public static void addResultCodeListener(int _code, ResultCodeListener listener) {
		ArrayList<ResultCodeListener> alrcl;
		synchronized(hashListener){
			// Null listeners and SUCCESS are ignored, since parseBasicJson only dispatches
			// non-success codes; adding the same listener twice keeps one entry.
			if(listener==null) return;
			if(_code==JsonBase.SUCCESS) return;
	
			alrcl = hashListener.get(_code);
			if(alrcl==null) {
				alrcl = new ArrayList<ResultCodeListener>();
				hashListener.put(_code, alrcl);
			}
			if(alrcl.contains(listener)==false) {
				alrcl.add(listener);
			}
		}
	}
	
	public static void removeResultCodeListener(int _code, ResultCodeListener listener) {
		ArrayList<ResultCodeListener> alrcl;
		synchronized(hashListener){
			if(listener==null) return;
			if(_code==JsonBase.SUCCESS) return;
			
			alrcl = hashListener.get(_code);
			if(alrcl==null) return;
			if(alrcl.contains(listener)==true) {
				alrcl.remove(listener);
			}
		}
	}
	
	public JsonBase() {
		
	}
	
	public static void setupBasicKeys(String _code, String _message) {
		KEY_CODE = _code;
		KEY_MESSAGE = _message;
	}
	
	public boolean isSuccess() {
		return (iCode == SUCCESS);
	}
	
	public boolean isParsingError() {
		return (iCode == ERROR_PARSER);
	}
	
	public boolean isNetworkError() {
		return (iCode == ERROR_NETWORK);
	}
	
	public int getCode() {
		return iCode;
	}
	
	public String getMessage() {
		return sMessage;
	}
	
	protected void setParsingError() {
		iCode = ERROR_PARSER;
		sMessage = "Parse Error";
	}
	
	protected void setNetworkError() {
		iCode = ERROR_NETWORK;
		sMessage = "Network Error";
	}
	
	protected JSONObject requestAndParseBasicJson(String url) {
		JSONObject root;
		try {
			// An empty or whitespace-only body is a network error; any exception, from the request
			// or from non-JSON text, becomes a parsing error.
			String result_base = NetworkUtility.doGetUrlSync(url).getResponseText();
			if(result_base==null || result_base.trim().length()==0) {
				setNetworkError();
				return null;
			}
			root = new JSONObject(result_base);
			
			parseBasicJson(root);
			
			return root;
		}
		catch(Exception e) {
			setParsingError();
		}
		return null;
	}
	
	protected JSONObject postAndParseBasicJson(String url, String params) {
		JSONObject root;
		try {
			// Same flow as requestAndParseBasicJson, but params are sent by POST.
			String result_base = NetworkUtility.doPostUrlSync(url, params).getResponseText();
			if(result_base==null || result_base.trim().length()==0) {
				setNetworkError();
				return null;
			}
			root = new JSONObject(result_base);
			
			parseBasicJson(root);
			
			return root;
		}
		catch(Exception e) {
			setParsingError();
		}
		return null;
	}
	
	protected boolean parseBasicJson(JSONObject json) {
		// If KEY_CODE is blank, iCode is not touched and keeps whatever value it had.
		if(KEY_CODE!=null && KEY_CODE.trim().length()>0) {
			// Reset to SUCCESS first so a failure in requireInt can be seen: if the code key is
			// missing, iCode is left at ERROR_PARSER and the returned 0 is dropped; if the key
			// holds 5, iCode becomes 5.
			iCode = SUCCESS;
			
			int code = requireInt(json, KEY_CODE);
			if( isSuccess() ) iCode = code;
		}
		
		if(KEY_MESSAGE!=null && KEY_MESSAGE.trim().length()>0) {
			sMessage = getString(json, KEY_MESSAGE, false);
		}
		
		if(iCode!=SUCCESS) {
			// Listeners are copied under the lock and called outside it, so a callback that adds
			// or removes listeners does not change the list being walked.
			ArrayList<ResultCodeListener> alrcl = new ArrayList<ResultCodeListener>();
			synchronized(hashListener){
				ArrayList<ResultCodeListener> ts =hashListener.get(iCode);
				if(ts!=null) {
					alrcl.addAll(ts);
				}
			}
			for(ResultCodeListener rcl:alrcl) {
				try {
					rcl.onResultCode(iCode, sMessage);
				}
				catch(Throwable t) {
					//stop error in application from app listener
				}
			}
		}
		return (iCode==SUCCESS);
	}
	
	protected int requireInt(JSONObject json, String key) {
		return getInt(json, key, true);
	}
	
	protected int requireInt(JSONArray json, int index) {
		return getInt(json, index, true);
	}
	
	/**
	 * Tries a numeric read first, then parses the value as a string, e.g. "42" gives 42; if both
	 * fail the result is 0 and, only when require is true, the object is marked ERROR_PARSER.
	 */
	protected int getInt(JSONObject json, String key, boolean require) {
		int value = 0;
		
		try {
			value = json.getInt(key);
		}
		catch(Throwable tx) {
			try {
				String sval = json.getString(key);
				value = Integer.parseInt(sval);
			}
			catch(Throwable t) {
				if(require) setParsingError();
				value = 0;
			}
		}
		
		return value;
	}
	
	protected int getInt(JSONArray json, int index, boolean require) {
		int value = 0;
		
		try {
			value = json.getInt(index);
		}
		catch(Throwable tx) {
			try {
				String sval = json.getString(index);
				value = Integer.parseInt(sval);
			}
			catch(Throwable t) {
				if(require) setParsingError();
				value = 0;
			}
		}
		
		return value;
	}
	
	protected long requireLong(JSONObject json, String key) {
		return getLong(json, key, true);
	}
	
	/**
	 * Only json.getLong is tried here, unlike the JSONArray overload, which also parses a string
	 * value.
	 */
	protected long getLong(JSONObject json, String key, boolean require) {
		long value = 0;
		
		try {
			value = json.getLong(key);
		}
		catch(Throwable t) {
			if(require) setParsingError();
			value = 0;
		}
		
		return value;
	}
	
	protected long requireLong(JSONArray json, int index) {
		return getLong(json, index, true);
	}
	
	protected long getLong(JSONArray json, int index, boolean require) {
		long value = 0;
		
		try {
			value = json.getLong(index);
		}
		catch(Throwable tx) {
			try {
				String sval = json.getString(index);
				value = Long.parseLong(sval);
			}
			catch(Throwable t) {
				if(require) setParsingError();
				value = 0;
			}
		}
		
		return value;
	}
	
	protected String requireString(JSONObject json, String key){
		return getString(json, key, true);
	}
	
	/**
	 * A failed read returns an empty string rather than null.
	 */
	protected String getString(JSONObject json, String key, boolean require){
		String string = "";
		
		try {
			string = json.getString(key);
		}
		catch(Throwable t) {
			if(require) setParsingError();
			string = "";
		}
		
		return string;
	}
	
	protected String getString(JSONArray json, int index, boolean require){
		String string = "";
		
		try {
			string = json.getString(index);
		}
		catch(Throwable t) {
			if(require) setParsingError();
			string = "";
		}
		
		return string;
	}
	
	protected boolean requireBoolean(JSONObject json, String key) {
		return getBoolean(json, key, true);
	}
	
	protected boolean getBoolean(JSONObject json, String key, boolean require) {
		boolean value = false;
		
		try {
			value = json.getBoolean(key);
		}
		catch(Throwable t) {
			if(require) setParsingError();
			value = false;
		}

		return value;
	}
	
	protected JSONArray requireArray(JSONObject json, String key) {
		return getArray(json, key, true);
	}
	
	/**
	 * Returns null, not an empty array, when the read fails.
	 */
	protected JSONArray getArray(JSONObject json, String key, boolean require) {
		JSONArray jsonArray = null;

		try {
			jsonArray = json.getJSONArray(key);
		}
		catch(Throwable t) {
			if(require) setParsingError();
			jsonArray = null;
		}

		return jsonArray;
	}
}
