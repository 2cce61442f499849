/*
 * Checks the money, date and period helpers. Amount holds a value as whole hundredths, parses and
 * prints it as text and does arithmetic with it, while the formators chosen through Formator
 * render dates, numbers and currency symbols. CurrencyFormator and CurrencyList map a country or
 * some search text to currencies, and Util works out where report periods start and end.
 */
package com.galtato.moneymanager.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.galtato.common.currency.Currency;
import com.galtato.common.currency.CurrencyList;
import com.galtato.moneymanager.AppTestBase;
import com.galtato.moneymanager.ReportsView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class FormatTest extends AppTestBase {

	@Test
	public void amountParsesTextAsHundredths() {
		// Text is cut to hundredths rather than rounded, so "1.239" gives 123. A leading minus or
		// a leading point is accepted, text that isn't a number gives 0, and fromString rejects
		// "1,234", so a comma is not taken as a separator.
		assertEquals(1234, new Amount("12.34").toDatabase());
		assertEquals(150, new Amount("1.5").toDatabase());
		assertEquals(123, new Amount("1.239").toDatabase());
		assertEquals(-150, new Amount("-1.50").toDatabase());
		assertEquals(-50, new Amount("-0.5").toDatabase());
		assertEquals(50, new Amount(".5").toDatabase());
		assertEquals(700, new Amount("7").toDatabase());
		assertEquals(0, new Amount("abc").toDatabase());
		assertFalse(new Amount().fromString("1,234"));
		// Doubles go to the nearest hundredth, so 0.29 and 1.15 come back as 29 and 115 although
		// neither value is exact in binary.
		assertEquals(-125, new Amount(-1.25).toDatabase());
		assertEquals(29, new Amount(0.29).toDatabase());
		assertEquals(115, new Amount(1.15).toDatabase());
	}

	@Test
	public void amountShowsWithoutTrailingZeros() {
		// toString drops trailing zeros, so 500 shows as "5" and 50 as "0.5", while 7 keeps its
		// zeros as "0.07". getAbs gives the same text without the sign.
		assertEquals("5", Amount.createAmountFromDatabase(500).toString());
		assertEquals("0.5", Amount.createAmountFromDatabase(50).toString());
		assertEquals("0.07", Amount.createAmountFromDatabase(7).toString());
		assertEquals("-1.05", Amount.createAmountFromDatabase(-105).toString());
		assertEquals("1.05", Amount.createAmountFromDatabase(-105).getAbs());
		Amount shown = new Amount("12");
		assertEquals("12", shown.toString());
		// fromString on an existing Amount replaces its earlier value.
		shown.fromString("15.25");
		assertEquals("15.25", shown.toString());
	}

	@Test
	public void amountArithmeticKeepsHundredths() {
		Amount three = new Amount(3), two = new Amount(2);
		// Division keeps the hundredths, so 3 / 2 is 1.50 (150). getFloor rounds down, toward
		// negative infinity, so -1.50 becomes -2.00 and 1.50 becomes 1.00.
		assertEquals(150, Amount.divide(three, two).toDatabase());
		assertEquals(600, Amount.multiply(three, two).toDatabase());
		assertEquals(100, Amount.subtract(three, two).toDatabase());
		assertEquals(-200, Amount.createAmountFromDatabase(-150).getFloor().toDatabase());
		assertEquals(100, Amount.createAmountFromDatabase(150).getFloor().toDatabase());
	}

	@Test
	public void dateFormatorsShowTheChosenForm() {
		Calendar date = new GregorianCalendar(2023, Calendar.MARCH, 5);
		List<String> shown = new ArrayList<String>();
		for (DateFormator df : DateFormator.listAllDateFormator())
			shown.add(df.formatFullDate(date.getTime()));
		// March 5, 2023 printed by each formator in list order: month name first, day first,
		// day/month/year, month/day/year, then year/month/day.
		assertEquals("[Mar 5, 2023, 5 Mar 2023, 5/3/2023, 3/5/2023, 2023/3/5]", shown.toString());
		Formator.setDateFormator(4);
		assertEquals(4, Formator.getDateFormator().getIdentifier());
		// 9 names no formator, so the earlier choice of 4 stays.
		Formator.setDateFormator(9);
		assertEquals(4, Formator.getDateFormator().getIdentifier());
		// The full month names start at index 0, so index 11 is December.
		assertEquals("December", Formator.getDateFormator().getFullMonthStringList()[11]);
	}

	@Test
	public void numberFormatorsSeparateThousandsAndMarkNegatives() {
		CurrencyFormator plain = Formator.getCurrencyFormator();
		// The default formator puts a comma every three digits and adds " $" only when the flag is
		// true, so 123456750 hundredths shows as "1,234,567.5 $".
		assertEquals("1,234,567.5 $", plain.formatNumber(Amount.createAmountFromDatabase(123456750), true));
		assertEquals("1234567.5", plain.formatNumber(Amount.createAmountFromDatabase(123456750), false));
		assertEquals("-12.5 $", plain.formatNumber(Amount.createAmountFromDatabase(-1250), true));
		// formatExpense negates its value, so an expense of 12.50 prints as "-12.5 $", but zero
		// prints with no sign.
		assertEquals("-12.5 $", plain.formatExpense(Amount.createAmountFromDatabase(1250), true));
		assertEquals("0 $", plain.formatExpense(new Amount(), true));
		// A double prints with at most two decimals, and 1e8 prints as plain digits with no
		// exponent.
		assertEquals("3.14", plain.formatNumber(3.14159, false));
		assertEquals("100000000", plain.formatNumber(1e8, false));

		// Formator 1 puts negatives and expenses in brackets instead of a minus sign, so -1000.00
		// shows as "(1,000 $)".
		Formator.setNumberFormator(1);
		CurrencyFormator brackets = Formator.getCurrencyFormator();
		assertEquals("(100.2 $)", brackets.formatExpense(100.2, true));
		assertEquals("(1,000 $)", brackets.formatNumber(Amount.createAmountFromDatabase(-100000), true));

		pool().saveCurrency(CurrencyList.getCurrency("EUR"));
		// The symbol comes from the currency saved in the pool when the formator is used, so the
		// formator made earlier shows €. After saveShowCurrency(false) the symbol is left out even
		// though the flag is true.
		assertEquals("2 €", brackets.formatNumber(new Amount(2), true));
		pool().saveShowCurrency(false);
		assertEquals("2", brackets.formatNumber(new Amount(2), true));
	}

	@Test
	public void currencyFollowsTheCountry() {
		// A country code is matched in either case ("fr", "JP"), and an unknown code or null falls
		// back to USD.
		assertEquals("EUR", CurrencyFormator.localeToCurrency("fr").sCode);
		assertEquals("JPY", CurrencyFormator.localeToCurrency("JP").sCode);
		assertEquals("USD", CurrencyFormator.localeToCurrency("ZZ").sCode);
		assertEquals("USD", CurrencyFormator.localeToCurrency(null).sCode);
	}

	@Test
	public void currencyFilterFindsCodesFirstThenNames() {
		CurrencyList list = new CurrencyList(RuntimeEnvironment.getApplication());
		// A blank filter returns all 178 currencies.
		assertEquals(178, list.filterCurrency(" ").size());
		List<Currency> us = list.filterCurrency("us");
		assertEquals("USD", us.get(0).sCode);
		List<String> codes = new ArrayList<String>();
		for (Currency c : us)
			codes.add(c.sCode);
		// AUD has no "us" in its code, yet it is still found after USD, so names are searched once
		// codes have been matched.
		assertEquals(true, codes.contains("AUD"));
		assertEquals("JPY", list.filterCurrency("yen").get(0).sCode);
		// A list built with a null context finds no currency for "yen", and getCurrency matches
		// codes case-sensitively, so "usd" gives null.
		assertEquals(0, new CurrencyList(null).filterCurrency("yen").size());
		assertEquals(null, CurrencyList.getCurrency("usd"));
		assertEquals("Japanese Yen", CurrencyList.getCurrency("JPY").getName(RuntimeEnvironment.getApplication()));
		assertEquals("¥", CurrencyList.getCurrency("JPY").getSymbol(RuntimeEnvironment.getApplication()));
	}

	@Test
	public void periodsCoverWeekMonthAndYear() {
		Calendar start = new GregorianCalendar(2024, Calendar.FEBRUARY, 14, 15, 30);
		// getPeriodMarks moves its argument in place to the start of the period at midnight and
		// returns the period's last day. February 14 at 15:30 becomes February 1, and the end is
		// February 29 at midnight because 2024 is a leap year.
		Calendar end = Util.getPeriodMarks(start, ReportsView.MODE_MONTH);
		assertEquals(new GregorianCalendar(2024, Calendar.FEBRUARY, 1).getTimeInMillis(), start.getTimeInMillis());
		assertEquals(new GregorianCalendar(2024, Calendar.FEBRUARY, 29).getTimeInMillis(), end.getTimeInMillis());
		Calendar week = new GregorianCalendar(2024, Calendar.FEBRUARY, 14);
		Calendar weekEnd = Util.getPeriodMarks(week, ReportsView.MODE_WEEK);
		assertEquals(week.getFirstDayOfWeek(), week.get(Calendar.DAY_OF_WEEK));
		// Week mode moves the calendar back to the locale's first day of the week, and the
		// returned end is six days later at midnight, not at the end of that day.
		assertEquals(6 * 24 * 3600 * 1000L, weekEnd.getTimeInMillis() - week.getTimeInMillis());
		Calendar year = new GregorianCalendar(2024, Calendar.JUNE, 3);
		assertEquals(new GregorianCalendar(2024, Calendar.DECEMBER, 31).getTimeInMillis(), Util.getPeriodMarks(year, ReportsView.MODE_YEAR).getTimeInMillis());
		// The start has already been moved to February 1, so the next month period is March and
		// the previous year period falls in 2023.
		assertEquals(Calendar.MARCH, Util.nextPeriod(start, ReportsView.MODE_MONTH).get(Calendar.MONTH));
		assertEquals(2023, Util.prevPeriod(start, ReportsView.MODE_YEAR).get(Calendar.YEAR));
	}
}
