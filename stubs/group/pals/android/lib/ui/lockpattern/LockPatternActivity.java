// Stand-in for the lock pattern library's screen, written from the app's calls: a 3x3 grid of
// dots tapped in order and a Done button, built in code. It creates a pattern, or compares the
// drawn one with the given or the kept pattern.
package group.pals.android.lib.ui.lockpattern;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class LockPatternActivity extends Activity {

	public static final String ACTION_CREATE_PATTERN = LockPatternActivity.class.getName() + ".create_pattern";
	public static final String ACTION_COMPARE_PATTERN = LockPatternActivity.class.getName() + ".compare_pattern";
	public static final String EXTRA_PATTERN = LockPatternActivity.class.getName() + ".pattern";
	/** Returned by a comparison that reached the max retry. */
	public static final int RESULT_FAILED = 2;

	public static final String KEY_STEALTH_MODE = "stealth_mode", KEY_MAX_RETRY = "max_retry",
			KEY_AUTO_SAVE_PATTERN = "auto_save_pattern";
	static final String KEY_PATTERN = "pattern";

	private final StringBuilder pattern = new StringBuilder();
	private final List<Button> dots = new ArrayList<Button>();
	private int retryCount;

	public static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("lockpattern", Context.MODE_PRIVATE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout screen = new LinearLayout(this);
		screen.setOrientation(LinearLayout.VERTICAL);
		for (int row = 0; row < 3; row++) {
			LinearLayout line = new LinearLayout(this);
			for (int column = 0; column < 3; column++) {
				final Button dot = new Button(this);
				dot.setTag((char) ('1' + row * 3 + column));
				dot.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						tap(dot);
					}
				});
				dots.add(dot);
				LinearLayout.LayoutParams place = new LinearLayout.LayoutParams(0, 90, 1);
				place.setMargins(12, 12, 12, 12);
				line.addView(dot, place);
			}
			screen.addView(line);
		}
		Button done = new Button(this);
		done.setText("Done");
		done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				done();
			}
		});
		screen.addView(done);
		clear();
		setContentView(screen);
	}

	void tap(Button dot) {
		char c = (Character) dot.getTag();
		if (pattern.indexOf(String.valueOf(c)) >= 0)
			return; // a dot counts once in a pattern
		pattern.append(c);
		if (!prefs(this).getBoolean(KEY_STEALTH_MODE, false))
			dot.setBackgroundColor(Color.rgb(30, 120, 214));
	}

	void clear() {
		pattern.setLength(0);
		for (Button dot : dots)
			dot.setBackgroundColor(Color.LTGRAY);
	}

	void done() {
		if (pattern.length() == 0)
			return;
		String drawn = pattern.toString();
		if (ACTION_CREATE_PATTERN.equals(getIntent().getAction())) {
			if (prefs(this).getBoolean(KEY_AUTO_SAVE_PATTERN, false))
				prefs(this).edit().putString(KEY_PATTERN, drawn).commit();
			// Creation ends on the first Done with any number of dots, unlike the library's
			// screen, which needs a minimum number of dots and a second drawing to confirm.
			finish(RESULT_OK, new Intent().putExtra(EXTRA_PATTERN, drawn.toCharArray()));
			return;
		}
		char[] given = getIntent().getCharArrayExtra(EXTRA_PATTERN);
		String expected = given != null ? new String(given) : prefs(this).getString(KEY_PATTERN, null);
		if (drawn.equals(expected))
			finish(RESULT_OK, new Intent());
		else if (++retryCount >= prefs(this).getInt(KEY_MAX_RETRY, 5))
			finish(RESULT_FAILED, new Intent().putExtra(EXTRA_PATTERN, drawn.toCharArray()));
		else
			clear();
	}

	private void finish(int resultCode, Intent data) {
		setResult(resultCode, data);
		finish();
	}

	@Override
	public void onBackPressed() {
		finish(RESULT_CANCELED, new Intent());
	}
}
