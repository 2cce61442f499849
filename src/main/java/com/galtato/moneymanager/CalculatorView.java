/*
 * Runs a calculator screen that edits the amount of `DataPool.editingItem`. `onCreate` wires the
 * keypad and loads the current amount through `reset`. Digits, the decimal key and delete edit the
 * text field directly. Each operator or equals press goes through `handleEquals`, which folds the
 * displayed value into the running total with the pending operator. Three fields carry the state
 * between presses: `num`, `operator` and `waitForNextValue`. `onOk` applies any pending operator
 * and copies the total back into the edited item before finishing; cancel finishes without writing
 * anything.
 */
package com.galtato.moneymanager;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.galtato.moneymanager.core.R;
import com.galtato.moneymanager.model.DataPool;
import com.galtato.moneymanager.util.Amount;
import com.galtato.moneymanager.util.Formator;

public class CalculatorView extends Activity 
{
	private EditText txtCalc = null;
	private Button btnZero = null;
	private Button btnOne = null;
	private Button btnTwo = null;
	private Button btnThree = null;
	private Button btnFour = null;
	private Button btnFive = null;
	private Button btnSix = null;
	private Button btnSeven = null;
	private Button btnEight = null;
	private Button btnNine = null;
	private Button btnPlus = null;
	private Button btnMinus = null;
	private Button btnMultiply = null;
	private Button btnDivide = null;
	private Button btnEquals = null;
	private Button btnDecimal = null;
	private Button btnDel = null;
	
	/**
	 * Running total; `handleEquals` combines it with the displayed value using `operator`, the
	 * operation still waiting for its right-hand value.
	 */
	private Amount num = new Amount();
	private int operator = OPT_NOTHING;
	/**
	 * True right after an operator or equals press, so the next digit or decimal starts a fresh
	 * display value instead of appending.
	 */
	private boolean waitForNextValue = false;
	
	/**
	 * Replaced in `initControls` by the currency formatter's mark, so the button label and
	 * `handleDecimal` use the same character.
	 */
	protected String decimalMark = ".";
	
