/*
 * Unlock screen built on SetPassword's keypad. A correct entry sets LockStore's allow flag, and
 * also the unlock time when the screen was started for a locked app, then closes. A wrong entry
 * shows a toast and clears the field. Cancel and Back both go to the home screen.
 */
package com.draderex.sociallock;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * Number lock that LockService brings up: SetPassword's keypad, checked against "sppassword".
 */
public class LockActivity extends SetPassword {

	boolean whatsappcalled;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing extra reads as false, so no unlock time is stored below.
		whatsappcalled = getIntent().getBooleanExtra("whatsappcalled", false);
		tvHint.setText("Enter Password");

		btnUnlock.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (etPassword.getText().toString().equals(password)) {
					LockStore.setAllowWhats(LockActivity.this, true);

					if (whatsappcalled) // call it only for a locked app
						LockStore.setTimeLastUnlock(LockActivity.this, System.currentTimeMillis());

					finish();
				} else {
					showToastMessage("Wrong Password!");
					etPassword.setText("");
				}
			}
		});

		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	/**
	 * The home intent goes out first; finishing afterwards leaves no lock screen behind it.
	 */
	@Override
	public void onBackPressed() {
		// Go To Home Screen
		startActivity(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
				.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		finish();
	}
}
