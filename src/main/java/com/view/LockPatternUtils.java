/*
 * Turns a list of grid cells into a digit string and stores it in SharedPreferences, so a later
 * drawing can be compared as text. Saving, checking, the existence test and clearing all go
 * through getPrefs. The two-list checkPattern compares two drawings without touching storage. An
 * empty stored string counts as no saved pattern.
 */
package com.view;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.List;

/**
 * Keeps the gesture password. The pattern is stored as its cell indices (row * 3 + column, e.g.
 * "0124") under the key "pattern" in the private preferences file "lock_pattern".
 */
public class LockPatternUtils {
	private static final String PREFS_NAME = "lock_pattern";
	private static final String KEY_PATTERN = "pattern";

	private Context context;

	public LockPatternUtils(Context context) {
		this.context = context;
	}

	private static SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/** 0..8 for each cell, in drawing order. */
	private static String patternToString(List<LockPatternView.Cell> pattern) {
		StringBuilder sb = new StringBuilder();
		if (pattern != null) {
			for (LockPatternView.Cell cell : pattern) {
				// Row and column are each 0..2, so every cell is a single digit. The cells (0,0),
				// (0,1), (1,1), (2,2) give 0, 1, 4 and 8, which makes "0148".
				sb.append(cell.getRow() * 3 + cell.getColumn());
			}
		}
		return sb.toString();
	}

	public void saveLockPattern(List<LockPatternView.Cell> pattern) {
		// commit writes at once and returns whether the write succeeded. Its result is not used
		// here.
		getPrefs(context).edit().putString(KEY_PATTERN, patternToString(pattern)).commit();
	}

	/** Compares the pattern with the saved one; false when none is saved. */
	public boolean checkPattern(List<LockPatternView.Cell> pattern) {
		String saved = getPrefs(context).getString(KEY_PATTERN, "");
		return saved.length() > 0 && saved.equals(patternToString(pattern));
	}

	/** Compares two drawings, e.g. the first one and its confirmation. */
	public boolean checkPattern(List<LockPatternView.Cell> first, List<LockPatternView.Cell> second) {
		return patternToString(first).equals(patternToString(second));
	}

	public boolean savedPatternExists(Context context) {
		return getPrefs(context).getString(KEY_PATTERN, "").length() > 0;
	}

	public void clearLock(Context context) {
		getPrefs(context).edit().remove(KEY_PATTERN).commit();
	}
}
