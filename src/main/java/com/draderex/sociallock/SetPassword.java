/*
 * Lets the user enter a numeric password on an on-screen keypad and stores it in the default
 * shared preferences under "sppassword". onCreate loads the saved colour, binds the views, sizes
 * the keypad from the display width, tints the screen by colour, and wires the delete, OK and
 * cancel buttons. Digit buttons add their tag text through button_click. OK saves a non-empty
 * entry, asks the main activity to refresh its UI, and closes.
 */
package com.draderex.sociallock;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdView;
import com.google.analytics.tracking.android.EasyTracker;

public class SetPassword extends Activity {
	
	EditText etPassword;
	TextView tvHint;
	
	RelativeLayout rlMain;
	
	Button btnUnlock;
	Button btnCancel;
	Button btnclear;
	
	String password;
	String color;
	
	int width;
	/**
	 * Base for all size rules below: side margins divide by 7, top and bottom margins by 9, keypad
	 * button heights by 4 and the entry height by 6.
	 */
	int gridDivisor = 7;
	
	FrameLayout keypadFrame;

	Button digitButton0;
	Button digitButton1;
	Button digitButton2;
	Button digitButton3;
	Button digitButton4;
	Button digitButton5;
	Button digitButton6;
	Button digitButton7;
	Button digitButton8;
	Button digitButton9;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_password);
		
		// Must run before the colour checks below call color.equals; the empty default keeps color
		// non-null when nothing was saved.
		LoadPreferences();
		
		AdView ad = (AdView) this.findViewById(R.id.ad);
        
        btnUnlock = (Button)findViewById(R.id.btnok);
		btnCancel = (Button)findViewById(R.id.btnexit);
		btnclear = (Button)findViewById(R.id.delete);
		
		tvHint = (TextView)findViewById(R.id.textView1);
		etPassword = (EditText)findViewById(R.id.editText1);
		
		rlMain = (RelativeLayout)findViewById(R.id.RLMain);
		
		// Make EditText for Password not editable
		etPassword.setInputType(InputType.TYPE_NULL);
		
		// Mask Password EditText
		etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
							
		keypadFrame = (FrameLayout)findViewById(R.id.ff);
		
		// Automatic Margins for keypad based on the screen size
		Display display = getWindowManager().getDefaultDisplay();
		width = display.getWidth();
		
		// Side margins are a seventh of the display width, top and bottom a ninth
		ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) keypadFrame
				.getLayoutParams();
		// Example at width 720: sides 720/7 = 102, bottom 720/9 = 80 and top 80 + 32 = 112 pixels,
		// all in integer division.
		mlp.setMargins(width / gridDivisor, width / (gridDivisor + 2) + 32,
				width / gridDivisor, width / (gridDivisor + 2));
		
		// All ten digit buttons, with OK and cancel, must be bound before SetButtonSizes runs
		// below, because it sets a height on each of them.
		digitButton0 = (Button)findViewById(R.id.btn0);
		digitButton1 = (Button)findViewById(R.id.btn1);
		digitButton4 = (Button)findViewById(R.id.btn4);
		digitButton7 = (Button)findViewById(R.id.btn7);
		digitButton2 = (Button)findViewById(R.id.btn2);
		digitButton3 = (Button)findViewById(R.id.btn3);
		digitButton5 = (Button)findViewById(R.id.btn5);
		digitButton6 = (Button)findViewById(R.id.btn6);
		digitButton8 = (Button)findViewById(R.id.btn8);
		digitButton9 = (Button)findViewById(R.id.btn9);
		
		// Set Dynamic Button size
		SetButtonSizes();
		
		// Set Editext Minimum Height
		etPassword.setMinimumHeight((int)(width * 0.75)/ (gridDivisor - 1));
				
		// Set Background if selected
		etPassword.setBackgroundColor(Color.WHITE);
		// The checks run in order and are not exclusive. If the saved value names more than one
		// colour, the last matching block sets the background, while White's grey entry field and
		// black hint stay in place.
		if(!color.equals("")) {
			if(color.contains("White")) {			
				rlMain.setBackgroundColor(Color.WHITE);
				keypadFrame.setBackgroundColor(Color.WHITE);
				
				// Set EditText Background
				etPassword.setBackgroundColor(Color.GRAY);
				
				// Set Hint Text Color
				tvHint.setTextColor(Color.BLACK);
			}
			if(color.contains("Red")) {
				rlMain.setBackgroundColor(Color.RED);
				keypadFrame.setBackgroundColor(Color.RED);
			}
			if(color.contains("Blue")) {
				rlMain.setBackgroundColor(Color.parseColor("#045CBA"));
				keypadFrame.setBackgroundColor(Color.parseColor("#045CBA"));
			}
			if(color.contains("Yellow")) {
				// Set Hint to Black
				tvHint.setTextColor(Color.BLACK);
				
				rlMain.setBackgroundColor(Color.parseColor("#fde60f"));
				keypadFrame.setBackgroundColor(Color.parseColor("#fde60f"));
			}
			if(color.contains("Violet")) {
				rlMain.setBackgroundColor(Color.parseColor("#7d51a0"));
				keypadFrame.setBackgroundColor(Color.parseColor("#7d51a0"));
			}
			if(color.contains("Green")) {
				rlMain.setBackgroundColor(Color.parseColor("#1f9c10"));
				keypadFrame.setBackgroundColor(Color.parseColor("#1f9c10"));
			}	
		}
		
		tvHint.setText("Set Password");
		
		btnclear.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Send Backspace key
				KeyEvent event = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0,
						KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
				// Only a key-down for delete is sent, which removes the character before the
				// cursor. The field has no input type, so this button and the digit buttons are
				// the only way its text changes.
				etPassword.dispatchKeyEvent(event);	
			}
		});
		
		btnUnlock.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// An empty entry shows a toast and leaves the stored password as it was.
				if(!etPassword.getText().toString().contentEquals("")){
					SavePreferences("sppassword", etPassword.getText().toString());
				}else {
					showToastMessage("Password can't be empty!");
				}
				
				// Update UI
				StartActivity.activityMain.update_ui();

				// Runs after either branch, so the screen also closes after the empty-entry toast.
				finish();
			}
		});
		
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}
	
	void showToastMessage(String message){
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Each view routed here needs a tag, because getTag().toString() throws on null. For example,
	 * a tag of "5" appends "5" to the masked field.
	 */
	public void button_click(View v) {

		// extract button number
		String pass = v.getTag().toString();
		//insert pin into password field 
		etPassword.append(pass);
	}
	
	/**
	 * commit writes the value before it returns, so the main activity's update_ui, called right
	 * after, can read the new password.
	 */
	private void SavePreferences(String TAG, String Value){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(TAG, Value);
		editor.commit();
	}
	
	/**
	 * Both values fall back to an empty string when the keys are absent.
	 */
	private void LoadPreferences(){     
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		password = sp.getString("sppassword", "");
		color = sp.getString("spcolor", "");
	}
	

	@Override
	public void onStart(){
	    super.onStart();
	    // Paired with activityStop in onStop, so that analytics records while the screen is
	    // visible.
	    EasyTracker.getInstance().activityStart(this);
	}
	 
	@Override
	public void onStop(){
	    super.onStop();
	    EasyTracker.getInstance().activityStop(this);
	}
	
	@Override
    public void onBackPressed() {
		// Closes without saving, the same as the cancel button.
		finish();
    }
	
	/**
	 * Each height is (int)(width * 0.75) / 4. For width 720 that is 540 / 4 = 135 pixels. The
	 * delete button is not resized here.
	 */
	public void SetButtonSizes(){
		digitButton1.setMinHeight((int) (width * 0.75)/ (gridDivisor - 3 ));
		digitButton4.setMinHeight((int) (width * 0.75)/ (gridDivisor - 3));
		digitButton7.setMinHeight((int) (width * 0.75)/ (gridDivisor - 3));
		
		digitButton0.setMinHeight((int) (width * 0.75)/ (gridDivisor - 3));
		digitButton2.setMinHeight((int) (width * 0.75)/ (gridDivisor - 3));
		digitButton3.setMinHeight((int) (width * 0.75)/ (gridDivisor - 3));
		
		digitButton5.setMinHeight((int) (width * 0.75)/ (gridDivisor - 3));
		digitButton6.setMinHeight((int) (width * 0.75)/ (gridDivisor - 3));
		
		digitButton8.setMinHeight((int) (width * 0.75)/ (gridDivisor - 3));
		digitButton9.setMinHeight((int) (width * 0.75)/ (gridDivisor - 3));
		btnUnlock.setMinHeight((int) (width * 0.75)/ (gridDivisor - 3));		
		btnCancel.setMinHeight((int) (width * 0.75)/ (gridDivisor - 3));
	}
}
