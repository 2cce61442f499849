/*
 * Drives the money screens end to end through AppTestBase. The tests cover entering items on
 * AddItemView and checking them on MainView, editing and deleting from ReportsView, the calculator
 * dialog and screen, report grouping and filtering, and the tip calculator. Data goes in through
 * the screens or directly with saveItem and is read back with allItems or from the shown text.
 * Amounts show as "-25.5 $" and are stored in hundredths, so 50 becomes 5000.
 */
package com.galtato.moneymanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.galtato.moneymanager.model.DataPool;
import com.galtato.moneymanager.model.Item;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import kankan.wheel.widget.WheelView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ItemsTest extends AppTestBase {

	@After
	public void resetReportMode() {
		// ReportsView.mode is static and some tests switch it through the mode dialog, so it is
		// set back to week mode.
		ReportsView.mode = ReportsView.MODE_WEEK;
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	static void select(Activity activity, int spinnerId, String label) {
		Spinner spinner = (Spinner) activity.findViewById(spinnerId);
		// Selects the last item whose text matches; idle lets the selection listener run before
		// the check that the label was found.
		for (int i = 0; i < spinner.getCount(); i++)
			if (spinner.getItemAtPosition(i).toString().equals(label))
				spinner.setSelection(i);
		idle();
		assertEquals(label, spinner.getSelectedItem().toString());
	}

	static List<Item> allItems() {
		return pool().queryItem(0, Long.MAX_VALUE, -1, -1);
	}

	/** Turns a wheel by touch: a positive count drags it up, to later items. */
	static void turn(WheelView wheel, int items) {
		// Treats a fifth of the wheel height as one item. The finger moves from the middle through
		// half the distance, then the full distance plus one pixel; e.g. a height of 250 and 2
		// items give y = 125, 75, 24.
		float step = wheel.getHeight() / 5f;
		float middle = wheel.getHeight() / 2f;
		drag(wheel, new float[][] { { 10, middle }, { 10, middle - items * step / 2 }, { 10, middle - items * step - Math.signum(items) } });
	}

	private AddItemView addScreen() {
		return start(AddItemView.class, IntentHelper.createAddExpense(RuntimeEnvironment.getApplication(), false));
	}

	@Test
	public void addExpenseAndIncomeShowOnHome() {
		AddItemView add = addScreen();
		// No date is chosen, so the item lands on today, as the today and this-month labels below
		// expect.
		select(add, R.id.addItemCat, "Travel");
		type(add, R.id.addItemAmount, "25.5");
		type(add, R.id.addItemDesc, "Bus");
		tap(add, R.id.addItemSave);
		assertEquals("Item added", ShadowToast.getTextOfLatestToast());
		follow(add, MainView.class);

		add = addScreen();
		// tglOption2 switches the form to income, which the title shows.
		tap(add, R.id.tglOption2);
		assertEquals("Income", text(add, R.id.lblTitle));
		select(add, R.id.addItemCat, "Salary");
		type(add, R.id.addItemAmount, "100");
		tap(add, R.id.addItemSave);
		MainView home = follow(add, MainView.class);

		// 100 income minus 25.5 expense.
		assertEquals("74.5 $", text(home, R.id.lblBalanceAmount));
		assertEquals("-25.5 $", text(home, R.id.lblTodayExpenseAmount));
		assertEquals("-25.5 $", text(home, R.id.lblThisMonthExpenseAmount));
		Item bus = pool().queryItem(0, Long.MAX_VALUE, -1, Item.TYPE_EXPENSE).get(0);
		assertEquals("Bus", bus.desc);
		assertEquals(17, bus.catId);
		assertEquals(Item.TYPE_EXPENSE, bus.type);
	}

	@Test
	public void emptyOrZeroAmountIsRefused() {
		AddItemView add = addScreen();
		// An empty amount only raises the alert. A zero amount sent through save-and-more stores
		// nothing and opens no screen either.
		tap(add, R.id.addItemSave);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Please enter an amount above zero", shadowOf(alert).getMessage().toString());
		type(add, R.id.addItemAmount, "0");
		tap(add, R.id.addItemSaveNMore);
		assertTrue(allItems().isEmpty());
		assertNull(shadowOf(add).getNextStartedActivity());
	}

	@Test
	public void saveAndMoreKeepsTypeCategoryAndDate() {
		AddItemView add = addScreen();
		tap(add, R.id.tglOption2);
		select(add, R.id.addItemCat, "Selling");
		tap(add, R.id.addItemDatePicker);
		assertEquals(View.VISIBLE, add.findViewById(R.id.rowDate).getVisibility());
		Calendar day = Calendar.getInstance();
		WheelView wheelDay = (WheelView) add.findViewById(R.id.wheelDay);
		// Moves the day back by one unless today is the 1st, so the chosen date stays in this
		// month and only its day needs checking.
		int turn = day.get(Calendar.DAY_OF_MONTH) > 1 ? -1 : 1;
		turn(wheelDay, turn);
		day.add(Calendar.DATE, turn);
		String shown = text(add, R.id.addItemDate);
		type(add, R.id.addItemAmount, "12");
		tap(add, R.id.addItemSaveNMore);

		assertEquals("Income", text(add, R.id.lblTitle));
		assertEquals("Selling", ((Spinner) add.findViewById(R.id.addItemCat)).getSelectedItem().toString());
		// Save-and-more clears only the amount; type, category and date carry over to the next
		// entry.
		assertEquals(shown, text(add, R.id.addItemDate));
		assertEquals("", text(add, R.id.addItemAmount));
		type(add, R.id.addItemAmount, "3");
		tap(add, R.id.addItemSaveNMore);

		List<Item> items = allItems();
		assertEquals(2, items.size());
		for (Item item : items) {
			assertEquals(Item.TYPE_INCOME, item.type);
			assertEquals(3, item.catId);
			assertEquals(day.get(Calendar.DAY_OF_MONTH), item.getDay());
		}

		// the picker moved to another month and year keeps the whole date
		Calendar other = new GregorianCalendar(2024, Calendar.FEBRUARY, 29, 9, 30);
		// Feb 29 in a leap year, with a time of day: the day wheel must offer 29 days, and getDate
		// must return the hour and minute unchanged.
		add.datePicker.setDate(other);
		assertEquals(other.getTime(), add.datePicker.getDate().getTime());
		// The assertion expects day 29 at index 28, so the wheel counts from day 1.
		assertEquals(28, wheelDay.getCurrentItem());
	}

	@Test
	public void editFromReportsUpdatesAndDeleteRemoves() {
		saveItem(Item.TYPE_EXPENSE, 12, "40.25", Calendar.getInstance());
		ReportsView reports = start(ReportsView.class);
		ListView list = (ListView) reports.findViewById(R.id.list_view);
		// Row 0 is a day header and starts nothing; row 1 is the item, which opens AddItemView for
		// editing.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		assertNull(shadowOf(reports).getNextStartedActivity());
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		AddItemView edit = follow(reports, AddItemView.class);

		// In edit mode the expense/income toggle row is hidden.
		assertEquals(View.GONE, edit.findViewById(R.id.rowTypeTwoOptions).getVisibility());
		assertEquals("40.25", text(edit, R.id.addItemAmount));
		type(edit, R.id.addItemAmount, "50");
		tap(edit, R.id.addItemSave);
		assertTrue(edit.isFinishing());
		assertEquals("Item updated", ShadowToast.getTextOfLatestToast());
		// The amount 50 is stored as 5000.
		assertEquals(5000, allItems().get(0).amount.toDatabase());

		reports = start(ReportsView.class);
		assertEquals("-50 $", text(reports, R.id.lblExpense));
		list = (ListView) reports.findViewById(R.id.list_view);
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		edit = follow(reports, AddItemView.class);
		// Deleting finishes the screen and brings the balance back to 0.
		tap(edit, R.id.buttonDel);
		assertTrue(edit.isFinishing());
		assertTrue(allItems().isEmpty());
		assertEquals(0, pool().getCurrentBalance().toDatabase());
	}

	private static void press(Dialog dialog, int... ids) {
		for (int id : ids)
			dialog.findViewById(id).performClick();
	}

	@Test
	public void calculatorDialogWritesItsResultIntoTheAmount() {
		AddItemView add = addScreen();
		type(add, R.id.addItemAmount, "2");
		tap(add, R.id.addItemCalc);
		Dialog calc = ShadowDialog.getLatestDialog();
		EditText display = (EditText) calc.findViewById(R.id.txtCalc);
		assertEquals("2", display.getText().toString());
		// Del clears the prefilled 2, then 12 + 3 = gives 15.
		press(calc, R.id.btnDel, R.id.btnOne, R.id.btnTwo, R.id.btnPlus, R.id.btnThree, R.id.btnEquals);
		assertEquals("15", display.getText().toString());
		// Pressing an operator first applies the pending one: 15 × 2.5 shows 37.5 once minus is
		// pressed.
		press(calc, R.id.btnMultiply, R.id.btnTwo, R.id.btnDecimal, R.id.btnFive, R.id.btnMinus);
		assertEquals("37.5", display.getText().toString());
		// 37.5 - 7 is applied when divide is pressed, giving 30.5. OK then evaluates 30.5 / 5 =
		// 6.1, closes the dialog and writes the result into the amount.
		press(calc, R.id.btnSeven, R.id.btnDivide, R.id.btnFive, R.id.btnOk);
		idle();
		assertFalse(calc.isShowing());
		assertEquals("6.1", text(add, R.id.addItemAmount));

		tap(add, R.id.addItemCalc);
		calc = ShadowDialog.getLatestDialog();
		// Division by zero shows 0.
		press(calc, R.id.btnDivide, R.id.btnZero, R.id.btnEquals);
		assertEquals("0", ((EditText) calc.findViewById(R.id.txtCalc)).getText().toString());
	}

	@Test
	public void calculatorScreenWritesToTheEditingItem() {
		Item item = new Item();
		// 1000 in hundredths is shown as 10 when the screen opens.
		item.amount.fromDatabase(1000);
		DataPool.editingItem = item;
		CalculatorView calc = start(CalculatorView.class);
		assertEquals("10", text(calc, R.id.txtCalc));
		for (int id : new int[] { R.id.btnMultiply, R.id.btnThree, R.id.btnEquals })
			tap(calc, id);
		assertEquals("30", text(calc, R.id.txtCalc));
		tap(calc, R.id.btnOk);
		assertTrue(calc.isFinishing());
		// OK writes 30 back as 3000 and finishes. Below, Cancel after typing 9 finishes without
		// touching the amount.
		assertEquals(3000, item.amount.toDatabase());

		calc = start(CalculatorView.class);
		tap(calc, R.id.btnNine);
		tap(calc, R.id.btnCancel);
		assertTrue(calc.isFinishing());
		assertEquals(3000, item.amount.toDatabase());
	}

	@Test
	public void reportsGroupByDayMoveByPeriodAndFilterByCategory() {
		saveItem(Item.TYPE_EXPENSE, 12, "10", new GregorianCalendar(2024, Calendar.MARCH, 4));
		saveItem(Item.TYPE_EXPENSE, 10, "20", new GregorianCalendar(2024, Calendar.MARCH, 4));
		saveItem(Item.TYPE_INCOME, 2, "100", new GregorianCalendar(2024, Calendar.MARCH, 6));
		saveItem(Item.TYPE_EXPENSE, 12, "5", new GregorianCalendar(2024, Calendar.MARCH, 20));
		saveItem(Item.TYPE_EXPENSE, 12, "7", new GregorianCalendar(2024, Calendar.JUNE, 1));
		ReportsView reports = start(ReportsView.class);
		// Tuesday Mar 12 2024; Prev moves one week back, to the Sunday-to-Saturday week of Mar 3
		// to 9.
		reports.refDate = new GregorianCalendar(2024, Calendar.MARCH, 12);
		tap(reports, R.id.reportViewPrev);

		assertEquals("Mar 3, 2024 - Mar 9, 2024", text(reports, R.id.reportViewTitle));
		ListView list = (ListView) reports.findViewById(R.id.list_view);
		// Five rows, newest day first: the Mar 6 header, the Salary income, then the Mar 4 header
		// and its two expenses.
		assertEquals(5, list.getAdapter().getCount());
		View header = list.getAdapter().getView(2, null, list);
		assertEquals("Mar 4, 2024", ((TextView) header.findViewById(R.id.title)).getText().toString());
		// Mar 4 sums 10 + 20; with no income that day, the header hides its income label.
		assertEquals("-30 $", ((TextView) header.findViewById(R.id.lblExpense)).getText().toString());
		assertEquals(View.GONE, header.findViewById(R.id.lblIncome).getVisibility());
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("Salary", ((TextView) row.findViewById(R.id.text)).getText().toString());
		assertEquals("100 $", ((TextView) row.findViewById(R.id.amount)).getText().toString());
		assertEquals("-30 $", text(reports, R.id.lblExpense));
		assertEquals("100 $", text(reports, R.id.lblIncome));

		tap(reports, R.id.reportViewMode);
		// Item 1 of the mode dialog is month mode: the March expenses give 10 + 20 + 5 = 35, and
		// April is empty.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		idle();
		assertEquals("3/2024", text(reports, R.id.reportViewTitle));
		assertEquals("-35 $", text(reports, R.id.lblExpense));
		tap(reports, R.id.reportViewNext);
		assertEquals("4/2024", text(reports, R.id.reportViewTitle));
		assertEquals(0, list.getAdapter().getCount());

		tap(reports, R.id.reportViewMode);
		// Item 2 is year mode: all four expenses, 10 + 20 + 5 + 7 = 42.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		idle();
		assertEquals("2024", text(reports, R.id.reportViewTitle));
		assertEquals("-42 $", text(reports, R.id.lblExpense));
		select(reports, R.id.spin_category, "Food");
		// Only the three category-12 expenses remain, 10 + 5 + 7 = 22, and the income no longer
		// counts.
		assertEquals("-22 $", text(reports, R.id.lblExpense));
		assertEquals("0 $", text(reports, R.id.lblIncome));
		assertEquals(6, list.getAdapter().getCount());
		// Saturday May 25. Back in week mode, Next gives the week holding Jun 1, whose 7 still
		// passes the Food filter.
		reports.refDate = new GregorianCalendar(2024, Calendar.MAY, 25);
		tap(reports, R.id.reportViewMode);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		idle();
		tap(reports, R.id.reportViewNext);
		assertEquals("May 26, 2024 - Jun 1, 2024", text(reports, R.id.reportViewTitle));
		assertEquals("-7 $", text(reports, R.id.lblExpense));

		tap(reports, R.id.reportViewAdd);
		Intent add = shadowOf(reports).getNextStartedActivity();
		assertEquals(AddItemView.class.getName(), add.getComponent().getClassName());
		// Add from the reports screen asks for a back button through the hasBack extra.
		assertTrue(add.getBooleanExtra("hasBack", false));
	}

	@Test
	public void tipCalculatorSplitsTheBillAndCreatesTheShare() {
		TipCalculator tip = start(TipCalculator.class);
		tap(tip, R.id.btnFour);
		tap(tip, R.id.btnZero);
		// With the default 15% tip and one person, 40 gives a tip of 6, a total of 46 and 46 each.
		assertEquals("40", text(tip, R.id.lblAmount));
		assertEquals("6", text(tip, R.id.lblResTipAmount));
		assertEquals("46", text(tip, R.id.lblResTotalAmount));
		assertEquals("46", text(tip, R.id.lblResPeopleAmount));

		turn((WheelView) tip.findViewById(R.id.wheelPercent), 2);
		turn((WheelView) tip.findViewById(R.id.wheelPeople), 2);
		// Two wheel steps give 17% and three people: tip 6.8, total 46.8, 15.6 each.
		assertEquals("6.8", text(tip, R.id.lblResTipAmount));
		assertEquals("(17%)", text(tip, R.id.lblResTipRoundPercent));
		assertEquals("46.8", text(tip, R.id.lblResTotalAmount));
		assertEquals("15.6", text(tip, R.id.lblResPeopleAmount));

		tap(tip, R.id.chkRounded);
		// Rounding each share to 16 makes the total 48 and the tip 8, shown as 20% of 40.
		assertEquals("16", text(tip, R.id.lblResPeopleAmount));
		assertEquals("48", text(tip, R.id.lblResTotalAmount));
		assertEquals("(20%)", text(tip, R.id.lblResTipRoundPercent));

		tap(tip, R.id.btnCreate);
		AddItemView add = follow(tip, AddItemView.class);
		// Create opens AddItemView with the share as a Food expense.
		assertEquals("16", text(add, R.id.addItemAmount));
		assertEquals("Expense", text(add, R.id.lblTitle));
		assertEquals("Food", ((Spinner) add.findViewById(R.id.addItemCat)).getSelectedItem().toString());

		tap(tip, R.id.btnClear);
		tap(tip, R.id.btnClear);
		assertEquals("0", text(tip, R.id.lblAmount));
		assertEquals("0", text(tip, R.id.lblResPeopleAmount));
	}
}
