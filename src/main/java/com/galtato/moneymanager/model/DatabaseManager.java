/*
 * Wraps one writable SQLite database that holds items, categories, cached sums per period and
 * key/value settings, and converts between its rows and the model objects. The constructor opens
 * the database through the inner helper. On first open the helper creates the four tables and
 * seeds two settings; when the schema version changes it drops and recreates them all. Every
 * method uses the same handle, so close must be called last. Item rows are read either as a
 * date-range list or lazily through an ItemCollection that walks an open cursor, and createItem
 * maps the columns for both. Writes return true only when SQLite reports a new row id or at least
 * one changed row.
 */
package com.galtato.moneymanager.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class DatabaseManager {

    /**
     * Opened once in the constructor and shared by every query; wipeData hands it to the helper.
     */
    private SQLiteDatabase sqliteDatabase = null;
    private DBHelper dbHelper = null;

    public DatabaseManager(Context context) {
        dbHelper = new DBHelper(context);
        // getWritableDatabase runs DBHelper.onCreate or onUpgrade when the file is new or at an
        // older version, so the tables exist before any method below runs.
        sqliteDatabase = dbHelper.getWritableDatabase();
    }

    /**
     * Closes the handle before the helper; nothing on this object may be called afterwards.
     */
    public void close() {
        sqliteDatabase.close();
        dbHelper.close();
    }

    /**
     * Drops all four tables on the open handle and recreates them with the two default settings.
     */
    public void wipeData() {
        dbHelper.wipeData(sqliteDatabase);
    }

    /**
     * Each row is put into the map under its skey, so a later row with the same key overwrites an
     * earlier one; an empty table gives an empty map.
     */
    public Hashtable< String, String > loadAllConfig() {
        Hashtable< String, String > configs = new Hashtable< String, String >();
        Cursor cursor = sqliteDatabase.query(DBHelper.DB_TABLE_COMMON, new String[] { "skey","svalue" },
                            null, null, null, null, null );
        if (cursor.moveToFirst()) {
            do {
                String skey = cursor.getString(0);
                String svalue = cursor.getString(1);
                configs.put(skey, svalue);
            } while (cursor.moveToNext());
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return configs;
    }

    /**
     * Upsert: it first updates the rows that match the key, and only when none changed does it
     * insert a new row, so saving "start_balance" twice leaves one row. Returns false only when
     * that insert fails.
     */
    public boolean saveConfig(String key, String value) {

        Log.v("DataPool", "Saving config " + key + " = " + value);
        ContentValues initialValues = new ContentValues();
        initialValues.put("svalue", value);
        if( sqliteDatabase.update(DBHelper.DB_TABLE_COMMON, initialValues, "skey = ?", new String[] { key }) <= 0 ) {
            initialValues.put("skey", key );
            if( sqliteDatabase.insert(DBHelper.DB_TABLE_COMMON, null, initialValues) < 0 ) {
                return false;
            }
        }
        return true;
    }

    /**
     * Builds one Category per row in table order; disabled is stored as 1 or 0, and any value
     * other than 1 reads as enabled.
     */
    public List<Category> loadListOfCategory() {

        Cursor cursor = sqliteDatabase.query(DBHelper.DB_TABLE_CATEGORY, new String[] { "id","name","type","disabled"},
                null, null, null, null, null );
        List<Category> list = new ArrayList<Category>();
        if (cursor.moveToFirst()) {
            do {
                Category cat = new Category();
                cat.catId   = cursor.getInt( 0 );
                cat.catName = cursor.getString( 1 );
                cat.typeFilter = cursor.getInt( 2 );
                cat.isDisabled = (cursor.getInt( 3 ) == 1 );

                list.add(cat);
                Log.d( "DatabaseManager", "Found cat " + cat.catId + " Name = " + cat.catName );
            } while ( cursor.moveToNext() );
        }

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return list;
    }

    /**
     * Rewrites the name, type and disabled flag of the row whose id equals cat.catId; the id
     * itself never changes, and false means no row has that id.
     */
    public boolean updateCategory( Category cat ) {

        ContentValues initialValues = new ContentValues();
        initialValues.put("name", cat.catName );
        initialValues.put("type", cat.typeFilter );
        initialValues.put("disabled", ( ((cat.isDisabled) ? 1 : 0) ) );

        Log.d( "DatabaseManager", "updateCategory " + cat.catId + " name = " + cat.catName );
        return (sqliteDatabase.update(DBHelper.DB_TABLE_CATEGORY, initialValues, "id = " + cat.catId, null) > 0);
    }

    /**
     * Inserts with the caller's catId as primary key, so a duplicate id makes insert return -1 and
     * this method return false; unlike addCache it does not write an id back.
     */
    public boolean addCategory( Category cat ) {

        ContentValues initialValues = new ContentValues();
        initialValues.put("id", cat.catId );
        initialValues.put("name", cat.catName );
        initialValues.put("type", cat.typeFilter );
        initialValues.put("disabled", ( ((cat.isDisabled) ? 1 : 0) ) );

        int newid = (int)sqliteDatabase.insert(DBHelper.DB_TABLE_CATEGORY, null, initialValues );
        if( newid >= 0 ) {
            Log.d( "DatabaseManager", "addCategory " + cat.catId + " name = " + cat.catName );
            return true;
        }
        return false;
    }

    /**
     * Relies on the column order id, type, catid, amount, desc, date, accountid, which both item
     * queries use; changing either projection means changing these indexes. The date goes through
     * setTimeMiliSeconds and is normalized there.
     */
    private Item createItem( Cursor cursor ) {
        Item item = new Item();
        item.itemId = cursor.getInt(0);
        item.type = cursor.getInt(1);
        item.catId = cursor.getInt(2);
        item.amount.fromDatabase(cursor.getLong(3));
        item.desc = cursor.getString(4);
        item.setTimeMiliSeconds(cursor.getLong(5));
        item.account = cursor.getInt(6);

        return item;
    }

    /**
     * Returns every item sorted by date ascending without reading any row yet; the cursor stays
     * open until ItemCollection.nextItem runs past the last row.
     */
    public ItemCollection loadAllItem() {

        Cursor cursor = sqliteDatabase.query(DBHelper.DB_TABLE_ITEM, new String[] { "id","type","catid","amount","desc","date","accountid"},
                null, null, null, null, "date asc" );
        ItemCollection collection = new ItemCollection( cursor );
        return collection;
    }

    /**
     * Selects the half-open range [lFrom, lTo) by date: with lFrom 1000 and lTo 2000, an item at
     * 1000 is included and one at 2000 is not, so ranges that share a bound never count an item
     * twice.
     */
    public List<Item> loadListOfItem( long lFrom, long lTo ) {

        List<Item> list = new ArrayList<Item>();

        Cursor cursor = sqliteDatabase.query(DBHelper.DB_TABLE_ITEM, new String[] { "id","type","catid","amount","desc","date","accountid"},
                "(date >= " + lFrom + ") and (date < " + lTo + ")", null, null, null, "date asc" );
        if (cursor.moveToFirst()) {
            do {
                Item item = createItem( cursor );
                list.add( item );
                Log.d( "DatabaseManager", "Found item " + item.itemId+ " dsc = " + item.desc + " am = " + item.amount );
            } while (cursor.moveToNext());
        }

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return list;
    }

    /**
     * A negative itemId marks a new item: it is inserted and receives the new row id, or -1 if the
     * insert fails. Any other id updates that row, and false means no such row exists.
     */
    public boolean saveItem( Item item ) {

        boolean result = false;
        ContentValues cval = new ContentValues();
        cval.put("type", item.type );
        cval.put("catid", item.catId );
        cval.put("amount", item.amount.toDatabase() );
        cval.put("desc", item.desc );
        cval.put("date", item.getMiliSeconds() );
        cval.put("accountid", item.account );

        if( item.itemId < 0 ) {
            item.itemId = (int) sqliteDatabase.insert(DBHelper.DB_TABLE_ITEM, null, cval );
            Log.d( "DatabaseManager", "Saving item "+ item.itemId +" to database");
            result = (item.itemId >= 0);
        }
        else {
            Log.d( "DatabaseManager", "Updating item "+ item.itemId +" to database");
            int affect = sqliteDatabase.update(DBHelper.DB_TABLE_ITEM, cval, "id = "+item.itemId, null );
            result = ( affect > 0 );
        }
        return result;
    }

    public boolean deleteItem( Item item ) {
        Log.d( "DatabaseManager", "Delete item " + item.itemId +" to database" );
        int iRet = sqliteDatabase.delete(DBHelper.DB_TABLE_ITEM, "id=" + item.itemId, null);
        return ( iRet > 0 );
    }

    /**
     * Loads every cached period sorted by start and gives each MonthCache this manager, its row id
     * and both sums.
     */
    public List<MonthCache> loadListOfDBCache() {
        List<MonthCache> list = new ArrayList<MonthCache>();

        Cursor cursor = sqliteDatabase.query(DBHelper.DB_TABLE_CACHE, new String[] { "id","start","end","sumincome","sumexpense" },
                null, null, null, null, "start asc" );
        if (cursor.moveToFirst()) {
            do {
                int id = cursor.getInt( 0 );
                long start = cursor.getLong(1);
                long end = cursor.getLong(2);
                long sum_income = cursor.getLong(3);
                long sum_expense = cursor.getLong(4);

                MonthCache dbCache = new MonthCache( this, id, start, end, sum_income, sum_expense);
                list.add(dbCache);
                Log.d( "DatabaseManager", "Found cache f = " + dbCache.period.getStart() + " t = " +
                        dbCache.period.getEnd() + " ex = " + dbCache.getSumExpense() + " in = " + dbCache.getSumIncome() );
            } while (cursor.moveToNext());
        }

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return list;
    }

    /**
     * Writes the period bounds and both sums back to the row whose id is cache.id; returns false
     * if that row is gone.
     */
    public boolean updateCache( MonthCache cache ) {

        ContentValues initialValues = new ContentValues();
        initialValues.put("start", cache.period.getStart() );
        initialValues.put("end", cache.period.getEnd() );
        initialValues.put("sumincome", cache.getSumIncome().toDatabase() );
        initialValues.put("sumexpense", cache.getSumExpense().toDatabase() );

        Log.d( "DatabaseManager", "Update cache f = " + cache.period.getStart() + " t = " +
                cache.period.getEnd() + " ex = " + cache.getSumExpense() + " in = " + cache.getSumIncome() );
        return (sqliteDatabase.update(DBHelper.DB_TABLE_CACHE, initialValues, "id = " + cache.id, null) > 0);
    }

    /**
     * On success the generated row id is stored in cache.id, so later updateCache and deleteCache
     * calls target this row.
     */
    public boolean addCache( MonthCache cache ) {

        ContentValues initialValues = new ContentValues();
        initialValues.put("start", cache.period.getStart() );
        initialValues.put("end", cache.period.getEnd() );
        initialValues.put("sumincome", cache.getSumIncome().toDatabase() );
        initialValues.put("sumexpense", cache.getSumExpense().toDatabase() );

        int newid = (int)sqliteDatabase.insert(DBHelper.DB_TABLE_CACHE, null, initialValues );
        if( newid >= 0 ) {
            Log.d( "DatabaseManager", "Add cache f = " + cache.period.getStart() + " t = " +
                    cache.period.getEnd() + " ex = " + cache.getSumExpense() + " in = " + cache.getSumIncome() );
            cache.id = newid;
            return true;
        }
        return false;

    }

    public boolean deleteCache( MonthCache cache ) {
        Log.d( "DatabaseManager", "Delete cache f = " + cache.period.getStart() + " t = " +
                cache.period.getEnd() + " ex = " + cache.getSumExpense() + " in = " + cache.getSumIncome() );
        return (sqliteDatabase.delete(DBHelper.DB_TABLE_CACHE, "id=" + cache.id, null) > 0);
    }

    /**
     * The where clause "1" matches every row; the result is false when the table was already
     * empty.
     */
    public boolean clearAllCache() {
        return (sqliteDatabase.delete(DBHelper.DB_TABLE_CACHE, "1", null) > 0);
    }




    /**
     * Owns the schema. A change of DATABASE_VERSION triggers onUpgrade, which discards all stored
     * data rather than migrating it.
     */
    public class DBHelper extends SQLiteOpenHelper {

        /**
         * Set whenever onCreate runs, including the recreation in wipeData or onUpgrade; nothing
         * resets it to false.
         */
        protected boolean is_new_created = false;

        protected static final String  DATABASE_NAME = "moneymanager.db";
        /**
         * Raising this number makes the next open call onUpgrade, which drops every table.
         */
        protected static final int     DATABASE_VERSION = 4;

        protected static final String CREATE_STM = "CREATE TABLE IF NOT EXISTS ";
        protected static final String DROP_STM = "DROP TABLE IF EXISTS ";

        protected static final String DB_TABLE_ITEM = "tbItem";
        /**
         * Item ids come from autoincrement, and saveItem takes the returned row id as the item's
         * id.
         */
        protected static final String DB_CREATE_TABLE_ITEM =
                CREATE_STM + DB_TABLE_ITEM + "(id integer primary key autoincrement, " +
                        "type integer, " +
                        "catid integer, " +
                        "amount real, " +
                        " desc text, " +
                        "date long, accountid integer)";
        protected static final String DB_DROP_TABLE_ITEM = DROP_STM + DB_TABLE_ITEM;


        protected static final String DB_TABLE_CATEGORY = "tbCategory";
        /**
         * Category ids are not autoincrement; callers supply them through addCategory.
         */
        protected static final String DB_CREATE_TABLE_CATEGORY = CREATE_STM + DB_TABLE_CATEGORY + "(" +
                "id integer not null primary key, " +
                "name text, " +
                "type integer, " +
                "disabled integer)";
        protected static final String DB_DROP_TABLE_CATEGORY = DROP_STM + DB_TABLE_CATEGORY;

        protected static final String DB_TABLE_COMMON = "tbCommon";
        /**
         * The settings table has no key constraint; saveConfig's update-then-insert is what keeps
         * one row per key.
         */
        protected static final String DB_CREATE_TABLE_COMMON = CREATE_STM + DB_TABLE_COMMON + "(skey text, svalue text)";
        protected static final String DB_DROP_TABLE_COMMON = DROP_STM + DB_TABLE_COMMON;


        protected static final String DB_TABLE_CACHE = "tbCache";
        protected static final String DB_CREATE_TABLE_CACHE = CREATE_STM + DB_TABLE_CACHE + "(id integer primary key autoincrement, start long, end long, " +
                " sumincome double, sumexpense double)";
        protected static final String DB_DROP_TABLE_CACHE = DROP_STM + DB_TABLE_CACHE;


        SQLiteDatabase sqliteDatabase = null;

        public DBHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.v( "DBHelper", "onCreate");
            is_new_created = true;
            try
            {
                db.execSQL( DB_CREATE_TABLE_ITEM );
                db.execSQL( DB_CREATE_TABLE_CATEGORY );
                db.execSQL( DB_CREATE_TABLE_CACHE );
                db.execSQL( DB_CREATE_TABLE_COMMON );

                // The seed rows need the settings table created just above.
                db.execSQL( DB_INIT_TABLE_COMMON_DBVER );
                db.execSQL( DB_INIT_TABLE_COMMON_START_BALANCE );

            } catch( SQLException cause ) {
                Log.v( "DBHelper", "onCreate error = " + cause.getMessage() );
                cause.printStackTrace();
            }
        }

        public boolean isNewCreated() { return is_new_created; }

        /**
         * Same drop-and-recreate as onUpgrade, callable at any time; the drops use IF EXISTS, so a
         * missing table is no error.
         */
        public void wipeData( SQLiteDatabase db ) {
            //drop all the table and recreate
            try
            {
                db.execSQL( DB_DROP_TABLE_ITEM );
                db.execSQL( DB_DROP_TABLE_CATEGORY );
                db.execSQL( DB_DROP_TABLE_CACHE );
                db.execSQL( DB_DROP_TABLE_COMMON );
            } catch( SQLException cause ) {
                Log.v( "DBHelper", "onUpgrade error = " + cause.getMessage() );
                cause.printStackTrace();
            }
            // Recreation leaves empty tables except for the two default settings.
            onCreate( db );
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.v( "DBHelper", "onUpgrade");

            //drop all the table and recreate
            try
            {
                db.execSQL( DB_DROP_TABLE_ITEM );
                db.execSQL( DB_DROP_TABLE_CATEGORY );
                db.execSQL( DB_DROP_TABLE_CACHE );
                db.execSQL( DB_DROP_TABLE_COMMON );
            } catch( SQLException cause ) {
                Log.v( "DBHelper", "onUpgrade error = " + cause.getMessage() );
                cause.printStackTrace();
            }
            onCreate( db );
        }

        // common config default value
        protected static final String DB_INIT_TABLE_COMMON_DBVER = "INSERT INTO " + DB_TABLE_COMMON + "(skey, svalue) VALUES ('dbver', '1')";
        protected static final String DB_INIT_TABLE_COMMON_START_BALANCE = "INSERT INTO " + DB_TABLE_COMMON + "(skey, svalue) VALUES ('start_balance', '0')";
    }


    /**
     * Lazily turns the rows of a cursor from loadAllItem into Items, one per call.
     */
    public class ItemCollection {

        private Cursor cursor;
        /**
         * True until the first successful read, which must use moveToFirst instead of moveToNext.
         */
        private boolean first = true;
        public ItemCollection( Cursor crs ) {
            cursor = crs;
        }

        /**
         * Returns the next Item, or null once the rows run out, closing the cursor at that point;
         * every later call also returns null because the cursor is closed. A caller that stops
         * early leaves the cursor open.
         */
        public Item nextItem() {
            if( cursor != null && !cursor.isClosed() ) {
                if( first ) {
                    if( cursor.moveToFirst() ) {
                        first = false;
                        return createItem(cursor);
                    }
                }
                else {
                    if( cursor.moveToNext() ) {
                        return createItem(cursor);
                    }
                }
                cursor.close();
            }

            return null;
        }
    }

}
