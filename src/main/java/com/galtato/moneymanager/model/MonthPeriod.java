/*
 * Holds the bounds of the month group containing a time, both derived through Util so every period
 * is aligned to a group start.
 */
package com.galtato.moneymanager.model;

import com.galtato.moneymanager.util.Util;

import java.util.Calendar;

public class MonthPeriod {
	private long from;
	private long to;
	
	public MonthPeriod() {
		//Default to today;
        Calendar calendar = Calendar.getInstance();
        long today = calendar.getTimeInMillis();
        from = Util.calcGroupStart(today);
        to = Util.calcGroupEnd(today);
	}
	
	public MonthPeriod(long mark)
	{
		setStart(mark);
	}
	
	public void setStart(long start) {
		from = Util.calcGroupStart(start);	
        to = Util.calcGroupEnd(start);
	}

	public long getStart() {
		return from;
	}

	public long getEnd() {
		return to;
	}
	
	public boolean overlap(long lStart, long lEnd) 
	{
		// Strict comparisons mean a range that only touches from or to does not overlap, and a
		// reversed range never does.
		return (lStart <= lEnd) && (lStart < to) && (lEnd > from);
	}
	
	public boolean overlap(MonthPeriod other)
	{
		return (other.from < to) && (other.to > from);
	}
}
