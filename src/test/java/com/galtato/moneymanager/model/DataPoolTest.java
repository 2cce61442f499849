package com.galtato.moneymanager.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.galtato.moneymanager.util.Amount;

import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DataPoolTest {
	private DataPool pool;

	@Before
	public void setUp() {
		DataPool.init(RuntimeEnvironment.getApplication());
		pool = DataPool.getInstance();
	}

	@After
	public void tearDown() {
		DataPool.uninit();
	}

	private Item save(int type, String amount, Calendar date) {
		Item item = new Item();
		item.type = type;
		item.catId = type == Item.TYPE_EXPENSE ? 12 : 2;
		item.amount = new Amount(amount);
		item.setTimeMiliSeconds(date.getTimeInMillis());
		assertTrue(pool.updateItem(item));
		return item;
	}

	@Test
	public void itemsMoveBalanceAndExpenses() {
		Calendar today = Calendar.getInstance();
		save(Item.TYPE_INCOME, "100", today);
		save(Item.TYPE_EXPENSE, "12.5", today);
		assertEquals(8750, pool.getCurrentBalance().toDatabase());
		assertEquals(1250, pool.getTodayExpense().toDatabase());
		assertEquals(1250, pool.getThisMonthExpense().toDatabase());
	}
}
