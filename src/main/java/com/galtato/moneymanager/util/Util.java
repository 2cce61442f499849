/*
 * Calendar helpers for daily, weekly, monthly and yearly periods, plus finding and naming backup
 * XML files in the app folder on external storage. The period helpers work at local midnight
 * through normalizeCalendar and call getTimeInMillis after edits, so pending field changes are
 * resolved before the next add or read.
 */
package com.galtato.moneymanager.util;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class Util
{
	public static final String			APPPACKAGE						= "AEMoneyManager";

	public static void normalizeCalendar(Calendar startDate)
	{
		startDate.set(Calendar.HOUR_OF_DAY, 0);
		startDate.set(Calendar.MINUTE, 0);
		startDate.set(Calendar.SECOND, 0);
		startDate.set(Calendar.MILLISECOND, 0);
		// calendar are lazy... --> will update when .getTimeInMillis() called
		startDate.getTimeInMillis();
	}

	public static boolean isEqual(Calendar a, Calendar b)
	{
		// True only when both calendars mark the same instant, since each is neither before nor
		// after the other.
		return !a.before(b) && !a.after(b);
	}

	public static Date createDate(int year, int month, int date)
	{
		Calendar cal = Calendar.getInstance();
		// month is zero-based as in Calendar, so createDate(y, 0, 15) is the 15th of January at
		// midnight.
		cal.set(year, month, date);
		normalizeCalendar(cal);
		return cal.getTime();
	}

	public static long calcGroupStart(long item_date)
	{
		Calendar obj = GregorianCalendar.getInstance();
		obj.setTimeInMillis(item_date);
		Util.normalizeCalendar(obj);
		// Midnight on day 1 of the item's month; with calcGroupEnd this forms a half-open range,
		// so a time on day 17 maps to day 1 of that month and day 1 of the next.
		obj.set(Calendar.DATE, 1);
		return obj.getTimeInMillis();
	}

	public static long calcGroupEnd(long item_date)
	{
		Calendar obj = GregorianCalendar.getInstance();
		obj.setTimeInMillis(item_date);
		Util.normalizeCalendar(obj);
		obj.set(Calendar.DATE, 1);
		// Forces the day-1 setting to be computed before the month is added, as normalizeCalendar
		// does for the time fields.
		obj.getTimeInMillis();
		obj.add(Calendar.MONTH, 1);
		return obj.getTimeInMillis();
	}

	/**
	 * mode: 0 daily, 1 weekly, 2 monthly, 3 yearly
	 */
	public static Calendar getPeriodMarks(Calendar startDate, int mode)
	{
		// startDate is changed in place to the period's first day, and the returned calendar is
		// the last day at midnight, so the range is inclusive. Monthly, day 17 of a 30-day month
		// moves startDate to day 1 and returns day 30. Mode 0 and unknown modes return the same
		// day.
		Util.normalizeCalendar(startDate);
		Calendar next = GregorianCalendar.getInstance();
		next.setTimeInMillis(startDate.getTimeInMillis());
		switch (mode)
		{
			case 0:
				break;
			case 1:
				// Steps back a day at a time to the locale's first weekday, at most six steps.
				while (startDate.get(Calendar.DAY_OF_WEEK) != startDate.getFirstDayOfWeek())
					startDate.add(Calendar.DATE, -1);
				next.setTimeInMillis(startDate.getTimeInMillis());
				next.add(Calendar.DATE, 6);
				break;
			case 2:
				startDate.set(Calendar.DATE, 1);
				next.setTimeInMillis(startDate.getTimeInMillis());
				// One month forward and one day back lands on the month's last day whatever its
				// length.
				next.add(Calendar.MONTH, 1);
				next.add(Calendar.DATE, -1);
				break;
			case 3:
				startDate.set(Calendar.DATE, 1);
				startDate.set(Calendar.MONTH, Calendar.JANUARY);
				next.setTimeInMillis(startDate.getTimeInMillis());
				next.add(Calendar.YEAR, 1);
				next.add(Calendar.DATE, -1);
		}
		next.getTimeInMillis();
		return next;
	}

	public static Calendar nextPeriod(Calendar startDate, int mode)
	{
		// Works on a copy, so startDate is unchanged and an unknown mode returns an equal copy.
		// Month and year steps pin the day to the target month's length, so day 31 becomes day 30
		// in a 30-day month.
		Calendar next = GregorianCalendar.getInstance();
		next.setTimeInMillis(startDate.getTimeInMillis());
		switch (mode)
		{
			case 0:
				next.add(Calendar.DATE, 1);
				break;
			case 1:
				next.add(Calendar.DATE, 7);
				break;
			case 2:
				next.add(Calendar.MONTH, 1);
				break;
			case 3:
				next.add(Calendar.YEAR, 1);
				break;
		}
		next.getTimeInMillis();
		return next;
	}

	public static Calendar prevPeriod(Calendar startDate, int mode)
	{
		Calendar next = GregorianCalendar.getInstance();
		next.setTimeInMillis(startDate.getTimeInMillis());
		switch (mode)
		{
			case 0:
				next.add(Calendar.DATE, -1);
				break;
			case 1:
				next.add(Calendar.DATE, -7);
				break;
			case 2:
				next.add(Calendar.MONTH, -1);
				break;
			case 3:
				next.add(Calendar.YEAR, -1);
				break;
		}
		next.getTimeInMillis();
		return next;
	}

	public static List<String> searchForBackupFile()
	{
		// Holds full paths of the .xml regular files directly inside the app folder; it stays
		// empty when storage is not mounted, the folder is missing or listing fails.
		List<String> list = new ArrayList<String>();
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state))
		{
			File mRootDir = new File(Environment.getExternalStorageDirectory(), APPPACKAGE);
			if (mRootDir.exists())
			{
				File[] fileList = mRootDir.listFiles();
				if (fileList == null)
					return list;
				for (int i = 0; i < fileList.length; i++)
				{
					String fullPath = fileList[i].getAbsolutePath();
					if (fileList[i].isFile() && fullPath.endsWith(".xml"))
						list.add(fullPath);
				}
			}
		}
		return list;
	}

	public static String getDefaultBackupFile()
	{
		// Only a path is returned, and no file is created here; it stays null when storage is not
		// mounted or the folder cannot be created.
		String s = null;
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state))
		{
			File externalStorage = Environment.getExternalStorageDirectory();
			File mCacheDir = new File(externalStorage, APPPACKAGE);
			if (!(mCacheDir.exists()) && !mCacheDir.mkdir())
				Log.e("Util", "Can not create data directory... SD Card is read-only");
			else
			{
				Calendar cal = Calendar.getInstance();
				// Only the minute is padded, so 9:05 becomes ".905" and 1:15 and 11:05 stay apart.
				String fname = cal.get(Calendar.YEAR) + "-" + (cal.get(Calendar.MONTH) + 1) + "-"
					+ cal.get(Calendar.DAY_OF_MONTH) + "." + cal.get(Calendar.HOUR_OF_DAY) + (cal.get(Calendar.MINUTE) < 10 ? "0" : "") + cal.get(Calendar.MINUTE);
				File file = new File(mCacheDir, fname + ".xml");
				s = file.getAbsolutePath();
			}
		}
		return s;
	}
}
