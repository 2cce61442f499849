/*
 * Collects a date range and a chart mode, checks the range against a limit that depends on the
 * mode, and opens ChartHolderView with the range and grouping as intent extras. The from and to
 * Calendar fields are shared by two IOSDatePicker wheel rows, two text labels and the validation
 * step; onDateChange copies picker dates into them and refreshes the labels. Tapping a label or
 * its calendar button opens or toggles its picker row, and opening one row closes the other, so at
 * most one row is visible. The pickers must exist before setupDate runs, because it pushes the
 * initial dates into them.
 */
package com.galtato.moneymanager;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galtato.component.DatePickerChangeListener;
import com.galtato.component.IOSDatePicker;
import com.galtato.component.ToggleGroup;
import com.galtato.moneymanager.core.R;
import com.galtato.moneymanager.model.Item;
import com.galtato.moneymanager.util.DateFormator;
import com.galtato.moneymanager.util.Formator;
import com.galtato.moneymanager.util.Util;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class StatisticView extends CommonActivity implements View.OnClickListener, DatePickerChangeListener, View.OnTouchListener {

	protected ToggleGroup groupMode;
	protected ToggleGroup groupSubType;
	protected ImageButton btnFdate, btnTdate;
	protected LinearLayout layoutRowTdate;
	protected LinearLayout layoutRowFdate;
	protected TextView txtTdate;
	protected TextView txtFdate;
	/**
	 * Both fields start at the current time; setupDate later replaces to with a Calendar derived
	 * from from.
	 */
	protected Calendar from = GregorianCalendar.getInstance();
	protected Calendar to = GregorianCalendar.getInstance();
	private IOSDatePicker pickerFromDate;
	private IOSDatePicker pickerToDate;
	/**
	 * Holds the most recent error dialog; each showError call overwrites it with a new one.
	 */
	AlertDialog alertDialog = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.statisticview);

		layoutRowTdate = (LinearLayout) findViewById(R.id.rowTdate);
		layoutRowFdate = (LinearLayout) findViewById(R.id.rowFdate);
		txtFdate = (TextView) findViewById(R.id.txtFdate);
		txtTdate = (TextView) findViewById(R.id.txtTdate);
		((Button) findViewById(R.id.btnCreate)).setOnClickListener(this);
		btnFdate = (ImageButton) findViewById(R.id.btnFdate);
		btnFdate.setOnClickListener(this);
		btnTdate = (ImageButton) findViewById(R.id.btnTdate);
		btnTdate.setOnClickListener(this);

		// Each picker is built around one of the shared Calendars and reports back through
		// onDateChange, which tells the two apart by reference.
		pickerFromDate = new IOSDatePicker(this, R.id.wheelFyear, R.id.wheelFmonth, R.id.wheelFday, from);
		pickerFromDate.setOnDatePickerChangeListener(this);
		pickerFromDate.setVisibleItems(7);
		pickerToDate = new IOSDatePicker(this, R.id.wheelTyear, R.id.wheelTmonth, R.id.wheelTday, to);
		pickerToDate.setOnDatePickerChangeListener(this);
		pickerToDate.setVisibleItems(7);
		// Clicks on the mode toggles also reach this activity's onClick, which shows the sub-type
		// row only when the type mode is chosen.
		groupMode = new ToggleGroup(this, -1, R.id.tglDaily, R.id.tglMonthly, R.id.tglType);
		groupMode.setOnClickListener(this);
		groupSubType = new ToggleGroup(this, R.id.rowSubType, R.id.tglExpense, R.id.tglIncome);
		groupSubType.setOnClickListener(this);
		// Must follow picker creation, since setupDate calls setDate on both pickers.
		setupDate();
		// Labels get both touch and click listeners; onTouch returns false, so a tap can reach
		// both handlers, which is harmless because the open methods do nothing when the row is
		// already visible.
		txtFdate.setOnTouchListener(this);
		txtFdate.setOnClickListener(this);
		txtTdate.setOnTouchListener(this);
		txtTdate.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		gaPage("StatisticView");
	}

	@Override
	public void onDateChange(IOSDatePicker picker, Calendar date) {
		DateFormator df = Formator.getDateFormator();
		// Any picker other than pickerFromDate is treated as the To picker.
		if (picker == pickerFromDate) {
			// Copies the instant rather than keeping the picker's Calendar, so later picker
			// changes cannot alter from or to behind this method.
			from.setTimeInMillis(date.getTimeInMillis());
			txtFdate.setText(df.formatFullDate(from.getTime()));
		}
		else {
			to.setTimeInMillis(date.getTimeInMillis());
			txtTdate.setText(df.formatFullDate(to.getTime()));
		}
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if (viewId == R.id.tglType) {
			groupSubType.setVisibility(View.VISIBLE);
		} else if (viewId == R.id.tglDaily || viewId == R.id.tglMonthly) {
			groupSubType.setVisibility(View.GONE);
		} else if (viewId == R.id.btnCreate) {
			validateAndCreate();
		} else if (viewId == R.id.btnFdate) {
			switchFDatePicker();
		}
		else if (viewId == R.id.txtFdate) {
			openFDatePicker();
		}
		else if (viewId == R.id.btnTdate) {
			switchTDatePicker();
		}
		else if (viewId == R.id.txtTdate) {
			openTDatePicker();
		}
	}

	/**
	 * Toggles the To row: opens it when hidden, otherwise hides the wheels, restores the label and
	 * resets the button icon.
	 */
	private void switchTDatePicker() {
		if(layoutRowTdate.getVisibility() == View.GONE)
			openTDatePicker();
		else {
			txtTdate.setVisibility(View.VISIBLE);
			layoutRowTdate.setVisibility(View.GONE);
			btnTdate.setImageResource(R.drawable.icon_calendar);
		}
	}

	private void switchFDatePicker() {
		if(layoutRowFdate.getVisibility() == View.GONE)
			openFDatePicker();
		else {
			txtFdate.setVisibility(View.VISIBLE);
			layoutRowFdate.setVisibility(View.GONE);
			btnFdate.setImageResource(R.drawable.icon_calendar);
		}
	}

	private void openTDatePicker() {
		// Only acts when the row is hidden; it then closes the From row if open, keeping the
		// one-row-at-a-time rule.
		if(layoutRowTdate.getVisibility() == View.GONE) {
			txtTdate.setVisibility(View.GONE);
			layoutRowTdate.setVisibility(View.VISIBLE);
			btnTdate.setImageResource(R.drawable.icon_calendar_close);
			if(layoutRowFdate.getVisibility() != View.GONE) {
				layoutRowFdate.setVisibility(View.GONE);
				txtFdate.setVisibility(View.VISIBLE);
				btnFdate.setImageResource(R.drawable.icon_calendar);
			}
		}
	}

	private void openFDatePicker() {
		if(layoutRowFdate.getVisibility() == View.GONE) {
			txtFdate.setVisibility(View.GONE);
			layoutRowFdate.setVisibility(View.VISIBLE);
			btnFdate.setImageResource(R.drawable.icon_calendar_close);
			if(layoutRowTdate.getVisibility() != View.GONE) {
				layoutRowTdate.setVisibility(View.GONE);
				txtTdate.setVisibility(View.VISIBLE);
				btnTdate.setImageResource(R.drawable.icon_calendar);
			}
		}
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		int viewId = view.getId();
		if (viewId == R.id.txtTdate) {
			openTDatePicker();
		}
		else if (viewId == R.id.txtFdate) {
			openFDatePicker();
		}
		// Returning false leaves the touch unconsumed so normal handling, including the click
		// listener, still runs.
		return false;
	}

	protected void setupDate() {
		// The To date starts as the result of Util.getPeriodMarks for the From date in month mode.
		to = Util.getPeriodMarks(from, ReportsView.MODE_MONTH);
		System.out.println("From = " + from.getTime().toLocaleString() + " To = " + to.getTime().toLocaleString());
		pickerFromDate.setDate(from);
		pickerToDate.setDate(to);
		DateFormator df = Formator.getDateFormator();
		txtFdate.setText(df.formatFullDate(from.getTime()));
		txtTdate.setText(df.formatFullDate(to.getTime()));
	}

	protected void showError(String title, String msg){
		alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setTitle(title);
		alertDialog.setMessage(msg);
		alertDialog.setButton("OK", new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which) { return; } });
		alertDialog.show();		
	}
	
	protected void validateAndCreate()
	{
		long lTo = to.getTimeInMillis(); 
		long lFrom = from.getTimeInMillis();
		// Equal instants are rejected as well as reversed ones.
		if(lTo <= lFrom) {
			showError("Error", "From date must be before To date");
		}
		else {
			int mode = groupMode.getSelectedItemId();
			if (mode == R.id.tglDaily) {
				// Daily mode allows at most one period after From.
				Calendar limit = Util.nextPeriod(from, ReportsView.MODE_MONTH);
				// The limit is inclusive: a To date exactly at the limit passes, and only a later
				// one is refused.
				if(lTo > limit.getTimeInMillis()) {
					showError("Error", "Daily mode support maximum of one month");
				} 
				else {
					// The chart groups by day in daily mode and by month in monthly mode.
					createXYGraph(from, to, ReportsView.MODE_DAY);
				}
			}
			else if(mode == R.id.tglMonthly) {
				// Monthly mode allows To up to one year-period after From, compared the same
				// inclusive way.
				Calendar limit = Util.nextPeriod(from, ReportsView.MODE_YEAR);
				if(lTo > limit.getTimeInMillis()) {
					showError("Error", "Daily mode support maximum of one year");
				} 
				else {
					createXYGraph(from, to, ReportsView.MODE_MONTH);
				}
			}
			else {
				// Pie mode's cap is three successive month steps from From.
				Calendar limit = Util.nextPeriod(from, ReportsView.MODE_MONTH);
				limit = Util.nextPeriod(limit, ReportsView.MODE_MONTH);
				limit = Util.nextPeriod(limit, ReportsView.MODE_MONTH);
				// To is compared against From advanced by three month steps, each step applied to
				// the previous result.
				if(lTo > limit.getTimeInMillis()) {
					showError("Error", "Daily mode support maximum of 3 months");
				} 
				else {
					// Any selection other than expense groups the incomes.
					int grouping = groupSubType.getSelectedItemId() == R.id.tglExpense
							? Item.TYPE_EXPENSE
							: Item.TYPE_INCOME;
					createPieGraph(from, to, grouping);
				}
			}
		}
	}

	protected void createXYGraph(Calendar from, Calendar to, int grouping) {
		Intent intent = new Intent(getApplicationContext(), ChartHolderView.class);
		// The extras carry the chart kind (0 here, 1 for the pie chart), both dates as epoch
		// milliseconds, and a grouping that is a period mode for this chart and an item type for
		// the pie chart.
		intent.putExtra("type", 0);
		intent.putExtra("from", from.getTimeInMillis());
		intent.putExtra("to", to.getTimeInMillis());
		intent.putExtra("grouping", grouping);
		startActivity(intent);
	}

	protected void createPieGraph(Calendar from, Calendar to, int grouping) {
		Intent intent = new Intent(getApplicationContext(), ChartHolderView.class);
		intent.putExtra("type", 1);
		intent.putExtra("from", from.getTimeInMillis());
		intent.putExtra("to", to.getTimeInMillis());
		intent.putExtra("grouping", grouping);
		startActivity(intent);
	}
}
