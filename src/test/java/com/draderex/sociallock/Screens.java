/*
 * Base for the Robolectric tests: before each test it clears Settings.instance and opens
 * StartActivity fully set up. Helpers open other screens, read the next activity the app started,
 * draw a pattern by tapping tagged dots and then the grid's last child, and tap preference rows or
 * dialog entries. After each preference or dialog tap they idle the main looper so queued work
 * runs before the test checks results.
 */
package com.draderex.sociallock;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * What the tests share: the app opened at its start screen, as a user finds it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Screens {

	final Application app = RuntimeEnvironment.getApplication();
	final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(app);
	StartActivity start;

	@Before
	public void openStart() {
		// Cleared before the start screen opens, so a value left by an earlier test is not reused.
		Settings.instance = null;
		start = open(StartActivity.class);
	}

	static <T extends Activity> T open(Class<T> screen) {
		return Robolectric.buildActivity(screen).setup().get();
	}

	static <T extends Activity> T open(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	Intent nextStarted() {
		return shadowOf(app).getNextStartedActivity();
	}

	/** Taps these dots of the pattern screen in order, then Done. */
	static void draw(Activity pattern, String dots) {
		// Takes the first child of the content view as the pattern grid.
		ViewGroup grid = (ViewGroup) ((ViewGroup) pattern.findViewById(android.R.id.content)).getChildAt(0);
		// The char is boxed to a Character, so dot views must carry Character tags; a dot with no
		// matching view throws a NullPointerException.
		for (char dot : dots.toCharArray())
			grid.findViewWithTag(dot).performClick();
		// The grid's last child is taken as Done.
		grid.getChildAt(grid.getChildCount() - 1).performClick();
	}

	/** Taps the row of the preference with this key. */
	static void click(PreferenceActivity screen, String key) {
		ListView list = screen.getListView();
		ListAdapter rows = list.getAdapter();
		for (int i = 0; i < rows.getCount(); i++) {
			if (rows.getItem(i) instanceof Preference && key.equals(((Preference) rows.getItem(i)).getKey())) {
				list.performItemClick(rows.getView(i, null, list), i, rows.getItemId(i));
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		// Fails the test when no shown row carries this key.
		throw new AssertionError(key + " is not shown");
	}

	/** Opens the list preference with this key and picks the entry at index. */
	static void choose(PreferenceActivity screen, String key, int index) {
		click(screen, key);
		// Takes the most recent dialog as the list preference's AlertDialog.
		ListView entries = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		// The index also serves as the item id.
		entries.performItemClick(entries.getAdapter().getView(index, null, entries), index, index);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
