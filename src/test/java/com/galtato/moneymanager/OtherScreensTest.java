/*
 * Drives the app's secondary screens through Robolectric: categories, statistics, settings,
 * currency choice, lock pattern, backup and restore, the other-apps list and the self-check. It
 * checks both what they show and what they store in the data pool. Each test starts activities
 * with helpers from AppTestBase and ItemsTest, feeds them taps, wheel turns and typed text, then
 * reads back widgets, dialogs, toasts, started intents or pool values. Work a screen hands to a
 * background worker is awaited with waitFor, which polls a condition such as a toast appearing.
 * The static helpers here read list rows and the latest alert so the tests stay short.
 */
package com.galtato.moneymanager;

import static com.galtato.moneymanager.ItemsTest.select;
import static com.galtato.moneymanager.ItemsTest.text;
import static com.galtato.moneymanager.ItemsTest.turn;
import static com.galtato.moneymanager.ItemsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.galtato.moneymanager.model.Category;
import com.galtato.moneymanager.model.DataPool;
import com.galtato.moneymanager.model.Item;
import com.galtato.moneymanager.test.Testing;
import com.galtato.moneymanager.util.Util;
import com.galtato.screens.ScreenOthers;
import com.galtato.view.currency.ScreenSelectCurrency;
import com.liato.bankdroid.lockpattern.ChooseLockPattern;
import com.liato.bankdroid.lockpattern.ConfirmLockPattern;
import com.liato.bankdroid.lockpattern.LockPatternUtils;
import com.liato.bankdroid.lockpattern.LockPatternView;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.List;

