package com.liato.bankdroid.lockpattern;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * Replacement for the outside lock pattern code: answers RESULT_OK once the user draws the stored
 * pattern, and says so when a drawn pattern is wrong. With the disable_back_key extra set, the
 * back key does nothing; otherwise it answers RESULT_CANCELED.
 */
public class ConfirmLockPattern extends Activity implements LockPatternView.OnPatternListener {
	public static final String DISABLE_BACK_KEY = "com.liato.bankdroid.ConfirmLockPattern.disable_back_key";
	private TextView header;
	private LockPatternView patternView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		header = new TextView(this);
		patternView = new LockPatternView(this);
		LinearLayout layout = LockPatternView.screen(this, header, "Draw your unlock pattern", patternView, this);
		setContentView(layout);
	}

	public void onPatternDetected(List<Integer> pattern) {
		patternView.clearPattern();
		if (new LockPatternUtils(this).checkPattern(pattern)) {
			setResult(RESULT_OK);
			finish();
		} else {
			header.setText("Wrong pattern, try again");
		}
	}

	@Override
	public void onBackPressed() {
		if (getIntent().getBooleanExtra(DISABLE_BACK_KEY, false))
			return;
		setResult(RESULT_CANCELED);
		super.onBackPressed();
	}
}
