/*
 * Runs checks of the money-manager model on the device and reports each mismatch with Log.e
 * instead of stopping. onResume starts a worker thread whose run calls only testAmount, which
 * sends up to a million decimal strings through Amount and back. test1 and test2 compare
 * DataPool's stored balance, totals and items with sums worked out here; test2 first fills the
 * store with random items through DataGenerator. test2 calls DataPool.init before use and later
 * calls uninit and then init again, so the later checks read what was stored. All validateTrue
 * overloads and validateList only log, so a run goes on past every mismatch.
 */
package com.galtato.moneymanager.test;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.galtato.moneymanager.ReportsView;
import com.galtato.moneymanager.core.R;
import com.galtato.moneymanager.model.Category;
import com.galtato.moneymanager.model.DataPool;
import com.galtato.moneymanager.model.Item;
import com.galtato.moneymanager.model.MonthPeriod;
import com.galtato.moneymanager.util.Amount;
import com.galtato.moneymanager.util.Util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Random;

public class Testing extends Activity implements Runnable {
	
	public static String TAG = Testing.class.getSimpleName();
	
	TextView tview;
	
	@Override public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.test_view);

		tview = (TextView) findViewById(R.id.textView1);
		
    }
	
	@Override
	public void onResume() {
		
		super.onResume();
		
		// A new thread is started on every resume, so pausing and resuming the activity runs
		// testAmount again alongside any run still in progress.
		Thread th = new Thread(this);
		th.start();
		
	}
	
	public void run () {
		
		testAmount();
		
	}

	/**
	 * Normalises only cmp: when a '.' appears after the first character, it drops one trailing '0'
	 * and then a trailing '.', so "3.50" becomes "3.5" and "3.0" becomes "3", while "3.5" stays
	 * the same. The check itself is plain string equality with ref.
	 */
	protected void validateNumber(String ref, String cmp, String msg) {
		if (cmp.indexOf('.') > 0) {
			if (cmp.length() > 0 && cmp.charAt(cmp.length()-1) == '0') {
				cmp = cmp.substring(0, cmp.length()-1);				
			}

			if (cmp.length() > 0 && cmp.charAt(cmp.length()-1) == '.') {
				cmp = cmp.substring(0, cmp.length()-1);				
			}

		}
		validateTrue(ref.equals(cmp), msg+" | "+ref + " vs " + cmp);
	}
	
	public void testAmount() {
		Log.i(TAG, ">>>> Validating Amount algorithm");
		// The loops build inputs from "0.0" to "9999.99", with the fraction written without
		// padding (sub 5 gives "7.5", not "7.05"). A thrown exception prints its trace and leaves
		// both loops through the outer label, while a value mismatch is only logged and the loop
		// goes on.
		outer:
		for (int idx=0; idx<10000; idx++) {
			for (int sub=0; sub<100; sub++) {
				try {
					String inp = idx + "." + sub; 
					Amount am = new Amount();
					am.fromString(inp);
					String res = am.toString();
					validateNumber(res, inp, "Result: "+res+" expected "+inp);
				} catch (Throwable t) {
					t.printStackTrace();
					break outer;
				}
			}
		}
		Log.i(TAG, ">>>> Validating Amount algorithm ! DONE !");
	}
	
	public void test1() {
		
    	DataPool.init(this);
    	DataPool dpool = DataPool.getInstance();
    	
    	// The range runs from the epoch up to one month step past now, so every item stored up to
    	// the present is counted.
    	Calendar from = Calendar.getInstance();
    	from.setTimeInMillis(0);
    	Calendar to = Calendar.getInstance();
    	to = Util.nextPeriod(to, ReportsView.MODE_MONTH);
    	List<Item> allItem = dpool.queryItem(from.getTimeInMillis(), to.getTimeInMillis(), -1, -1);
    	
    	long expense = 0;
    	long income = 0;
    	
    	for (Item item : allItem) {
    		// Anything that is not an expense is added to income here, so the balance checked is
    		// the income sum minus the expense sum in database units.
    		if (item.type == Item.TYPE_EXPENSE) {
    			expense += item.amount.toDatabase();
    		} else {
    			income += item.amount.toDatabase();
    		}
    	}

		validateTrue(dpool.getCurrentBalance().toDatabase(), (income - expense), "Error: incorrect balance !");
	
	}
	
	
	/**
	 * The overloads never throw; the numeric ones compare with != (for doubles that is exact
	 * equality), and the String one reports a null result as a mismatch because equals(null) is
	 * false.
	 */
	public void validateTrue(boolean value, String msg) {
		if (!value) {
			Log.e(TAG, msg);
		}
	}
	
	public void validateTrue(int result, int wanted, String msg) {
		if (result != wanted) {
			Log.e(TAG, msg + "("+result+") wanted ("+wanted+")");
		}
	}
	
	public void validateTrue(double result, double wanted, String msg) {
		if (result != wanted) {
			Log.e(TAG, msg + "("+result+") wanted ("+wanted+")");
		}
	}
	
	public void validateTrue(long result, long wanted, String msg) {
		if (result != wanted) {
			Log.e(TAG, msg + "("+result+") wanted ("+wanted+")");
		}
	}

	public void validateTrue(String result, String wanted, String msg) {
		if (!wanted.equals(result)) {
			Log.e(TAG, msg + "("+result+") wanted ("+wanted+")");
		}
	}
	
	/**
	 * Builds random items, optionally stores them through DataPool, and keeps the reference data
	 * the tests check against: the income and expense sums, the list, items stored keyed by
	 * itemId, and the earliest and latest timestamps, where -1 means none yet.
	 */
	class DataGenerator {

		public Amount sum_expense = new Amount();
		public Amount sum_income = new Amount();
		public ArrayList<Item> list = new ArrayList<Item>();
		public Hashtable<Integer, Item> hashItemInDb = new Hashtable<Integer, Item>();
		public long max_date = -1;
		public long min_date = -1;
		
		List<Category> expenseCatList = null;
		List<Category> incomeCatList = null;
		
		/**
		 * These defaults are replaced by setup before any item is generated; diff is the width of
		 * the time window in milliseconds.
		 */
		long start = 0;
		long end = 1;
		long diff = 1;
		
		Random r = new Random();

		public DataGenerator(DataPool dpool) {
			super();

			// This will be called when the table is empty
			
			expenseCatList = dpool.getEnabledCategoryList(Item.TYPE_EXPENSE);
			// An empty list is only logged, but genItem would then call r.nextInt(0), which throws
			// IllegalArgumentException.
			validateTrue(expenseCatList.size() != 0, "On startup, expense cat list is empty");
			
			incomeCatList = dpool.getEnabledCategoryList(Item.TYPE_INCOME);
			validateTrue(incomeCatList.size() != 0, "On startup, income cat list is empty");
			
			Calendar cal = Calendar.getInstance();
			long _end = cal.getTimeInMillis();
			// Items are spread over the span from four month steps back up to now.
			for (int i=0; i<4; i++) {
				cal = Util.prevPeriod(cal, ReportsView.MODE_MONTH);
			}
			long _start = cal.getTimeInMillis();
			
			// A type of -1 matches neither item type, so each generated item gets a random type.
			setup(dpool, -1, expenseCatList, incomeCatList, _start, _end);
			
		}
		
		public DataGenerator(DataPool dpool, int type, List<Category> expCats, List<Category> incCats, long _start, long _end) {
			super();
			setup(dpool, type, expCats, incCats, _start, _end);
		}
		
		/**
		 * Creates 10 to 59 items (nextInt(50) + 10). With a null dpool the items are only kept in
		 * list and the sums, and hashItemInDb stays empty. _end must differ from _start, because
		 * diff is used as a modulus in genItem.
		 */
		public void setup(DataPool dpool, int type, List<Category> expCats, List<Category> incCats, long _start, long _end) {
			
			expenseCatList = expCats;
			incomeCatList = incCats;
			start = _start;
			end = _end;
			diff = end - start;
			
			int total = r.nextInt(50) + 10;
			for (int i=0; i<total; i++) {
				Item item = genItem(type);
				list.add(item);
				
				if (dpool != null) {
					// The item goes into hashItemInDb under its itemId only after updateItem, even
					// when the logged result is a failure.
					validateTrue(dpool.updateItem(item), "Failed adding item "+item.amount+" to database!");
					hashItemInDb.put(item.itemId, item);
				}
				
			}
		}
		
		private Item genItem(int type) {
			Item item = new Item();
			
			// nextLong % 1000 lies in -999..999, so val starts in -994..1004 and ends in 0..1004
			// after negation; for example a remainder of -999 gives -994, which becomes 994.
			long val = 5+(r.nextLong() % 1000);
			if (val < 0)
				val = -val;
			
			int tempid = r.nextInt(1000);
			if (tempid < 0)
				tempid = -tempid;
			
			item.amount.fromDatabase(val);
			item.desc = "item-"+tempid;
			
			long tm = r.nextLong();
			if (tm < 0)
				tm = -tm;
			// The offset tm % diff puts the timestamp in the window from start up to end; for
			// example start 1000, diff 500 and tm 1234 give 1234.
			item.setTimeMiliSeconds(start + ((tm) % diff));
			
			long mili = item.getMiliSeconds();
			
			if (max_date == -1 || max_date < mili)
				max_date = mili;
			
			if (min_date == -1 || min_date > mili)
				min_date = mili;

			// 0 = expense, 1 = income; anything else picks one at random
			int rtype = type;
			if (type != Item.TYPE_EXPENSE && type != Item.TYPE_INCOME) {
				// Five of the ten nextInt(10) outcomes (5 to 9) pick expense and the other five
				// pick income.
				if (r.nextInt(10) >= 5) {
					rtype = Item.TYPE_EXPENSE;
				} else {
					rtype = Item.TYPE_INCOME;
				}
			}			
			
			if (rtype == Item.TYPE_EXPENSE) {
				int cidx = r.nextInt(expenseCatList.size());
				item.catId = expenseCatList.get(cidx).catId;
				item.type = rtype;
				// Each amount is added to the sum that matches its final type, and the sums are
				// what test2 checks DataPool's balance and totals against.
				sum_expense.add(item.amount);
			} else {
				int cidx = r.nextInt(incomeCatList.size());
				item.catId = incomeCatList.get(cidx).catId;
				item.type = rtype;
				sum_income.add(item.amount);
			}
			
			return item;
		}

	}
	
	public boolean test2() {

    	DataPool.init(this);
    	DataPool dpool = DataPool.getInstance();
    	
    	// Delete current entries
    	dpool.wipeData();
		Log.i(TAG, "Validating on reset !");
    	// After wipeData the balance, today's expense and this month's expense must all be 0 in
    	// database units.
    	validateTrue(dpool.getCurrentBalance().toDatabase(), 0l, "On reset current balance is not zero");
		validateTrue(dpool.getTodayExpense().toDatabase(), 0l, "On reset today expense is not zero");
		validateTrue(dpool.getThisMonthExpense().toDatabase(), 0l, "On reset this month expense is not zero");
		
		DataGenerator dg = new DataGenerator(dpool);
    	
		Log.i(TAG, ">>>>>>>>>>>>>>>>>>>>>>>>>>>>> Validating after add");
		
    	// Checks the live instance, then uninit and a fresh init repeat the same balance and item
    	// checks, so they confirm the data was really stored and not only held in memory.
    	validateTrue(dpool.getCurrentBalance().toDatabase(), Amount.subtract(dg.sum_income, dg.sum_expense).toDatabase(), "Current balance is not correct");
		
    	Calendar from = Calendar.getInstance();
    	from.setTimeInMillis(0);
    	Calendar to = Calendar.getInstance();
    	
		to = Util.nextPeriod(to, ReportsView.MODE_MONTH);
		List<Item> allItem = dpool.queryItem(from.getTimeInMillis(), to.getTimeInMillis(), -1, -1);
    	
    	validateList(allItem, dg.hashItemInDb);
    	
    	DataPool.uninit();

		Log.i(TAG, ">>>>>>>>>>>>>>>>>>>>>>>>>>>>> Validating after close and open");

    	DataPool.init(this);
    	DataPool dpool1 = DataPool.getInstance();
		
    	validateTrue(dpool1.getCurrentBalance().toDatabase(), Amount.subtract(dg.sum_income, dg.sum_expense).toDatabase(), "Current balance is not correct");
		
		allItem = dpool1.queryItem(from.getTimeInMillis(), to.getTimeInMillis(), -1, -1);
    	
    	validateList(allItem, dg.hashItemInDb);
    	
    	validateTrue(dpool1.getCurrentBalance().toDatabase(), Amount.subtract(dg.sum_income, dg.sum_expense).toDatabase(), "Current balance is not correct");

		Log.i(TAG, ">>>>>>>>>>>>>>>>>>>>>>>>>>>>> Validating by query items");
		
    	DataPool.uninit();
		
    	DataPool.init(this);
    	DataPool dpool2 = DataPool.getInstance();
    	
		// Let's test balance query it out
		
		long based = Util.calcGroupStart(dg.min_date);
		
		// expense, income and count are built up one month at a time here and stay the running
		// reference for the two editing phases below.
		long expense = 0;
		long income = 0;
		int count = 0;
		// Starts at the period holding min_date and moves forward with calcGroupEnd until it
		// passes max_date; every item should fall in exactly one period, so count must equal the
		// number generated.
		do {
			MonthPeriod mp = new MonthPeriod(based);
			Date dFrom = new Date(mp.getStart());
			Date dTo = new Date(mp.getEnd());
			Log.d(TAG, "Query from "+mp.getStart()+"("+dFrom.toLocaleString()+") -> "+mp.getEnd()+"("+dTo.toLocaleString()+")");
			
			for (Item item : dpool2.queryItem(mp.getStart(), mp.getEnd(), -1, -1)) {
				if (item.type == Item.TYPE_EXPENSE) {
					expense += item.amount.toDatabase();
				} else {
					if (item.type == Item.TYPE_INCOME)
						income += item.amount.toDatabase();
				}
				count++;
			}
			
			validateTrue(dpool2.getCurrentBalance().toDatabase(), Amount.subtract(dg.sum_income, dg.sum_expense).toDatabase(), "Current balance is not correct");
			
			based = Util.calcGroupEnd(based);
		} while (based <= dg.max_date);
		
		validateTrue(count, dg.list.size(), "Total number of item not correct !");
		validateTrue(dpool2.getTotalExpense().toDatabase(), dg.sum_expense.toDatabase(), "Current Expense is not correct");
		validateTrue(dpool2.getTotalIncome().toDatabase(), dg.sum_income.toDatabase(), "Current Income is not correct");
		validateTrue(dpool2.getTotalExpense().toDatabase(), expense, "Current Expense is not correct");
		validateTrue(dpool2.getTotalIncome().toDatabase(), income, "Current Income is not correct");

		Log.i(TAG, ">>>>>>>>>>>>>>>>>>>>>>>>>>>>> Balance = "+dpool2.getCurrentBalance().toDatabase()+" Expense = "+dpool2.getTotalExpense().toDatabase()+" Income = "+dpool2.getTotalIncome().toDatabase());
		Log.i(TAG, ">>>>>>>>>>>>>>>>>>>>>>>>>>>>> Self Calc: Balance = "+(income - expense)+" Expense = "+expense+" Income = "+income);
		
		Log.i(TAG, ">>>>>>>>>>>>>>>>>>>>>>>>>>>>> Validating by modify and update item");
		
		Random r = new Random();
		
		// A fresh snapshot of every item up to max_date + 1 is taken before the store is reopened,
		// and edits pick only from this list.
		List<Item> listAllItem = dpool2.queryItem(0, dg.max_date+1, -1, -1);
		DataPool.uninit();

    	DataPool.init(this);
    	dpool2 = DataPool.getInstance();
		
		for (int i=0; i<10; i++) {

			// rand > 5 (6 to 9, four of ten outcomes) flips the item's type, and 0 to 5 deletes
			// it.
			int rand = r.nextInt(10);
			
			int idx = r.nextInt(listAllItem.size());
			
			Item orin = listAllItem.get(idx);
			// Changes go to a copy and are copied back to orin only if updateItem succeeds, so
			// listAllItem keeps matching the stored data.
			Item item = orin.createCopy();
			long date = item.getMiliSeconds();
			dpool2.queryItem(date-1, date+1, -1, -1);
			
			if (rand > 5) {
				Log.d(TAG, "Updating item "+item.itemId+" amount= "+item.amount+" type = "+item.getTypeAsString());
				if (item.type == Item.TYPE_EXPENSE) {
					item.type = Item.TYPE_INCOME;
					
					if (dpool2.updateItem(item)) {
						item.copyInfoTo(orin);
						// Flipping an expense to income moves its whole amount from the expense
						// total to the income total.
						expense -= item.amount.toDatabase();
						income += item.amount.toDatabase();
					} else {
						Log.e(TAG, "Failed updating item "+item.itemId+" am= "+item.amount.toString());
					}
				} else {
					item.type = Item.TYPE_EXPENSE;
					
					if (dpool2.updateItem(item)) {
						item.copyInfoTo(orin);
						expense += item.amount.toDatabase();
						income -= item.amount.toDatabase();
					} else {
						Log.e(TAG, "Failed updating item "+item.itemId+" am= "+item.amount.toString());
					}
					}
			} else {
				if (dpool2.deleteItem(item.itemId)) {
					Log.d(TAG, "Deleting item "+item.itemId+" amount= "+item.amount+" type = "+item.getTypeAsString());
					if (item.type == Item.TYPE_EXPENSE) {
						expense -= item.amount.toDatabase();
					} else {
						// Any item that is not an expense is taken off the income total here. The
						// deleted item is removed from listAllItem so a later round cannot pick it
						// again.
						income -= item.amount.toDatabase();
					}
					listAllItem.remove(orin);
				} else {
					Log.e(TAG, "Failed deleting item "+item.itemId+" am= "+item.amount.toString());
				}				
			}
			
			// The totals are checked after every round, so a wrong total is reported at the edit
			// that caused it.
			validateTrue(dpool2.getTotalExpense().toDatabase(), expense, "Current Expense is not correct");
			validateTrue(dpool2.getTotalIncome().toDatabase(), income, "Current Income is not correct");

			Log.i(TAG, ">>>>>>>>>>>>>>>>>>>>>>>>>>>>> Balance = "+dpool2.getCurrentBalance().toDatabase()+" Expense = "+dpool2.getTotalExpense().toDatabase()+" Income = "+dpool2.getTotalIncome().toDatabase());
			Log.i(TAG, ">>>>>>>>>>>>>>>>>>>>>>>>>>>>> Self Calc: Balance = "+(income - expense)+" Expense = "+expense+" Income = "+income);
		}
		
		Log.i(TAG, ">>>>>>>>>>>>>>>>>>>>>>>>>>>>> Validating by update item");
		
		listAllItem = dpool2.queryItem(0, dg.max_date+1, -1, -1);
		DataPool.uninit();

    	DataPool.init(this);
    	dpool2 = DataPool.getInstance();
		
		for (int i=0; i<10; i++) {
			int rand;
			rand = r.nextInt(10000);
			
			int idx = r.nextInt(listAllItem.size());
			
			Item orin = listAllItem.get(idx);
			Item item = orin.createCopy();
			long date = item.getMiliSeconds();
			dpool2.queryItem(date-1, date+1, -1, -1);
			
			// The new amount is a random value from 0 to 9999 in database units, and only the
			// difference changes the total; for example an expense going from 300 to 120 makes
			// expense go down by 180.
			Amount newValA = Amount.createAmountFromDatabase(rand);
			long oldVal = item.amount.toDatabase();
			long newVal = newValA.toDatabase();
			
			Log.d(TAG, "Update item "+item.itemId+" change amount from "+oldVal+" to "+newVal+" type = "+item.getTypeAsString());
			item.amount.fromDatabase(newVal);
			
			if (dpool2.updateItem(item)) {
				item.copyInfoTo(orin);
				if (item.type == Item.TYPE_EXPENSE) {
					expense += newVal - oldVal;
				} else {
					income += newVal - oldVal;
				}
			} else {
				Log.e(TAG, "Failed updating item "+item.itemId+" am= "+item.amount.toString());
			}				
			
			validateTrue(dpool2.getTotalExpense().toDatabase(), expense, "Current Expense is not correct");
			validateTrue(dpool2.getTotalIncome().toDatabase(), income, "Current Income is not correct");

			Log.i(TAG, ">>>>>>>>>>>>>>>>>>>>>>>>>>>>> Balance = "+dpool2.getCurrentBalance().toDatabase()+" Expense = "+dpool2.getTotalExpense().toDatabase()+" Income = "+dpool2.getTotalIncome().toDatabase());
			Log.i(TAG, ">>>>>>>>>>>>>>>>>>>>>>>>>>>>> Self Calc: Balance = "+(income - expense)+" Expense = "+expense+" Income = "+income);
		}
		
		return true;
    }

	public void validateList (List<Item> result, Hashtable<Integer, Item> ref) {
		
		// Works on a copy so that removing matched items leaves the caller's table untouched.
		Hashtable<Integer, Item> copy = new Hashtable<Integer, Item>();
		for (Item item : ref.values()) {
			copy.put(item.itemId, item);
		}
		
    	// Each returned item must be in the reference table with the same category, amount,
    	// description, type and time, and is then removed. A second result with the same itemId is
    	// therefore reported as not available.
    	for (Item item : result) {
    		Item cached = copy.get(item.itemId);
    		validateTrue(cached != null, "Item "+item.itemId+" am = "+item.amount+" not available in input");
    		if (cached != null) {
	    		validateTrue(cached.catId, item.catId, "Item "+item.itemId+" am = "+item.amount+" not the same catid");
	    		validateTrue(cached.amount.toDatabase(), item.amount.toDatabase(), "Item "+item.itemId+" am = "+item.amount+" not the same amount");
	    		validateTrue(cached.desc, item.desc, "Item "+item.itemId+" am = "+item.amount+" not the same desc");
	    		validateTrue(cached.type, item.type, "Item "+item.itemId+" am = "+item.amount+" not the same type");
	    		validateTrue(cached.getMiliSeconds(), item.getMiliSeconds(), "Item "+item.itemId+" am = "+item.amount+" not the same date");
	    		
	    		copy.remove(item.itemId);
    		}
    	}
    	
    	// Whatever is left was stored but not returned by the query, and each such item is logged
    	// as missing.
    	for (Item item : copy.values()) {
    		validateTrue(false, "Item "+item.itemId+" am = "+item.amount+" is missing !");
    	}
	}
	
}
