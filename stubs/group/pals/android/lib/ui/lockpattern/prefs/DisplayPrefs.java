// Stand-in for the lock pattern library's display settings, kept where LockPatternActivity reads them.
package group.pals.android.lib.ui.lockpattern.prefs;

import android.content.Context;

import group.pals.android.lib.ui.lockpattern.LockPatternActivity;

/**
 * Saves stealth and retry settings via LockPatternActivity.prefs.
 */
public class DisplayPrefs {

	public static void setStealthMode(Context context, boolean value) {
		LockPatternActivity.prefs(context).edit().putBoolean(LockPatternActivity.KEY_STEALTH_MODE, value).commit();
	}

	public static void setMaxRetry(Context context, int value) {
		LockPatternActivity.prefs(context).edit().putInt(LockPatternActivity.KEY_MAX_RETRY, value).commit();
	}
}
