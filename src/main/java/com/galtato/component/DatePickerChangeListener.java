/*
 * Callback told of each date change, receiving the picker and its new date.
 */
package com.galtato.component;

import java.util.Calendar;

public interface DatePickerChangeListener {
	public void onDateChange (IOSDatePicker picker, Calendar date);
}
