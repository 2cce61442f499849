/*
 * Holds a JSONObject descriptor that can be replaced from JSON text, written back out as text, and
 * checked for array values before database export.
 */
package com.galtato.base;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class ObjectDescriptor {
	private JSONObject descriptor;

	public ObjectDescriptor() {
		descriptor = new JSONObject();
	}
	
	public boolean importFromJsonString(String json) {
		try {
			JSONObject jo = new JSONObject(json);
			// Assigned only after parsing succeeds, so bad input returns false and keeps the
			// previous descriptor.
			descriptor = jo;
			return true;
		}
		catch(Throwable tx) {}
		return false;
	}
	
	public String toJsonString() {
		return descriptor.toString();
	}
	
	public boolean exportableToDatabase() {
		Iterator<?> it;
		it = descriptor.keys();
		while(it.hasNext()) {
			Object key = it.next();
			if(descriptor.opt(key.toString()) instanceof JSONArray) { //we don't want this
				return false;
			}
		}
		return true;
	}
}
