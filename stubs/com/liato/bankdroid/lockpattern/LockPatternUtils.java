package com.liato.bankdroid.lockpattern;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.List;

/**
 * Replacement for the outside lock pattern code: keeps the pattern (cells 0 to 8 of a 3x3 grid,
 * row by row) and whether the lock is on in the app's preferences.
 */
public class LockPatternUtils {
	private static final String KEY_PATTERN = "lockpattern_pattern";
	private static final String KEY_ENABLED = "lockpattern_enabled";
	private final SharedPreferences prefs;

	public LockPatternUtils(Context context) {
		prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
	}

	public boolean isLockPatternEnabled() {
		return prefs.getBoolean(KEY_ENABLED, false) && prefs.contains(KEY_PATTERN);
	}

	public void setLockPatternEnabled(boolean enabled) {
		prefs.edit().putBoolean(KEY_ENABLED, enabled).commit();
	}

	/**
	 * A null pattern clears the stored one.
	 */
	public void saveLockPattern(List<Integer> pattern) {
		if (pattern == null)
			prefs.edit().remove(KEY_PATTERN).commit();
		else
			prefs.edit().putString(KEY_PATTERN, patternToString(pattern)).commit();
	}

	public boolean checkPattern(List<Integer> pattern) {
		String stored = prefs.getString(KEY_PATTERN, null);
		return stored != null && pattern != null && stored.equals(patternToString(pattern));
	}

	static String patternToString(List<Integer> pattern) {
		StringBuilder sb = new StringBuilder();
		for (Integer cell : pattern)
			sb.append(cell);
		return sb.toString();
	}
}
