/*
 * Builds a preference screen from an XML resource and adds the behaviour the XML alone does not
 * give. Changing the lock type clears the stored password and pattern flag and restarts the
 * screen. The delay list also writes int copies of its choice. The hide-pattern box drives the
 * pattern library's stealth mode, and the prevent-uninstall box turns device-admin rights on or
 * off, but only once a security answer is stored. onResume reloads the lock type and delay and
 * shows either the colour list (number lock) or the hide-pattern box (pattern lock).
 */
package com.draderex.sociallock;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;

import group.pals.android.lib.ui.lockpattern.prefs.DisplayPrefs;

public class SettingsActivity extends PreferenceActivity{

	CheckBoxPreference cbShowinnoti, cbpreventuninstall, cbhidepattern;
	ListPreference lpDelay, lplocktype, lpbgcolor;
	static final int ACTIVATION_REQUEST = 47;
	DevicePolicyManager devicePolicyManager;
	ComponentName deviceAdmin;
	/**
	 * catgen is the category whose children onCreate and onResume swap between the colour list and
	 * the hide-pattern box.
	 */
	PreferenceCategory catgen;

	boolean hideimages;

	/**
	 * Preference keys, several shared with Settings, such as "splocktype", "spdelay" and
	 * "sphidepattern".
	 */
	String SP_TAG_SHOWN_IN_NOTI = "spshownoti",
			SP_TAG_PREVENT_UNINSTALL = "sppreventuninstall",
			SP_TAG_DELAY = "spdelay",SP_TAG_SECRET_ANSWER="spsecretanswer",
			SP_TAG_CAPTURE="spcapture", SP_TAG_LOCKTYPE  = "splocktype",
			SP_TAG_PATTERN_BG = "sppatternbg", SP_TAG_HIDEPATTERN = "sphidepattern",
			SP_TAG_BGCOLOR = "spcolor",SP_TAG_CAT_GEN = "spcatgen";

	/**
	 * Filled by LoadPreferences; an empty answer means no security question has been set.
	 */
	String answer,locktype;
	int delay;

	static final String TAG = "WA_DevicePolicyDemoActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addPreferencesFromResource(R.xml.activity_settings);

		cbShowinnoti = (CheckBoxPreference) findPreference(SP_TAG_SHOWN_IN_NOTI);
		cbpreventuninstall = (CheckBoxPreference) findPreference(SP_TAG_PREVENT_UNINSTALL);
		lpDelay = (ListPreference) findPreference(SP_TAG_DELAY);
		lplocktype = (ListPreference) findPreference(SP_TAG_LOCKTYPE);
		lpbgcolor = (ListPreference) findPreference(SP_TAG_BGCOLOR);
		cbhidepattern = (CheckBoxPreference) findPreference(SP_TAG_HIDEPATTERN);
		catgen = (PreferenceCategory) findPreference(SP_TAG_CAT_GEN);

		devicePolicyManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
		// The admin component that both the activation request and removeActiveAdmin name.
		deviceAdmin = new ComponentName(SettingsActivity.this,
				LockDeviceAdminReceiver.class);

		// The box is set from the live admin state rather than a stored value, so it shows whether
		// admin rights are active now.
		if (devicePolicyManager.isAdminActive(deviceAdmin)) {
			cbpreventuninstall.setChecked(true);
		} else {
			cbpreventuninstall.setChecked(false);
		}

		LoadPreferences();
		
		// Shows only the option for the current type: a number lock drops the hide-pattern box, a
		// pattern lock drops the colour list.
		if(locktype.equals("number")){
			catgen.removePreference(cbhidepattern);
		}else{
			catgen.removePreference(lpbgcolor);
		}
		
		// Button
		ListView listView = this.getListView();
		Button btnRecovery = new Button(this);
		btnRecovery.setBackgroundResource(R.drawable.btn_blue_states);
		btnRecovery.setTextColor(Color.WHITE);

