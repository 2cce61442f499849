package com.galtato.component;

import android.content.Context;

import kankan.wheel.widget.adapters.ArrayWheelAdapter;

/**
 * The numbers minVal to maxVal for the day and year wheels of IOSDatePicker; item i shows
 * minVal + i.
 */
public class DateNumericAdapter extends ArrayWheelAdapter<String> {
	public int minVal;

	public DateNumericAdapter(Context context, int minValue, int maxValue, int current) {
		super(context, numbers(minValue, maxValue));
		minVal = minValue;
	}

	private static String[] numbers(int minValue, int maxValue) {
		String[] items = new String[maxValue - minValue + 1];
		for (int i = 0; i < items.length; i++)
			items[i] = Integer.toString(minValue + i);
		return items;
	}
}
