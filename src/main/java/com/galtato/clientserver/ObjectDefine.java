/*
 * Describes a record type as parallel lists of field names, type codes, required flags and
 * database type codes, indexed the same way as the values in a BaseObject. addField builds the
 * definition one field at a time, and convertDefineToJsonString and restoreDefineFromJsonString
 * save and reload it as JSON. setupBaseObject lays out a BaseObject with default values so that
 * feedObjectFromJson can then read each field by name from a JSONObject through a JsonBase's typed
 * getters and store it at the same index.
 */
package com.galtato.clientserver;

import com.galtato.util.LazyLog;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;

public class ObjectDefine {
	protected ArrayList<Integer> fields_type;
	protected ArrayList<String> fields_name;
	protected ArrayList<Boolean> fields_require;
	protected ArrayList<Integer> fields_dbtype;
	
	/**
	 * Only its keys are consulted here, to reject a repeated field name in addField.
	 */
	protected Hashtable<String, Integer> hashNameType;
	
	/**
	 * -1 means no primary key has been set.
	 */
	protected int primaryKeyIndex;
	protected String object_name;
	protected String table_name;
	
	public ObjectDefine(String _object_name) {
		fields_type = new ArrayList<Integer>();
		fields_name = new ArrayList<String>();
		fields_require = new ArrayList<Boolean>();
		fields_dbtype = new ArrayList<Integer>();
		
		hashNameType = new Hashtable<String, Integer>();
		primaryKeyIndex = -1;
		
		object_name = _object_name;
		table_name = _object_name;
	}
	
	private static final String KEY_TABLE_NAME = "table_name";
	private static final String KEY_OBJECT_NAME = "object_name";
	private static final String KEY_FIELD_PRIMARYIDX = "primary_index";
	private static final String KEY_FIELDS = "fields";
	private static final String KEY_FIELD_NAME = "name";
	private static final String KEY_FIELD_TYPE = "type";
	private static final String KEY_FIELD_DB_TYPE = "db_type";
	
	public JSONObject convertDefineToJsonString() {
		JSONObject root = new JSONObject();
		
		try {
			JSONArray fields = new JSONArray();
			for(int i=0;i<fields_type.size();i++) {
				JSONObject obj = new JSONObject();
				obj.put(KEY_FIELD_TYPE, iType2sType(fields_type.get(i)));
				obj.put(KEY_FIELD_NAME, fields_name.get(i));
				obj.put(KEY_FIELD_DB_TYPE, iType2sType(fields_dbtype.get(i)));
				
				fields.put(obj);
			}
			root.put(KEY_FIELDS, fields);
			root.put(KEY_FIELD_PRIMARYIDX, primaryKeyIndex);
			root.put(KEY_OBJECT_NAME, object_name);
			root.put(KEY_TABLE_NAME, table_name);
			return root;
		}
		catch(Throwable tx) {
			
		}
		// Reached only if a put fails; the partly built root is still returned.
		return root;
	}
	
	public boolean restoreDefineFromJsonString(JSONObject json) {
		try {
			// All lists are cleared before reading, so a failure part way returns false with only
			// the fields read so far.
			fields_type.clear();
			fields_name.clear();
			fields_dbtype.clear();
			fields_require.clear();
			hashNameType.clear();
			
			primaryKeyIndex = json.getInt(KEY_FIELD_PRIMARYIDX);
			object_name = json.getString(KEY_OBJECT_NAME);
			table_name = json.getString(KEY_TABLE_NAME);
			
			JSONArray ja = json.getJSONArray(KEY_FIELDS);
			for(int i=0;i<ja.length(); i++) {
				JSONObject jo = ja.getJSONObject(i);
				int _type = sType2iType(jo.getString(KEY_FIELD_TYPE));
				
				fields_type.add(_type);
				String _name = jo.getString(KEY_FIELD_NAME);
				fields_name.add(_name);
				fields_dbtype.add(sType2iType(jo.getString(KEY_FIELD_DB_TYPE)));
				// the JSON carries no require flag, so a restored field is required as addField's default
				fields_require.add(true);
				hashNameType.put(_name, _type);
			}
			
			return true;
		}
		catch(Throwable tx) {
			
		}
		return false;
	}
	
	/**
	 * Type codes stored in fields_type and in BaseObject; the STYPE strings below are their names
	 * in definitions and JSON.
	 */
	public static final int ITYPE_STRING = 0;
	public static final int ITYPE_NUMBER = 1;
	public static final int ITYPE_NUMBER_ARRAY = 2;
	public static final int ITYPE_LONG_NUMBER = 3;
	public static final int ITYPE_BOOLEAN = 4;
	
	public static final String STYPE_STRING = "string";
	public static final String STYPE_NUMBER = "number";
	public static final String STYPE_NUMBER_ARRAY = "numberarray";
	public static final String STYPE_LONG_NUMBER = "long";
	public static final String STYPE_BOOLEAN = "boolean";
	
	/**
	 * BaseObject stores booleans as these Integer values.
	 */
	public static final int BOOLEAN_TRUE = 1;
	public static final int BOOLEAN_FALSE = 0;

	public boolean setPrimaryKeyIndex(int index) {
		if(isIndexOk(index)==false) return false;
		primaryKeyIndex = index;
		return true;
	}
	
	public boolean addField(String _name, String _type) {
		return addField(_name, _type, true);
	}
	
