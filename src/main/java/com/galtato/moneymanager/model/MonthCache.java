/*
 * Caches one month of items in memory along with that month's income and expense totals, loading
 * the items lazily from DatabaseManager and writing the cache row back after each change. A static
 * index keyed by item id is shared by every cache, so getItem can find a loaded item of any month.
 * Add, update and delete each call ensureLoaded first, then change the list, the index and the
 * running sums together. They save at once unless the static batch flag is set, in which case
 * is_modified stays true for a later saveToDatabase.
 */
package com.galtato.moneymanager.model;

import android.util.Log;

import com.galtato.moneymanager.util.Amount;
import com.galtato.moneymanager.util.Util;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class MonthCache {
	private static final String TAG = MonthCache.class.getSimpleName();
	/**
	 * Shared by every MonthCache: ensureLoaded and addItem put items here, deleteItem and
	 * makeUnloaded remove them, and cleanup replaces it wholesale.
	 */
	private static Hashtable<Integer, Item> hashItems = new Hashtable<Integer, Item>(); 
	/**
	 * Negative means no cache row exists yet, so saveToDatabase inserts rather than updates.
	 */
	public int id = -1;                             // ID in DB.

	public MonthPeriod period = new MonthPeriod();  // Cached month period.

	private ArrayList<Item> itemList = new ArrayList<Item>();
	private Amount sum_income = new Amount();                                             // income sum for this period.
	private Amount sum_expense = new Amount();                                            // expense sum for this period.

	private boolean is_loaded = false;                          // is the cache loaded from db or not.
	private boolean is_modified = false;  
	private boolean is_valid = true;                            // is the cached valid or not
	private DatabaseManager dbManager = null;
	
	/**
	 * When true, add, update, delete and ensureLoaded skip the immediate save and only mark the
	 * cache modified.
	 */
	public static boolean is_batch_processing = false;
	
	/**
	 * Rebuilds a cache from a stored row without loading its items, taking the totals from the
	 * row. The period is normalised from _start, and if the stored bounds differ from that month's
	 * bounds the cache is flagged invalid.
	 */
	public MonthCache(DatabaseManager dm, int _id, long _start, long _end, long _income, long _expense) {
		dbManager = dm;
		MonthPeriod mp = new MonthPeriod(_start);	
		id = _id;
		period = mp;
		sum_income.fromDatabase(_income);
		sum_expense.fromDatabase(_expense);
		if(mp.getEnd() != _end || mp.getStart() != _start)
		{
			is_valid = false;
		}
		Log.d(TAG, "Creating MonthCache src " + _start + " from " + mp.getStart() + " to " + mp.getEnd());
	}
	
	/**
	 * Creates an empty, unsaved cache for the month containing timeMark; it is marked loaded so
	 * ensureLoaded will not query the database for items that are not stored yet.
	 */
	public MonthCache(DatabaseManager dm, long timeMark)
	{
		dbManager = dm;
		MonthPeriod mp = new MonthPeriod(timeMark);
		id = -1;
		period = mp;
		is_loaded = true;
		Log.d(TAG, "Creating MonthCache src " + timeMark + " from " + mp.getStart() + " to " + mp.getEnd());
	}
	
	/**
	 * Gives the start of the month group holding the item's time; addItem and updateItem compare
	 * it with period.getStart() to reject items from another month.
	 */
	public static long calcDBCacheId(Item item)
	{
		return Util.calcGroupStart(item.getMiliSeconds());
	}
	
	/**
	 * Returns a copy so callers cannot change the indexed item behind the totals; null when the id
	 * is not indexed.
	 */
	public static Item getItem(int itemId)
	{
		Item item = hashItems.get(itemId);
		return (item != null ? item.createCopy() : null);		
	}
	
	/**
	 * addItem runs on an already loaded cache, so the item is stored and, outside batch mode, the
	 * new cache row is inserted straight away.
	 */
	public MonthCache(DatabaseManager dm, Item newItem)
	{
		this(dm, newItem.getMiliSeconds());
		addItem(newItem);
	}
	
	public boolean isValid() {
		return is_valid;
	}

	/**
	 * Drops this month's items from the list and the shared index but keeps the totals; the next
	 * query or change reloads them through ensureLoaded.
	 */
	public boolean makeUnloaded()
	{
		is_loaded = false;
		for (Item item : itemList) {
			hashItems.remove(item.itemId);
		}
		itemList.clear();
		return true;
	}
	
	/**
	 * A filter of -1 disables it, and the time bounds are inclusive on both ends. Results are
	 * copies, so editing them does not touch the cache.
	 */
	public ArrayList<Item> queryItem(long fr, long ts, int catIdFilter, int typeFilter)
	{
		ArrayList<Item> result = new ArrayList<Item>();
		ensureLoaded();
		for (Item item : itemList) {
			if((catIdFilter != -1 && item.catId != catIdFilter) ||
				(typeFilter != -1 && item.type != typeFilter)) {
				continue;
			}
			long mili = item.getMiliSeconds();
			if( mili >= fr && mili <= ts){
				Log.d(TAG, "Query for " + fr + " to " + ts + " >> f: " + item.getMiliSeconds() + " (desc:" + item.desc + ") type:"
						+ item.getTypeAsString() + " amount:" + item.amount);
				result.add(item.createCopy());
			}
		}
		return result;
	}
	
	public Amount getSumExpense() {
		return sum_expense;
	}

	public Amount getSumIncome() {
		return sum_income;
	}
	
	public Amount getBalance()
	{
		Amount temp = sum_income.clone();
		temp.subtract(sum_expense);
		return temp;
	}
	
	public boolean isLoaded()
	{
		return is_loaded;
	}
	
	public boolean isModified()
	{
		return is_modified;
	}

	/**
	 * Only items whose time equals the given millisecond exactly are summed; an expense at any
	 * other moment is not counted.
	 */
	public Amount getExpenseForDate(long time)
	{
		Amount expense = new Amount();
		ensureLoaded();
		if(is_loaded)
		{
			for (Item item : itemList) {
				if(item.type == Item.TYPE_EXPENSE && item.getMiliSeconds() == time)
				{
					expense.add(item.amount);
				}
			}
		}
		return expense;
	}
	
	/**
	 * Loads the month's items, indexes them by id and recomputes both totals from scratch,
	 * replacing the sums read from the stored row; items of neither type are kept but not summed.
	 * Outside batch mode the refreshed totals are written back when the cache is marked modified.
	 */
	protected void ensureLoaded() {
		Amount calc_expense;
		Amount calc_income;
		if (!is_loaded) {
			itemList.clear();
			calc_expense = new Amount();
			calc_income = new Amount();
			
			List<Item> list = dbManager.loadListOfItem(period.getStart(), period.getEnd());
			for (Item item : list) {
				hashItems.put(item.itemId, item);
				if (item.type == Item.TYPE_EXPENSE) {
					calc_expense.add(item.amount);
				} else if (item.type == Item.TYPE_INCOME) {
					calc_income.add(item.amount);
				}
				Log.d(TAG, "ensureLoaded cache from " + period.getStart() + " to " + period.getEnd() + " >> f: " + item.getMiliSeconds()
						+ " d:" + item.desc + " a:" + item.amount);
				itemList.add(item);
			}
			is_loaded = true;
			is_modified = false;
			if (sum_expense != calc_expense || sum_income != calc_income) {
				is_modified = true;
			}
			sum_expense = calc_expense;
			sum_income = calc_income;
			if (is_modified) {
				if(!is_batch_processing)
				{
					if (saveToDatabase()) {
						is_modified = false;
					}
				}
			}
		}
	}

	public static void cleanup() {
		hashItems = new Hashtable<Integer, Item>();
	}
	
	/**
	 * Removes the item and subtracts its amount from the total of its type; returns false when the
	 * item is not in this month's list.
	 */
	public boolean deleteItem(int itemId)
	{
		boolean result = false;
		ensureLoaded();
		if (is_loaded) {
			Item cachedItem = hashItems.get(itemId);
			// the shared index holds every loaded month's items, so the item must be in this list
			if (cachedItem != null && itemList.contains(cachedItem)) {
				Log.v(TAG, "Before delete, id = " + period.getStart() + ", e = " + getSumExpense() + " i = " + getSumIncome());
				Log.v(TAG, "Del item type = " + cachedItem.getTypeAsString() + " amount = " + cachedItem.amount);
				itemList.remove(cachedItem);
				hashItems.remove(itemId);
				if (cachedItem.type == Item.TYPE_EXPENSE) {
					sum_expense.subtract(cachedItem.amount);
				} else if (cachedItem.type == Item.TYPE_INCOME) {
					sum_income.subtract(cachedItem.amount);
				}
				// A failed save leaves is_modified set, as does batch mode, so the change is
				// written by a later saveToDatabase.
				if(is_batch_processing == false)
				{
					if(!saveToDatabase())
					{
						is_modified = true;
					}
				}
				else
				{
					is_modified = true;
				}
				Log.v(TAG, "After delete, id = " + period.getStart() + ", e = " + getSumExpense() + " i = " + getSumIncome());
				result = true;
			} else {
				Log.e(TAG, "Logic error: deleting not existed item, dbcache id=" + id + " from = " + period.getStart());
			}
		}
		return result;	
	}
	
	/**
	 * Stores a copy, so later edits to the caller's object do not reach the cache. The item needs
	 * a non-negative id and a time inside this month; otherwise only an error is logged and false
	 * returned.
	 */
	public boolean addItem(Item item)
	{
		boolean result = false;
		Item copy = item.createCopy();

		ensureLoaded();
		if (!is_loaded) {
			Log.e(TAG, "Fatal error: addItem: dbcache not loaded, dbcache id=" + id + " from = " + period.getStart());	
		} else if(copy.itemId < 0) {
			Log.e(TAG, "Fatal error: adding item without id, dbcache id=" + id + " from = " + period.getStart());
		} else {
			long groupId = calcDBCacheId(copy);
			if (groupId != period.getStart()) {
				Log.e(TAG, "Fatal error: adding item out of range, dbcache id=" + id + " from = " + period.getStart() + " Item date = " + item.getMiliSeconds());
			} else {
				Log.v(TAG, "Before add, id = " + period.getStart() + ", e = " + getSumExpense() + " i = " + getSumIncome());
				Log.v(TAG, "Add item type = " + copy.getTypeAsString() + " amount = " + copy.amount);
				itemList.add(copy);	
				hashItems.put(copy.itemId, copy);
				if (copy.type == Item.TYPE_EXPENSE) {
					sum_expense.add(copy.amount);
				} else if (copy.type == Item.TYPE_INCOME) {
					sum_income.add(copy.amount);
				}
				if(is_batch_processing == false)
				{
					if(!saveToDatabase())
					{
						is_modified = true;
					}
				}
				else
				{
					is_modified = true;	
				}
				Log.v(TAG, "After add, id = " + period.getStart() + ", e = " + getSumExpense() + " i = " + getSumIncome());
				result = true;
			}
		}
		return result;
	}
	
	/**
	 * The item must already be cached in this month and its new time must still fall in this
	 * month, so moving an item to another month fails here.
	 */
	public boolean updateItem(Item _src) 
	{
		boolean result = false;
		Item item = _src.createCopy();
		
		ensureLoaded();
		if (!is_loaded) {
			Log.e(TAG, "Fatal error: updateItem: dbcache not loaded, dbcache id=" + id + " from = " + period.getStart());	
		} else if(item.itemId < 0) {
			Log.e(TAG, "Fatal error: updating item without id, dbcache id=" + id + " from = " + period.getStart());	
		} else {
			Item cachedItem = hashItems.get(item.itemId);
			if(cachedItem == null) {
				Log.e(TAG, "Fatal error: updating item not exist, dbcache id=" + id + " from = " + period.getStart() + " item time = " + item.getMiliSeconds());	
			} else if(!itemList.contains(cachedItem)) {
				Log.e(TAG, "Fatal error: updating item not exist in cache, dbcache id=" + id + " from = " + period.getStart() + " item time = " + item.getMiliSeconds());	
			} else {
				long groupId = calcDBCacheId(item);
				if (groupId != period.getStart()) {
					Log.e(TAG, "Fatal error: updating item not belong to this cache, dbcache id=" + id + " from = " + period.getStart() + " item time = " + item.getMiliSeconds());
				} else {
					Log.v(TAG, "Before update, id = " + period.getStart() + ", e = " + getSumExpense() + " i = " + getSumIncome());
					Log.v(TAG, "Updating item type = " + cachedItem.getTypeAsString() + "amount = " + cachedItem.amount);
					Log.v(TAG, "By item type = " + item.getTypeAsString() + " amount = " + item.amount);
					// The old amount is taken off the old type's total before copying and the new
					// amount added to the new type's total, so a change of type is handled: an
					// expense of 50 turned into an income of 80 lowers expenses by 50 and raises
					// income by 80.
					if (cachedItem.type == Item.TYPE_EXPENSE) {
						sum_expense.subtract(cachedItem.amount);
					} else if (cachedItem.type == Item.TYPE_INCOME) {
						sum_income.subtract(cachedItem.amount);
					}
					item.copyInfoTo(cachedItem);
					if (cachedItem.type == Item.TYPE_EXPENSE) {
						sum_expense.add(cachedItem.amount);
					} else if (cachedItem.type == Item.TYPE_INCOME) {
						sum_income.add(cachedItem.amount);
					}
					if (is_batch_processing == false)
					{
						if(!saveToDatabase())
						{
							is_modified = true;
						}
					}
					else
					{
						is_modified = true;	
					}
					Log.v(TAG, "After update, id = " + period.getStart() + ", e = " + getSumExpense() + " i = " + getSumIncome());
					result = true;
				}
			}
		}
		return result;
	}
	
	/**
	 * Inserts the cache row when id is negative and updates it otherwise; success clears
	 * is_modified, while failure returns false and leaves the flag unchanged.
	 */
	public boolean saveToDatabase() {
		boolean result = true;
		//save to db...
		if (id < 0) {
			if(dbManager.addCache(this))
			{
				is_modified = false;
			}
			else
			{
				result = false;
			}
		} else {
			if(dbManager.updateCache(this))
			{
				is_modified = false;
			}
			else
			{
				result = false;
			}
		}
		return result;
	}
}
