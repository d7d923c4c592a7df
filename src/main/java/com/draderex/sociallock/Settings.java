/*
 * Lets the user set up the lock: pick a number or pattern lock, choose a delay from a spinner,
 * hide the pattern while drawing, set a password or pattern, or reset everything. Each choice is
 * written at once to the default SharedPreferences under "sp…" keys. update_ui reads those keys
 * back through LoadPreferences and sets every widget from them, so the stored values drive the
 * screen. Pattern creation goes out to LockPatternActivity and comes back through
 * onActivityResult, which, like reset, also calls update_ui on StartActivity.activityMain.
 */
package com.draderex.sociallock;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdView;

import group.pals.android.lib.ui.lockpattern.LockPatternActivity;
import group.pals.android.lib.ui.lockpattern.prefs.DisplayPrefs;
import group.pals.android.lib.ui.lockpattern.prefs.SecurityPrefs;

@SuppressWarnings("deprecation")
public class Settings extends Activity {
	
	LinearLayout LLPassword, LLpattern, LLReset, LLLockType;
	TextView tvBelowPassword,tvbelowpattern,tvbelowhidepattern;
	ImageView ivPassword,ivPattern;
	Spinner spDelay;
	/**
	 * LoadPreferences fills password, locktype, delay, position, patternset and hidepattern;
	 * locktype is never null afterwards because its default is "number".
	 */
	String password,locktype;
	int delay, position;
	RadioGroup rgLocktype;
	RadioButton rbPattern, rbNumber;
	View viewofPattern, viewofPassword;
	CheckBox cbhidepattern;
	Boolean patternset = false;
	boolean hidepattern;
	
