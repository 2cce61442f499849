package com.liato.bankdroid.lockpattern;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * Replacement for the outside lock pattern code: the user draws a pattern of at least four dots,
 * then draws it again; the second time it matches, it is stored, the lock is turned on and the
 * screen answers RESULT_OK. Cancel answers RESULT_CANCELED.
 */
public class ChooseLockPattern extends Activity implements LockPatternView.OnPatternListener {
	private static final int MIN_CELLS = 4;
	private TextView header;
	private LockPatternView patternView;
	private List<Integer> firstPattern;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		header = new TextView(this);
		patternView = new LockPatternView(this);
		LinearLayout layout = LockPatternView.screen(this, header, "Draw an unlock pattern", patternView, this);
		Button cancel = new Button(this);
		cancel.setText("Cancel");
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		layout.addView(cancel);
		setContentView(layout);
	}

	public void onPatternDetected(List<Integer> pattern) {
		patternView.clearPattern();
		if (firstPattern == null) {
			if (pattern.size() < MIN_CELLS) {
				header.setText("Connect at least " + MIN_CELLS + " dots, try again");
			} else {
				firstPattern = pattern;
				header.setText("Draw the pattern again to confirm");
			}
		} else if (firstPattern.equals(pattern)) {
			LockPatternUtils utils = new LockPatternUtils(this);
			utils.saveLockPattern(pattern);
			utils.setLockPatternEnabled(true);
			setResult(RESULT_OK);
			finish();
		} else {
			firstPattern = null;
			header.setText("The patterns differ, draw a new pattern");
		}
	}
}
