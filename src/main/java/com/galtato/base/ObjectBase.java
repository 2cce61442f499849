/*
 * Lazily creates one ObjectDescriptor kept in a static field, so every caller of getDescriptor
 * shares it.
 */
package com.galtato.base;

public class ObjectBase {
	protected static ObjectDescriptor sDescriptor = null;
	
	public ObjectBase() {
	}
	
	public static ObjectDescriptor getDescriptor() {
		if(sDescriptor==null) {
			sDescriptor = new ObjectDescriptor();
		}
		return sDescriptor;
	}
}