    protected static final int OPT_NOTHING = 0;
    protected static final int OPT_PLUS = 1;
    protected static final int OPT_MINUS = 2;
    protected static final int OPT_MULTIPLY = 3;
    protected static final int OPT_DIVIDE = 4;
	
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.calculatorview);
        initControls();
        // Runs after `initControls` because it resizes the views that method looks up.
        initScreenLayout();
        
        // Must come after `initControls`, since `reset` writes into `txtCalc`.
        reset(DataPool.editingItem.amount);
    }

    
    private void initScreenLayout()
    {
    	// Check screen resolution, if the screen is too small then use smaller font sizes
    	DisplayMetrics dm = new DisplayMetrics();
    	getWindowManager().getDefaultDisplay().getMetrics(dm);
    	  	

    	int height = dm.heightPixels;
    	int width = dm.widthPixels; 
    	
    	// A 320x480 screen keeps the layout's sizes; a 240x320 screen shrinks the display text
    	// here and the button text below.
    	if(height < 400 || width < 300)
    	{
    		txtCalc.setTextSize(20);
    		
    	}
    	if(width < 300)
    	{	
    		btnDivide.setTextSize(18);
    		btnPlus.setTextSize(18);
    		btnMinus.setTextSize(18);
    		btnMultiply.setTextSize(18);
    		btnEquals.setTextSize(18);
    		btnNine.setTextSize(18);
    		btnEight.setTextSize(18);
    		btnSeven.setTextSize(18);
    		btnSix.setTextSize(18);
    		btnFive.setTextSize(18);
    		btnFour.setTextSize(18);
    		btnThree.setTextSize(18);
    		btnTwo.setTextSize(18);
    		btnOne.setTextSize(18);
    		btnZero.setTextSize(18);
    		btnDecimal.setTextSize(18);    		
    		btnDel.setTextSize(18);
    	}
    }
    

	private void initControls()
    {
    	txtCalc = (EditText)findViewById(R.id.txtCalc);
    	btnZero = (Button)findViewById(R.id.btnZero);
    	btnOne = (Button)findViewById(R.id.btnOne);
    	btnTwo = (Button)findViewById(R.id.btnTwo);
    	btnThree = (Button)findViewById(R.id.btnThree);
    	btnFour = (Button)findViewById(R.id.btnFour);
    	btnFive = (Button)findViewById(R.id.btnFive);
    	btnSix = (Button)findViewById(R.id.btnSix);
    	btnSeven = (Button)findViewById(R.id.btnSeven);
    	btnEight = (Button)findViewById(R.id.btnEight);
    	btnNine = (Button)findViewById(R.id.btnNine);
    	btnPlus = (Button)findViewById(R.id.btnPlus);
    	btnMinus = (Button)findViewById(R.id.btnMinus);
    	btnMultiply = (Button)findViewById(R.id.btnMultiply);
    	btnDivide = (Button)findViewById(R.id.btnDivide);
    	btnEquals = (Button)findViewById(R.id.btnEquals);
    	btnDecimal = (Button)findViewById(R.id.btnDecimal);
    	btnDel = (Button)findViewById(R.id.btnDel);
    	
    	// The mark is a single character, which `handleDecimal` relies on when it places the
    	// cursor at 2.
    	decimalMark = "" + Formator.getCurrencyFormator().getDecimalMark();
    	
    	btnDecimal.setText(decimalMark);
    	
    	btnZero.setOnClickListener(new View.OnClickListener() 
    	{
			public void onClick(View v) 
			{
				handleNumber(0);
			} 		
    	});
    	
    	btnOne.setOnClickListener(new View.OnClickListener() 
    	{
			public void onClick(View v) 
			{
				handleNumber(1);
			} 		
    	});
    	
    	btnTwo.setOnClickListener(new View.OnClickListener() 
    	{
			public void onClick(View v) 
			{
				handleNumber(2);
			} 		
    	});
    	
    	btnThree.setOnClickListener(new View.OnClickListener() 
    	{
			public void onClick(View v) 
			{
				handleNumber(3);
			} 		
    	});
    	
    	btnFour.setOnClickListener(new View.OnClickListener() 
    	{
			public void onClick(View v) 
			{
				handleNumber(4);
			} 		
    	});
    	
    	btnFive.setOnClickListener(new View.OnClickListener() 
    	{
			public void onClick(View v) 
			{
				handleNumber(5);
			} 		
    	});
    	
    	btnSix.setOnClickListener(new View.OnClickListener() 
    	{
			public void onClick(View v) 
			{
				handleNumber(6);
			} 		
    	});
    	
    	btnSeven.setOnClickListener(new View.OnClickListener() 
    	{
			public void onClick(View v) 
			{
				handleNumber(7);
			} 		
    	});
    	
    	btnEight.setOnClickListener(new View.OnClickListener() 
    	{
			public void onClick(View v) 
			{
				handleNumber(8);
			} 		
    	});
    	
    	btnNine.setOnClickListener(new View.OnClickListener() 
    	{
			public void onClick(View v) 
			{
				handleNumber(9);
			} 		
    	});
    	
    	
    	btnPlus.setOnClickListener(new View.OnClickListener() 
    	{
			public void onClick(View v) 
			{
				handleEquals(OPT_PLUS);		
			}		
    	});
    	
    	btnMinus.setOnClickListener(new View.OnClickListener() 
    	{
			public void onClick(View v) 
			{
				handleEquals(OPT_MINUS);	
			}		
    	});
    	
    	btnMultiply.setOnClickListener(new View.OnClickListener() 
    	{
			public void onClick(View v) 
			{
				handleEquals(OPT_MULTIPLY);	
			}		
    	});
    	
    	btnDivide.setOnClickListener(new View.OnClickListener() 
    	{
			public void onClick(View v) 
			{
				handleEquals(OPT_DIVIDE);	
			}		
    	});
    	
    	btnEquals.setOnClickListener(new View.OnClickListener() 
    	{
			public void onClick(View v) 
			{
				handleEquals(OPT_NOTHING);
			}		
    	});
    	
    	
    	btnDecimal.setOnClickListener(new View.OnClickListener() 
    	{
			public void onClick(View v) 
			{
				handleDecimal();
			}		
    	});
    	
    	btnDel.setOnClickListener(new View.OnClickListener() 
    	{
			public void onClick(View v) 
			{
				handleDel();
			}		
    	});
    	
    	// Lets a hardware keyboard drive the same handlers as the buttons; no key maps to
    	// multiply.
    	txtCalc.setOnKeyListener(new View.OnKeyListener() 
    	{
			public boolean onKey(View v, int keyIndex, KeyEvent event) 
			{
				// Only key-down events trigger an action; any other event action skips the switch
				// and is reported as handled at the end.
				if(event.getAction() == KeyEvent.ACTION_DOWN)
				{
					int keyCode = event.getKeyCode();
					switch(keyCode)
					{
					case KeyEvent.KEYCODE_MINUS:
						handleEquals(OPT_MINUS);
						break;                         
					case KeyEvent.KEYCODE_PLUS:
						handleEquals(OPT_PLUS);
						break;                         
					case KeyEvent.KEYCODE_EQUALS:
						handleEquals(OPT_NOTHING);
						break;                         
					case KeyEvent.KEYCODE_SLASH:
						handleEquals(OPT_DIVIDE);
						break;                         
					case KeyEvent.KEYCODE_PERIOD:
						handleDecimal();
						break;
					case KeyEvent.KEYCODE_C:
						// The C key clears to a zero amount and drops any pending operator.
						reset(new Amount());
						break;    
					case KeyEvent.KEYCODE_0:
						handleNumber(0);
						break; 	
					case KeyEvent.KEYCODE_1:
						handleNumber(1);
						break; 					                                       
					case KeyEvent.KEYCODE_2:
						handleNumber(2);
						break;                                       
					case KeyEvent.KEYCODE_3:
						handleNumber(3);
						break;                                       
					case KeyEvent.KEYCODE_4:
						handleNumber(4);
						break;                                       
					case KeyEvent.KEYCODE_5:
						handleNumber(5);
						break;                                       
					case KeyEvent.KEYCODE_6:
						handleNumber(6);
						break;
					case KeyEvent.KEYCODE_7:
						handleNumber(7);
						break;
					case KeyEvent.KEYCODE_8:
						handleNumber(8);
						break;
					case KeyEvent.KEYCODE_9:
						handleNumber(9);
						break;
					default:
						// Unlisted keys return false so the `EditText` still processes them
						// itself.
						return false;		
					}
				}
				return true;
			} 

    	});
    	
    	((Button)findViewById(R.id.btnOk)).setOnClickListener(new View.OnClickListener() 
    	{
			public void onClick(View v) 
			{
				onOk();
			}
    	});
    	
    	((Button)findViewById(R.id.btnCancel)).setOnClickListener(new View.OnClickListener() 
    	{
			public void onClick(View v) 
			{
				onCancel();
			}
    	});
    }
    
    
    public void onOk()
    {
    	// Applies a pending operator first, so "5 + 3" then OK stores 8 rather than 5.
    	handleEquals(OPT_NOTHING);
    	// Copies the value into the existing amount object instead of replacing the item's
    	// reference.
    	DataPool.editingItem.amount.fromDatabase(num.toDatabase());
    	finish();
    }
    
    
    public void onCancel()
    {
    	finish();
    }
    
    
    /**
     * Parses the display and applies the pending operator to it. Trace: 5, +, 3, = gives num 5 on
     * "+" (pending op was NOTHING), then 8 on "=". Pressing two operators in a row skips the
     * arithmetic on the second, because `waitForNextValue` is already true, so only the operator
     * changes.
     */
    private void handleEquals(int newOperator)
    {
    	Amount nextVal = new Amount();
    	nextVal.fromString(txtCalc.getText().toString());
    	
    	System.out.println("Input = " + num + " (" + nextVal + ") , op = " + operator + " num = " + num + " wait = " + waitForNextValue + " newOperator = " + newOperator);
    	
    	if(waitForNextValue == false)
    	{
    		switch(operator)
    		{	
    		case OPT_MINUS:
    			num = Amount.subtract(num, nextVal);
    			break;   			
    		case OPT_PLUS:
    			num = Amount.add(num, nextVal);
    			break;
    		case OPT_MULTIPLY:
    			num = Amount.multiply(num, nextVal);
    			break;
    		case OPT_DIVIDE:
    			if(nextVal.equalZero())
    			{
    				// Dividing by zero yields a zero amount instead of calling `divide`.
    				num = new Amount();
    			}
    			else
    			{
    				num = Amount.divide(num, nextVal);
    			}
    			break;
    		case OPT_NOTHING:
    			// With no pending operator, the display value simply becomes the new total.
    			num.fromDatabase(nextVal.toDatabase());
    			break;
    		default:
    			break;	
    		}
    		
    		String txt = Formator.getCurrencyFormator().formatNumber(num, false);
    		txtCalc.setText(txt);
        	// Keeps the cursor at the end so typed digits append.
        	txtCalc.setSelection(txt.length());	 
    	}
    	
    	System.out.println("Output = " + num);
    	
	    // Records the operator to apply on the next press; `OPT_NOTHING` from equals means the
	    // next operator press just takes the display value.
	    operator = newOperator;
	    waitForNextValue = true;
    }
    
    
    
    /**
     * The parameter is the pressed digit and hides the `num` field, so the log line prints the
     * digit.
     */
    private void handleNumber(int num)
    {
    	System.out.println("handleNumber, op = " + operator + " num = " + num);
    	String txt = txtCalc.getText().toString();
    	// A lone "0" is replaced rather than extended, so "0" then 7 shows "7", not "07".
    	if(waitForNextValue || txt.equals("0"))
    	{
    		txt = "";
    	}

    	txt = txt + Integer.toString(num);
    	txtCalc.setText(txt);  		
    	txtCalc.setSelection(txt.length());	    	
    	waitForNextValue = false;
    }
    
    
    private void handleDel()
    {
    	System.out.println("handleDel, op = " + operator + " num = " + num);
    	// While typing, this drops the last character, and a single character falls back to "0".
    	if(!waitForNextValue)
		{
			String txt = txtCalc.getText().toString();
			if(txt.length() > 1)
			{
				txt = txt.substring(0, txt.length() - 1);
			}
			else
			{
				txt = "0";
			}
			txtCalc.setText(txt);
			txtCalc.setSelection(txt.length());
		}
		else
		{
			// Right after an operator, delete shows "0" as the next operand: 5, +, delete, = gives
			// 5.
			txtCalc.setText("0");
			txtCalc.setSelection(1);
			waitForNextValue = false;
		}
    }
    
    
    private void handleDecimal()
    {
    	System.out.println("handleDecimal, op = " + operator + " num = " + num);
    	if(waitForNextValue)
    	{
    		// Right after an operator, a decimal press starts the new value as "0" plus the mark.
    		txtCalc.setText("0" + decimalMark);
    		txtCalc.setSelection(2);
    		waitForNextValue = false;
    	}
    	else
    	{
    		String txt = txtCalc.getText().toString();
    		// A second mark in the same number is ignored.
    		if(!txt.contains(decimalMark))
    		{
    			txtCalc.append(decimalMark);
    		}
    	}
    }

    
    /**
     * Loads `val` as the total and the display, clearing the pending operator and wait flag, so
     * the next operator press takes the display value unchanged.
     */
    private void reset(Amount val)
    {
    	waitForNextValue = false;
    	num.fromDatabase(val.toDatabase());
    		
    	String txt = Formator.getCurrencyFormator().formatNumber(num, false);
    	txtCalc.setText(txt);
    	txtCalc.setSelection(txt.length());
    	
    	operator = OPT_NOTHING;
    }

    
}
