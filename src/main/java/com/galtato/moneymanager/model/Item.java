/*
 * Holds one income or expense entry: type, category and account ids, an Amount, a description and
 * a date. Each way of setting the date passes the calendar through Util.normalizeCalendar, and
 * miliseconds caches the result, so dates must be changed through setTime or setTimeMiliSeconds
 * and not on the calendar itself. The fields are converted to and from database rows, Intent
 * extras and XML key/value pairs, and the amount always travels as its toDatabase long.
 */
package com.galtato.moneymanager.model;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.galtato.moneymanager.util.Amount;
import com.galtato.moneymanager.util.Pair;
import com.galtato.moneymanager.util.Util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class Item {

    public static final int TYPE_EXPENSE = 0;
    public static final int TYPE_INCOME = 1;

    /**
     * -1 means not yet stored; DatabaseManager.saveItem inserts when the id is negative and
     * updates otherwise.
     */
    public int itemId = -1;
    public int type = TYPE_EXPENSE;
    public int catId;
    public int account; //from which account.
    /**
     * Kept equal to the normalized calendar time and read for the database and XML export.
     */
    private long miliseconds = 0;
    /**
     * Normalizes after setting, so getMiliSeconds can differ from l.
     */
    public void setTimeMiliSeconds( long l ) {
        calendar.setTimeInMillis( l );
        Util.normalizeCalendar( calendar );
        miliseconds = calendar.getTimeInMillis();
    }
    public int getYear() { return calendar.get(Calendar.YEAR); }
    /**
     * Zero-based, as in Calendar: January is 0.
     */
    public int getMonth() { return calendar.get(Calendar.MONTH); }
    public int getDay() { return calendar.get(Calendar.DAY_OF_MONTH); }

    public long getMiliSeconds() { return miliseconds; }
    /**
     * m is zero-based, so setTime(y, 0, 15) means the 15th of January; calendar.set changes only
     * year, month and day and leaves the remaining fields to normalizeCalendar.
     */
    public void setTime( int y, int m, int d ) {
        calendar.set(y, m, d);
        Util.normalizeCalendar( calendar );
        miliseconds = calendar.getTimeInMillis();
    }
    public Date getTime() { return calendar.getTime(); }

    /**
     * Returns a clone so callers cannot move the date without miliseconds being refreshed.
     */
    public Calendar getCalendar() { return (Calendar)calendar.clone(); }

    public Amount amount = new Amount();
    public String desc = "";
    //the reference object if any
    public Object refer;

    //private data
    private Calendar calendar = null;

    /**
     * Starts at the current time, normalized.
     */
    public Item() {
        calendar = GregorianCalendar.getInstance();
        Util.normalizeCalendar( calendar );
        miliseconds = calendar.getTimeInMillis();
    }

    /**
     * Rebuilds the amount from its toDatabase value instead of keeping the caller's reference.
     */
    public static Item createExpense( Amount amount, String desc, int account ) {
        Item item = new Item();
        item.type = TYPE_EXPENSE;
        item.desc = desc;
        item.amount = Amount.createAmountFromDatabase( amount.toDatabase() );
        item.account = account;
        return item;
    }


    /**
     * Writes only type, category and date into newItem; its id, amount, description and account
     * stay as they were.
     */
    public void similarTo( Item newItem ) {
        newItem.type = type;
        newItem.catId = catId;
        newItem.setTimeMiliSeconds( miliseconds );
    }

    /**
     * Keeps itemId, so saving the copy updates the same row instead of inserting one; refer is not
     * copied.
     */
    public Item createCopy() {
        Item item = new Item();
        item.itemId = this.itemId;
        item.type = this.type;
        item.catId = this.catId;
        item.amount = Amount.createAmountFromDatabase( amount.toDatabase() );
        item.desc = this.desc;
        item.setTimeMiliSeconds( miliseconds );
        item.account = this.account;
        return item;
    }

    /**
     * Overwrites every stored field of desItem, itemId included, but not refer.
     */
    public void copyInfoTo( Item desItem ) {
        desItem.itemId = this.itemId;
        desItem.type = this.type;
        desItem.catId = this.catId;
        desItem.amount = Amount.createAmountFromDatabase( amount.toDatabase() );
        desItem.desc = this.desc;
        desItem.setTimeMiliSeconds( miliseconds );
        desItem.account = this.account;
    }

    public String getTypeAsString() {
        String p = "Unknow";
        if( type == Item.TYPE_EXPENSE ) p = "Expense";
        else if( type == Item.TYPE_INCOME ) p = "Income";
        else {
            Log.e( "Item", "Fatal: unknow item type - " + type);
        }
        return p;
    }

    /**
     * Only type, category, amount and description are passed; date, account and id are not.
     */
    public void toIntent( Intent intent )
    {
        intent.putExtra("deftype", type );
        intent.putExtra("catid", catId );
        intent.putExtra("amount", amount.toDatabase() );
        intent.putExtra("desc", desc );
    }

    /**
     * Reverse of toIntent: a missing or negative catid keeps the current category, a missing
     * amount becomes 0 and a missing desc becomes an empty string.
     */
    public void fromBundle( Bundle extra ) {
        type = extra.getInt("deftype", Item.TYPE_EXPENSE );
        int tcid = extra.getInt("catid", -1);
        if( tcid >= 0 )
            catId = tcid;
        amount.fromDatabase( extra.getLong("amount", 0 ) );
        desc = extra.getString("desc");
        if( desc == null ) desc = "";
    }

    /**
     * Keys match the database column names; itemId is not exported, so an item that onXmlImport
     * fills keeps its current id, which is -1 on a fresh Item, and saveItem then inserts it as
     * new.
     */
    public List< Pair > toXmlItem() {

        List< Pair > items = new ArrayList< Pair >();
        items.add( new Pair( "type", "" + type) );
        items.add( new Pair( "catid", "" + catId) );
        items.add( new Pair( "amount", "" + amount.toDatabase()) );
        items.add( new Pair( "desc", desc) );
        items.add( new Pair( "date", "" + miliseconds) );
        items.add( new Pair( "accountid", "" + account) );
        return items;
    }

    /**
     * Called once per element; unknown names are ignored and the result is always true. A
     * non-numeric value for a numeric key throws NumberFormatException.
     */
    public boolean onXmlImport( String localName, String currentValue ) {
        if( localName.equals( "type" ) ) type = Integer.parseInt( currentValue );
        else if( localName.equals( "catid" ) ) catId = Integer.parseInt( currentValue );
        else if( localName.equals( "amount" ) ) amount.fromDatabase( Long.parseLong( currentValue ) );
        else if( localName.equals( "desc" ) ) desc = currentValue;
        else if( localName.equals( "date" ) ) setTimeMiliSeconds( Long.parseLong( currentValue ) );
        else if( localName.equals( "accountid" ) ) account = Integer.parseInt( currentValue );

        Log.d( "Item", "key = " + localName + " val = " + currentValue + " am = " + this.amount.toDatabase() );
        return true;
    }

}