		btnRecovery.setText("Password recovery options");
		// Added as a list footer, so the button sits below the last preference.
		listView.addFooterView(btnRecovery);
		btnRecovery.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {

				Intent setSecurityQuestion = new Intent(SettingsActivity.this,
						SetSecurityQuestionActivity.class);
				startActivity(setSecurityQuestion);
			}
		});

		lplocktype
				.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
					
					@Override
					public boolean onPreferenceChange(Preference preference, Object newValue) {
						// A new lock type invalidates the old credential, so both the password and
						// the pattern flag are cleared. Returning true lets the new value be
						// saved. The restart rebuilds the list with the matching preference
						// visible. The list also reports the type that is already chosen.
						LoadPreferences();
						if (locktype.equals(newValue))
							return true;
						SavePreferences("sppassword", "");
						SavePreferences("sppatternset", false);
						startActivity(new Intent(SettingsActivity.this, SettingsActivity.class));
						finish();
						return true;
					}
				});
		
		lpDelay.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

			// Example: with list values ordered 0, 1, 3, 5, …, choosing "5" stores delay 5 and
			// position 3; a value that is not an integer string would make parseInt throw.
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// Settings and LockService keep the delay as an int, and the Settings spinner
				// restores itself from its position, the same as this list's index.
				PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit()
						.putInt(SP_TAG_DELAY, Integer.parseInt((String) newValue))
						.putInt("spdelayposition", lpDelay.findIndexOfValue((String) newValue)).commit();
				return true;
			}
		});

		cbhidepattern.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference preference) {
				
				// The click has already toggled the box, so isChecked is its new state and stealth
				// mode is set to match it.
				if(cbhidepattern.isChecked()){
		    		DisplayPrefs.setStealthMode(getApplicationContext(), true);
		    	}else{
		    		DisplayPrefs.setStealthMode(getApplicationContext(), false);
		    	}
				return false;
			}
		});

		cbpreventuninstall
				.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

					@Override
					public boolean onPreferenceClick(Preference preference) {

						LoadPreferences();

						// Without a stored answer the box is forced back off and the user is
						// pointed to the security-question screen instead.
						if (answer.equals("")) {

							show_alert_security();

							cbpreventuninstall.setChecked(false);

						} else {
							// isChecked is already the toggled state: on asks the system to grant
							// admin rights, off drops them at once.
							if (cbpreventuninstall.isChecked()) {
								Intent intent = new Intent(
										DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
								intent.putExtra(
										DevicePolicyManager.EXTRA_DEVICE_ADMIN,
										deviceAdmin);
								intent.putExtra(
										DevicePolicyManager.EXTRA_ADD_EXPLANATION,
										"Intruders can't bypass the lock by uninstalling");
								// The box stays checked while the request is open;
								// onActivityResult then sets it from the real admin state.
								startActivityForResult(intent,
										ACTIVATION_REQUEST);
							} else {

								devicePolicyManager
										.removeActiveAdmin(deviceAdmin);
							}
						}

						return false;
					}
				});

	}

	/**
	 * The dialog cannot be dismissed by touching outside: "Set now" opens the security-question
	 * screen and "Cancel" just closes it; the caller has already unchecked the box.
	 */
	void show_alert_security() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

		// set title
		alertDialogBuilder.setTitle("Security question not set!");

		// set dialog message
		alertDialogBuilder
				.setMessage(
						"To use this feature, you need to set the password recovery option in case if you forget/lost the password.")
				.setCancelable(false).setPositiveButton("Set now",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								Intent setSecurityQuestion = new Intent(
										SettingsActivity.this,
										SetSecurityQuestionActivity.class);
								startActivity(setSecurityQuestion);
							}
						}).setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// if this button is clicked, just close
								// the dialog box and do nothing
								dialog.cancel();
							}
						});

		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();

		// show it
		alertDialog.show();

	}

	/*
	 * TO check any front cam supported or not
	 */
	@SuppressLint("NewApi")
	public boolean check_frontcam() {
		// Counts cameras only: two or more gives true and a single-camera device gives false,
		// whichever way its lens faces.
		return Camera.getNumberOfCameras() >= 2;
	}

	void showToastMessage(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Commits one key synchronously to the default preferences that Settings also uses.
	 */
	private void SavePreferences(String TAG, String Value) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		SharedPreferences.Editor editor = sp.edit();

		editor.putString(TAG, Value);

		editor.commit();

	}

	private void SavePreferences(String TAG, Boolean Value) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		SharedPreferences.Editor editor = sp.edit();

		editor.putBoolean(TAG, Value);

		editor.commit();

	}

	/**
	 * Reads only the values this screen branches on; the lock type defaults to "number", as in
	 * Settings.
	 */
	private void LoadPreferences() {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());

		answer = sp.getString(SP_TAG_SECRET_ANSWER, "");
		locktype = sp.getString("splocktype","number");
		delay = sp.getInt(SP_TAG_DELAY, 0);

	}

	@Override
	public void onResume() {
		super.onResume();

		// Runs after onCreate and after returning from other screens, so the shown preference
		// follows a lock type changed elsewhere, and the delay list shows a delay set in Settings.
		LoadPreferences();
		// The list holds string values, so the int delay is turned into its string form, 5
		// becoming "5".
		lpDelay.setValue(String.valueOf(delay));
		
		// onCreate has already removed one of the two; this removes the other for the current type
		// and adds the matching one back, so a type changed between visits swaps them.
		if(locktype.equals("number")){
			catgen.removePreference(cbhidepattern);
			catgen.addPreference(lpbgcolor);
		}else{
			catgen.removePreference(lpbgcolor);
			catgen.addPreference(cbhidepattern);
		}

	}

	@Override
	public void onStart() {
		super.onStart();
		// Paired with activityStop in onStop, so each visible period of the screen is tracked.
		EasyTracker.getInstance().activityStart(this);

	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent result) {
		switch (requestCode) {
		case ACTIVATION_REQUEST:
			// The user attempted to add the device admin.
			try {
				// Whether the user accepted or declined, the box is set to the actual admin state.
				if (devicePolicyManager.isAdminActive(deviceAdmin)) {
					cbpreventuninstall.setChecked(true);
				} else {
					cbpreventuninstall.setChecked(false);

				}
			} catch (Exception e) {
			}
			return;
		}
	}

}
