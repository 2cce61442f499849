/*
 * Drives day, month and year wheels as one date picker backed by a private Calendar. setupWheel
 * fills the wheels from that Calendar and registers the picker on each; each wheel change reported
 * to onChanged resizes the day wheel for the chosen month and year, writes the wheel positions
 * into the Calendar, and hands the listener a copy.
 */
package com.galtato.component;

import android.app.Activity;
import android.util.Log;

import com.galtato.moneymanager.util.Formator;

import java.util.Calendar;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;

public class IOSDatePicker implements OnWheelChangedListener {
	private WheelView wheelDay;
	private WheelView wheelMonth;
	private WheelView wheelYear;
	/**
	 * Month names are fetched once and shared by every picker instance.
	 */
	private static String[] monthNames = null;
	private Activity context;

	private DatePickerChangeListener listener;

	private Calendar calendar;

	public IOSDatePicker(Activity host, int yearId, int monthId, int dayId,
			Calendar cal) {
		context = host;
		calendar = Calendar.getInstance();
		// Copies the time rather than keeping cal, so later changes to the caller's Calendar do
		// not move the picker.
		this.calendar.setTimeInMillis(cal.getTimeInMillis());
		wheelDay = (WheelView) host.findViewById(dayId);
		wheelMonth = (WheelView) host.findViewById(monthId);
		wheelYear = (WheelView) host.findViewById(yearId);
		setupWheel();

	}

	public void setOnDatePickerChangeListener(DatePickerChangeListener lis) {
		listener = lis;
	}

	public void setVisibleItems(int count) {
		wheelDay.setVisibleItems(count);
		wheelMonth.setVisibleItems(count);
		wheelYear.setVisibleItems(count);
	}

	public void setDate(Calendar cal) {
		this.calendar.setTimeInMillis(cal.getTimeInMillis());
		// setupWheel registers the picker again, and the wheels must not report the new date
		// half set
		wheelDay.removeChangingListener(this);
		wheelMonth.removeChangingListener(this);
		wheelYear.removeChangingListener(this);
		setupWheel();
	}

	public Calendar getDate() {
		// Returns a copy so callers cannot change the picker's Calendar.
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(this.calendar.getTimeInMillis());
		return cal;
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		// The day wheel is rebuilt first so updateDays reads an already clamped day.
		updateWheelDays();
		updateDays();
		if (listener != null) {
			listener.onDateChange(this, getDate());
		}
	}

	protected void setupWheel() {
		int curMonth = calendar.get(Calendar.MONTH);
		if (monthNames == null) {
			monthNames = Formator.getDateFormator().getFullMonthStringList();
		}
		wheelMonth.setViewAdapter(new DateArrayAdapter(context, monthNames,
				curMonth));
		wheelMonth.setCurrentItem(curMonth);
		wheelMonth.addChangingListener(this);

		// years shown: 5 before and 5 after the current one
		int curYear = this.calendar.get(Calendar.YEAR);
		wheelYear.setViewAdapter(new DateNumericAdapter(context, curYear - 5,
				curYear + 5, 5));
		// Index 5 is curYear, the middle of the 11 years from curYear-5 to curYear+5; a year is
		// later read back as minVal plus index.
		wheelYear.setCurrentItem(5);
		wheelYear.addChangingListener(this);

		// The day wheel gets the chosen month's days before its item is set.
		updateWheelDays();
		wheelDay.setCurrentItem(calendar.get(Calendar.DAY_OF_MONTH) - 1);
		wheelDay.addChangingListener(this);
	}

	protected void updateWheelDays() {
		// A separate Calendar set to day 1 keeps the month from rolling over while year and month
		// are set, e.g. February 2024 then gives a maximum of 29.
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		DateNumericAdapter dna = ((DateNumericAdapter) wheelYear
				.getViewAdapter());
		calendar.set(Calendar.YEAR, dna.minVal + wheelYear.getCurrentItem());
		calendar.set(Calendar.MONTH, wheelMonth.getCurrentItem());

		int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		wheelDay.setViewAdapter(new DateNumericAdapter(context, 1, maxDays,
				calendar.get(Calendar.DAY_OF_MONTH) - 1));
		// Keeps the chosen day in range: day 31 (index 30) becomes 29 (index 28) when the month
		// has 29 days.
		int curDay = Math.min(maxDays, wheelDay.getCurrentItem() + 1);
		wheelDay.setCurrentItem(curDay - 1, true);
		Log.v("updateWheel", "Date = " + calendar.getTime().toLocaleString());
	}

	protected void updateDays() {
		DateNumericAdapter dna = ((DateNumericAdapter) wheelYear
				.getViewAdapter());
		calendar.set(Calendar.YEAR, dna.minVal + wheelYear.getCurrentItem());
		calendar.set(Calendar.MONTH, wheelMonth.getCurrentItem());
		calendar.set(Calendar.DAY_OF_MONTH, wheelDay.getCurrentItem() + 1);

		// forces the calendar to recompute its time
		calendar.getTimeInMillis();
	}
}
