/*
 * Builds its screen in code: a lock on/off check box, a status line and three buttons that open
 * the other screens. The check box saves "splockstatus" and starts or stops LockService. update_ui
 * rebuilds the check box and status line from the default shared preferences, and also refreshes
 * an open Settings screen.
 */
package com.draderex.sociallock;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Main screen: turns the lock on or off, shows its state and opens the other screens.
 */
public class StartActivity extends Activity {

	/**
	 * Set to the last created instance in onCreate and never cleared here.
	 */
	static StartActivity activityMain;

	CheckBox cbLockStatus;
	TextView tvStatus;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activityMain = this;

		LinearLayout screen = new LinearLayout(this);
		screen.setOrientation(LinearLayout.VERTICAL);
		cbLockStatus = new CheckBox(this);
		cbLockStatus.setText("Lock on");
		screen.addView(cbLockStatus);
		tvStatus = new TextView(this);
		screen.addView(tvStatus);
		addButton(screen, "Apps to lock", MainActivity.class);
		addButton(screen, "Lock settings", Settings.class);
		addButton(screen, "Preferences", SettingsActivity.class);
		setContentView(screen);

		cbLockStatus.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// commit writes before returning, so any later read of the preference already sees
				// the new state.
				PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit()
						.putBoolean("splockstatus", cbLockStatus.isChecked()).commit();
				setService(cbLockStatus.isChecked());
			}
		});

		// update_ui runs first because the next line reads the restored check box. With the lock
		// saved on, every new creation of this screen starts the service again.
		update_ui();
		if (cbLockStatus.isChecked())
			setService(true);
	}

	/**
	 * The buttons are added after the check box and status line, so they are children 2, 3 and 4
	 * of the layout, which StartActivityTest relies on.
	 */
	private void addButton(LinearLayout screen, String text, final Class<?> screenClass) {
		Button button = new Button(this);
		button.setText(text);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(StartActivity.this, screenClass));
			}
		});
		screen.addView(button);
	}

	private void setService(boolean on) {
		Intent service = new Intent(this, LockService.class);
		if (on)
			startService(service);
		else
			stopService(service);
	}

	/**
	 * Shows the saved state again, here and on the lock settings screen when there is one.
	 */
	public void update_ui() {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		cbLockStatus.setChecked(sp.getBoolean("splockstatus", false));

		// As Settings.update_ui: any lock type other than "number" is pattern
		if (sp.getString("splocktype", "number").equals("number"))
			tvStatus.setText("Number lock, password "
					+ (sp.getString("sppassword", "").equals("") ? "not set" : "set"));
		else
			tvStatus.setText("Pattern lock, pattern "
					+ (sp.getBoolean("sppatternset", false) ? "set" : "not set"));

		if (Settings.instance != null)
			Settings.instance.update_ui();
	}
}
