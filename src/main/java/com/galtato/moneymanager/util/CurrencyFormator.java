/*
 * Turns doubles and Amount values into display text: the whole part gets a thousands separator, a
 * currency symbol may be appended, and negatives are marked in a style chosen by the configurator
 * field. Two formators are listed, both with '.' and ','; identifier 0 writes a leading minus and
 * identifier 1 wraps negatives in parentheses. Lookups build new instances on each call. The
 * symbol step reads a string resource through the static mContext, which Formator.setContext must
 * fill before any formatting with symbols shown.
 */
package com.galtato.moneymanager.util;

import android.content.Context;

import com.galtato.common.currency.Common;
import com.galtato.common.currency.CountryCurrency;
import com.galtato.common.currency.Currency;
import com.galtato.common.currency.CurrencyList;
import com.galtato.moneymanager.model.DataPool;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CurrencyFormator
{
	public static final int	DEFAULT_CURRENCY_FORMATOR_IDENTIFIER	= 0;
	public static final char	DEFAULT_DECIMAL_MARK					= '.';
	public static final char	DEFAULT_SEPARATOR_MARK					= ',';
	protected static Context		mContext								= null;
	private int					identifier;
	private int					configurator;
	private char				decimalMark;
	private char				separatorMark;

	public static List<CurrencyFormator> listAllCurrencyFormator()
	{
		ArrayList<CurrencyFormator> nfl = new ArrayList<CurrencyFormator>();
		nfl.add(getDefaultCurrencyFormator());
		nfl.add(new CurrencyFormator(1, 1, DEFAULT_DECIMAL_MARK, DEFAULT_SEPARATOR_MARK));
		return nfl;
	}

	protected static CurrencyFormator getDefaultCurrencyFormator()
	{
		return new CurrencyFormator(DEFAULT_CURRENCY_FORMATOR_IDENTIFIER, 0, DEFAULT_DECIMAL_MARK,
			DEFAULT_SEPARATOR_MARK);
	}

	/**
	 * Returns null for an identifier not in the list; Formator.setNumberFormator then keeps its
	 * current formator.
	 */
	protected static CurrencyFormator getCurrencyFormator(int iden)
	{
		List<CurrencyFormator> formators = listAllCurrencyFormator();
		CurrencyFormator nf = null;
		for (Iterator<CurrencyFormator> iterator = formators.iterator(); iterator.hasNext();)
		{
			nf = iterator.next();
			if (nf.getIdentifier() == iden)
				return nf;
		}
		return null;
	}

	private CurrencyFormator(int iden, int conf, char decMark, char sepMark)
	{
		identifier = iden;
		configurator = conf;
		decimalMark = decMark;
		separatorMark = sepMark;
	}

	public int getIdentifier()
	{
		return identifier;
	}

	public char getDecimalMark()
	{
		return decimalMark;
	}

	public char getSeparatorMark()
	{
		return separatorMark;
	}

	/**
	 * Walks the text from the right and, left of the decimal mark, inserts the separator before
	 * every fourth digit, then reverses the builder: "1234567.89" becomes "1,234,567.89". With
	 * nonCalc false the text is returned untouched.
	 */
	private String attachCurrency(String value, boolean nonCalc)
	{
		if (nonCalc)
		{
			// add thousand separator
			StringBuilder sb = new StringBuilder(value.length());
			char[] array = value.toCharArray();
			int dot = value.indexOf(decimalMark);
			if (dot < 0)
				dot = value.length();
			int counter = 0;
			for (int i = (value.length() - 1); i >= 0; --i)
			{
				if (i < dot)
				{
					if (counter == 3)
					{
						sb.append(separatorMark);
						counter = 0;
					}
					++counter;
				}
				sb.append(array[i]);
			}
			value = sb.reverse().toString();
			DataPool dpool = DataPool.getInstance();
			// The symbol follows the number after one space, using the resource id held by the
			// pool's currency.
			if (dpool.shouldShowCurrency())
			{
				Currency c = dpool.getCurrency();
				value = value + " " + mContext.getString(c.iSymId);
			}
		}
		return value;
	}

	public String formatNumber(double value, boolean nonCalc)
	{
		String valueText;
		// Double.toString switches to exponent notation from 10^7 upward, so larger magnitudes use
		// BigDecimal's plain decimal form.
		if ((value > -10000000) && (value < 10000000))
			valueText = Double.toString(value);
		else
			valueText = new BigDecimal(value).toString();
		int dotidx = valueText.indexOf(decimalMark);
		if (dotidx < 0)
			dotidx = valueText.indexOf('.');
		// Cuts rather than rounds to two decimals, then drops a trailing ".0": 12.345 gives
		// "12.34" and 3.0 gives "3".
		if ((dotidx > 0) && (valueText.length() > (dotidx + 3)))
			valueText = valueText.substring(0, dotidx + 3);
		if (valueText.endsWith(decimalMark + "0") || valueText.endsWith(".0"))
			valueText = valueText.substring(0, valueText.length() - 2);
		return attachCurrency(valueText, nonCalc);
	}

	public String formatNumber(Amount value, boolean nonCalc)
	{
		String s;
		if (!value.lessThanZero())
			s = attachCurrency(value.toString(), nonCalc);
		else
		{
			// Configurators 0 and 1 format the unsigned text and add their own sign marks, so the
			// separator loop does not see the minus sign.
			switch (configurator)
			{
				case 0: // "- #,##0.00;- #,##0.00"
					s = "-" + attachCurrency(value.getAbs(), nonCalc);
					break;
				case 1: // "(#,##0.00);(#,##0.00)"
					s = "(" + attachCurrency(value.getAbs(), nonCalc) + ")";
					break;
				default: // "#,##0.00;-#,##0.00"
					s = attachCurrency(value.toString(), nonCalc);
			}
		}
		return s;
	}

	/**
	 * Every non-zero value is shown as an outflow whatever its sign: 12.50 and -12.50 both come
	 * out as "-12.5" under configurator 0 without the symbol. Zero stays unsigned.
	 */
	public String formatExpense(Amount value, boolean nonCalc)
	{
		String s;
		if (value.equalZero())
			s = attachCurrency(value.toString(), nonCalc);
		else
		{
			switch (configurator)
			{
				case 0: // "- #,##0.00;- #,##0.00"
					s = "-" + attachCurrency(value.getAbs(), nonCalc);
					break;
				case 1: // "(#,##0.00);(#,##0.00)"
					s = "(" + attachCurrency(value.getAbs(), nonCalc) + ")";
					break;
				default: // "#,##0.00;-#,##0.00"
					s = attachCurrency(value.toString(), nonCalc);
			}
		}
		return s;
	}

	public String formatExpense(double value, boolean nonCalc)
	{
		// The magnitude is compared with formatted zero, so 0.0 and -0.0 get no sign; the switch
		// has no default, so any other configurator adds none.
		String orin = formatNumber((value < 0 ? -value : value), nonCalc);
		String zero = formatNumber(0.0, nonCalc);
		if (!zero.equals(orin))
			switch (configurator)
			{
				case 0:
					orin = "-" + orin;
					break;
				case 1:
					orin = "(" + orin + ")";
					break;
			}
		return orin;
	}

	/**
	 * A null locale, a locale with no mapped code, or a code the list does not know all fall back
	 * to Common.defCurrencyCode.
	 */
	public static Currency localeToCurrency(String locale)
	{
		Currency currency;
		if (locale == null)
			currency = CurrencyList.getCurrency(Common.defCurrencyCode);
		else
		{
			String sc = CountryCurrency.lookupCountryCurrency(locale);
			if (sc != null)
			{
				currency = CurrencyList.getCurrency(sc);
				if (currency != null)
					return currency;
			}
			currency = CurrencyList.getCurrency(Common.defCurrencyCode);
		}
		return currency;
	}
}
