/*
 * Stores one record as two parallel lists, a value and a type code per field, laid out by
 * ObjectDefine.setupBaseObject. Every typed getter and setter first checks that the index is in
 * range and that the stored type code matches the accessor, and on a mismatch returns null, 0 or
 * false instead of throwing. Booleans are held as Integer 1 or 0, and number-array fields are
 * copied when read out or copied to another object.
 */
package com.galtato.clientserver;

import java.util.ArrayList;

public class BaseObject {
	protected ArrayList<Object> fields_data;
	protected ArrayList<Integer> fields_type;
	
	public BaseObject() {
		fields_data = new ArrayList<Object>();
		fields_type = new ArrayList<Integer>();
	}
	
	public int size() {
		return fields_data.size();
	}
	
	/**
	 * Both must hold, so a string accessor on a number field fails just as an out-of-range index
	 * does.
	 */
	private boolean isIndexOk(int index, int _type) {
		if( (index>=0 && index<fields_data.size())==false ) return false;
		return (_type == fields_type.get(index));
	}
	public String getFieldAsString(int index) {
		if(isIndexOk(index, ObjectDefine.ITYPE_STRING)==false) return null;
		
		return (String)(fields_data.get(index));
	}
	public int getFieldAsNumber(int index) {
		if(isIndexOk(index, ObjectDefine.ITYPE_NUMBER)==false) return 0;
		
		return ((Integer)(fields_data.get(index))).intValue();
	}
	public long getFieldAsLong(int index) {
		if(isIndexOk(index, ObjectDefine.ITYPE_LONG_NUMBER)==false) return 0;
		
		return (((Number)(fields_data.get(index))).longValue());
	}
	public boolean getFieldAsBoolean(int index) {
		if(isIndexOk(index, ObjectDefine.ITYPE_BOOLEAN)==false) return false;

		return (((Integer)(fields_data.get(index))).intValue())==ObjectDefine.BOOLEAN_TRUE;
	}
	@SuppressWarnings("unchecked")
	public ArrayList<Integer> getFieldAsArray(int index) {
		ArrayList<Integer> array;
		if(isIndexOk(index, ObjectDefine.ITYPE_NUMBER_ARRAY)==false) return null;
		
		// Returns a copy, so the caller's changes do not alter the stored list.
		array = new ArrayList<Integer>();
		array.addAll((ArrayList<Integer>)(fields_data.get(index)));
		return array;
	}
	
	public boolean setField(int index, String val) {
		if(isIndexOk(index, ObjectDefine.ITYPE_STRING)==false) return false;
		fields_data.set(index, val);
		return true;
	}
	
	public boolean setField(int index, int val) {
		if(isIndexOk(index, ObjectDefine.ITYPE_NUMBER)==false) return false;
		fields_data.set(index, val);
		return true;
	}
	
	public boolean setField(int index, long val) {
		if(isIndexOk(index, ObjectDefine.ITYPE_LONG_NUMBER)==false) return false;
		fields_data.set(index, val);
		return true;
	}
	
	public boolean setField(int index, boolean val) {
		if(isIndexOk(index, ObjectDefine.ITYPE_BOOLEAN)==false) return false;
		fields_data.set(index, val==true?ObjectDefine.BOOLEAN_TRUE:ObjectDefine.BOOLEAN_FALSE);
		return true;
	}
	
	public boolean setField(int index, ArrayList<Integer> val) {
		if(isIndexOk(index, ObjectDefine.ITYPE_NUMBER_ARRAY)==false) return false;
		// The given list is stored itself, so later edits to it by the caller show in this object.
		fields_data.set(index, val);
		return true;
	}
	
	@SuppressWarnings("unchecked")
	public synchronized void copyInfoTo(BaseObject peer) {
		peer.fields_data.clear();
		
		for(int i=0;i<fields_data.size(); i++) {
			if(fields_type.get(i)!=ObjectDefine.ITYPE_NUMBER_ARRAY) {
				peer.fields_data.add(fields_data.get(i));
			}
			else {
				ArrayList<Integer> array;
				array = new ArrayList<Integer>();
				array.addAll((ArrayList<Integer>)(fields_data.get(i)));
				peer.fields_data.add(array);
			}
		}
		peer.fields_type.clear();
		peer.fields_type.addAll(fields_type);
	}
}
