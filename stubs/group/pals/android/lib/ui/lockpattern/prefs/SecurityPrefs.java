// Stand-in for the lock pattern library's security settings, kept where LockPatternActivity reads them.
package group.pals.android.lib.ui.lockpattern.prefs;

import android.content.Context;

import group.pals.android.lib.ui.lockpattern.LockPatternActivity;

/**
 * Saves the auto-save flag via LockPatternActivity.prefs.
 */
public class SecurityPrefs {

	public static void setAutoSavePattern(Context context, boolean value) {
		LockPatternActivity.prefs(context).edit().putBoolean(LockPatternActivity.KEY_AUTO_SAVE_PATTERN, value).commit();
	}
}
