/*
 * A calculator dialog that edits the amount of DataPool.editingItem, which the constructor loads
 * into the display. Digit, decimal and delete input, from buttons or hardware keys, only rewrites
 * the text in txtCalc. Operator and equals input parse that text and fold it into the running
 * total num, using the pending operator. OK applies any pending operation and writes num back into
 * the editing item. The flag waitForNextValue links these handlers: it says whether the displayed
 * text is a finished result that the next digit should replace.
 */
package com.galtato.moneymanager;

import android.app.Activity;
import android.app.Dialog;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.galtato.moneymanager.core.R;
import com.galtato.moneymanager.model.DataPool;
import com.galtato.moneymanager.util.Amount;
import com.galtato.moneymanager.util.Formator;

public class CalculatorDialog extends Dialog {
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
	private Button btnOk = null;

	/**
	 * The running result. Its value reaches the editing item only when onOk runs.
	 */
	private Amount num		= new Amount();
	/**
	 * The operation to apply between num and the next entered value when an operator, equals or OK
	 * is processed.
	 */
	private int operator	= OPT_NOTHING;
	/**
	 * True right after an operator or equals, while the display still shows a result. While it is
	 * set, handleEquals skips the arithmetic, so pressing + and then - only swaps the pending
	 * operator.
	 */
	private boolean waitForNextValue = false;

	protected static final int OPT_NOTHING		= 0;
	protected static final int OPT_PLUS			= 1;
	protected static final int OPT_MINUS		= 2;
	protected static final int OPT_MULTIPLY		= 3;
	protected static final int OPT_DIVIDE		= 4;

	/**
	 * Starts as "." and is replaced in initControls by the currency formatter's mark.
	 * handleDecimal uses it to stop a second mark being added.
	 */
	protected String decimalMark;

	/**
	 * The order matters: setContentView must come before initControls so findViewById finds the
	 * views, and initScreenLayout and reset both need txtCalc already found.
	 */
	public CalculatorDialog(Activity context) {
		super(context);
		decimalMark = ".";

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.dialog_calculator);
		this.setCancelable(true);

		initControls();
		initScreenLayout(context);

