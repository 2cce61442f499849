/*
 * Holds one item category, either user-made or a built-in one whose localized name, name id and
 * icon are filled in from resource ids, and turns it into flat key/value pairs for XML export and
 * back. toXmlItem writes the four keys id, name, type and disabled that onXmlImport reads back one
 * element at a time.
 */
package com.galtato.moneymanager.model;

import android.graphics.drawable.Drawable;

import com.galtato.moneymanager.util.Pair;

import java.util.ArrayList;
import java.util.List;

public class Category {
	public int catId;
	public String catName;
	public int typeFilter;
	public int defCatImgId;
	public int defCatNameId;
	public String defCatName;
	public Drawable catImgDrawable;
	public boolean isDisabled;
	
	/**
	 * A value of -1 marks an unset id; a catId of -1 makes DataPool.updateCategory hand out a
	 * fresh id.
	 */
	public Category() {
		catId = -1;
		catName = "";
		typeFilter = -1;
		defCatImgId = -1;
		defCatNameId = -1;
		defCatName = null;
		catImgDrawable = null;
		isDisabled = false;
	}
	
	/**
	 * A blank or all-space user name falls back to the default name, which stays null unless a
	 * built-in name was filled in.
	 */
	public String getName() {
		if (catName != null && catName.trim().length() > 0)
			return catName;
		return defCatName;
	}
	
	public List<Pair> toXmlItem() {
		List<Pair> ret = new ArrayList<Pair>();
		ret.add(new Pair("id", "" + catId));
		ret.add(new Pair("name", catName));
		ret.add(new Pair("type", "" + typeFilter));
		ret.add(new Pair("disabled", isDisabled ? "1" : "0"));
		return ret;
	}
	
	/**
	 * Called once per child element, and unknown keys are ignored. A non-numeric id, type or
	 * disabled value throws NumberFormatException from parseInt.
	 */
	public boolean onXmlImport(String key, String value) {
		if (key.equals("id"))
            catId = Integer.parseInt(value);
        else if (key.equals("name"))
        	catName = value;
        else if (key.equals("type"))
        	typeFilter = Integer.parseInt(value);
        else if (key.equals("disabled"))
        	isDisabled = Integer.parseInt(value) == 1;
		return true;
	}
}
