/*
 * Keeps the app-wide date and currency formators in static fields and hands the application
 * context to both formator classes. Setters look an identifier up and ignore unknown ones, keeping
 * the previous choice; getters fall back lazily to the defaults with identifier 0.
 */
package com.galtato.moneymanager.util;

import android.content.Context;

public class Formator
{
	protected static DateFormator		mDateFormator		= null;
	protected static CurrencyFormator	mNumberFormator		= null;

	public static void setContext(Context context)
	{
		Context appcontext = context.getApplicationContext();
		DateFormator.mContext = appcontext;
		CurrencyFormator.mContext = appcontext;
	}

	public static void setDateFormator(int iden)
	{
		DateFormator df = DateFormator.getDateFormator(iden);
		if (df != null)
			Formator.mDateFormator = df;
	}

	public static DateFormator getDateFormator()
	{
		if (Formator.mDateFormator == null)
			Formator.mDateFormator = DateFormator.getDefaultDateFormator();
		return Formator.mDateFormator;
	}

	public static void setNumberFormator(int iden)
	{
		CurrencyFormator nf = CurrencyFormator.getCurrencyFormator(iden);
		if (nf != null)
			Formator.mNumberFormator = nf;
	}

	public static CurrencyFormator getCurrencyFormator()
	{
		if (Formator.mNumberFormator == null)
			Formator.mNumberFormator = CurrencyFormator.getDefaultCurrencyFormator();
		return Formator.mNumberFormator;
	}
}