		reset(DataPool.editingItem.amount);
	}

	/**
	 * Sizes text from the screen's pixel size. For example, 320x480 gives display 36 and buttons
	 * 24, while 240x320 fails both checks and gives 20 and 18.
	 */
	private void initScreenLayout(Activity context) {
		DisplayMetrics dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		Log.d("CD", "Width = " + dm.widthPixels + " Height = " + dm.heightPixels);

		int h = dm.heightPixels;
		int w = dm.widthPixels;
		if (h >= 400 && w >= 300) {
			txtCalc.setTextSize(36);
		}
		else {
			txtCalc.setTextSize(20);
		}

		if (w < 300) {
			setButtonTextSize(18);
		}
		else {
			setButtonTextSize(24);
		}
	}

	private void setButtonTextSize(int size) {
		btnDivide.setTextSize(size);
		btnPlus.setTextSize(size);
		btnMinus.setTextSize(size);
		btnMultiply.setTextSize(size);
		btnEquals.setTextSize(size);

		btnNine.setTextSize(size);
		btnEight.setTextSize(size);
		btnSeven.setTextSize(size);
		btnSix.setTextSize(size);
		btnFive.setTextSize(size);
		btnFour.setTextSize(size);
		btnThree.setTextSize(size);
		btnTwo.setTextSize(size);
		btnOne.setTextSize(size);
		btnZero.setTextSize(size);
		btnDecimal.setTextSize(size);

		btnDel.setTextSize(size);
		btnDel.setTextSize(size);
		btnOk.setTextSize(size);
	}


	private void initControls() {
		txtCalc		= (EditText)findViewById(R.id.txtCalc);
		btnZero		= (Button)findViewById(R.id.btnZero);
		btnOne		= (Button)findViewById(R.id.btnOne);
		btnTwo		= (Button)findViewById(R.id.btnTwo);
		btnThree	= (Button)findViewById(R.id.btnThree);
		btnFour		= (Button)findViewById(R.id.btnFour);
		btnFive		= (Button)findViewById(R.id.btnFive);
		btnSix		= (Button)findViewById(R.id.btnSix);
		btnSeven	= (Button)findViewById(R.id.btnSeven);
		btnEight	= (Button)findViewById(R.id.btnEight);
		btnNine		= (Button)findViewById(R.id.btnNine);
		btnPlus		= (Button)findViewById(R.id.btnPlus);
		btnMinus	= (Button)findViewById(R.id.btnMinus);
		btnMultiply	= (Button)findViewById(R.id.btnMultiply);
		btnDivide	= (Button)findViewById(R.id.btnDivide);
		btnEquals	= (Button)findViewById(R.id.btnEquals);
		btnDecimal	= (Button)findViewById(R.id.btnDecimal);
		btnDel		= (Button)findViewById(R.id.btnDel);

		// The decimal button is relabelled with the locale's mark, so the text it types can be
		// parsed back by Amount.fromString.
		decimalMark = "" + Formator.getCurrencyFormator().getDecimalMark();
		btnDecimal.setText(decimalMark);

		btnZero.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleNumber(0);
			}
		});
		btnOne.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleNumber(1);
			}
		});
		btnTwo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleNumber(2);
			}
		});
		btnThree.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleNumber(3);
			}
		});
		btnFour.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleNumber(4);
			}
		});
		btnFive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleNumber(5);
			}
		});
		btnSix.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleNumber(6);
			}
		});
		btnSeven.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleNumber(7);
			}
		});
		btnEight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleNumber(8);
			}
		});
		btnNine.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleNumber(9);
			}
		});
		btnPlus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleEquals(OPT_PLUS);
			}
		});
		btnMinus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleEquals(OPT_MINUS);
			}
		});
		btnMultiply.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleEquals(OPT_MULTIPLY);
			}
		});
		btnDivide.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleEquals(OPT_DIVIDE);
			}
		});
		btnEquals.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleEquals(OPT_NOTHING);
			}
		});
		btnDecimal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleDecimal();
			}
		});
		btnDel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleDel();
			}
		});
		// Only ACTION_DOWN events are dispatched. Any other action falls through to return true,
		// so key-up events are consumed too. Unmapped keys return false and keep default handling.
		txtCalc.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View view, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					int keycode = event.getKeyCode();
					switch (keycode) {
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
					case KeyEvent.KEYCODE_PLUS:
						handleEquals(OPT_PLUS);
						break;
					case KeyEvent.KEYCODE_MINUS:
						handleEquals(OPT_MINUS);
						break;
					case KeyEvent.KEYCODE_SLASH:
						handleEquals(OPT_DIVIDE);
						break;
					case KeyEvent.KEYCODE_EQUALS:
						handleEquals(OPT_NOTHING);
						break;
					// The C key clears to a zero amount and drops any pending operator.
					case KeyEvent.KEYCODE_C:
						reset(new Amount());
						break;
					case KeyEvent.KEYCODE_PERIOD:
						handleDecimal();
						break;
					// The dialog is dismissed, and returning false still lets the system see the
					// back key.
					case KeyEvent.KEYCODE_BACK:
						onCancel();
						return false;
					default:
						return false;
					}
				}

				return true;
			}
		});

		// btnOk is looked up here, after the other listeners, but before any click can happen.
		btnOk = (Button)findViewById(R.id.btnOk);
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onOk();
			}
		});
	}

	/**
	 * Running handleEquals first folds the value on the display into num under the pending
	 * operator. For example, after "5 + 3", OK stores 8, not 5.
	 */
	public void onOk() {
		handleEquals(OPT_NOTHING);
		// The value is copied through its database form into the existing amount object of the
		// editing item, so the dialog never hands its own num to the item.
		DataPool.editingItem.amount.fromDatabase(num.toDatabase());
		dismiss();
	}

	public void onCancel() {
		dismiss();
	}


	/**
	 * Trace of 5 + 3 =: typing 5 shows "5". Plus stores num=5, sets the operator to plus and sets
	 * the flag. Typing 3 clears the flag. Equals computes 5+3, shows "8" and resets the operator
	 * to nothing.
	 */
	private void handleEquals(int newOperator) {
		Amount nextVal = new Amount();
		// The text is parsed on every call, but it is only used when the flag is clear.
		nextVal.fromString(txtCalc.getText().toString());

		System.out.println("Input = " + num + " (" + nextVal + ") , op = " + operator + " num = " + num + " wait = " + waitForNextValue + " newOperator = " + newOperator);

		if (! waitForNextValue) {
			switch (operator) {
			case OPT_NOTHING:
				num.fromDatabase(nextVal.toDatabase());
				break;
			case OPT_PLUS:
				num = Amount.add(num, nextVal);
				break;
			case OPT_MINUS:
				num = Amount.subtract(num, nextVal);
				break;
			case OPT_MULTIPLY:
				num = Amount.multiply(num, nextVal);
				break;
			case OPT_DIVIDE:
				// A zero divisor produces a zero result instead of calling divide.
				if (nextVal.equalZero())
					num = new Amount();
				else
					num = Amount.divide(num, nextVal);
				break;
			}

			// The result is reformatted by the currency formatter, and the caret moves to the end
			// so typed keys append.
			String txt = Formator.getCurrencyFormator().formatNumber(num, false);
			txtCalc.setText(txt);
			txtCalc.setSelection(txt.length());
		}

		System.out.println("Output = " + num);
		// Whatever the branch, the new operator is recorded and the next digit will start a fresh
		// entry.
		operator = newOperator;
		waitForNextValue = true;
	}

	/**
	 * Appends one digit to the display, or replaces the display when it holds a result or just
	 * "0". For example, "0" then 7 gives "7", and "12" then 3 gives "123".
	 */
	private void handleNumber(int newNumber) {
		System.out.println("handleNumber, op = " + operator + " num = " + newNumber);
		String txt = txtCalc.getText().toString();

		if (waitForNextValue || txt.equals("0")) {
			txt = "";
		}
		txt += Integer.toString(newNumber);
		txtCalc.setText(txt);
		txtCalc.setSelection(txt.length());

		waitForNextValue = false;
	}

	// delete the last typed character
	private void handleDel() {
		System.out.println("handleDel, op = " + operator + " num = " + num);
		// Trimming a single character turns it into "0", so the display is never left empty for
		// handleEquals to parse.
		if (!waitForNextValue) {
			String txt = txtCalc.getText().toString();
			if (txt.length() > 1) {
				txt = txt.substring(0, txt.length() - 1);
			} else {
				txt = "0";
			}
			txtCalc.setText(txt);
			txtCalc.setSelection(txt.length());
		} else {
			// While a result is shown, delete clears it to "0" and starts a new entry, without
			// changing num or the pending operator.
			txtCalc.setText("0");
			txtCalc.setSelection(1);
			waitForNextValue = false;
		}
	}

	/**
	 * With a result on the display, a new entry starts as "0" plus the mark. Otherwise the mark is
	 * appended only if absent, so "1.5" stays as it is.
	 */
	private void handleDecimal() {
		System.out.println("handleDecimal, op = " + operator + " num = " + num);

		if (waitForNextValue) {
			// start a new value with the decimal mark
			String txt = "0" + decimalMark;
			txtCalc.setText(txt);
			txtCalc.setSelection(txt.length());
			waitForNextValue = false;
		} else {
			String txt = txtCalc.getText().toString();
			if (! txt.contains(decimalMark)) {
				txtCalc.append(decimalMark);
			}
		}
	}


	/**
	 * Loads val into num's own instance through the database form, then shows it formatted with no
	 * pending operator. Later arithmetic replaces num with a new object, so val itself is never
	 * updated.
	 */
	private void reset(Amount val) {
		waitForNextValue = false;
		num.fromDatabase(val.toDatabase());
		String txt = Formator.getCurrencyFormator().formatNumber(num, false);
		txtCalc.setText(txt);
		txtCalc.setSelection(txt.length());
		operator = OPT_NOTHING;
	}

}
