/*
 * Formats dates with one of five fixed patterns chosen by identifier. A pattern is split once into
 * runs of equal characters, each run is matched to a day, month number, compact month name or year
 * field, and anything else is copied literally. Month names are read from string resources through
 * the static mContext, which Formator.setContext fills, and are cached per instance on first use.
 */
package com.galtato.moneymanager.util;

import android.content.Context;

import com.galtato.moneymanager.core.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class DateFormator
{
	public static final int			DEFAULT_DATEFORMATOR_IDENTIFIER	= 0;
	protected static Context			mContext						= null;
	protected int					identifier;
	protected String					fullDateFormat					= null;
	protected String					monthYearFormat					= null;
	/**
	 * Tokens of fullDateFormat, built lazily by formatFullDate and reused by later calls on the
	 * same instance.
	 */
	protected List<String>			fullDateFormatSpliter			= null;
	protected String[]				mFullMonthString				= null;
	protected String[]				mCompactMonthString				= null;
	private static int[]			fullMonthResIds					= { R.string.month_january, R.string.month_february,
		R.string.month_march, R.string.month_april, R.string.month_may, R.string.month_june, R.string.month_july,
		R.string.month_august, R.string.month_september, R.string.month_october, R.string.month_november,
		R.string.month_december									};
	private static int[]			compactMonthResIds				= { R.string.month_january_comp,
		R.string.month_february_comp, R.string.month_march_comp, R.string.month_april_comp, R.string.month_may_comp,
		R.string.month_june_comp, R.string.month_july_comp, R.string.month_august_comp,
		R.string.month_september_comp, R.string.month_october_comp, R.string.month_november_comp,
		R.string.month_december_comp							};

	public static List<DateFormator> listAllDateFormator()
	{
		ArrayList<DateFormator> nfl = new ArrayList<DateFormator>();
		nfl.add(getDefaultDateFormator());
		nfl.add(new DateFormator(1, "dd MMM yyyy", "MMM yyyy"));
		nfl.add(new DateFormator(2, "dd/MM/yyyy", "MM/yyyy"));
		nfl.add(new DateFormator(3, "MM/dd/yyyy", "MM/yyyy"));
		nfl.add(new DateFormator(4, "yyyy/MM/dd", "yyyy/MM"));
		return nfl;
	}

	protected static DateFormator getDefaultDateFormator()
	{
		return new DateFormator(DEFAULT_DATEFORMATOR_IDENTIFIER, "MMM dd, yyyy", "MMM yyyy");
	}

	/**
	 * Returns a new instance on each call, or null for an unknown identifier, in which case
	 * Formator.setDateFormator keeps its current one.
	 */
	protected static DateFormator getDateFormator(int iden)
	{
		List<DateFormator> formators = listAllDateFormator();
		DateFormator df = null;
		for (Iterator<DateFormator> iterator = formators.iterator(); iterator.hasNext();)
		{
			df = iterator.next();
			if (df.getIdentifier() == iden)
				return df;
		}
		return null;
	}

	private DateFormator(int iden, String full, String month)
	{
		identifier = iden;
		fullDateFormat = full;
		monthYearFormat = month;
	}

	public int getIdentifier()
	{
		return identifier;
	}

	public String formatFullDate(Date date)
	{
		if (fullDateFormatSpliter == null)
		{
			fullDateFormatSpliter = split(fullDateFormat);
		}
		return format(fullDateFormatSpliter, date);
	}

	private String format(List<String> format, Date input)
	{
		StringBuffer sb = new StringBuffer();
		// Calendar.getInstance uses the default time zone, so the fields follow the device
		// setting.
		Calendar cal = Calendar.getInstance();
		cal.setTime(input);
		String[] compact = getCompactMonthStringList();
		for (int i = 0; i < format.size(); i++)
		{
			String itm = format.get(i);
			// Numbers are not zero-padded, so day 5 prints as "5"; MM adds 1 because Calendar
			// months start at 0, and MMM indexes the compact names by that same zero-based month.
			if (itm.equals("dd"))
				sb.append(cal.get(Calendar.DAY_OF_MONTH));
			else
				if (itm.equals("MM"))
					sb.append(cal.get(Calendar.MONTH) + 1);
				else
					if (itm.equals("MMM"))
						sb.append(compact[cal.get(Calendar.MONTH)]);
					else
						if (itm.equals("yyyy"))
							sb.append(cal.get(Calendar.YEAR));
						else
							sb.append(itm);
		}
		return sb.toString();
	}

	/**
	 * Groups consecutive identical characters after trimming: "MMM dd, yyyy" gives "MMM", " ",
	 * "dd", ",", " ", "yyyy". A lone "d" or "M" is therefore copied as a literal, and an empty
	 * pattern gives an empty list.
	 */
	private List<String> split(String express)
	{
		String ex = express.trim();
		ArrayList<String> result = new ArrayList<String>();
		int length = ex.length();
		if (length == 0)
			return result;
		char prev = ex.charAt(0);
		String comp = "" + prev;
		for (int i = 1; i < length; ++i)
		{
			char ch = ex.charAt(i);
			if (ch == prev)
				comp += ch;
			else
			{
				result.add(comp);
				comp = "" + ch;
			}
			prev = ch;
		}
		result.add(comp);
		return result;
	}

	public String[] getFullMonthStringList()
	{
		// Resource ids are in calendar order, so index 0 is January, matching the zero-based
		// Calendar.MONTH.
		if (mFullMonthString == null)
		{
			mFullMonthString = new String[fullMonthResIds.length];
			for (int i = 0; i < fullMonthResIds.length; i++)
				mFullMonthString[i] = mContext.getString(fullMonthResIds[i]);
		}
		return mFullMonthString;
	}

	public String[] getCompactMonthStringList()
	{
		if (mCompactMonthString == null)
		{
			mCompactMonthString = new String[compactMonthResIds.length];
			for (int i = 0; i < compactMonthResIds.length; i++)
				mCompactMonthString[i] = mContext.getString(compactMonthResIds[i]);
		}
		return mCompactMonthString;
	}
}
