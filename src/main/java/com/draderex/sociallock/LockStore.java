/*
 * Static accessors for a small named preference file that the lock service and the lock screens
 * share. It holds a switch that, when true, makes the service skip its checks, the allow flag a
 * lock screen sets after a correct entry, and the time of the last unlock. Every call opens the
 * file in multi-process mode, and every write uses commit.
 */
package com.draderex.sociallock;

import android.content.Context;
import android.content.SharedPreferences;

public class LockStore {

	/**
	 * Name of the preference file itself; the other three are keys inside it.
	 */
	private static String KEY = "WhatsLock";
	private static String KEY_ENABLE = "EnableWhats";
	private static String KEY_TIME_LAST_UNLOCK = "TimeLastUnlock";
	private static String KEY_ALLOW_WHATS = "AllowRunningWhats";
	
	public static void setEnableLock(Context context, boolean value) 
	{

		SharedPreferences.Editor e = context.getSharedPreferences(KEY,
				Context.MODE_MULTI_PROCESS).edit();

		e.putBoolean(KEY_ENABLE, value);
		// commit writes synchronously, so the value is stored before the method returns.
		e.commit();
	}

	public static void setTimeLastUnlock(Context context, long value) {

		SharedPreferences.Editor e = context.getSharedPreferences(KEY,
				Context.MODE_MULTI_PROCESS).edit();

		e.putLong(KEY_TIME_LAST_UNLOCK, value);
		e.commit();
	}
	
	public static void  setAllowWhats(Context context, boolean value) {

		SharedPreferences.Editor e = context.getSharedPreferences(KEY,
				Context.MODE_MULTI_PROCESS).edit();

		e.putBoolean(KEY_ALLOW_WHATS, value);
		e.commit();
	}

	public static boolean getAllowWhats(Context context) {

		SharedPreferences sp = context.getSharedPreferences(KEY,
				Context.MODE_MULTI_PROCESS);

		return sp.getBoolean(KEY_ALLOW_WHATS, false);
	}
	
	public static long getTimeOfLastUnlock(Context context) {

		SharedPreferences sp = context.getSharedPreferences(KEY,
				Context.MODE_MULTI_PROCESS);

		// 0 when no unlock was ever stored, which the service reads as far beyond any delay.
		return sp.getLong(KEY_TIME_LAST_UNLOCK, 0);
	}

	public static boolean isLockEnabled(Context context) {

		SharedPreferences sp = context.getSharedPreferences(KEY,
				Context.MODE_MULTI_PROCESS);

		// False by default, so the service's checks run until this is set to true.
		return sp.getBoolean(KEY_ENABLE, false);
	}

}
