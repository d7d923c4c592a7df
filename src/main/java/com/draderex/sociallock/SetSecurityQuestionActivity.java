/*
 * Lets the user choose a security question from a spinner, type an answer and store both in the
 * default shared preferences. Saving needs a non-empty answer and writes the question text, its
 * spinner position and the answer. It then shows a dialog that can open an email chooser with the
 * question and answer as the body. Exit instead clears all three stored values. update_ui reloads
 * the saved position and answer into the widgets.
 */
package com.draderex.sociallock;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdView;

public class SetSecurityQuestionActivity extends Activity {
	
	Button btnExit;
	Button btnSave;
	
	Spinner spSecretQuestion;
	EditText etSecretAnswer;
	
	/**
	 * Preference keys shared by the save, clear and load paths; the position key must always be
	 * written as an int.
	 */
	String SP_TAG_SECRET_QUESTION = "spsecretquestion";
	String SP_TAG_SECRET_QUESTION_POS = "spsecretquestion_pos";

	String SP_TAG_SECRET_ANSWER = "spsecretanswer";
	
	int pos;
	String answer;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setsecurityquestion);
		
		btnExit = (Button)findViewById(R.id.btn_exit);
		btnSave = (Button)findViewById(R.id.btn_save);
		
		spSecretQuestion = (Spinner)findViewById(R.id.spSecretquestion);
		etSecretAnswer = (EditText)findViewById(R.id.etsecretanswer);
		
		// Setup Ads
		AdView ad = (AdView) this.findViewById(R.id.ad);
		// Request for Ads
        AdRequest adRequest = new AdRequest();
        adRequest.addTestDevice("YOUR_TEST_DEVICE_ID");
        adRequest.addTestDevice(AdRequest.TEST_EMULATOR);
        // Load ads into Banner Ads
        ad.loadAd(adRequest);	
		
		// Update UI
		update_ui();
		
		// An empty answer only shows a toast, so nothing is stored and the screen stays open.
		btnSave.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if(etSecretAnswer.getText().toString().equals("")){	
					Toast.makeText(getApplicationContext(), "Answer can't be empty!" , Toast.LENGTH_SHORT).show();
				}else {
					
					// Tag Data
					SavePreferences(SP_TAG_SECRET_QUESTION, spSecretQuestion.getSelectedItem().toString());
					// Uses the int overload, because LoadPreferences reads this key with getInt
					// and a string stored under it would throw on that read.
					SavePreferences(SP_TAG_SECRET_QUESTION_POS, spSecretQuestion.getSelectedItemPosition());
					SavePreferences(SP_TAG_SECRET_ANSWER, etSecretAnswer.getText().toString());
					
					// Prompt to mail answer to secure backup incase of forget password
					alert_asktosendMail();
				}	
			}
		});
		
		// Resets the answer and question to empty and the position to 0, so the next update_ui
		// shows the first question with a blank answer.
		btnExit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Reset data
				SavePreferences(SP_TAG_SECRET_ANSWER, "");
				SavePreferences(SP_TAG_SECRET_QUESTION, "");
				SavePreferences(SP_TAG_SECRET_QUESTION_POS, 0);
				
				finish();
			}
		});
		
		// Both handlers are empty, so selecting a question stores nothing until Save is pressed.
		spSecretQuestion.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		
	}
	
	/**
	 * Before anything is saved, pos is 0 and answer is empty, so the spinner shows its first item
	 * with a blank answer.
	 */
	public void update_ui(){
		LoadPreferences();
		
		spSecretQuestion.setSelection(pos);
		etSecretAnswer.setText(answer);
		
	}
	
	/**
	 * commit writes synchronously, so a later LoadPreferences sees the new value.
	 */
	private void SavePreferences(String TAG, int Value){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt(TAG, Value);
		editor.commit();
	}
	
	private void SavePreferences(String TAG, String Value){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(TAG, Value);
		editor.commit();
	}
	
	/**
	 * The question text key is not read here; the spinner is restored from the stored position
	 * alone.
	 */
	private void LoadPreferences(){     
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		pos = sp.getInt(SP_TAG_SECRET_QUESTION_POS, 0);
		answer = sp.getString(SP_TAG_SECRET_ANSWER, "");
	}
	
	/**
	 * The dialog cannot be dismissed with back or an outside tap, so the user must pick one of the
	 * two buttons. Both buttons close the activity.
	 */
	public void alert_asktosendMail(){
		
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		 
		// set title
		alertDialogBuilder.setTitle("Please make a backup!");
 
		// set dialog message
		alertDialogBuilder
			.setMessage("We strongly recommend you to send the security question and answer to your own email, in case if you forget the password and answer to the security question.")
			.setCancelable(false)
			.setPositiveButton("No, thanks",new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,int id) {
					// if this button is clicked, close
					// the dialog box and the activity
					dialog.cancel();
					
					finish();
				}
			  })
			.setNegativeButton("Yes, open email",new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,int id) {
					// if this button is clicked, open email application
					
					open_email();
						
					// The chooser is started before finish, so it is still shown after this
					// activity closes.
					dialog.cancel();
					
					finish();
				}
			});
			
	 
			// create alert dialog
			AlertDialog alertDialog = alertDialogBuilder.create();
		 
			// show it
			alertDialog.show();
	}
	
	/**
	 * The mailto URI has an empty recipient, so the user fills in the address. The subject is the
	 * app name and the body takes the current spinner item and answer text, such as "Question:
	 * …\nAnswer: …".
	 */
	public void open_email(){
		
		String strBody = "Question: " + spSecretQuestion.getSelectedItem().toString() + "\n" + "Answer: " + etSecretAnswer.getText().toString();
		
		Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
				   "mailto","", null));
				    emailIntent.putExtra(Intent.EXTRA_SUBJECT,getString(R.string.app_name));
				    emailIntent.putExtra(Intent.EXTRA_TEXT, strBody);
				    
				    startActivity(Intent.createChooser(emailIntent, "Send via"));
	}

}
