/*
 * Exercises the settings screens through their widgets. These are the apps-to-lock list, the
 * Settings screen with its lock type, delay and reset, and the SetPassword keypad. They also
 * include the pattern creation result, the SettingsActivity preferences and the security answer
 * that gates uninstall prevention. Each test checks both the stored preference and what the other
 * open screens show afterwards.
 */
package com.draderex.sociallock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import group.pals.android.lib.ui.lockpattern.LockPatternActivity;

public class SettingsScreensTest extends Screens {

	@Test
	public void appsToLockHoldEveryAppTheServiceReads() {
		MainActivity apps = open(MainActivity.class);
		// Built but not created: only its key fields are read, and each must name a preference on
		// the apps list.
		LockService service = Robolectric.buildService(LockService.class).get();
		for (String key : new String[] { service.whatsapp, service.facebook, service.viber, service.wechat,
				service.line, service.kik, service.kt, service.bbm, service.sms, service.fb_messenger,
				service.fb_pages, service.snapchat, service.SP_TAG_LOCK_GALLERY })
			assertNotNull(key, apps.findPreference(key));

		click(apps, "com.whatsapp");
		assertTrue(sp.getBoolean("com.whatsapp", false));
	}

	@Test
	public void lockSettingsSwitchTypeSetDelayAndReset() {
		Settings settings = open(Settings.class);
		// Fresh preferences mean the number lock, so the password row shows and the pattern row is
		// hidden.
		assertEquals(View.VISIBLE, settings.LLPassword.getVisibility());
		assertEquals(View.GONE, settings.LLpattern.getVisibility());
		assertEquals("Not Configured", settings.tvBelowPassword.getText().toString());

		settings.rbPattern.performClick();
		assertEquals("pattern", sp.getString("splocktype", ""));
		assertEquals(View.GONE, settings.LLPassword.getVisibility());
		assertEquals(View.VISIBLE, settings.LLpattern.getVisibility());
		settings.cbhidepattern.performClick();
		// The stealth flag lands in the pattern screen's own preferences, which the stub reads
		// when it colours tapped dots.
		assertTrue(LockPatternActivity.prefs(app).getBoolean(LockPatternActivity.KEY_STEALTH_MODE, false));

		// Position 2 stores 3; the selection reaches the listener only after the main looper
		// idles.
		settings.spDelay.setSelection(2);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, sp.getInt("spdelay", -1));

