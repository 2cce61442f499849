/*
 * Report screen listing the items of one week, month or year around refDate, optionally limited to
 * one category. setupMode does the work: it computes the period bounds, sets the title and queries
 * the DataPool. It then puts an ItemGroup header before each run of same-date items, totals
 * expense and income by category type, and hands the mixed list to ItemAdapter. The mode dialog,
 * the previous/next buttons, spinner selection and each resume all end in setupMode. onResume
 * rebuilds the category spinner first so the filter matches the list.
 */
package com.galtato.moneymanager;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.galtato.moneymanager.core.R;
import com.galtato.moneymanager.model.Category;
import com.galtato.moneymanager.model.DataPool;
import com.galtato.moneymanager.model.Item;
import com.galtato.moneymanager.model.ItemGroup;
import com.galtato.moneymanager.util.Amount;
import com.galtato.moneymanager.util.CurrencyFormator;
import com.galtato.moneymanager.util.DateFormator;
import com.galtato.moneymanager.util.Formator;
import com.galtato.moneymanager.util.Util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Vector;

public class ReportsView extends CommonActivity 
	implements android.view.View.OnClickListener, 
		android.widget.AdapterView.OnItemClickListener,
		android.widget.AdapterView.OnItemSelectedListener
	{
	
	public static final int MODE_DAY = 0;
	public static final int MODE_WEEK = 1;
	public static final int MODE_MONTH = 2;
	public static final int MODE_YEAR = 3;
	
	/**
	 * Static, so the chosen mode is shared by every instance and kept when the screen is reopened
	 * in the same process.
	 */
	public static int mode = MODE_WEEK;
	
	// reference date for the current report view
	public Calendar refDate = GregorianCalendar.getInstance();
	
	private ListView listView = null;
	/**
	 * Holds ItemGroup headers and real items in display order. List positions index straight into
	 * it.
	 */
	public Vector<Item> itemList = null;
	
	private List<Category> categoryList = null;
	private Spinner categorySpin = null;
	/**
	 * -1 means no category filter and is passed to queryItem as such.
	 */
	private int categoryFilter = -1;
	
	@Override
	public void onCreate(Bundle bundle){
		super.onCreate(bundle);
		
		setContentView(R.layout.reportsview);
		
		((ImageButton)findViewById(R.id.reportViewAdd)).setOnClickListener(this);
		((ImageButton)findViewById(R.id.reportViewMode)).setOnClickListener(this);
		((ImageButton)findViewById(R.id.reportViewNext)).setOnClickListener(this);
		((ImageButton)findViewById(R.id.reportViewPrev)).setOnClickListener(this);
		
		listView = (ListView) findViewById(R.id.list_view);
		listView.setOnItemClickListener(this);
		
		categorySpin = (Spinner) findViewById(R.id.spin_category);
		
	}
	
	@Override
	public void onResume(){
		super.onResume();
		
		setupCategory();
		setupMode();
		gaPage("ReportView");
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.reportViewAdd){
			Intent ii = IntentHelper.createAddExpense(this, true);
			startActivity(ii);
		}else
		if (id == R.id.reportViewMode){
			onChangeMode();
		}else
		if (id == R.id.reportViewNext){
			// Shifts refDate by one unit of the current mode, then rebuilds the list.
			refDate = Util.nextPeriod(refDate, mode);
			setupMode();
		}else
		if (id == R.id.reportViewPrev){
			refDate = Util.prevPeriod(refDate, mode);
			setupMode();
		}
	}
	
	protected void onChangeMode(){
		// Dialog positions 0, 1 and 2 map to week, month and year. Day mode is not offered.
		CharSequence items[] = new CharSequence[]{
				getString(R.string.lbl_weekly), getString(R.string.lbl_monthly),
				getString(R.string.lbl_yearly),
		};
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setItems(items, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int item) {
		    	switch(item){
		    	case 0:
		    		mode = MODE_WEEK;
		    		break;
		    	case 1:
		    		mode = MODE_MONTH;
		    		break;
		    	case 2:
		    		mode = MODE_YEAR;
		    		break;
		    	}
		    	setupMode();
		    }
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	protected void setupCategory(){
		// disalbe setting event to the spinner
		categorySpin.setOnItemSelectedListener(null);
		
		// Spinner position 0 is the all-category entry, so category i sits at position i+1.
		// onItemSelected undoes this shift.
		categoryList = dataPool.getEnabledCategoryList(-1);
		ArrayAdapter<CharSequence> catAdp = new ArrayAdapter<CharSequence>(this,
				android.R.layout.simple_spinner_item);
		catAdp.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		categorySpin.setAdapter(catAdp);
		
		// add all category item
		catAdp.add(getString(R.string.lbl_all_category));
		
		// add the other categories
		for (int i = 0; i < categoryList.size(); ++i){
			Category cat = categoryList.get(i);
			catAdp.add(cat.getName());
			// Reselects the previously chosen category after the rebuild. If that category is no
			// longer in the enabled list, nothing matches here.
			if (cat.catId == categoryFilter)
				categorySpin.setSelection(i+1);
		}
		
		if (categoryFilter == -1){
			categorySpin.setSelection(0);
		}
		
		// enable onselected event
		categorySpin.setOnItemSelectedListener(this);
	}
	
	protected void setupMode(){
		Calendar start = GregorianCalendar.getInstance();
		// start is a separate Calendar set to refDate's time, so changes getPeriodMarks makes to
		// it do not move refDate.
		start.setTimeInMillis(refDate.getTimeInMillis());
		Calendar end = Util.getPeriodMarks(start, mode);
		
		DateFormator df = Formator.getDateFormator();
		
		TextView label = (TextView)findViewById(R.id.reportViewTitle);
		switch(mode){
		case MODE_WEEK:
			label.setText(df.formatFullDate(start.getTime()) + " - " 
					+ df.formatFullDate(end.getTime()));
			break;
		case MODE_MONTH:
			// Calendar.MONTH is zero-based: month index 2 in year y gives the title "3/y".
			label.setText((start.get(Calendar.MONTH)+1)+"/"+start.get(Calendar.YEAR));
			break;
		case MODE_YEAR:
			label.setText(""+start.get(Calendar.YEAR));
			break;
		}
		
		////////////////////////////////////////////////////
		// load up items in this period
		// The last day counts whole: a month's caches are skipped when the range only touches
		// their first instant, so the range runs to just before the next day.
		ArrayList<Item> raw = dataPool.queryItem(start.getTimeInMillis(), 
				Util.nextPeriod(end, MODE_DAY).getTimeInMillis() - 1, categoryFilter, -1);
		itemList = new Vector<Item>();
		
		ItemGroup currentGroup = null;
		Amount totalExpense = new Amount();
		Amount totalIncome = new Amount();
		Calendar lastDate = null;
		
		for (int i = 0; i < raw.size(); ++i){
			Item current = raw.get(i);
			// A new header starts whenever an item's date differs from the previous item's, so
			// equal dates merge only when consecutive in the query result. Each group's title is
			// written when the next group begins, and the last one after the loop.
			if (lastDate == null || lastDate.compareTo(current.getCalendar()) != 0){
				// start a new group
				if (currentGroup != null){
					 // summarize the sum 
					currentGroup.title = "Expense: " + currentGroup.expenseSum + " Income: "
						+ currentGroup.incomeSum;
				}
				currentGroup = new ItemGroup();
				itemList.add(currentGroup);
				lastDate = current.getCalendar();
				currentGroup.desc = df.formatFullDate(lastDate.getTime());
			}
			// Sums follow the category's typeFilter. An item whose category has another value is
			// listed but added to neither total.
			Category cat = dataPool.getCategory(current.catId);
			// type filter: 0 = expense, 1 = income
			switch(cat.typeFilter){
			case Item.TYPE_EXPENSE:
				currentGroup.expenseSum.add(current.amount);
				totalExpense.add(current.amount);
				break;
			case Item.TYPE_INCOME:
				currentGroup.incomeSum.add(current.amount);
				totalIncome.add(current.amount);
				break;
			}
			itemList.add(current);
		}
		
		// currentGroup is null when the query returned nothing, leaving an empty list and zero
		// totals.
		if (currentGroup != null) {
			currentGroup.title = "Expense: " + currentGroup.expenseSum
					+ " Income: " + currentGroup.incomeSum;
		}
		
		// set up the total expense/income in the period
		CurrencyFormator cf = Formator.getCurrencyFormator();
		((TextView)findViewById(R.id.lblExpense)).setText(cf.formatExpense(totalExpense, true));
		((TextView)findViewById(R.id.lblIncome)).setText(cf.formatNumber(totalIncome, true));
		
		// A fresh adapter is built on every rebuild, resolving each row's category once up front.
		listView.setAdapter(new ItemAdapter(this, itemList, dataPool));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Item item = itemList.elementAt(position);
		// Headers are skipped. Only real items open AddItemView for editing, by item id.
		if (!(item instanceof ItemGroup)){
			Intent ii = IntentHelper.createEditItem(this, item, true);
			startActivity(ii);
		}
	}
	
	static private class ItemAdapter extends BaseAdapter{

		public Vector<Item> itemList = null;
		public Vector<Category> itemCat = null;
		private LayoutInflater mInflater;
		
		/**
		 * itemCat runs parallel to the list by index, headers included. A missing category is
		 * replaced by an empty Category, so getView can read any position without a null check.
		 */
		public ItemAdapter(Context context, Vector<Item> list, DataPool dataPool){
			mInflater = LayoutInflater.from(context);
			itemList = list;
			
			itemCat = new Vector<Category>();
			for (int i = 0; i < itemList.size(); ++i){
				Item item = itemList.elementAt(i);
				Category cat = dataPool.getCategory(item.catId);
				if (cat != null)
					itemCat.add(cat);
				else
					itemCat.add(new Category());
			}
		}
		
		@Override
		public int getCount() {
			return itemList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself; onItemClick reads itemList directly instead.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Item item = itemList.elementAt(position);
			View view = null;
			CurrencyFormator cf = Formator.getCurrencyFormator();
			if (item instanceof ItemGroup){
				ItemGroup ig = (ItemGroup) item;
				view = mInflater.inflate(R.layout.reportsitemgroup, null);
				
				((TextView)view.findViewById(R.id.title)).setText(""+ig.desc);
				
				TextView expense = ((TextView)view.findViewById(R.id.lblExpense));
				// Zero sums are hidden, so a day with only expenses shows just the expense label.
				if (ig.expenseSum.equalZero()){ 
					expense.setVisibility(View.GONE);
				} else {
					expense.setVisibility(View.VISIBLE);
					expense.setText(cf.formatExpense(ig.expenseSum, true));
				}
				
				TextView income = ((TextView)view.findViewById(R.id.lblIncome));
				if (ig.incomeSum.equalZero())
					income.setVisibility(View.GONE);
				else{
					income.setVisibility(View.VISIBLE);
					income.setText(cf.formatNumber(ig.incomeSum, true));
				}
			}else{
				
				view = mInflater.inflate(R.layout.common_item, null);
				Category cat = itemCat.elementAt(position);
				String desc = item.desc;
				// A null or blank description falls back to the category name.
				if (desc == null || desc.trim().length() == 0)
					desc = cat.getName();
				
				((TextView)view.findViewById(R.id.text)).setText(""+desc);
				// Here the amount style follows the item's own type, whereas the totals in
				// setupMode use the category's typeFilter.
				if (item.type == Item.TYPE_EXPENSE)
					((TextView)view.findViewById(R.id.amount)).setText(cf.formatExpense(item.amount,true));
				else
					((TextView)view.findViewById(R.id.amount)).setText(cf.formatNumber(item.amount,true));
				if (cat.catImgDrawable != null) {
					// load cat image
					((ImageView)view.findViewById(R.id.icon)).setImageDrawable(cat.catImgDrawable);
				}
				
			}
			return view;
		}
		
	}

	@Override
	public void onItemSelected(AdapterView<?> parentView, View selectedItemView,
			int position, long id) {
		// Position 0 clears the filter. Other positions shift down by one into categoryList, then
		// the report is rebuilt.
		if (position == 0){
			categoryFilter = -1;
		}else{
			Category selected = categoryList.get(position-1);
			categoryFilter = selected.catId;
		}
		setupMode();
	}

	@Override
	public void onNothingSelected(AdapterView<?> parentView) {
	}

}
