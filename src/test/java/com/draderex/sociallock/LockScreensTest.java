/*
 * Drives the lock screens the service brings up: the number keypad checked against a saved
 * password, and the pattern lock. The pattern lock starts the pattern screen to compare, then acts
 * on its result. Results are handed back by hand with receiveResult, because Robolectric does not
 * pass them between activities.
 */
package com.draderex.sociallock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import group.pals.android.lib.ui.lockpattern.LockPatternActivity;
import group.pals.android.lib.ui.lockpattern.prefs.DisplayPrefs;

public class LockScreensTest extends Screens {

	/**
	 * The helpers' setClass calls change this shared intent, so it keeps the class last set; the
	 * second open in the number test reuses LockActivity that way.
	 */
	final Intent lockedApp = new Intent().putExtra("whatsappcalled", true);

	void assertWentHome(Activity lock) {
		assertTrue(nextStarted().hasCategory(Intent.CATEGORY_HOME));
		assertTrue(lock.isFinishing());
	}

	@Test
	public void numberLockAllowsTheSavedPasswordOnly() {
		sp.edit().putString("sppassword", "42").commit();
		LockActivity lock = open(LockActivity.class, lockedApp.setClass(app, LockActivity.class));
		assertEquals("Enter Password", lock.tvHint.getText().toString());

		// Keys 4 then 1 give "41", not the saved "42".
		lock.findViewById(R.id.btn4).performClick();
		lock.findViewById(R.id.btn1).performClick();
		lock.btnUnlock.performClick();
		assertEquals("Wrong Password!", ShadowToast.getTextOfLatestToast());
		assertEquals("", lock.etPassword.getText().toString());
		assertFalse(LockStore.getAllowWhats(app));
		assertFalse(lock.isFinishing());

		lock.findViewById(R.id.btn4).performClick();
		lock.findViewById(R.id.btn2).performClick();
		lock.btnUnlock.performClick();
		assertTrue(LockStore.getAllowWhats(app));
		// Above zero only because the intent carries whatsappcalled as true.
		assertTrue(LockStore.getTimeOfLastUnlock(app) > 0);
		assertTrue(lock.isFinishing());

		lock = open(LockActivity.class, lockedApp);
		lock.btnCancel.performClick();
		assertWentHome(lock);
	}

	/** Opens the pattern lock as the service does; it asks the pattern screen to compare. */
	PatternLockActivity patternLock() {
		return open(PatternLockActivity.class, lockedApp.setClass(app, PatternLockActivity.class));
	}

	@Test
	public void patternLockAllowsTheSavedPattern() {
		Settings settings = open(Settings.class);
		settings.LLpattern.performClick();
		// This result is never handed back to Settings, yet the comparison below still expects the
		// same 7415.
		draw(open(LockPatternActivity.class, nextStarted()), "7415");

		PatternLockActivity lock = patternLock();
		Intent compare = nextStarted();
		assertEquals(LockPatternActivity.ACTION_COMPARE_PATTERN, compare.getAction());
		LockPatternActivity pattern = open(LockPatternActivity.class, compare);
		draw(pattern, "7415");
		// Feeds the pattern screen's own result code and data to the lock, as the system would
		// when that screen finishes.
		shadowOf(lock).receiveResult(compare, shadowOf(pattern).getResultCode(), shadowOf(pattern).getResultIntent());
		assertEquals(Activity.RESULT_OK, shadowOf(pattern).getResultCode());
		assertTrue(LockStore.getAllowWhats(app));
		assertTrue(LockStore.getTimeOfLastUnlock(app) > 0);
		assertTrue(lock.isFinishing());
	}

	@Test
	public void patternLockCancelGoesHomeAndClosesTheStartScreen() {
		PatternLockActivity lock = patternLock();
		Intent compare = nextStarted();
		LockPatternActivity pattern = open(LockPatternActivity.class, compare);
		pattern.onBackPressed();
		shadowOf(lock).receiveResult(compare, shadowOf(pattern).getResultCode(), shadowOf(pattern).getResultIntent());
		assertWentHome(lock);
		assertTrue(start.isFinishing());
		assertFalse(LockStore.getAllowWhats(app));
	}

	@Test
	public void patternLockKeepsLockedAfterTheMaxRetry() {
		// Max retry 2: the first wrong 123 clears the grid, and the second reaches the limit and
		// ends the screen with RESULT_FAILED and the drawn dots.
		DisplayPrefs.setMaxRetry(app, 2);
		PatternLockActivity lock = patternLock();
		Intent compare = nextStarted();
		LockPatternActivity pattern = open(LockPatternActivity.class, compare);
		draw(pattern, "123");
		assertFalse(pattern.isFinishing());
		draw(pattern, "123");
		assertEquals(LockPatternActivity.RESULT_FAILED, shadowOf(pattern).getResultCode());
		Intent failed = shadowOf(pattern).getResultIntent();
		assertEquals("123", new String(failed.getCharArrayExtra(LockPatternActivity.EXTRA_PATTERN)));

		shadowOf(lock).receiveResult(compare, LockPatternActivity.RESULT_FAILED, failed);
		assertFalse(LockStore.getAllowWhats(app));
		assertFalse(lock.isFinishing());
		// A failed comparison neither closes the lock nor starts the home screen.
		assertNull(nextStarted());
	}
}