	/**
	 * onActivityResult matches this request code to pick out the pattern-creation result.
	 */
	private static final int REQ_CREATE_PATTERN = 1;  
	String app = "Social"; 
	/**
	 * Set in onCreate to the most recently created Settings screen; nothing here clears it.
	 */
	static Settings instance;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lock_settings);
		
		 tvBelowPassword = (TextView) findViewById(R.id.tvbelowPassword);
		 LLPassword = (LinearLayout) findViewById(R.id.LLPassword);
		 LLReset = (LinearLayout) findViewById(R.id.LLreset);
		 ivPassword = (ImageView) findViewById(R.id.IVPasword);
		 spDelay = (Spinner) findViewById(R.id.spDelay);
		 rgLocktype = (RadioGroup) findViewById(R.id.rgLocktype);
		 ivPattern = (ImageView) findViewById(R.id.IVPattern);
		 tvbelowpattern = (TextView) findViewById(R.id.tvbelowPattern);
		 LLpattern = (LinearLayout) findViewById(R.id.LLPattern);
		 LLLockType = (LinearLayout) findViewById(R.id.LLLockType);
		 rbPattern = (RadioButton) findViewById(R.id.rbPatternLock);
		 rbNumber = (RadioButton) findViewById(R.id.rbNumberLock);
		 viewofPassword = findViewById(R.id.viewofPassword);
		 viewofPattern = findViewById(R.id.viewofPattern);
		 cbhidepattern = (CheckBox) findViewById(R.id.cbHidepattern);
		 tvbelowhidepattern = (TextView) findViewById(R.id.tvbelowhidepattern);
		 instance = this;
		
		 AdView adView = (AdView)this.findViewById(R.id.ad);
		    adView.loadAd(new AdRequest());
		    
		// Runs before any listener below is attached, so checking the radio group here does not
		// trigger setlocktype; later calls, after a reset or a new pattern, can.
		update_ui();
		
		spDelay.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			 
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				
				// Maps spinner position to a delay: positions 0–6 give 0, 1, 3, 5, 10, 15, 30, so
				// position 3 stores delay 5 and position 3. A position outside 0–6 keeps the
				// previous delay but still saves the position.
				int selected = spDelay.getSelectedItemPosition();
				switch(selected){
				case 0 :
					delay = 0;
					break;
				case 1 :
					delay = 1;
					break;
				case 2 :
					delay = 3;
					break;
				case 3 :
					delay = 5;
					break;
				case 4 :
					delay = 10;
					break;
				case 5 :
					delay = 15;
					break;
				case 6 :
					delay = 30;
					break;
				}
				// Both are kept: the delay value is what is read elsewhere, and the position lets
				// update_ui restore the spinner.
				SavePreferences("spdelay", delay);
				SavePreferences("spdelayposition", selected);

				
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
			
		});

		cbhidepattern.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {

		    	// The click has already toggled the box, so isChecked is its new state; the stored
		    	// flag, the pattern library's stealth mode and the hint text are all set to match
		    	// it.
		    	if(cbhidepattern.isChecked()){
		    		SavePreferences("sphidepattern", true);
		    		DisplayPrefs.setStealthMode(getApplicationContext(), true);
		    		tvbelowhidepattern.setText("UnCheck this box to display the pattern as you draw");
		    	}else{
		    		DisplayPrefs.setStealthMode(getApplicationContext(), false);
		    		SavePreferences("sphidepattern", false);
		    		tvbelowhidepattern.setText("Check this box to hide the pattern as you draw");
		    	}
		    }
		});
		
		rgLocktype.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				
				// Saves the new type first, then swaps which row is visible, using the same rule
				// update_ui applies from the stored type.
				setlocktype();
				
				int selected = rgLocktype.getCheckedRadioButtonId();
				
				switch(selected){
				case R.id.rbPatternLock:
					
					LLPassword.setVisibility(View.GONE);
					viewofPassword.setVisibility(View.GONE);
					LLpattern.setVisibility(View.VISIBLE);
					viewofPattern.setVisibility(View.VISIBLE);
					break;
				case R.id.rbNumberLock :
					LLPassword.setVisibility(View.VISIBLE);
					viewofPassword.setVisibility(View.VISIBLE);
					LLpattern.setVisibility(View.GONE);
					viewofPattern.setVisibility(View.GONE);
					break;
				}
				
			}
			
		});
		
		LLpattern.setOnClickListener(new View.OnClickListener() {  
            @Override  
            public void onClick(View v) {  
            	
            	
            	// Sets up the pattern library before launching it: a retry limit of 3000 and
            	// auto-save of the drawn pattern turned on.
            	DisplayPrefs.setMaxRetry(getApplicationContext(), 3000);
            	SecurityPrefs.setAutoSavePattern(getApplicationContext(), true);
               
                Intent intent = new Intent(  
                    LockPatternActivity.ACTION_CREATE_PATTERN, null,  
                    getApplicationContext(), LockPatternActivity.class);  
                   
                // The result returns to onActivityResult under REQ_CREATE_PATTERN.
                startActivityForResult(intent, REQ_CREATE_PATTERN);  
            }  
        }); 
		
		LLReset.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Stops the lock service first; a failure is only logged, with +"" so a null
				// message still logs, and the reset carries on.
				try{
					stopService(new Intent(Settings.this, LockService.class));
				}catch (Exception e) {
					Log.e("STop_Service", e.getMessage()+"");
				}
				
				// Writes the same defaults LoadPreferences falls back to, so after a reset the
				// screen shows a number lock, no password, no pattern, zero delay and visible
				// pattern drawing.
				SavePreferences("spsettingsok", false);
				SavePreferences("sppassword","");
				SavePreferences("splocktype", "number");
				SavePreferences("spdelay", 0);
				SavePreferences("spdelayposition", 0);
				SavePreferences("sppatternset", false);
				SavePreferences("sphidepattern", false);
				DisplayPrefs.setStealthMode(getApplicationContext(), false);
				
				// Both screens are refreshed from the cleared values; if the pattern button was
				// checked, checking the number button fires the radio listener, which saves
				// "number" again.
				StartActivity.activityMain.update_ui();
				
				update_ui();
				
				showToastMessage("Reset Complete");
				
			}
		});
		
		LLPassword.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(Settings.this, SetPassword.class));
			}
		});
		
	}
	
	void showToastMessage(String message){
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Reloads every stored value and makes each widget match it; LoadPreferences must come first
	 * because each check below reads the fields it sets.
	 */
	public void update_ui() {
		
		LoadPreferences();
		
		if(locktype.equals("number")){
			rgLocktype.check(R.id.rbNumberLock);
		}else{
			rgLocktype.check(R.id.rbPatternLock);
		}
		
		
		// Uses the stored position because the spinner is indexed by position, not by delay; delay
		// 3, for example, sits at index 2.
		spDelay.setSelection(position);
		
		// An empty stored password means none is set; otherwise the password itself is shown as
		// the row's subtitle.
		if(password.equals("")){
			ivPassword.setImageResource(R.drawable.error);
			tvBelowPassword.setText("Not Configured");
		}else{
			ivPassword.setImageResource(R.drawable.tick);
			tvBelowPassword.setText(password);
		}
		
		if(patternset){
			ivPattern.setImageResource(R.drawable.tick);
			tvbelowpattern.setText("Configured");
			
		}else{
			ivPattern.setImageResource(R.drawable.error);
			tvbelowpattern.setText("Not Configured");
		}
		
		// Same rule as the radio listener: "number" shows the password row, any other type shows
		// the pattern row.
		if(locktype.equals("number")){
			LLPassword.setVisibility(View.VISIBLE);
			viewofPassword.setVisibility(View.VISIBLE);
			LLpattern.setVisibility(View.GONE);
			viewofPattern.setVisibility(View.GONE);
		}else{
			LLPassword.setVisibility(View.GONE);
			viewofPassword.setVisibility(View.GONE);
			LLpattern.setVisibility(View.VISIBLE);
			viewofPattern.setVisibility(View.VISIBLE);
		}
		
		if(hidepattern){
			cbhidepattern.setChecked(true);
    		tvbelowhidepattern.setText("UnCheck this box to display the pattern as you draw");
		}else{
			cbhidepattern.setChecked(false);
    		tvbelowhidepattern.setText("Check this box to hide the pattern as you draw");
		}
		
		
	}
	
	 /**
	  * Each overload opens an editor on the default preferences and commits one key synchronously,
	  * so a following LoadPreferences sees the value.
	  */
	 private void SavePreferences(String TAG, int Value) {
	        SharedPreferences sp = PreferenceManager
	                .getDefaultSharedPreferences(getApplicationContext());
	        SharedPreferences.Editor editor = sp.edit();

	        editor.putInt(TAG, Value);

	        editor.commit();

	    }

	    private void SavePreferences(String TAG, String Value) {
	        SharedPreferences sp = PreferenceManager
	                .getDefaultSharedPreferences(getApplicationContext());
	        SharedPreferences.Editor editor = sp.edit();

	        editor.putString(TAG, Value);

	        editor.commit();

	    }
	    
	    /**
	     * putBoolean unboxes Value, so null would throw; every call in this class passes a literal
	     * true or false.
	     */
	    private void SavePreferences(String TAG, Boolean Value) {
	        SharedPreferences sp = PreferenceManager
	                .getDefaultSharedPreferences(getApplicationContext());
	        SharedPreferences.Editor editor = sp.edit();

	        editor.putBoolean(TAG, Value);

	        editor.commit();

	    }

	    
	    /**
	     * Defaults cover a fresh install: empty password, number lock, zero delay and position, no
	     * pattern set, pattern visible while drawing.
	     */
	    private void LoadPreferences() {
	        SharedPreferences sp = PreferenceManager
	                .getDefaultSharedPreferences(getApplicationContext());
	        
	        password = sp.getString("sppassword", "");
	        delay = sp.getInt("spdelay", 0);
	        locktype = sp.getString("splocktype","number");
	        position = sp.getInt("spdelayposition", 0);
	        patternset = sp.getBoolean("sppatternset", false);
	        hidepattern =sp.getBoolean("sphidepattern", false);
	        

	    }
	
	    /**
	     * Saves "pattern" or "number" for the checked button; any other id, such as -1 when
	     * nothing is checked, saves nothing.
	     */
	    public void setlocktype(){
	    	int selected = rgLocktype.getCheckedRadioButtonId();
	    	
	    	switch(selected){
	    	case R.id.rbPatternLock:
	    		SavePreferences("splocktype", "pattern");
	    		break;
	    	case R.id.rbNumberLock : 
	    		SavePreferences("splocktype", "number");
	    		break;
	    	}
	    	
	    }
	    
	    @Override  
	    protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
	      
	        // Only the pattern-creation request is handled, and only on RESULT_OK; a cancelled
	        // creation leaves the stored flags as they were.
	        switch (requestCode) {  
	  	        case REQ_CREATE_PATTERN: {  
	  	        	
		            if (resultCode == RESULT_OK) { 
		            	
		            	// Marks a pattern as set and the settings as complete, then refreshes this
		            	// screen and the main screen from the stored values.
		            	SavePreferences("sppatternset", true);
		            	
		    		    data.getCharArrayExtra(  
		                          LockPatternActivity.EXTRA_PATTERN);
		            
		    		    SavePreferences("sppatterncode","");
		    		    SavePreferences("spsettingsok", true);
		    		    
		    		    update_ui();
		    			StartActivity.activityMain.update_ui();
		    		    
		            }
	  	        }
	        }  
	    }  
	
}
