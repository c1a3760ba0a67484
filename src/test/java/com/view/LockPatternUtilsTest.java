/*
 * Runs LockPatternUtils through save, check and clear on an application context. checkPattern
 * compares the whole ordered cell list: before saving and after clearing nothing matches, and once
 * saved only the exact sequence does.
 */
package com.view;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.view.LockPatternView.Cell;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/** The gesture lock accepts the saved pattern and refuses any other. */
@RunWith(RobolectricTestRunner.class)
public class LockPatternUtilsTest {

	@Test
	public void acceptsTheSavedPatternOnlyAndNothingAfterClearing() {
		LockPatternUtils lock = new LockPatternUtils(RuntimeEnvironment.getApplication());
		List<Cell> saved = Arrays.asList(Cell.of(0, 0), Cell.of(0, 1), Cell.of(0, 2), Cell.of(1, 2));
		// Nothing is saved yet, so even the pattern about to be saved is refused.
		assertFalse(lock.checkPattern(saved));
		lock.saveLockPattern(saved);
		assertTrue(lock.checkPattern(Arrays.asList(Cell.of(0, 0), Cell.of(0, 1), Cell.of(0, 2), Cell.of(1, 2))));
		// the same cells in another order, a part of it, and a longer one are refused
		assertFalse(lock.checkPattern(Arrays.asList(Cell.of(1, 2), Cell.of(0, 2), Cell.of(0, 1), Cell.of(0, 0))));
		assertFalse(lock.checkPattern(Arrays.asList(Cell.of(0, 0), Cell.of(0, 1), Cell.of(0, 2))));
		assertFalse(lock.checkPattern(Arrays.asList(Cell.of(0, 0), Cell.of(0, 1), Cell.of(0, 2), Cell.of(1, 2), Cell.of(2, 2))));
		// clearLock takes its own context; after it the saved list is refused again.
		lock.clearLock(RuntimeEnvironment.getApplication());
		assertFalse(lock.checkPattern(saved));
	}
}
