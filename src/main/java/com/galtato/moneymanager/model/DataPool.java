/*
 * Process-wide store that owns the DatabaseManager and keeps three in-memory views of it: the
 * settings table, the categories by id, and one MonthCache per month keyed by the month's period
 * start. init must run before getInstance. The constructor loads settings, then categories, then
 * month caches, and wipeData and doClose tear them down again. Item writes go to the database
 * first and are then mirrored into the matching month cache, and the totals are sums over those
 * caches. XML export streams categories, settings and items, and import feeds each parsed record
 * back through updateCategory, saveConfig and updateItem.
 */
package com.galtato.moneymanager.model;

import android.content.Context;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.galtato.common.currency.Common;
import com.galtato.common.currency.Currency;
import com.galtato.common.currency.CurrencyList;
import com.galtato.moneymanager.core.R;
import com.galtato.moneymanager.util.Amount;
import com.galtato.moneymanager.util.CurrencyFormator;
import com.galtato.moneymanager.util.DateFormator;
import com.galtato.moneymanager.util.Formator;
import com.galtato.moneymanager.util.ObjectComparator;
import com.galtato.moneymanager.util.Pair;
import com.galtato.moneymanager.util.Util;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class DataPool {
	private static final String TAG = DataPool.class.getSimpleName();
	/**
	 * Keys under which settings live in the config table and in the configs map; booleans are
	 * stored as the strings TRUE and FALSE.
	 */
	protected static final String KEY_DATE_FORMATOR = "date_formator";
	protected static final String KEY_NUMBER_FORMATOR = "number_formator";
	protected static final String VALUE_BOOLEAN_TRUE = "TRUE";
	protected static final String VALUE_BOOLEAN_FALSE = "FALSE";
	protected static final String KEY_CACHED_COUNTRY = "cached_country";
	protected static final String KEY_CACHED_CURRENCY_CODE = "cached_currency_code";
	protected static final String KEY_SHOW_CURRENCY = "show_currency";
	
	/**
	 * Application context and resources, held statically so category defaults and type names can
	 * be resolved; set by the constructor.
	 */
	private static Context context = null;
	private static Resources resource = null;
	/**
	 * Guards sInstance in init, getInstance and uninit.
	 */
	private static Object sLock = new Object();
	private static DataPool sInstance = null;
	
	/**
	 * Parallel arrays: typeIds[i] is named by the string resource typeNameIds[i], so both must
	 * keep the same length and order.
	 */
	protected static int[] typeIds = {Item.TYPE_EXPENSE, Item.TYPE_INCOME};
	protected static int[] typeNameIds = {
		R.string.type_expense,
		R.string.type_income
	};
	
	public static Item editingItem = null;
	/**
	 * In-memory copy of the config table. It is static, and saveConfig writes the database first
	 * and this map only afterwards.
	 */
	protected static Hashtable<String, String> configs = new Hashtable<String, String>();
	
	/**
	 * Only the first call builds the pool; later calls are ignored, even with another context,
	 * until uninit clears it.
	 */
	public static void init(Context context) {
		synchronized(sLock) {
			if (sInstance == null)
				sInstance = new DataPool(context);
		}
	}
	
	/**
	 * Returns null after logging when init has not run or uninit has cleared it; no exception is
	 * thrown here.
	 */
	public static DataPool getInstance() {
		synchronized(sLock) {
			if (sInstance == null) {
				Log.e(TAG, "FATAL ERROR: DATAPOOL NOT INITIALIZED !!!");
			}
			return sInstance;
		}
	}
	
	/**
	 * Closes the database and drops all caches, so the next init builds a fresh pool from the
	 * database.
	 */
	public static void uninit() {
		synchronized(sLock) {
			if (sInstance != null)
				sInstance.doClose();
			sInstance = null;
		}
	}
	
	private DatabaseManager dbManager = null;
	/**
	 * Next id for a new category. It is kept above every known id and at least 100 after
	 * initCategory, so new ids never meet the built-in ids 1 to 21.
	 */
	protected int catIdSeed = 0;
	protected Hashtable<Integer, Category> hashCategory = new Hashtable<Integer, Category>();
	
	/**
	 * Starting balance that getCurrentBalance adds to the sum of the month balances;
	 * cleanupCaching resets it.
	 */
	protected Amount dStartBalance = new Amount();
	/**
	 * Month caches keyed by period start. Lookups use MonthCache.calcDBCacheId(item) or
	 * Util.calcGroupStart, so those values must equal period.getStart() for the item's month.
	 */
	protected Hashtable<Long, MonthCache> hashCache = new Hashtable<Long, MonthCache>();
	
	/**
	 * The order matters: settings first, then categories, which need the context for default
	 * names, then caches, which may be rebuilt from all items.
	 */
	private DataPool(Context context) {
		DataPool.context = context.getApplicationContext();
		DataPool.resource = DataPool.context.getResources();
		dbManager = new DatabaseManager(DataPool.context);
		initConfig();
		initCategory();
		initCaching();
	}
	
	/**
	 * Only asks SQLite to release spare memory; the database stays open and nothing is written.
	 */
	public void flushDatabase() {
		if (dbManager != null) {
			SQLiteDatabase.releaseMemory();
		}
	}
	
	/**
	 * dbManager is nulled at the end, so a second call does nothing.
	 */
	private void doClose() {
		if (dbManager != null) {
			cleanupCaching();
			cleanupCategory();
			cleanupConfig();
			dbManager.close();
			dbManager = null;
		}
	}
	
	/**
	 * Clears memory, wipes the database, then reloads. initCategory writes the built-in categories
	 * back through addDefaultCategory, so they exist again afterwards.
	 */
	public void wipeData() {
		cleanupCaching();
		cleanupCategory();
		cleanupConfig();
		dbManager.wipeData();
		initConfig();
		initCategory();
		initCaching();
	}
	
	/**
	 * Localized names in the same order as getTypeIds.
	 */
	public String[] getTypeName() {
		String[] ret = new String[typeNameIds.length];
		for (int i=0; i < typeNameIds.length; i++)
			ret[i] = DataPool.resource.getString(typeNameIds[i]);
		return ret;
	}
	
	/**
	 * Returns the shared static array itself, so changing it changes what every caller sees.
	 */
	public int[] getTypeIds() {
		return typeIds;
	}
	
	/**
	 * Only resets the in-memory map and seed; the database is untouched.
	 */
	protected void cleanupCategory() {
		hashCategory = new Hashtable<Integer, Category>();
		catIdSeed = 0;
	}
	
	/**
	 * Loads the stored categories, puts the seed one past the highest id, then makes sure the
	 * built-in ids 1 to 3 (income) and 10 to 21 (expense) exist.
	 */
	protected void initCategory() {
		List<Category> list = dbManager.loadListOfCategory();
		catIdSeed = 0;
		for (Category cat : list) {
			hashCategory.put(cat.catId, cat);
			// Example: stored ids 1, 5 and 120 leave the seed at 121.
			if (catIdSeed <= cat.catId)
				catIdSeed = cat.catId + 1;
		}
		
		// Built-in ids are fixed. A stored row with the same id keeps its user name and type, but
		// its default name and icon are refreshed.
		addDefaultCategory(Item.TYPE_INCOME, 1, R.string.cat_name_award, R.drawable.icon_cat_award);
		addDefaultCategory(Item.TYPE_INCOME, 2, R.string.cat_name_salary, R.drawable.icon_cat_salary);
		addDefaultCategory(Item.TYPE_INCOME, 3, R.string.cat_name_selling, R.drawable.icon_cat_selling);
		
		addDefaultCategory(Item.TYPE_EXPENSE, 10, R.string.cat_name_clothing, R.drawable.icon_cat_clothing);
		addDefaultCategory(Item.TYPE_EXPENSE, 11, R.string.cat_name_entertainment, R.drawable.icon_cat_entertainment);
		addDefaultCategory(Item.TYPE_EXPENSE, 12, R.string.cat_name_food, R.drawable.icon_cat_food);
		addDefaultCategory(Item.TYPE_EXPENSE, 13, R.string.cat_name_medical, R.drawable.icon_cat_medical);
		addDefaultCategory(Item.TYPE_EXPENSE, 14, R.string.cat_name_shopping, R.drawable.icon_cat_shopping);
		addDefaultCategory(Item.TYPE_EXPENSE, 15, R.string.cat_name_sport, R.drawable.icon_cat_sport);
		addDefaultCategory(Item.TYPE_EXPENSE, 16, R.string.cat_name_study, R.drawable.icon_cat_study);
		addDefaultCategory(Item.TYPE_EXPENSE, 17, R.string.cat_name_travel, R.drawable.icon_cat_travel);
		addDefaultCategory(Item.TYPE_EXPENSE, 18, R.string.cat_name_insurance, R.drawable.icon_cat_insurance);
		addDefaultCategory(Item.TYPE_EXPENSE, 19, R.string.cat_name_mortgage_payments, R.drawable.icon_cat_mortgage_payments);
		addDefaultCategory(Item.TYPE_EXPENSE, 20, R.string.cat_name_phone, R.drawable.icon_cat_phone);
		addDefaultCategory(Item.TYPE_EXPENSE, 21, R.string.cat_name_rent, R.drawable.icon_cat_rent);
		// Keeps ids below 100 for built-ins. Stored ids 1 to 21 give a seed of 22, which is raised
		// here to 100.
		if (catIdSeed < 100)
			catIdSeed = 100;
		
		Log.d(TAG, "Category list initialized");
		for (Category cat : hashCategory.values()) {
			Log.d(TAG, "Cat " + cat.catId + " name = " + cat.catName + " defName = " + cat.defCatName + " defNameId = " + cat.defCatNameId);
		}
	}
	
	/**
	 * For a missing id, a new category with an empty user name is stored through updateCategory,
	 * which also moves catIdSeed past the id. For an existing id, only the in-memory default name,
	 * name id and icon are refreshed, and the database row is not rewritten.
	 */
	protected void addDefaultCategory(int typeFilter, int id, int nameId, int imgId) {
		Category cat = getCategory(id);
		if (cat == null) {
			cat = new Category();
			cat.catId = id;
			cat.catName = "";
			cat.typeFilter = typeFilter;
			cat.defCatNameId = nameId;
			cat.defCatName = context.getString(nameId);
			cat.defCatImgId = imgId;
			// An image id of 0 or below leaves the category without a drawable.
			if (cat.defCatImgId > 0)
				cat.catImgDrawable = DataPool.resource.getDrawable(cat.defCatImgId);
			Log.d(TAG, "Default cat: " + cat.catId + " name = " + cat.catName
					+ " defName = " + cat.defCatName + " defNameId = " + cat.defCatNameId);
			updateCategory(cat);
		} else {
			cat.defCatNameId = nameId;
			cat.defCatName = context.getString(nameId);
			cat.defCatImgId = imgId;
			if (cat.defCatImgId > 0)
				cat.catImgDrawable = DataPool.resource.getDrawable(cat.defCatImgId);
			Log.d(TAG, "Default cat (overwrite): " + cat.catId + " name = " + cat.catName
					+ " defName = " + cat.defCatName + " defNameId = " + cat.defCatNameId);
		}
	}
	
	/**
	 * Linear scan that returns the first match in hash order, or null when none matches.
	 */
	public Category getSpecialCategoryByDefNameId(int nameId) {
		for (Category cat : hashCategory.values()) {
			if (cat.defCatNameId == nameId)
				return cat;
		}
		return null;
	}
	
	/**
	 * The result follows hash order, not id or name order.
	 */
	public List<Category> getEnabledCategoryList(int typeFilter) {
		List<Category> ret = new ArrayList<Category>();
		for (Category cat : hashCategory.values()) {
			// a filter of -1 accepts every type
			if (cat.typeFilter == typeFilter || typeFilter == -1) {
				if (!cat.isDisabled)
					ret.add(cat);
			}
		}
		return ret;
	}
	
	public Category getCategory(int catId) {
		return hashCategory.get(catId);
	}
	
	/**
	 * Disables instead of deleting, so the category stays in the map and getCategory still finds
	 * it. A category that is not in the map is left alone and reported as success.
	 */
	public boolean markCategoryAsUnuse(Category cat) {
		boolean ret = true;
		Category cached = hashCategory.get(cat.catId);
		if (cached != null) {
			cached.isDisabled = true;
			cat.isDisabled = true;
			ret = dbManager.updateCategory(cached);
		}
		return ret;
	}
	
	/**
	 * For a known id, only the name and type are copied onto the cached object (the disabled flag,
	 * defaults and icon stay) and the row is updated. For an unknown id, a negative id takes the
	 * seed (seed 100 gives id 100 and leaves 101), and a given id pushes the seed past itself. The
	 * object is cached only if the insert succeeds.
	 */
	public boolean updateCategory(Category newcat) {
		boolean ret = false;
		Category cat = hashCategory.get(newcat.catId);
		if (cat != null) {
			cat.catName = newcat.catName;
			cat.typeFilter = newcat.typeFilter;
			ret = dbManager.updateCategory(cat);
		} else {
			if (newcat.catId < 0) {
				newcat.catId = catIdSeed;
				catIdSeed += 1;
			} else {
				if (catIdSeed <= newcat.catId)
					catIdSeed = newcat.catId + 1;
			}
			ret = dbManager.addCategory(newcat);
			if (ret)
				hashCategory.put(newcat.catId, newcat);
		}
		return ret;
	}
	
	/**
	 * Also clears MonthCache's shared state, so no cached item outlives the reset.
	 */
	protected void cleanupCaching() {
		MonthCache.cleanup();
		hashCache = new Hashtable<Long, MonthCache>();
		dStartBalance = new Amount();
	}
	
	/**
	 * Stored month caches are accepted only if each one is valid and no two neighbours overlap
	 * after sorting. Any failure throws all caches away and rebuilds them from every item.
	 */
	protected void initCaching() {
		boolean errorFound = false;
		List<MonthCache> list = dbManager.loadListOfDBCache();
		// Sorting lets the check below compare only neighbours; the first entry is checked on its
		// own, so that loop starts at 1.
		Collections.sort(list, new ObjectComparator());
		if (list.size() > 0 && !list.get(0).isValid()) {
			errorFound = true;
		}
		if (!errorFound) {
			for (int i=1; i<list.size(); i++) {
				MonthCache prev = list.get(i-1);
				MonthCache curr = list.get(i);
				if (prev.period.overlap(curr.period) || !curr.isValid()) {
					errorFound = true;
					break;
				}
			}
		}
		if (!errorFound) {
			for (MonthCache dbcache : list) {
				hashCache.put(dbcache.period.getStart(), dbcache);
			}
		} else {
			Log.e(TAG, "Found cache error, recreate cache !");
			MonthCache.cleanup();
			dbManager.clearAllCache();
			
			// Set for the whole rebuild and cleared before the caches are written out explicitly
			// below.
			MonthCache.is_batch_processing = true;
			DatabaseManager.ItemCollection collection = dbManager.loadAllItem();
			Item item = null;
			ArrayList<MonthCache> oldGroup = new ArrayList<MonthCache>(); 
			for (;;) {
				// The item stream ends with null.
				item = collection.nextItem();
				if (item == null)
					break;
				// The first item of a month creates its cache; later items of that month are added
				// to it.
				long groupId = MonthCache.calcDBCacheId(item);
				MonthCache dbcache = hashCache.get(groupId);
				if (dbcache == null) {
					dbcache = new MonthCache(dbManager, item);
					hashCache.put(dbcache.period.getStart(), dbcache);
					
					// try to free memory
					oldGroup.add(dbcache);
					if (oldGroup.size() > 2) {
						MonthCache oldcache = oldGroup.get(0);
						oldcache.makeUnloaded();
					}
				} else {
					dbcache.addItem(item);
				}
			}
			MonthCache.is_batch_processing = false;
			// Every rebuilt cache is written back once batching is off.
			for (MonthCache cache : hashCache.values())
				cache.saveToDatabase();
		}
	}
	
	/**
	 * Sums over every month held; with no months the result is a fresh Amount.
	 */
	public Amount getTotalExpense() {
		Amount total = new Amount();
		for (MonthCache item : hashCache.values()) {
			total.add(item.getSumExpense());
		}
		return total;
	}
	
	public Amount getTotalIncome() {
		Amount total = new Amount();
		for (MonthCache item : hashCache.values()) {
			total.add(item.getSumIncome());
		}
		return total;
	}
	
	public Amount getCurrentBalance() {
		Amount total = new Amount();
		// Copies the start balance through its database form, so adding the month balances leaves
		// dStartBalance unchanged.
		total.fromDatabase(dStartBalance.toDatabase());
		for (MonthCache item : hashCache.values()) {
			total.add(item.getBalance());
		}
		return total;
	}
	
	public Amount getTodayExpense() {
		// Takes today, normalized by Util, finds its month cache and asks it for today's expense.
		// No cache for this month gives a fresh Amount.
		Calendar c = GregorianCalendar.getInstance();
		Util.normalizeCalendar(c);
		long groupId = Util.calcGroupStart(c.getTimeInMillis());
		MonthCache cache = hashCache.get(groupId);
		if (cache != null)
			return cache.getExpenseForDate(c.getTimeInMillis());
		return new Amount();
	}
	
	public Amount getThisMonthExpense() {
		Calendar c = GregorianCalendar.getInstance();
		Util.normalizeCalendar(c);
		long groupId = Util.calcGroupStart(c.getTimeInMillis());
		MonthCache cache = hashCache.get(groupId);
		if (cache != null)
			return cache.getSumExpense();
		return new Amount();
	}
	
	public Item getItem(int itemId) {
		// Returns a copy, so callers can edit it without changing the cached item; null when
		// MonthCache.getItem finds nothing.
		Item item = MonthCache.getItem(itemId);
		if (item != null)
			item = item.createCopy();
		return item;
	}
	
	/**
	 * The database row is removed first, and the cache is touched only if that succeeds. Returns
	 * true only when both steps succeed.
	 */
	public boolean deleteItem(int itemId) {
		boolean ret = false;
		Item item = MonthCache.getItem(itemId);
		if (item == null) {
			Log.e(TAG, "Error: deleting a non-exist item id = " + itemId);
		} else {
			if (!dbManager.deleteItem(item)) {
				Log.e(TAG, "Error: Failed deleting item " + item.itemId);
			} else {
				long groupId = MonthCache.calcDBCacheId(item);
				MonthCache dbcache = hashCache.get(groupId);
				if (dbcache != null) {
					ret = dbcache.deleteItem(itemId);
				} else {
					Log.e(TAG, "Fatal: item " + item.itemId + " without MonthCache !!!");
				}
			}
		}
		return ret;
	}
	
	public boolean updateItem(Item item) {
		Log.v(TAG, "Input item type = " + item.getTypeAsString() + "amount = " + item.amount);
		// Works on a copy, so the caller's object never enters a cache. After a successful save,
		// only the copy's itemId is written back to the caller.
		Item newItem = item.createCopy();
		long newGroupId = MonthCache.calcDBCacheId(newItem);
		Log.v(TAG, "NewItem item type = " + newItem.getTypeAsString() + "amount = " + newItem.amount);
		
		// The cached old version, read before saving, decides whether the item stays in its month
		// or moves.
		Item oldItem = MonthCache.getItem(item.itemId);
		MonthCache oldDbCache = null;
		long oldGroupId = -1;
		if (oldItem != null) {
			oldGroupId = MonthCache.calcDBCacheId(oldItem);
			oldDbCache = hashCache.get(oldGroupId);
			Log.v(TAG, "Cached item type = " + oldItem.getTypeAsString() + "amount = " + oldItem.amount);
		}
		
		// An unknown category is replaced by the first enabled category of the item's type, in map
		// order; with none, the id is kept.
		Category cat = getCategory(newItem.catId);
		if (cat == null) {
			List<Category> catList = getEnabledCategoryList(newItem.type);
			if (catList.size() > 0)
				newItem.catId = catList.get(0).catId;
		}
		
		boolean ret = false;
		if (!dbManager.saveItem(newItem)) {
			Log.e(TAG, "Error: Failed saving item " + newItem.itemId + " to database !");
		} else {
			item.itemId = newItem.itemId;
			// Same month: the item is updated in place. Moved, for example from March to April: it
			// is deleted from the old cache and then added to the new month's cache, which is
			// created if missing, and a failed delete stops with false. A new item, or an old one
			// with no cache, goes straight to adding.
			if (oldItem != null && oldDbCache != null && oldGroupId == newGroupId) {
				ret = oldDbCache.updateItem(newItem);
			} else if (oldDbCache != null && !oldDbCache.deleteItem(oldItem.itemId)) {
				Log.e(TAG, "Error: Failed deleting item " + newItem.itemId + " from old group !");
			} else {
				MonthCache dbcache = hashCache.get(newGroupId);
				if (dbcache != null) {
					ret = dbcache.addItem(newItem);
				} else {
					// A new cache built around the item counts as success, as in the rebuild in
					// initCaching.
					dbcache = new MonthCache(dbManager, newItem);
					hashCache.put(dbcache.period.getStart(), dbcache);
					ret = true;
				}
			}
		}
		
		return ret;
	}

	/**
	 * Only months whose period overlaps start to end are asked, and each filters by catId and
	 * itemType itself. The merged result is sorted across months with ObjectComparator.
	 */
	public ArrayList<Item> queryItem(long start, long end, int catId, int itemType) {
		ArrayList<Item> items = new ArrayList<Item>();
		for (MonthCache dbcache : hashCache.values()) {
			if (dbcache.period.overlap(start, end)) {
				List<Item> list = dbcache.queryItem(start, end, catId, itemType);
				items.addAll(list);
			}
		}
		Collections.sort(items, new ObjectComparator());
		return items;
	}
	
	public String getCountry() {
		return getStringConfig(KEY_CACHED_COUNTRY, null);
	}
	
	public boolean saveCountry(String country) {
		return saveConfig(KEY_CACHED_COUNTRY, country);
	}
	
	/**
	 * Resolved currency, kept until saveCurrency replaces it or importFromXml clears it.
	 */
	private Currency mCurrency = null;
	/**
	 * Always returns true; the currency in memory changes whatever the config write returns.
	 */
	public boolean saveCurrency(Currency currency) {
		saveConfig(KEY_CACHED_CURRENCY_CODE, currency.sCode);
		mCurrency = currency;
		return true;
	}
	
	public Currency getCurrency() {
		// Falls back to Common.defCurrencyCode when no code is stored or CurrencyList does not
		// find the stored one.
		if (mCurrency == null) {
			String currencyCode = getStringConfig(KEY_CACHED_CURRENCY_CODE, null);		
			if (currencyCode != null)
				mCurrency = CurrencyList.getCurrency(currencyCode);
			if (mCurrency == null)
				mCurrency = CurrencyList.getCurrency(Common.defCurrencyCode);
		}
		return mCurrency;
	}

	public String getCurrencyCode() {
		return getCurrency().sCode;
	}
	
	public boolean shouldShowCurrency() {
		// Shows the currency by default while the setting is unset.
		return getBooleanConfig(KEY_SHOW_CURRENCY, true);
	}
	
	public boolean saveShowCurrency(boolean showCurrency) {
		return saveConfig(KEY_SHOW_CURRENCY, (showCurrency ? VALUE_BOOLEAN_TRUE : VALUE_BOOLEAN_FALSE));
	}

	public int getDateFormatorIdentifier() {
		return getIntConfig(KEY_DATE_FORMATOR, DateFormator.DEFAULT_DATEFORMATOR_IDENTIFIER);
	}
	
	public boolean saveDateFormatorIdentifier(int iden) {
		// Applies the formator at once, then stores its id.
		Formator.setDateFormator(iden);
		return saveConfig(KEY_DATE_FORMATOR, iden);
	}
	
	public boolean saveNumberFormatorIdentifier(int iden) {
		Formator.setNumberFormator(iden);
		return saveConfig(KEY_NUMBER_FORMATOR, iden);
	}
	
	public int getNumberFormatorIdentifier() {
		return getIntConfig(KEY_NUMBER_FORMATOR, CurrencyFormator.DEFAULT_CURRENCY_FORMATOR_IDENTIFIER);
	}
	
	public boolean isFormatorInitialized() {
		if (configs.containsKey(KEY_DATE_FORMATOR)
				&& configs.containsKey(KEY_NUMBER_FORMATOR))
			return true;
		return false;
	}
	
	/**
	 * Stores the current ids, or the default ids when unset, so isFormatorInitialized becomes true.
	 */
	public boolean setupDefaultFormator() {
		saveDateFormatorIdentifier(getDateFormatorIdentifier());
		saveNumberFormatorIdentifier(getNumberFormatorIdentifier());
		return true;
	}
	
	protected void cleanupConfig() {
		configs = new Hashtable<String, String>();
	}
	
	protected void initConfig() {
		// Replaces the whole map with what the database holds.
		configs = dbManager.loadAllConfig();
	}
	
	public boolean saveConfig(String key, int val) {
		return saveConfig(key, "" + val);
	}
	
	public boolean saveConfig(String key, String val) {
		boolean ret = false;
		// The map is updated only when the database write succeeds, so it never holds a value the
		// database refused.
		if (dbManager.saveConfig(key, val)) {
			configs.put(key, val);
			ret = true;
		}
		return ret;
	}
	
	public String getStringConfig(String key, String defVal) {
    	String val = configs.get(key);
    	return val != null ? val : defVal;
    }
    
    /**
     * Any stored value other than TRUE, case ignored, reads as false (for example "yes" gives
     * false); only a missing key yields defVal.
     */
    public boolean getBooleanConfig(String key, boolean defVal) {
    	String val = configs.get(key);
    	if (val != null) {
    		if (val.equalsIgnoreCase(VALUE_BOOLEAN_TRUE))
    			defVal = true;
    		else
    			defVal = false;
    	}
    	return defVal;
    }
    
    /**
     * A value that does not parse prints its stack trace and yields defVal, so "12" gives 12 and
     * "abc" gives defVal.
     */
    public int getIntConfig(String key, int defVal) {
    	String val = configs.get(key);
    	if (val != null) {
    		try {
    			defVal = Integer.parseInt(val);
    		} catch (Throwable ex) {
    			ex.printStackTrace();
    		}
    	}
    	return defVal;
    }
    
    /**
     * Writes a moneymanager root holding three tables in order: categories, settings, then items,
     * each record a list of key/value pairs.
     */
    public boolean exportToXml(String filepath) throws IOException {
    	XmlExporter exp = new XmlExporter(filepath);
    	exp.openEntry("moneymanager");
    	
    	List<Category> catList = dbManager.loadListOfCategory();
    	exp.openEntry("category_table");
    	for (Category cat : catList) {
    		// A category is kept when defCatNameId is 0 or its user name is non-blank; the others
    		// are left out, and built-in ones are recreated by initCategory on the importing side.
    		if (cat.defCatNameId == 0 || (cat.catName != null && cat.catName.trim().length() > 0))
       			exp.saveObject("category_item", cat.toXmlItem());
    	}
    	exp.closeEntry("category_table");
    	
    	Hashtable<String, String> conf = dbManager.loadAllConfig();
    	exp.openEntry("common_table");
    	for (String key : conf.keySet()) {
    		// dbver is left out, so an import never overwrites the target database's own value
    		// under that key.
    		if (key.equals("dbver"))
    			continue;
    		String val = conf.get(key);
    		List<Pair> saveItem = new ArrayList<Pair>();
    		saveItem.add(new Pair("skey", key));
    		saveItem.add(new Pair("svalue", val));
    		exp.saveObject("common_item", saveItem);
    	}
    	exp.closeEntry("common_table");
    	
    	DatabaseManager.ItemCollection collection = dbManager.loadAllItem();
    	exp.openEntry("item_table");
    	for (;;) {
    		// The item stream ends with null.
    		Item item = collection.nextItem();
    		if (item == null)
    			break;
    		exp.saveObject("item_item", item.toXmlItem());
    	}
    	exp.closeEntry("item_table");
    	
    	exp.closeEntry("moneymanager");
    	exp.close();
    	return true;
    }
    
    /**
     * Parses the file with SAX and applies each finished record through updateCategory, saveConfig
     * or updateItem, so imported data merges into what is already there. Returns false on any
     * failure, and records applied before that point stay applied.
     */
    public boolean importFromXml(String filepath) {
    	boolean ret = true;
    	try {
			FileInputStream fin = new FileInputStream(filepath);
			SAXParserFactory spf = SAXParserFactory.newInstance();
			// the handler reads localName, which only a namespace-aware parser fills in
			spf.setNamespaceAware(true);
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();	
			// keep external entities out where the parser supports it
			try {
				xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (SAXException ignored) {
			}
			
			MyXMLHandler myXmlHandler = new MyXMLHandler();
			xr.setContentHandler(myXmlHandler);
			
			// Batch mode covers the parse and is cleared after it whether or not the parse
			// succeeded.
			MonthCache.is_batch_processing = true;
			try {
				xr.parse(new InputSource(fin));
			} finally {
				fin.close();
			}
		} catch (Throwable e) {
			// Any failure, including a parse error partway through, gives false.
			ret = false;
		}
		MonthCache.is_batch_processing = false;
		// Only caches changed during the batch are written back, also when the file breaks off.
		for (MonthCache cache : hashCache.values()) {
			if (cache.isModified())
				cache.saveToDatabase();
		}
		// restored settings take effect now: the currency is looked up again and the formators are
		// switched
		mCurrency = null;
		// Falls back to the default ids when the file held no formator settings.
		Formator.setDateFormator(getDateFormatorIdentifier());
		Formator.setNumberFormator(getNumberFormatorIdentifier());
    	return ret;
    }
    
    /**
     * Builds one object for each category_item, common_item or item_item element, fills it from
     * the text of its child elements, and hands it to the pool when the element closes. Records
     * are expected to be flat: each child's end tag applies that child's text to the open object.
     */
    class MyXMLHandler extends DefaultHandler {
        protected Object currentElement = null;
        protected String currentValue = null;

        @Override
        public void startElement(String uri, String localName, String qName,
                Attributes attributes)
        throws SAXException {
            if (localName.equals("moneymanager")) {
            	// the root element carries no data
            } else if (localName.equals("category_item")) {
            	currentElement = new Category();
            } else if (localName.equals("common_item")) {
            	currentElement = new Config();
            } else if (localName.equals("item_item")) {
            	currentElement = new Item();
            }
            // Text is reset at every start tag, so when a child closes, currentValue holds only
            // that child's text.
            this.currentValue = "";
        }

        @Override
        public void endElement(String uri, String localName, String qName)
        throws SAXException {
        	// Closing a record applies it and clears currentElement, so the field step below is
        	// skipped for the record's own end tag.
        	if (localName.equals("category_item")) {
            	updateCategory((Category)currentElement);
            	currentElement = null;
            } else if (localName.equals("common_item")) {
            	Config cf = (Config)currentElement;
            	saveConfig(cf.skey, cf.svalue);
            	currentElement = null;
            } else if (localName.equals("item_item")) {
            	updateItem((Item)currentElement);
            	currentElement = null;
            }
            
            // Any other end tag is a field of the open record. Tags outside a record, such as the
            // table tags, do nothing because currentElement is null.
            if (currentElement != null) {
            	// An error from a bad field value, such as a non-numeric id, is swallowed, so only
            	// that field is lost and the rest of the record still imports.
            	try {
            		if (currentElement instanceof Category) {
                    	Category cat = (Category)currentElement;
                    	cat.onXmlImport(localName, currentValue);
                    } else if (currentElement instanceof Item) {
                    	Item item = (Item)currentElement;
                    	item.onXmlImport(localName, currentValue);
                    } else if (currentElement instanceof Config) {
                    	Config config = (Config)currentElement;
                    	if (localName.equals("skey"))
                    		config.skey = currentValue;
                    	else if (localName.equals("svalue"))
                    		config.svalue = currentValue;
                    }
            	} catch(Throwable ex) {
            	}
            }
        }

        @Override
        public void characters(char[] ch, int start, int length)
        throws SAXException {
            // The parser may hand an element's text in several pieces, around escaped characters.
            this.currentValue += new String(ch, start, length);
        }
        
        /**
         * Holds one settings key and value until its common_item closes.
         */
        class Config {
        	public String skey;
        	public String svalue;
        }
    }
}
