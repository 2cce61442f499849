/*
 * Tests DataPool against a SQLite database under Robolectric, with amounts checked as whole
 * hundredths through toDatabase. Items saved with the inherited saveItem helper move the balance
 * and the today, month and total sums, and edits and deletes adjust those sums. Several tests call
 * DataPool.uninit() and then init again before reading through pool(), so the values must come
 * back from storage rather than from memory.
 */
package com.galtato.moneymanager.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import com.galtato.moneymanager.AppTestBase;
import com.galtato.moneymanager.R;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class DataPoolTest extends AppTestBase {

	/**
	 * Calendar.add keeps the day of the month where it can and clamps it where it can't, so one
	 * month back from March 31 gives the last day of February.
	 */
	private static Calendar monthsAgo(int months) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.MONTH, -months);
		return c;
	}

	@Test
	public void itemsMoveBalanceTodayAndMonth() {
		saveItem(Item.TYPE_INCOME, 2, "100", Calendar.getInstance());
		saveItem(Item.TYPE_EXPENSE, 12, "12.5", Calendar.getInstance());
		saveItem(Item.TYPE_EXPENSE, 11, "7", monthsAgo(2));
		// Income of 100 less expenses of 12.5 and 7 gives 80.50, stored as 8050. Only the 12.5
		// falls today and this month, while the total expense of 1950 also counts the item from
		// two months ago.
		assertEquals(8050, pool().getCurrentBalance().toDatabase());
		assertEquals(1250, pool().getTodayExpense().toDatabase());
		assertEquals(1250, pool().getThisMonthExpense().toDatabase());
		assertEquals(1950, pool().getTotalExpense().toDatabase());
		assertEquals(10000, pool().getTotalIncome().toDatabase());
	}

	@Test
	public void itemMovedToAnotherMonthLeavesTheOldSums() {
		Item item = saveItem(Item.TYPE_EXPENSE, 12, "30", Calendar.getInstance());
		Item moved = pool().getItem(item.itemId);
		// The fetched copy is moved one month back and raised to 45.00 before the update, so the
		// pool must take 30.00 off this month's sum and add 45.00 to the older period.
		moved.setTimeMiliSeconds(monthsAgo(1).getTimeInMillis());
		moved.amount.fromDatabase(4500);
		assertTrue(pool().updateItem(moved));

		assertEquals(0, pool().getThisMonthExpense().toDatabase());
		assertEquals(-4500, pool().getCurrentBalance().toDatabase());
		// A query over the whole time range still finds exactly one item, so the move changed the
		// stored item and added no copy.
		assertEquals(1, pool().queryItem(0, Long.MAX_VALUE, -1, -1).size());
	}

	@Test
	public void updateInTheSameMonthChangesTypeAndAmount() {
		Item item = saveItem(Item.TYPE_EXPENSE, 12, "30", Calendar.getInstance());
		Item edited = pool().getItem(item.itemId);
		edited.type = Item.TYPE_INCOME;
		// The category is changed along with the type, and once the expense of 30 becomes income
		// of 50, this month's expense is 0 and the balance is 5000.
		edited.catId = 1;
		edited.amount.fromDatabase(5000);
		assertTrue(pool().updateItem(edited));
		assertEquals(0, pool().getThisMonthExpense().toDatabase());
		assertEquals(5000, pool().getCurrentBalance().toDatabase());
	}

	@Test
	public void deleteRemovesTheItemAndItsSums() {
		Item keep = saveItem(Item.TYPE_EXPENSE, 12, "5", Calendar.getInstance());
		Item gone = saveItem(Item.TYPE_EXPENSE, 12, "8", Calendar.getInstance());
		assertTrue(pool().deleteItem(gone.itemId));
		assertNull(pool().getItem(gone.itemId));
		assertEquals(500, pool().getThisMonthExpense().toDatabase());
		// A second delete of the same id returns false, and the item that is kept is the only one
		// the full query returns.
		assertFalse(pool().deleteItem(gone.itemId));
		assertEquals(keep.itemId, pool().queryItem(0, Long.MAX_VALUE, -1, -1).get(0).itemId);
	}

	@Test
	public void unknownCategoryTakesTheFirstOfItsType() {
		Item item = saveItem(Item.TYPE_INCOME, 999, "5", Calendar.getInstance());
		// 999 is not a category id, yet the stored catId resolves to a category whose typeFilter
		// is 1.
		assertEquals(1, pool().getCategory(pool().getItem(item.itemId).catId).typeFilter);
	}

	@Test
	public void sumsSurviveCloseAndOpen() {
		saveItem(Item.TYPE_INCOME, 2, "60", Calendar.getInstance());
		saveItem(Item.TYPE_EXPENSE, 12, "15", monthsAgo(3));
		// Reopening must rebuild the balance of 60 less 15 (4500) and both items from the
		// database, including the item three months old.
		DataPool.uninit();
		DataPool.init(RuntimeEnvironment.getApplication());
		assertEquals(4500, pool().getCurrentBalance().toDatabase());
		assertEquals(2, pool().queryItem(0, Long.MAX_VALUE, -1, -1).size());
	}

	@Test
	public void brokenStoredCacheIsRebuiltFromTheItems() {
		saveItem(Item.TYPE_EXPENSE, 12, "10", Calendar.getInstance());
		saveItem(Item.TYPE_EXPENSE, 13, "2.5", Calendar.getInstance());
		saveItem(Item.TYPE_INCOME, 2, "40", monthsAgo(1));
		saveItem(Item.TYPE_INCOME, 2, "1", monthsAgo(1));
		DataPool.uninit();
		SQLiteDatabase db = SQLiteDatabase.openDatabase(
				RuntimeEnvironment.getApplication().getDatabasePath("moneymanager.db").getPath(), null, 0);
		// With the pool closed, every tbCache row is damaged directly: end is moved one later and
		// both sums are zeroed. The sums expected after init match the items (10 + 2.5 this month
		// gives 1250, and income of 40 + 1 gives 4100, so the balance is 4100 - 1250 = 2850), so
		// init has to rebuild the cache from the items.
		db.execSQL("UPDATE tbCache SET end = end + 1, sumexpense = 0, sumincome = 0");
		db.close();

		DataPool.init(RuntimeEnvironment.getApplication());
		assertEquals(1250, pool().getThisMonthExpense().toDatabase());
		assertEquals(4100, pool().getTotalIncome().toDatabase());
		assertEquals(2850, pool().getCurrentBalance().toDatabase());
	}

	@Test
	public void defaultCategoriesKeepACustomNameAndNewOnesStartAt100() {
		Category food = pool().getCategory(12);
		assertEquals("Food", food.getName());
		// Renaming a default category stores catName, while defCatNameId still refers to the
		// string resource after a reopen.
		food.catName = "Groceries";
		assertTrue(pool().updateCategory(food));
		Category mine = new Category();
		mine.catName = "Pets";
		mine.typeFilter = Item.TYPE_EXPENSE;
		assertTrue(pool().updateCategory(mine));
		// The first category added gets id 100. After a reopen the next one gets 101, so new ids
		// carry on from those already stored.
		assertEquals(100, mine.catId);

		DataPool.uninit();
		DataPool.init(RuntimeEnvironment.getApplication());
		assertEquals("Groceries", pool().getCategory(12).getName());
		assertEquals(R.string.cat_name_food, pool().getCategory(12).defCatNameId);
		assertEquals("Pets", pool().getCategory(100).getName());
		Category next = new Category();
		next.catName = "Gifts";
		pool().updateCategory(next);
		assertEquals(101, next.catId);
		assertEquals(3, pool().getEnabledCategoryList(Item.TYPE_INCOME).size());
		assertEquals(13, pool().getEnabledCategoryList(Item.TYPE_EXPENSE).size());
	}

	@Test
	public void disabledCategoryLeavesTheEnabledList() {
		assertTrue(pool().markCategoryAsUnuse(pool().getCategory(20)));
		DataPool.uninit();
		DataPool.init(RuntimeEnvironment.getApplication());
		assertTrue(pool().getCategory(20).isDisabled);
		// The disabled flag survives a reopen, and the enabled expense list then holds 11
		// categories.
		assertEquals(11, pool().getEnabledCategoryList(Item.TYPE_EXPENSE).size());
	}

	@Test
	public void configsReadBackTheirTypes() {
		pool().saveConfig("n", "x12");
		// "x12" does not parse as a number, so the given default of 7 comes back.
		assertEquals(7, pool().getIntConfig("n", 7));
		pool().saveShowCurrency(false);
		assertFalse(pool().shouldShowCurrency());
		// Saving the plain string "true" under show_currency turns the symbol back on, so
		// shouldShowCurrency reads that key. The currency code then reads back as USD.
		pool().saveConfig("show_currency", "true");
		assertTrue(pool().shouldShowCurrency());
		assertEquals("USD", pool().getCurrencyCode());
	}
}
