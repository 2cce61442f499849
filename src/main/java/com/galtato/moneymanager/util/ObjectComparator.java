/*
 * Orders Items newest first by their millisecond time and MonthCache entries by descending period
 * start, then descending end. Mixed or other types compare as equal. Only the sign of each long
 * difference is returned, so large gaps cannot overflow an int.
 */
package com.galtato.moneymanager.util;

import com.galtato.moneymanager.model.Item;
import com.galtato.moneymanager.model.MonthCache;

import java.util.Comparator;

public class ObjectComparator implements Comparator<Object>
{
	@Override
	public int compare(Object o1, Object o2)
	{
		long diff = 0;
		long subdiff = 0;
		if ((o1 instanceof Item) && (o2 instanceof Item))
			diff = ((Item)o2).getMiliSeconds() - ((Item)o1).getMiliSeconds();
		else
			if ((o1 instanceof MonthCache) && (o2 instanceof MonthCache))
			{
				diff = ((MonthCache)o2).period.getStart() - ((MonthCache)o1).period.getStart();
				subdiff = ((MonthCache)o2).period.getEnd() - ((MonthCache)o1).period.getEnd();
			}
		return diff > 0 ? 1 : diff < 0 ? -1 : subdiff > 0 ? 1 : subdiff < 0 ? -1 : 0;
	}

	@Override
	public boolean equals(Object obj)
	{
		return obj instanceof ObjectComparator;
	}
}