		// Reset stops the service and returns the lock type, the delay and stealth to their
		// defaults.
		settings.LLReset.performClick();
		assertEquals("Reset Complete", ShadowToast.getTextOfLatestToast());
		assertEquals(LockService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertEquals("number", sp.getString("splocktype", ""));
		assertEquals(0, sp.getInt("spdelay", -1));
		assertFalse(settings.cbhidepattern.isChecked());
		assertFalse(LockPatternActivity.prefs(app).getBoolean(LockPatternActivity.KEY_STEALTH_MODE, true));
		assertEquals(View.VISIBLE, settings.LLPassword.getVisibility());

		settings.LLPassword.performClick();
		assertEquals(SetPassword.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void setPasswordSavesTheKeyedDigits() {
		// The colour is stored as text; "Red" gives the keypad a Color.RED background.
		sp.edit().putString("spcolor", "Red").commit();
		Settings settings = open(Settings.class);
		SetPassword keypad = open(SetPassword.class);
		assertEquals(Color.RED, ((ColorDrawable) keypad.rlMain.getBackground()).getColor());

		keypad.btnUnlock.performClick();
		assertEquals("Password can't be empty!", ShadowToast.getTextOfLatestToast());
		assertEquals("", sp.getString("sppassword", ""));

		keypad = open(SetPassword.class);
		// Keys 1, 2, 3 then clear leave "12", because clear drops the last digit.
		for (int key : new int[] { R.id.btn1, R.id.btn2, R.id.btn3 })
			keypad.findViewById(key).performClick();
		keypad.btnclear.performClick();
		keypad.btnUnlock.performClick();
		assertEquals("12", sp.getString("sppassword", ""));
		assertTrue(keypad.isFinishing());
		// Saving refreshes the already open Settings screen and the start screen's status line.
		assertEquals("12", settings.tvBelowPassword.getText().toString());
		assertEquals("Number lock, password set", start.tvStatus.getText().toString());
	}

	@Test
	public void createdPatternShowsOnBothScreens() {
		Settings settings = open(Settings.class);
		settings.rbPattern.performClick();
		settings.LLpattern.performClick();
		Intent create = nextStarted();
		assertEquals(LockPatternActivity.ACTION_CREATE_PATTERN, create.getAction());

		LockPatternActivity pattern = open(LockPatternActivity.class, create);
		// The result carries the tapped dots as a char array, here 1235.
		draw(pattern, "1235");
		assertEquals(Activity.RESULT_OK, shadowOf(pattern).getResultCode());
		Intent created = shadowOf(pattern).getResultIntent();
		assertEquals("1235", new String(created.getCharArrayExtra(LockPatternActivity.EXTRA_PATTERN)));

		// Settings keeps a flag that a pattern exists, plus spsettingsok, and shows "Configured".
		shadowOf(settings).receiveResult(create, Activity.RESULT_OK, created);
		assertTrue(sp.getBoolean("sppatternset", false));
		assertTrue(sp.getBoolean("spsettingsok", false));
		assertEquals("Configured", settings.tvbelowpattern.getText().toString());
		assertEquals("Pattern lock, pattern set", start.tvStatus.getText().toString());
	}

	@Test
	public void lockTypeChangeClearsPasswordAndPatternAndSwapsRows() {
		// Starts with both a password and a pattern saved, to see which type change clears them.
		sp.edit().putString("sppassword", "12").putBoolean("sppatternset", true).commit();
		SettingsActivity prefs = open(SettingsActivity.class);
		// The colour option appears only under the number lock, and the hide-pattern option only
		// under the pattern lock.
		assertNotNull(prefs.catgen.findPreference("spcolor"));
		assertNull(prefs.catgen.findPreference("sphidepattern"));
		click(prefs, "spshownoti");
		assertTrue(sp.getBoolean("spshownoti", false));

		// Index 0 is the type already set, number, so nothing is cleared and the screen stays
		// open.
		choose(prefs, "splocktype", 0);
		assertEquals("12", sp.getString("sppassword", null));
		assertTrue(sp.getBoolean("sppatternset", false));
		assertFalse(prefs.isFinishing());

		// Switching to pattern clears both secrets, then finishes and restarts the screen to
		// rebuild its rows.
		choose(prefs, "splocktype", 1);
		assertEquals("pattern", sp.getString("splocktype", ""));
		assertEquals("", sp.getString("sppassword", null));
		assertFalse(sp.getBoolean("sppatternset", true));
		assertTrue(prefs.isFinishing());
		assertEquals(SettingsActivity.class.getName(), nextStarted().getComponent().getClassName());

		prefs = open(SettingsActivity.class);
		assertNull(prefs.catgen.findPreference("spcolor"));
		click(prefs, "sphidepattern");
		assertTrue(sp.getBoolean("sphidepattern", false));
		assertTrue(LockPatternActivity.prefs(app).getBoolean(LockPatternActivity.KEY_STEALTH_MODE, false));

		ListView list = prefs.getListView();
		// The last row opens the security question screen; its view is clicked directly rather
		// than through the list.
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
		assertEquals(SetSecurityQuestionActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void preventUninstallWaitsForTheSecurityAnswer() {
		SettingsActivity prefs = open(SettingsActivity.class);
		click(prefs, "sppreventuninstall");
		// With no answer saved, the option shows an alert, stays unchecked and starts no admin
		// request.
		assertEquals("Security question not set!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertFalse(prefs.cbpreventuninstall.isChecked());
		assertNull(nextStarted());

		SetSecurityQuestionActivity question = open(SetSecurityQuestionActivity.class);
		question.btnSave.performClick();
		assertEquals("Answer can't be empty!", ShadowToast.getTextOfLatestToast());
		question.etSecretAnswer.setText("Rex");
		question.btnSave.performClick();
		assertEquals("Rex", sp.getString("spsecretanswer", ""));
		// The negative button of the dialog shown after saving sends the answer out through a
		// mailto chooser.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent chooser = nextStarted();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("mailto", mail.getScheme());
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).endsWith("Answer: Rex"));
		assertTrue(question.isFinishing());

		prefs = open(SettingsActivity.class);
		click(prefs, "sppreventuninstall");
		Intent add = nextStarted();
		// Once an answer is saved, the option asks the system to add LockDeviceAdminReceiver as a
		// device admin.
		assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, add.getAction());
		ComponentName admin = new ComponentName(app, LockDeviceAdminReceiver.class);
		// Marks the admin active in the shadow before returning RESULT_OK, as the system would
		// after the user agreed.
		shadowOf((DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE)).setActiveAdmin(admin);
		shadowOf(prefs).receiveResult(add, Activity.RESULT_OK, null);
		assertTrue(prefs.cbpreventuninstall.isChecked());

		question = open(SetSecurityQuestionActivity.class);
		assertEquals("Rex", question.etSecretAnswer.getText().toString());
		// Exit sets the saved answer to an empty string.
		question.btnExit.performClick();
		assertEquals("", sp.getString("spsecretanswer", null));
	}

	@Test
	public void delayChosenOnEitherScreenIsTheOneBothShow() {
		SettingsActivity prefs = open(SettingsActivity.class);
		// Entry 4 is stored as the int 10, while the list preference keeps its value as text.
		choose(prefs, "spdelay", 4);
		assertEquals(10, sp.getInt("spdelay", -1));

		Settings settings = open(Settings.class);
		shadowOf(Looper.getMainLooper()).idle();
		// Settings maps the stored 10 back to spinner position 4, and showing it leaves the value
		// unchanged.
		assertEquals(4, settings.spDelay.getSelectedItemPosition());
		assertEquals(10, sp.getInt("spdelay", -1));

		settings.spDelay.setSelection(6);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(30, sp.getInt("spdelay", -1));
		assertEquals("30", open(SettingsActivity.class).lpDelay.getValue());
	}
}
