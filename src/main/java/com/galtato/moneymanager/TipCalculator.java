/*
 * Tip calculator driven by an on-screen keypad: keys build the bill as text in lblAmount, one
 * wheel picks a tip percent and another a head count, and recalculate derives the total, tip,
 * effective tip percent and per-person share into result labels. Every keypad change, finished
 * wheel scroll and toggle of the rounding checkbox triggers recalculate. The latest per-person
 * share is kept in dEach, and any button click packages it as an expense Item, put in the food
 * special category when that exists; the create button then opens the add-item screen with it.
 */
package com.galtato.moneymanager;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.galtato.moneymanager.core.R;
import com.galtato.moneymanager.model.Category;
import com.galtato.moneymanager.model.Item;
import com.galtato.moneymanager.util.Amount;
import com.galtato.moneymanager.util.CurrencyFormator;
import com.galtato.moneymanager.util.Formator;

import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

public class TipCalculator extends CommonActivity implements View.OnClickListener, OnWheelScrollListener, CompoundButton.OnCheckedChangeListener {

	protected TextView lblAmount;
	protected TextView lblPay;
	protected TextView lblEach;
	protected TextView lblTip;
	protected TextView lblTipPercent;
	protected WheelView wheelPercent;
	protected WheelView wheelPeople;
	protected CheckBox chkRounded;
	/**
	 * Shared between recalculate, which writes it, and onClick, which copies it into the new Item.
	 */
	protected Amount dEach = new Amount();
	/**
	 * Replaced in onCreate by the currency formatter's decimal mark; used as the keypad label and
	 * for the one-mark check in addNumber.
	 */
	protected String decimalMark = ".";
    /**
     * Wheel positions index these arrays directly; each percent entry must end in a single "%" for
     * the parsing in recalculate.
     */
    final String percent[] = {"10%", "11%", "12%", "13%", "14%", "15%", "16%", "17%", "18%", "19%", "20%"};
    final String people[] = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "10"};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tipcalculatorview);
		lblAmount = (TextView)findViewById(R.id.lblAmount);
		lblTip = (TextView)findViewById(R.id.lblResTipAmount);
		lblTipPercent = (TextView)findViewById(R.id.lblResTipRoundPercent);
		lblPay = (TextView)findViewById(R.id.lblResTotalAmount);
		lblEach = (TextView)findViewById(R.id.lblResPeopleAmount);
		wheelPercent = (WheelView) findViewById(R.id.wheelPercent);
		wheelPeople = (WheelView) findViewById(R.id.wheelPeople);
		chkRounded = (CheckBox)findViewById(R.id.chkRounded);
		decimalMark = "" + Formator.getCurrencyFormator().getDecimalMark();
		((TextView)findViewById(R.id.btnDecimal)).setText(decimalMark);
		chkRounded.setOnCheckedChangeListener(this);
		setEvent(R.id.btnZero);
		setEvent(R.id.btnOne);
		setEvent(R.id.btnTwo);
		setEvent(R.id.btnThree);
		setEvent(R.id.btnFour);
		setEvent(R.id.btnFive);
		setEvent(R.id.btnSix);
		setEvent(R.id.btnSeven);
		setEvent(R.id.btnEight);
		setEvent(R.id.btnNine);
		setEvent(R.id.btnDecimal);
		setEvent(R.id.btnClear);
		setEvent(R.id.btnCreate);
		setupPercent();
		setupPeople();
	}

	@Override
	public void onResume() {
		super.onResume();
		gaPage("TipCalculator");
	}

    protected void setEvent(int id) {
		((Button)findViewById(id)).setOnClickListener(this);
	}

    protected void setupPercent() {
    	wheelPercent.setVisibleItems(5);
    	ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(this, percent);
    	wheelPercent.setViewAdapter(adapter);
    	// 11 entries / 2 = index 5, so the wheel starts at "15%".
    	wheelPercent.setCurrentItem(percent.length/2);
    	wheelPercent.addScrollingListener(this);
    }
    
    protected void setupPeople() {
    	wheelPeople.setVisibleItems(5);
    	ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(this, people);
    	wheelPeople.setViewAdapter(adapter);
    	wheelPeople.setCurrentItem(0);
    	wheelPeople.addScrollingListener(this);
    }

	public void recalculate() {
		try {
			// bill
			Amount amount = new Amount();
			amount.fromString(lblAmount.getText().toString());
			String pctstr = percent[wheelPercent.getCurrentItem()];
			// Strips the trailing "%": "15%" becomes "15", parsed to 15.
			int iPercent = Integer.parseInt(pctstr.substring(0, pctstr.length()-1));
			Amount aPercent = new Amount();
			aPercent.fromString("" + (iPercent));
	    	int iPeople = Integer.parseInt(people[wheelPeople.getCurrentItem()]);
			Amount aPeople = new Amount();
			aPeople.fromString("" + (iPeople));
			Amount a100 = new Amount(100); 
			Amount sumPercent = new Amount(iPercent + 100);
			// Total = bill × (100 + percent) / 100; for example 40 at 15% gives 40 × 115 / 100 =
			// 46.
			Amount pay = Amount.divide(Amount.multiply(amount, sumPercent), a100);
			if (chkRounded.isChecked()) {
				dEach = Amount.divide(pay, aPeople);
			    Amount floor = dEach.getFloor();
			    Amount ceil = Amount.add(floor, new Amount(1));
			    // Rounds the share up when its fractional part is over one half; otherwise rounds
			    // down, but if the rounded-down total would not exceed the bill, rounds up instead
			    // so the tip stays positive. Example: bill 10, 10%, 5 people gives pay 11 and
			    // share 2.2; the floor total 10 equals the bill, so pay becomes 3 × 5 = 15.
			    if (Amount.subtract(Amount.subtract(dEach, floor), Amount.subtract(ceil, dEach)).moreThanZero())
			    	pay = Amount.multiply(ceil, aPeople);
			    else {
			    	pay = Amount.multiply(floor, aPeople);
			    	if (!Amount.subtract(amount, pay).lessThanZero())
			    		pay = Amount.multiply(ceil, aPeople);
			    }
			}
			final Amount rtip = Amount.subtract(pay, amount); 
			// Effective tip percent is tip × 100 / bill, which differs from the wheel value once
			// rounding applies.
			final Amount rper = Amount.divide(Amount.multiply(rtip, a100), amount); 
			
			// Recomputed from the final pay so the share matches the rounded total.
			dEach = Amount.divide(pay, aPeople);
			
			
			// Any throwable earlier in the method is swallowed by the catch, leaving labels not
			// yet updated with their previous text.
			CurrencyFormator cf = Formator.getCurrencyFormator();
			lblTip.setText(cf.formatNumber(rtip, false));
			lblTipPercent.setText("(" + cf.formatNumber(rper, false) + "%)");
			lblPay.setText(cf.formatNumber(pay, false));
			lblEach.setText(cf.formatNumber(dEach, false));
		} catch (Throwable e) {

		}
    }

	public void onCheckedChanged(CompoundButton comp, boolean checked) {
		recalculate();
	}

	public void onScrollingStarted(WheelView wheel) { 
	}

	public void onScrollingFinished(WheelView wheel) {
		recalculate();
	}
    
    public void onClick(View v) {
		int viewId = v.getId();
    	Item item = new Item();
    	// The item is built on every click, but only the create button uses it.
    	item.amount.fromDatabase(dEach.toDatabase());
		item.type = Item.TYPE_EXPENSE;
		Category cat = dataPool.getSpecialCategoryByDefNameId(R.string.cat_name_food);
		// When no food category is found, catId keeps whatever default Item gives it.
		if (cat != null) item.catId = cat.catId;
		if (viewId == R.id.btnCreate) {
	    	startActivity(IntentHelper.createAddItem(this, true, item));
        } else if (viewId == R.id.btnClear) {
        	clearOne();
        } else if (viewId == R.id.btnZero) {
        	addNumber(0);
        } else if (viewId == R.id.btnOne) {
        	addNumber(1);
        } else if (viewId == R.id.btnTwo) {
        	addNumber(2);
        } else if (viewId == R.id.btnThree) {
        	addNumber(3);
        } else if (viewId == R.id.btnFour) {
        	addNumber(4);
        } else if (viewId == R.id.btnFive) {
        	addNumber(5);
        } else if (viewId == R.id.btnSix) {
        	addNumber(6);
        } else if (viewId == R.id.btnSeven) {
        	addNumber(7);
        } else if (viewId == R.id.btnEight) {
        	addNumber(8);
        } else if (viewId == R.id.btnNine) {
        	addNumber(9);
        } else if (viewId == R.id.btnDecimal) {
        	addNumber(-1);
        }
    }
    
    protected void clearOne(){
    	String current = lblAmount.getText().toString();
		// A lone "0" is already cleared, so nothing changes; a single other character resets every
		// label and dEach to zero.
		if(current.equals("0")) {
			return;
		}
		else if(current.length() == 1) {
			lblAmount.setText("0");
			lblTip.setText("0");
			lblTipPercent.setText("");
			lblPay.setText("0");
			lblEach.setText("0");
			dEach = new Amount();
		}
		else {
			lblAmount.setText(current.substring(0, current.length()-1));
		}
		recalculate();
    }

    protected void addNumber(int number)
    {
		String current = lblAmount.getText().toString(); 
		// Input stops at 8 characters; further keys are ignored without recalculating.
		if(current.length()<8) {
			// -1 stands for the decimal key; a second decimal mark is ignored, and "0" followed by
			// it gives "0" plus the mark.
			if(number == -1) {
				if(current.indexOf(decimalMark)>=0) {
					return;
				}else {
					lblAmount.setText(current + decimalMark);
				}
			}
			else if(number == 0) {
				if(current.equals("0")) {
					return;
				}
				else {
					lblAmount.setText(current + "0");
				}
			}
			else {
				// A nonzero digit replaces a lone leading "0" instead of being appended to it.
				if(current.equals("0")) {
					lblAmount.setText("" + number);
				}
				else {
					lblAmount.setText(current + number);
				}
			}
			recalculate();
		}
    }

}
