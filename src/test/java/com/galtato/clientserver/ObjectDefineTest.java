/*
 * Exercises ObjectDefine, which describes a record type as ordered typed fields, together with
 * BaseObject. setupBaseObject creates a BaseObject's field slots from a definition, and
 * feedObjectFromJson fills them from a JSONObject. Field indexes follow the order of the addField
 * calls, so in person() 0 is name, 1 age, 2 born, 3 admin and 4 scores. The last test covers the
 * ObjectDescriptor returned by ObjectBase.getDescriptor.
 */
package com.galtato.clientserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galtato.base.ObjectBase;
import com.galtato.base.ObjectDescriptor;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;

public class ObjectDefineTest {

	private static ObjectDefine person() {
		ObjectDefine define = new ObjectDefine("person");
		assertTrue(define.addField("name", ObjectDefine.STYPE_STRING));
		assertTrue(define.addField("age", ObjectDefine.STYPE_NUMBER));
		assertTrue(define.addField("born", ObjectDefine.STYPE_LONG_NUMBER));
		assertTrue(define.addField("admin", ObjectDefine.STYPE_BOOLEAN));
		assertTrue(define.addField("scores", ObjectDefine.STYPE_NUMBER_ARRAY, false));
		return define;
	}

	@Test
	public void fieldsRefuseDuplicateNamesAndUnknownTypes() {
		ObjectDefine define = person();
		assertFalse(define.addField("age", ObjectDefine.STYPE_STRING));
		// An unknown type name is refused just like a duplicate name.
		assertFalse(define.addField("height", "float"));
		assertTrue(define.setPrimaryKeyIndex(1));
		// Five fields give the valid indexes 0 to 4, so 5 is refused.
		assertFalse(define.setPrimaryKeyIndex(5));
	}

	@Test
	public void definitionRoundTripsThroughJson() throws Exception {
		ObjectDefine define = person();
		define.setPrimaryKeyIndex(0);
		JSONObject json = define.convertDefineToJsonString();
		assertEquals("numberarray", json.getJSONArray("fields").getJSONObject(4).getString("type"));
		// In db_type, array fields map to a string column and boolean fields to a number column.
		assertEquals("string", json.getJSONArray("fields").getJSONObject(4).getString("db_type"));
		assertEquals("number", json.getJSONArray("fields").getJSONObject(3).getString("db_type"));

		ObjectDefine copy = new ObjectDefine("other");
		assertTrue(copy.restoreDefineFromJsonString(new JSONObject(json.toString())));
		// Restoring into a define created under another name yields identical JSON when converted
		// back.
		assertEquals(json.toString(), copy.convertDefineToJsonString().toString());
		BaseObject object = new BaseObject();
		assertTrue(copy.setupBaseObject(object));
		assertTrue(copy.feedObjectFromJson(new JsonBase(), new JSONObject(
				"{\"name\":\"Ed\",\"age\":2,\"born\":3,\"admin\":false,\"scores\":[]}"), object));
		assertEquals("Ed", object.getFieldAsString(0));
		// A definition without fields is refused.
		assertFalse(copy.restoreDefineFromJsonString(new JSONObject("{\"fields\":[]}")));
	}

	@Test
	public void feedFillsTheObjectAndAMissingRequiredFieldFails() throws Exception {
		ObjectDefine define = person();
		BaseObject object = new BaseObject();
		assertTrue(define.setupBaseObject(object));
		assertEquals(5, object.size());
		// String slots start as an empty string.
		assertEquals("", object.getFieldAsString(0));

		JsonBase ok = new JsonBase();
		assertTrue(define.feedObjectFromJson(ok, new JSONObject(
				"{\"name\":\"Bo\",\"age\":\"33\",\"born\":1234567890123,\"admin\":true,\"scores\":[4,\"x\",6]}"), object));
		assertEquals("Bo", object.getFieldAsString(0));
		assertEquals(33, object.getFieldAsNumber(1));
		assertEquals(1234567890123L, object.getFieldAsLong(2));
		assertTrue(object.getFieldAsBoolean(3));
		assertEquals(Arrays.asList(4, 0, 6), object.getFieldAsArray(4));

		JsonBase missing = new JsonBase();
		BaseObject other = new BaseObject();
		define.setupBaseObject(other);
		// age and scores are missing. Feeding fails and marks the JsonBase as a parsing error, yet
		// name stays filled.
		assertFalse(define.feedObjectFromJson(missing, new JSONObject("{\"name\":\"Cy\",\"born\":1,\"admin\":false}"), other));
		assertTrue(missing.isParsingError());
		assertEquals("Cy", other.getFieldAsString(0));
	}

	@Test
	public void typedAccessRefusesWrongIndexOrType() {
		BaseObject object = new BaseObject();
		person().setupBaseObject(object);
		// Setters and getters check the slot's type and index. A number in a string slot, or an
		// index past the end, is refused, and a getter of the wrong type gives null, 0 or false.
		assertFalse(object.setField(0, 5));
		assertFalse(object.setField(9, "x"));
		assertTrue(object.setField(1, 5));
		assertNull(object.getFieldAsString(1));
		assertEquals(0, object.getFieldAsLong(1));
		assertFalse(object.getFieldAsBoolean(-1));
		assertNull(object.getFieldAsArray(0));
		assertEquals(5, object.getFieldAsNumber(1));
	}

	@Test
	public void copyInfoToCopiesArraysApart() {
		BaseObject object = new BaseObject();
		person().setupBaseObject(object);
		ArrayList<Integer> scores = new ArrayList<Integer>(Arrays.asList(1, 2));
		// setField keeps the caller's list itself, as the last assertion on object shows, while
		// copyInfoTo gives peer its own copy.
		object.setField(4, scores);
		object.setField(0, "Di");
		BaseObject peer = new BaseObject();
		// peer needs no setupBaseObject first; copyInfoTo brings the slots along.
		object.copyInfoTo(peer);
		scores.add(3);
		assertEquals(Arrays.asList(1, 2), peer.getFieldAsArray(4));
		assertEquals("Di", peer.getFieldAsString(0));
		assertEquals(Arrays.asList(1, 2, 3), object.getFieldAsArray(4));
	}

	@Test
	public void descriptorImportsExportsAndTellsIfADatabaseCanHoldIt() throws Exception {
		ObjectDescriptor descriptor = ObjectBase.getDescriptor();
		// getDescriptor returns the same shared instance on each call, so the imports here change
		// what every caller sees.
		assertTrue(descriptor == ObjectBase.getDescriptor());
		assertTrue(descriptor.exportableToDatabase());
		assertTrue(descriptor.importFromJsonString("{\"id\":3,\"name\":\"x\",\"sub\":{\"a\":[1]}}"));
		assertTrue(descriptor.exportableToDatabase());
		assertEquals(3, new JSONObject(descriptor.toJsonString()).optInt("id"));
		// Input that is not JSON is refused and leaves the earlier import in place, as the name
		// check shows.
		assertFalse(descriptor.importFromJsonString("not json"));
		assertEquals("x", new JSONObject(descriptor.toJsonString()).optString("name"));
		assertTrue(descriptor.importFromJsonString("{\"id\":3,\"tags\":[1,2]}"));
		// A nested array under "sub" keeps the descriptor exportable; a top-level array does not.
		assertFalse(descriptor.exportableToDatabase());
	}
}