import kankan.wheel.widget.WheelView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class OtherScreensTest extends AppTestBase {

	private static String alertMessage() {
		// Reads the message of the most recent AlertDialog, so call it only after an action that
		// is expected to raise one.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	private static List<String> names(ListView list) {
		// Builds each row from the adapter without a recycled view and collects its R.id.text
		// label in adapter order, so an index in this list is the list position that click
		// expects.
		List<String> names = new java.util.ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.text)).getText().toString());
		return names;
	}

	private static void click(ListView list, int position) {
		// Passes the position as both position and id, then idles the main looper so the dialog or
		// refresh the click triggers has run before the caller looks.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		idle();
	}

	@Test
	public void categoriesAreAddedEditedAndRemoved() {
		CategoryView screen = start(CategoryView.class);
		ListView list = (ListView) screen.findViewById(R.id.list_view);
		// The fresh pool is expected to hold 15 categories; the two added below get ids 100 and
		// 101 in the order they are saved.
		assertEquals(15, list.getAdapter().getCount());

		tap(screen, R.id.categoryViewAdd);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("Add category", ((TextView) dialog.findViewById(R.id.lblTitle)).getText().toString());
		((TextView) dialog.findViewById(R.id.txtName)).setText("Taxi");
		// Save-and-more keeps the dialog open and clears the name, so a second category can be
		// typed into the same dialog; the checks after the second save confirm that the income
		// radio stays chosen and the name is empty again.
		dialog.findViewById(R.id.btnSaveNMore).performClick();
		assertEquals("Category added", ShadowToast.getTextOfLatestToast());
		dialog.findViewById(R.id.radioIncome).performClick();
		((TextView) dialog.findViewById(R.id.txtName)).setText("Bonus");
		dialog.findViewById(R.id.btnSaveNMore).performClick();
		assertTrue(((android.widget.RadioButton) dialog.findViewById(R.id.radioIncome)).isChecked());
		assertEquals("", ((TextView) dialog.findViewById(R.id.txtName)).getText().toString());
		dialog.onBackPressed();
		idle();
		assertFalse(dialog.isShowing());
		assertTrue(names(list).containsAll(java.util.Arrays.asList("Taxi", "Bonus")));
		// typeFilter holds the type chosen in the dialog: Taxi kept the default and gets 0, Bonus
		// was saved with the income radio and gets 1.
		assertEquals(0, pool().getCategory(100).typeFilter);
		assertEquals(1, pool().getCategory(101).typeFilter);

		click(list, names(list).indexOf("Bonus"));
		dialog = ShadowDialog.getLatestDialog();
		assertEquals("Edit category", ((TextView) dialog.findViewById(R.id.lblTitle)).getText().toString());
		// When editing, the type row is hidden, so an existing category's type cannot be changed
		// from this dialog.
		assertEquals(View.GONE, dialog.findViewById(R.id.rowType).getVisibility());
		((TextView) dialog.findViewById(R.id.txtName)).setText("Yearly bonus");
		dialog.findViewById(R.id.btnSave).performClick();
		idle();
		assertTrue(names(list).contains("Yearly bonus"));
		assertFalse(names(list).contains("Bonus"));

		click(list, names(list).indexOf("Yearly bonus"));
		ShadowDialog.getLatestDialog().findViewById(R.id.btnRemove).performClick();
		idle();
		assertEquals("Category removed", ShadowToast.getTextOfLatestToast());
		assertFalse(names(list).contains("Yearly bonus"));
		tap(screen, R.id.categoryViewMode);
		// Picking the first mode option brings Taxi back into view; the add-item screens then
		// offer the expense category and no longer offer the removed income one.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		idle();
		assertTrue(names(list).contains("Taxi"));
		assertTrue(offered(IntentHelper.createAddExpense(RuntimeEnvironment.getApplication(), false)).contains("Taxi"));
		assertFalse(offered(IntentHelper.createAddIncome(RuntimeEnvironment.getApplication(), false)).contains("Yearly bonus"));
	}

	private static List<String> offered(android.content.Intent intent) {
		// Opens the add-item screen for the given intent and collects the spinner's labels, which
		// are the categories a user could pick for that item type.
		Spinner cats = (Spinner) start(AddItemView.class, intent).findViewById(R.id.addItemCat);
		List<String> offered = new java.util.ArrayList<String>();
		for (int i = 0; i < cats.getCount(); i++)
			offered.add(cats.getItemAtPosition(i).toString());
		return offered;
	}

	@Test
	public void blankCategoryNameIsRefusedAndTheFilterPicksAType() {
		CategoryView screen = start(CategoryView.class);
		tap(screen, R.id.categoryViewAdd);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((TextView) dialog.findViewById(R.id.txtName)).setText("   ");
		dialog.findViewById(R.id.btnSave).performClick();
		assertEquals("Please enter a name", alertMessage());
		assertTrue(dialog.isShowing());
		assertEquals(15, pool().getEnabledCategoryList(-1).size());

		tap(screen, R.id.categoryViewMode);
		// The second mode option narrows the list to income categories; the names are sorted
		// before comparing, so adapter order does not matter.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		idle();
		assertEquals("[Award, Salary, Selling]", new java.util.TreeSet<String>(names((ListView) screen.findViewById(R.id.list_view))).toString());
	}

	private static String legend(Activity chart) {
		// The legend is the second child of the R.id.chart layout; the text is trimmed so outer
		// whitespace from formatting is ignored.
		LinearLayout holder = (LinearLayout) chart.findViewById(R.id.chart);
		return ((TextView) holder.getChildAt(1)).getText().toString().trim();
	}

	@Test
	public void statisticsChecksTheRangeForEachMode() {
		StatisticView stat = start(StatisticView.class);
		tap(stat, R.id.txtFdate);
		assertEquals(View.VISIBLE, stat.findViewById(R.id.rowFdate).getVisibility());
		// Turning the from-year wheel by one step makes From later than To, which Create refuses;
		// turning it back restores a valid start for the next checks.
		turn((WheelView) stat.findViewById(R.id.wheelFyear), 1);
		tap(stat, R.id.btnCreate);
		assertEquals("From date must be before To date", alertMessage());
		turn((WheelView) stat.findViewById(R.id.wheelFyear), -1);

		tap(stat, R.id.btnTdate);
		// Choosing the to-date hides the from-date row; after widening the range, each toggle
		// below changes the limit the range is checked against, and the range exceeds every one of
		// them.
		assertEquals(View.GONE, stat.findViewById(R.id.rowFdate).getVisibility());
		turn((WheelView) stat.findViewById(R.id.wheelTyear), 1);
		tap(stat, R.id.btnCreate);
		assertEquals("Daily mode support maximum of one month", alertMessage());

		tap(stat, R.id.tglMonthly);
		tap(stat, R.id.btnCreate);
		assertEquals("Daily mode support maximum of one year", alertMessage());

		tap(stat, R.id.tglType);
		assertEquals(View.VISIBLE, stat.findViewById(R.id.rowSubType).getVisibility());
		tap(stat, R.id.btnCreate);
		assertEquals("Daily mode support maximum of 3 months", alertMessage());
		// While any check fails, no chart activity is started.
		assertEquals(null, shadowOf(stat).getNextStartedActivity());
	}

	@Test
	public void statisticsOpensChartsWithTheSums() {
		Calendar first = Calendar.getInstance();
		first.set(Calendar.DATE, 1);
		Calendar second = (Calendar) first.clone();
		second.set(Calendar.DATE, 2);
		Calendar lastMonth = (Calendar) first.clone();
		lastMonth.add(Calendar.DATE, -1);
		// Two expenses on the 1st of this month (10 in category 12, 2.5 in 17), an income of 100
		// on the 2nd, and an expense of 1 on the last day of the previous month, which lies
		// outside the default range.
		saveItem(Item.TYPE_EXPENSE, 12, "10", first);
		saveItem(Item.TYPE_EXPENSE, 17, "2.5", first);
		saveItem(Item.TYPE_INCOME, 2, "100", second);
		saveItem(Item.TYPE_EXPENSE, 12, "1", lastMonth);
		String day1 = com.galtato.moneymanager.util.Formator.getDateFormator().formatFullDate(first.getTime());
		String day2 = com.galtato.moneymanager.util.Formator.getDateFormator().formatFullDate(second.getTime());

		StatisticView stat = start(StatisticView.class);
		tap(stat, R.id.btnCreate);
		ChartHolderView chart = follow(stat, ChartHolderView.class);
		// The 1st sums to -12.5 (10 + 2.5) and the 2nd to 100; last month's 1 does not appear.
		assertEquals(day1 + ": -12.5 $\n" + day2 + ": 100 $", legend(chart));

		tap(stat, R.id.tglType);
		tap(stat, R.id.btnCreate);
		// With the type toggle on, expense is split by category: 12 is Food at -10 and 17 is
		// Travel at -2.5; the income toggle then shows category 2, Salary, at 100.
		assertEquals("Food: -10 $\nTravel: -2.5 $", legend(follow(stat, ChartHolderView.class)));
		tap(stat, R.id.tglIncome);
		tap(stat, R.id.btnCreate);
		assertEquals("Salary: 100 $", legend(follow(stat, ChartHolderView.class)));

		tap(stat, R.id.tglMonthly);
		// Monthly mode hides the sub-type row; an expense of 1 is put in next month, and the
		// to-date is moved so that month is inside the range.
		assertEquals(View.GONE, stat.findViewById(R.id.rowSubType).getVisibility());
		tap(stat, R.id.txtTdate);
		Calendar next = (Calendar) first.clone();
		next.add(Calendar.MONTH, 1);
		saveItem(Item.TYPE_EXPENSE, 12, "1", next);
		// Before December one month-wheel step reaches next month; in December the year goes up by
		// one and the month wheel goes back 11 steps, from December to January.
		if (first.get(Calendar.MONTH) < Calendar.DECEMBER) {
			turn((WheelView) stat.findViewById(R.id.wheelTmonth), 1);
		} else {
			turn((WheelView) stat.findViewById(R.id.wheelTyear), 1);
			turn((WheelView) stat.findViewById(R.id.wheelTmonth), -11);
		}
		tap(stat, R.id.btnCreate);
		String[] months = com.galtato.moneymanager.util.Formator.getDateFormator().getCompactMonthStringList();
		// Monthly legend rows show expense and income side by side: this month -12.5 and 100, next
		// month only the -1.
		assertEquals(months[first.get(Calendar.MONTH)] + " " + first.get(Calendar.YEAR) + ": -12.5 $ 100 $\n"
				+ months[next.get(Calendar.MONTH)] + " " + next.get(Calendar.YEAR) + ": -1 $",
				legend(follow(stat, ChartHolderView.class)));
	}

	private static ListView lastList(Dialog dialog, int id) {
		return (ListView) dialog.findViewById(id);
	}

	@Test
	public void dateAndNumberFormatsChangeWhatScreensShow() {
		// 1234.5 is entered as an expense so the chosen number format shows grouping and the sign.
		saveItem(Item.TYPE_EXPENSE, 12, "1234.5", Calendar.getInstance());
		SettingsView settings = start(SettingsView.class);
		Spinner dates = (Spinner) settings.findViewById(R.id.spinDateFormat);
		assertEquals(5, dates.getCount());
		// Index 4 is the last of the five date formats; idle lets the selection handlers store
		// both identifiers in the pool before it is read.
		dates.setSelection(4);
		((Spinner) settings.findViewById(R.id.spinExpenseFormat)).setSelection(1);
		idle();
		assertEquals(4, pool().getDateFormatorIdentifier());
		assertEquals(1, pool().getNumberFormatorIdentifier());

		MainView home = start(MainView.class);
		// Number format 1 writes a negative amount in parentheses with a thousands separator: an
		// expense of 1234.5 gives a balance of -1234.5, shown as (1,234.5 $).
		assertEquals("(1,234.5 $)", text(home, R.id.lblBalanceAmount));
		assertEquals("(1,234.5 $)", text(home, R.id.lblTodayExpenseAmount));
		ReportsView reports = start(ReportsView.class);
		Calendar week = Calendar.getInstance();
		// The report title spans from today to Util.getPeriodMarks(today, 1), written as
		// year/month/day without padding; the month gets +1 because Calendar counts months from 0.
		Calendar end = Util.getPeriodMarks(week, 1);
		assertEquals(week.get(Calendar.YEAR) + "/" + (week.get(Calendar.MONTH) + 1) + "/" + week.get(Calendar.DATE) + " - "
				+ end.get(Calendar.YEAR) + "/" + (end.get(Calendar.MONTH) + 1) + "/" + end.get(Calendar.DATE),
				text(reports, R.id.reportViewTitle));
		assertEquals("(1,234.5 $)", text(reports, R.id.lblExpense));
	}

	@Test
	public void chosenCurrencyShowsItsSymbolUntilUnticked() {
		// An income of 20 gives a plain positive balance, so the symbol or its absence is the only
		// thing that changes.
		saveItem(Item.TYPE_INCOME, 2, "20", Calendar.getInstance());
		SettingsView settings = start(SettingsView.class);
		assertEquals("$ - US Dollar", text(settings, R.id.btnCurrency));
		tap(settings, R.id.btnCurrency);
		ScreenSelectCurrency select = follow(settings, ScreenSelectCurrency.class);
		ListView list = (ListView) select.findViewById(R.id.list_currency);
		// The filter matches names, so "pound" puts a Pound first, and codes, so "gbp" leaves
		// exactly one row; clicking that row finishes the picker.
		type(select, R.id.txt_filter, "pound");
		TextView first = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.lbl_text);
		assertTrue(first.getText().toString().endsWith("Pound"));
		type(select, R.id.txt_filter, "gbp");
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("GBP (£) - British Pound", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.lbl_text)).getText().toString());
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		assertTrue(select.isFinishing());

		// A fresh settings screen shows the stored choice, and home uses its symbol until the
		// show-currency box is cleared, after which only the number remains.
		settings = start(SettingsView.class);
		assertEquals("£ - British Pound", text(settings, R.id.btnCurrency));
		assertEquals("20 £", text(start(MainView.class), R.id.lblBalanceAmount));
		tap(settings, R.id.chkShowCurrency);
		assertFalse(pool().shouldShowCurrency());
		assertEquals("20", text(start(MainView.class), R.id.lblBalanceAmount));
	}

	@Test
	public void lockBoxSetsAndClearsThePattern() {
		SettingsView settings = start(SettingsView.class);
		CheckBox lock = (CheckBox) settings.findViewById(R.id.chk_lockpattern);
		// Ticking the box starts the chooser. The two-cell drag is not kept, as the failed check
		// of 4,5 shows; the five-cell pattern is drawn twice, once to enter and once to confirm.
		lock.performClick();
		Intent choose = shadowOf(settings).getNextStartedActivity();
		ChooseLockPattern chooser = start(ChooseLockPattern.class, choose);
		LockPatternView view = StartTest.patternView(chooser);
		drag(view, StartTest.cells(view, 4, 5));
		drag(view, StartTest.cells(view, 6, 4, 2, 5, 8));
		drag(view, StartTest.cells(view, 6, 4, 2, 5, 8));
		assertTrue(chooser.isFinishing());
		// The chooser's result is handed back to settings with receiveResult, and the box ticks
		// only after that.
		shadowOf(settings).receiveResult(choose, shadowOf(chooser).getResultCode(), null);
		assertTrue(lock.isChecked());
		LockPatternUtils utils = new LockPatternUtils(settings);
		assertTrue(utils.isLockPatternEnabled());
		assertFalse(utils.checkPattern(java.util.Arrays.asList(4, 5)));
		assertTrue(utils.checkPattern(java.util.Arrays.asList(6, 4, 2, 5, 8)));

		// Unticking asks for the pattern first; a cancelled confirmation leaves the box ticked and
		// the lock on.
		lock.performClick();
		Intent confirm = shadowOf(settings).getNextStartedActivity();
		assertEquals(ConfirmLockPattern.class.getName(), confirm.getComponent().getClassName());
		shadowOf(settings).receiveResult(confirm, Activity.RESULT_CANCELED, null);
		assertTrue(lock.isChecked());
		assertTrue(utils.isLockPatternEnabled());

		// Confirming with the right pattern turns the lock off and drops the stored pattern, so
		// the old cells no longer match.
		lock.performClick();
		confirm = shadowOf(settings).getNextStartedActivity();
		ConfirmLockPattern asker = start(ConfirmLockPattern.class, confirm);
		view = StartTest.patternView(asker);
		drag(view, StartTest.cells(view, 6, 4, 2, 5, 8));
		assertTrue(asker.isFinishing());
		shadowOf(settings).receiveResult(confirm, shadowOf(asker).getResultCode(), null);
		assertFalse(lock.isChecked());
		assertFalse(utils.isLockPatternEnabled());
		assertFalse(utils.checkPattern(java.util.Arrays.asList(6, 4, 2, 5, 8)));

		// Ticking again and then cancelling the chooser leaves the box unticked.
		lock.performClick();
		choose = shadowOf(settings).getNextStartedActivity();
		shadowOf(settings).receiveResult(choose, Activity.RESULT_CANCELED, null);
		assertFalse(lock.isChecked());
	}

	/** Presses Yes on the confirmation, then waits for the worker's message. */
	private static void confirmAndWait(SettingsView settings) throws InterruptedException {
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		// Toasts are cleared before the click so the wait only sees the toast posted after this
		// confirmation, not an earlier one.
		ShadowToast.reset();
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> ShadowToast.getLatestToast() != null);
	}

	@Test
	public void backupRestoreAndWipeEachReport() throws Exception {
		// Backup and restore read and write external storage, so the shadow must report it as
		// mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		saveItem(Item.TYPE_EXPENSE, 12, "9.99", Calendar.getInstance());
		saveItem(Item.TYPE_INCOME, 2, "1500", Calendar.getInstance());
		Category pets = new Category();
		// The & and < in the name check that the text survives writing and reading the XML backup;
		// updateCategory fills pets.catId, which the item below uses.
		pets.catName = "Pets & <co>";
		pets.typeFilter = Item.TYPE_EXPENSE;
		pool().updateCategory(pets);
		saveItem(Item.TYPE_EXPENSE, pets.catId, "30", Calendar.getInstance()).desc.length();

		SettingsView settings = start(SettingsView.class);
		tap(settings, R.id.btnRestore);
		// Before any backup exists, restore only reports that none was found.
		assertEquals("No backup file found", alertMessage());

		tap(settings, R.id.btnBackup);
		assertEquals("Save a backup of all data?", alertMessage());
		confirmAndWait(settings);
		assertEquals("Backup saved", ShadowToast.getTextOfLatestToast());
		List<String> files = Util.searchForBackupFile();
		assertEquals(1, files.size());
		assertTrue(files.get(0).startsWith(new File(Environment.getExternalStorageDirectory(), "AEMoneyManager").getPath()));
		String xml = new String(Files.readAllBytes(new File(files.get(0)).toPath()), "UTF-8");
		// The XML stores amounts in hundredths: 9.99 is 999 and 1500 is 150000.
		assertTrue(xml.contains("<amount>999</amount>"));
		assertTrue(xml.contains("<amount>150000</amount>"));

		tap(settings, R.id.btnWipe);
		assertEquals("Delete all items and categories?", alertMessage());
		confirmAndWait(settings);
		assertEquals("All data wiped", ShadowToast.getTextOfLatestToast());
		// After the wipe the balance is 0 and the added category is gone.
		assertEquals(0, pool().getCurrentBalance().toDatabase());
		assertEquals(null, pool().getCategory(pets.catId));

		// The income of 5 saved after the wipe stays after the restore. The balance adds to it:
		// 500 + 150000 - 999 - 3000 = 145501 hundredths, and the three restored items make four
		// with it.
		saveItem(Item.TYPE_INCOME, 1, "5", Calendar.getInstance());
		tap(settings, R.id.btnRestore);
		Dialog pick = ShadowDialog.getLatestDialog();
		ListView list = lastList(pick, R.id.lstItemList);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(new File(files.get(0)).getName(), ((TextView) row.findViewById(R.id.txtFileLabel)).getText().toString());
		ShadowToast.reset();
		list.performItemClick(row, 0, 0);
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("Backup restored", ShadowToast.getTextOfLatestToast());
		assertEquals(150500 - 999 - 3000, pool().getCurrentBalance().toDatabase());
		// The query spans from 0 to Long.MAX_VALUE with -1 filters, so the count covers every
		// stored item.
		assertEquals(4, pool().queryItem(0, Long.MAX_VALUE, -1, -1).size());
		assertEquals("Pets & <co>", pool().getCategory(pets.catId).getName());

		File damaged = new File(new File(files.get(0)).getParentFile(), "damaged.xml");
		// The file is cut just before the income's amount, which makes it unreadable; choosing it
		// raises a Restore failed alert and posts no toast.
		Files.write(damaged.toPath(), xml.substring(0, xml.indexOf("<amount>150000")).getBytes("UTF-8"));
		tap(settings, R.id.btnRestore);
		list = lastList(ShadowDialog.getLatestDialog(), R.id.lstItemList);
		ShadowToast.reset();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			row = list.getAdapter().getView(i, null, list);
			if (((TextView) row.findViewById(R.id.txtFileLabel)).getText().toString().equals("damaged.xml"))
				list.performItemClick(row, i, i);
		}
		waitFor(() -> "Restore failed".equals(alertMessage()));
		assertEquals("Restore failed", alertMessage());
		assertEquals(null, ShadowToast.getLatestToast());
		// the items read before the break stay, and the month sums keep being stored afterwards
		long before = pool().getCurrentBalance().toDatabase();
		saveItem(Item.TYPE_INCOME, 1, "7", Calendar.getInstance());
		DataPool.uninit();
		DataPool.init(RuntimeEnvironment.getApplication());
		assertEquals(before + 700, pool().getCurrentBalance().toDatabase());
	}

	@Test
	public void otherAppsOpenTheirStoreAddress() {
		// Registering two apps gives two rows; the second is the pro app, and clicking it starts a
		// VIEW intent for its store page.
		ScreenOthers.addApp(ScreenOthers.APP_CURRENCY_EXCHANGE_FREE);
		ScreenOthers.addApp(ScreenOthers.APP_MONEY_MANAGER_AMAZON_PRO);
		ScreenOthers others = start(ScreenOthers.class);
		ListView list = (ListView) others.findViewById(R.id.list_view);
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("Money Manager Pro", ((TextView) row.findViewById(R.id.lbl_text)).getText().toString());
		list.performItemClick(row, 1, 1);
		Intent view = shadowOf(others).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://www.amazon.com/gp/mas/dl/android?p=com.example.moneymanager", view.getData().toString());
	}

	@Test
	public void selfCheckRunsTheAmountCheckAndLogsIt() throws Exception {
		// Logs are cleared first so the count covers only this run; the self-check writes exactly
		// two entries under the tag Testing, and the last one is the done message.
		ShadowLog.clear();
		start(Testing.class);
		waitFor(() -> ShadowLog.getLogsForTag("Testing").size() >= 2);
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Testing");
		assertEquals(">>>> Validating Amount algorithm ! DONE !", logs.get(logs.size() - 1).msg);
		assertEquals(2, logs.size());
	}
}
