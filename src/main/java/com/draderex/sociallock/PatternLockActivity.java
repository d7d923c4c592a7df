/*
 * Opens over a locked screen when the pattern lock type is chosen. It immediately starts the
 * library's LockPatternActivity in compare mode and acts only on its result. A correct entry sets
 * the shared allow flag and, when requested by the extra, the unlock time, then closes. Cancel or
 * Back sends the user to the home screen.
 */
package com.draderex.sociallock;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;

import java.util.Arrays;

import group.pals.android.lib.ui.lockpattern.LockPatternActivity;

public class PatternLockActivity extends Activity {
	
	private static final int REQ_ENTER_PATTERN = 2;
	/**
	 * Passed as-is to the compare screen; nothing in this class assigns it.
	 */
	char savedPattern[] = null;
	boolean whatsappcalled =false;
	String code;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pattern_screen);
		LoadPreferences();
		
		Intent	iget = getIntent();
		
		if(iget!=null)
		{
			// getExtras() is assumed non-null; the service always puts "whatsappcalled" on its
			// intent.
			whatsappcalled = iget.getExtras().getBoolean("whatsappcalled");
		}
		else
				{
					whatsappcalled = false;
				}
		Intent intent = new Intent(LockPatternActivity.ACTION_COMPARE_PATTERN, null,
				getApplicationContext(), LockPatternActivity.class);
		intent.putExtra(LockPatternActivity.EXTRA_PATTERN, savedPattern);
		startActivityForResult(intent, REQ_ENTER_PATTERN);
	}

	   private void LoadPreferences() {
			
			// getPreferences reads this activity's own private file, not the default shared
			// preferences that SavePreferences writes.
			SharedPreferences sp = getPreferences(Activity.MODE_PRIVATE);
			code = sp.getString("sppatterncode", "dafafadfa");
		}
	   
	void showToastMessage(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQ_ENTER_PATTERN: {
			switch (resultCode) {
			
			case Activity.RESULT_OK:
			{
				// The user passed
				
				LockStore.setAllowWhats(this,true);
				
				// Only launches for a locked app store a time, so the service's delay window
				// restarts only from those.
				if (whatsappcalled) // call it only for whatsapp
					LockStore.setTimeLastUnlock(this, System.currentTimeMillis());
				
				
				
				finish();
				
				break;
			}

			case Activity.RESULT_CANCELED:
			{
				//Go To Home Screen
				
				Intent home = new Intent(Intent.ACTION_MAIN);
				home.addCategory(Intent.CATEGORY_HOME);
				home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(home);
				
				
				try
				{
				// The catch covers activityMain being null or already gone; either way this
				// activity still finishes.
				StartActivity.activityMain.finish();
				}
				catch(Exception e)
				{
					
				}
				finish();
				
				break;
			}

			case LockPatternActivity.RESULT_FAILED: 
			{
				// unlock if the returned pattern matches the stored code
				if (Arrays.equals(data.getCharArrayExtra(LockPatternActivity.EXTRA_PATTERN), code.toCharArray()))
				{
					LockStore.setAllowWhats(this,true);
					
					if (whatsappcalled) // call it only for whatsapp
						LockStore.setTimeLastUnlock(this, System.currentTimeMillis());
					
					finish();
				}
				break;
			}

			default:
				break;
			}

			break;
		}
		}
	}

	@SuppressWarnings("unused")
	private void SavePreferences(String TAG, String Value) {

		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		SharedPreferences.Editor editor = sp.edit();

		editor.putString(TAG, Value);

		editor.commit();
	}
	
	 @Override
	    public void onStart() {
	      super.onStart();
	      // Paired with activityStop in onStop so the analytics tracker sees this screen's visible
	      // time.
	      EasyTracker.getInstance().activityStart(this);
	    }

	    @Override
	    public void onStop() {
	      super.onStop();
	      EasyTracker.getInstance().activityStop(this);
	    }
	    
	    @Override
	    public void onBackPressed() {
		     // Back leads to the home screen instead of the screen underneath, and this activity
		     // finishes.
		     Intent home = new Intent(Intent.ACTION_MAIN);
		     home.addCategory(Intent.CATEGORY_HOME);
		     home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		     startActivity(home);
		     finish();
		   }

}
