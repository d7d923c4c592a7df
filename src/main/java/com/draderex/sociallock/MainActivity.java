/*
 * Shows a settings screen inflated from the activity_main preference XML resource.
 */
package com.draderex.sociallock;

import android.os.Bundle;
import android.preference.PreferenceActivity;

public class MainActivity extends PreferenceActivity {

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		addPreferencesFromResource(R.xml.activity_main);

	}

}