	/**
	 * Rejects a repeated name or an unknown type string with false and adds nothing; otherwise the
	 * field takes the next index, e.g. adding "long" as the third field puts 3 at index 2 of
	 * fields_type and database type 1 (number) at index 2 of fields_dbtype.
	 */
	public boolean addField(String _name, String _type, boolean isRequire) {
		boolean result = false;
		
		if(hashNameType.containsKey(_name) == false) {
			int itype = sType2iType(_type);
			if(itype!=-1) {
				int dbType = jsoniType2dbiType(itype);
				
				hashNameType.put(_name, fields_type.size());
				fields_type.add(itype);
				fields_require.add(isRequire);
				fields_dbtype.add(dbType);
				fields_name.add(_name);
				result = true;
			}
		}
		
		return result;
	}
	
	@SuppressWarnings("unchecked")
	public boolean setupBaseObject(BaseObject object) {
		object.fields_data.clear();
		object.fields_type.clear();
		object.fields_type.addAll(fields_type);
		
		for(int i=0;i<fields_type.size();i++) {
			switch(fields_type.get(i).intValue()) {
			case ObjectDefine.ITYPE_BOOLEAN: object.fields_data.add(new Integer(0)); break;
			case ObjectDefine.ITYPE_LONG_NUMBER: object.fields_data.add(new Long(0)); break;
			case ObjectDefine.ITYPE_NUMBER: object.fields_data.add(new Integer(0)); break;
			case ObjectDefine.ITYPE_NUMBER_ARRAY: object.fields_data.add(new ArrayList<Integer>()); break;
			case ObjectDefine.ITYPE_STRING: object.fields_data.add(""); break;
			default: return false;
			}
		}
		
		return true;
	}
	
	private boolean isIndexOk(int index) {
		if( (index>=0 && index<fields_type.size())==false ) return false;
		return true;
	}
	
	private String iType2sType(int iType) {
		String result;	
		switch(iType) {
		case ITYPE_BOOLEAN: result = STYPE_BOOLEAN; break;
		case ITYPE_LONG_NUMBER: result = STYPE_LONG_NUMBER; break;
		case ITYPE_NUMBER: result = STYPE_NUMBER; break;
		case ITYPE_NUMBER_ARRAY: result = STYPE_NUMBER_ARRAY; break;
		case ITYPE_STRING: result = STYPE_STRING; break;
		default: result = ""; break;
		}
		
		return result;
	}
	
	private int sType2iType(String _type) {
		if(_type.equals(STYPE_STRING)) return ITYPE_STRING;
		else if(_type.equals(STYPE_NUMBER)) return ITYPE_NUMBER;
		else if(_type.equals(STYPE_NUMBER_ARRAY)) return ITYPE_NUMBER_ARRAY;
		else if(_type.equals(STYPE_LONG_NUMBER)) return ITYPE_LONG_NUMBER;
		else if(_type.equals(STYPE_BOOLEAN)) return ITYPE_BOOLEAN;
		else return -1;
	}
	
	/**
	 * Database columns use only two types: string and number stay as they are, long and boolean
	 * become number, and number arrays or any other code become string.
	 */
	private int jsoniType2dbiType(int _type) {
		switch(_type) {
		case ObjectDefine.ITYPE_STRING:
		case ObjectDefine.ITYPE_NUMBER:
			break;
		case ObjectDefine.ITYPE_LONG_NUMBER:
			_type = ObjectDefine.ITYPE_NUMBER;
			break;
		case ObjectDefine.ITYPE_BOOLEAN:
			_type = ObjectDefine.ITYPE_NUMBER;
			break;
		case ObjectDefine.ITYPE_NUMBER_ARRAY:
		default:
			_type = ObjectDefine.ITYPE_STRING;
			break;
		}
		return _type;
	}
	
	/**
	 * setField results are not checked, so a field whose type in object differs from this
	 * definition keeps its old value.
	 */
	public boolean feedObjectFromJson(JsonBase jbase, JSONObject json, BaseObject object) {
		for(int i=0;i<fields_name.size();i++) {
			int type = fields_type.get(i);
			String name = fields_name.get(i);
			boolean require = fields_require.get(i);
			
			switch(type) {
			case ObjectDefine.ITYPE_BOOLEAN: 
				object.setField(i, jbase.getBoolean(json, name, require)); break;
			case ObjectDefine.ITYPE_LONG_NUMBER: 
				object.setField(i, jbase.getLong(json, name, require)); break;
			case ObjectDefine.ITYPE_NUMBER:
				object.setField(i, jbase.getInt(json, name, require)); break;
			case ObjectDefine.ITYPE_NUMBER_ARRAY: 
				// Elements are read with require false, so an unreadable element becomes 0 without
				// failing the object.
				JSONArray ja = jbase.getArray(json, name, require);
				ArrayList<Integer> list = new ArrayList<Integer>();
				if(ja!=null) {
					for(int j=0; j<ja.length(); j++) {
						list.add(new Integer(jbase.getInt(ja, j, false)));
					}
				}
				object.setField(i, list); break;
			case ObjectDefine.ITYPE_STRING: 
				object.setField(i, jbase.getString(json, name, require)); break;
			}
			
			// jbase keeps ERROR_PARSER once set, so after the first failed field every later field
			// is logged as well.
			if(jbase.isSuccess()==false) {
				try {
					// getJSONObject succeeds only when the value is itself an object; otherwise
					// the catch below logs the exception message instead.
					LazyLog.e("Failed at " + name + " expecting " + type + " found val = " +
							json.getJSONObject(name).toString());
				}
				catch(Throwable tx) {
					LazyLog.e("Failed at " + name + " expecting " + type + " exception on get value: "
							+ tx.getMessage());
				}
			}
		}
		
		// Reflects jbase's whole state, so this is also false if jbase had already failed before
		// this call.
		return jbase.isSuccess();
	}
}
