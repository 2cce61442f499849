package com.galtato.component;

import android.content.Context;

import kankan.wheel.widget.adapters.ArrayWheelAdapter;

/**
 * Month names for the month wheel of IOSDatePicker.
 */
public class DateArrayAdapter extends ArrayWheelAdapter<String> {
	/**
	 * current is the month the picker opened on.
	 */
	public DateArrayAdapter(Context context, String[] items, int current) {
		super(context, items);
	}
}
