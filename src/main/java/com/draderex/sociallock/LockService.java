/*
 * Runs as a foreground service that checks once a second which app is in front. When that app is
 * one the user switched on for locking, it launches a PIN or pattern screen over it; it does the
 * same for the device-admin screen or a gallery screen when those options are on. Every tick
 * re-reads the default shared preferences into the fields, so setting changes apply within a
 * second. Unlock state passes through LockStore: a lock screen sets the allow flag and unlock
 * time, and a tick clears the flag once the front app is neither locked nor this app. Polling
 * starts only in onStartCommand.
 */
package com.draderex.sociallock;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class LockService extends Service
{

	/**
	 * Holds the polling task; it is replaced on every start command and cancelled in onDestroy.
	 */
	private Timer timer = new Timer();
	/**
	 * "number" opens LockActivity and "pattern" opens PatternLockActivity; any other value opens
	 * no screen.
	 */
	String locktype;
	/**
	 * Read from "spapp_locked" and tested only in the pattern branches. With the empty default,
	 * every package name contains it, so those branches always send true.
	 */
	public String app_name;

	/**
	 * Static because the static notification builder stores it; it is set only when the status
	 * notification is posted.
	 */
	static NotificationManager mNotificationManager;
	/**
	 * The same id is used to post the status notification and to cancel it.
	 */
	static int notify_id_status_icon = 99655553;
	/**
	 * Minutes that must pass after the last stored unlock before a locked app is challenged again.
	 */
	int delay;
	boolean lockstatus;
	/**
	 * This initial value is overwritten on the first load, where a missing key reads as true.
	 */
	boolean preventuninstall = false;
	boolean showinnoti;
	boolean lockgallery;
	
	
	/**
	 * Each switch is read from the preference whose key is the matching package-name string below.
	 */
	boolean whatsapp_on,facebook_on,viber_on,wechat_on,line_on,kik_on,kt_on,bbm_on,sms_on, fb_messenger_on, fb_pages_on, snapchat_on;
	
	
	String SP_TAG_LOCK_GALLERY = "splockgallery";
	
	
	// Package names of the lockable apps, also used as preference keys
	String whatsapp = "com.whatsapp";
	String facebook="com.facebook.katana";
	String viber="com.viber.voip";
	String wechat="com.tencent.mm";
	String line="jp.naver.line.android";
	String kik="kik.android";
	String kt="com.kakao.talk";
	String bbm="com.bbm";
	String sms = "com.android.mms";
	String fb_messenger = "com.facebook.orca";
	String fb_pages = "com.facebook.pages.app";
	String snapchat = "com.snapchat.android";
	
	
	@Override
	   public void onCreate() 
	   {
	       super.onCreate();
	       
	       // Runs in the foreground from creation, so the system treats the poller as
	       // user-visible; the id passed is the app-name resource value.
	       startForeground(R.string.app_name,
	               new Notification());
	       
	       // Must run before showinnoti is tested, since the field is false until loaded.
	       LoadPreferences();
	       
	       if(showinnoti) 
	    	   generateNotificationforservice(getApplicationContext());
	   }
	   
	
	   
		@Override
		public IBinder onBind(Intent intent)
		{
			return null;
		}
		
		
		   @Override
		   public void onDestroy() {
		       super.onDestroy();
		       timer.cancel();
		       // Reloads so that the current notification setting decides whether the status
		       // notification is removed.
		       LoadPreferences();
		       // the notification may have been turned on after the service showed none
		       if(showinnoti) 
	    	   ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(notify_id_status_icon);
		   }
		   
		   
		   @Override
		   public int onStartCommand(Intent intent, int flags, int startId) {
		       // The base class's default start mode is returned unchanged.
		       int result = super.onStartCommand(intent, flags, startId);

		       
			lockCheck(intent);

			return result ;
		   }
		 
		
		   
		   private void lockCheck(Intent intent) 
		   {
			        // a service started again keeps one check running
			        timer.cancel();
			        // A cancelled Timer accepts no new tasks, so a fresh one is needed. The first
			        // run is immediate, then it repeats every 1000 ms.
			        timer = new Timer();
			        timer.schedule(new LockCheckTask(), 0, 1000);
		   }
	
	   
		   /**
		    * Runs on the Timer's background thread, so every field it reads may also be written by
		    * LoadPreferences on the main thread.
		    */
		   private class LockCheckTask extends TimerTask 
		   {
	       @Override
	       public void run() {

	    	   				// Check for the case to proceed in that particular process
	    				    boolean gotoApp = false;
	    				    // gotoApp ends true when the front app is treated as locked or belongs
	    				    // to this package. Only a tick that ends false clears the allow flag.
	    				    Log.v("run tag", "in run");
	    				    
	    				    			// check if lock is enabled or not
	    				    			if (LockStore.isLockEnabled(getBaseContext())) 
	    								{
	    				    				Log.v("is lock enabled tag", "true=exiting");
	    				    			} 
	    				    			else 
	    				    			{
	    									// find the app currently in the foreground
	    				    				ActivityManager am = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
	    				    				// Only the top task is asked for; get(0) assumes the
	    				    				// list is non-empty.
	    				    				List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
	    				    				Log.d("topActivity", "CURRENT Activity ::"
	    				    				        + taskInfo.get(0).topActivity.getClassName());
	    									String currentApp = taskInfo.get(0).topActivity.getPackageName();
	    									String currentClassName=  taskInfo.get(0).topActivity.getClassName();
	    									
	    									
	    									// While a lock screen from this package is in front,
	    									// this keeps the allow flag from being cleared. Those
	    									// screens also match no locked app, so no second
	    									// screen is launched.
	    									if (currentApp.equals(LockService.class.getPackage().getName())) {
	    									    // this pane belongs to us
	    									    gotoApp = true;
	    									}
	    									
	    									// Reloaded on every tick so that switches changed in
	    									// the settings screen take effect without restarting
	    									// the service.
	    									LoadPreferences();
	    									
	    									
	    									
	    									// Matching uses contains, so a package whose name
	    									// merely includes a switched-on package name also
	    									// counts as locked.
	    									if (currentApp.contains(snapchat) && snapchat_on ||  currentApp.contains(sms) && sms_on || currentApp.contains(fb_messenger) && fb_messenger_on || currentApp.contains(fb_pages) && fb_pages_on || currentApp.contains(bbm) && bbm_on || currentApp.contains(facebook) && facebook_on || currentApp.contains(wechat) && wechat_on || currentApp.contains(whatsapp) && whatsapp_on || currentApp.contains(viber) && viber_on || currentApp.contains(line) && line_on || currentApp.contains(kik) && kik_on || currentApp.contains(kt) && kt_on|| currentApp.contains(line) && line_on)
	    									
	    									{
	    										// an unlocked app stays open while it is in front
	    										gotoApp = true;

	    										// lock again only once the configured delay (in minutes) since the last unlock has passed
	    										if (((System.currentTimeMillis() - LockStore
	    												.getTimeOfLastUnlock(getApplicationContext())) / 60000.f) > delay)
	    										{

	    											// Reached only when elapsed minutes exceed delay.
	    											// With delay 2 and a last unlock 150000 ms ago,
	    											// 150000/60000 = 2.5 > 2, so the check goes on; at
	    											// 90000 ms, 1.5 stops here. An unstored time reads
	    											// 0, so the elapsed value is huge.
	    											if (currentApp.contains(snapchat) && snapchat_on ||  currentApp.contains(sms) && sms_on || currentApp.contains(fb_messenger) && fb_messenger_on || currentApp.contains(fb_pages) && fb_pages_on ||  currentApp.contains(bbm) && bbm_on || currentApp.contains(facebook) && facebook_on || currentApp.contains(wechat) && wechat_on || currentApp.contains(whatsapp) && whatsapp_on || currentApp.contains(viber) && viber_on || currentApp.contains(line) && line_on || currentApp.contains(kik) && kik_on || currentApp.contains(kt) && kt_on|| currentApp.contains(line) && line_on)

	    											{
	    											
	    												
	    												Log.d("inside or if ", currentApp);
	    												
	    												
	    												
	    												// run your pattern code
	    												
	    												boolean allowwhats = LockStore
	    														.getAllowWhats(getBaseContext());

	    												gotoApp = true;
	    												// Once a lock screen has set the flag, no screen
	    												// opens until a tick clears it by ending with
	    												// gotoApp false.
	    												if (!allowwhats)
	    												{
	    													if (locktype.equals("number"))
	    													{

	    														Intent i = new Intent(
	    																getBaseContext(),
	    																LockActivity.class);
	    														// Needed to start an activity from a service
	    														// context, which has no task of its own.
	    														i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    														
	    														// Repeats the test that led here, so this path sends
	    														// true. The lock screen then stores an unlock time
	    														// and the delay window restarts.
	    														if (currentApp
	    																.contains(snapchat) && snapchat_on || currentApp
	    																.contains(sms) && sms_on || currentApp
	    																			.contains(fb_messenger) && fb_messenger_on || currentApp
	    																	.contains(fb_pages) && fb_pages_on || currentApp
																		.contains(bbm) && bbm_on || currentApp
																			.contains(facebook) && facebook_on || currentApp
																			.contains(wechat) && wechat_on || currentApp
																			.contains(whatsapp) && whatsapp_on || currentApp
																			.contains(viber) && viber_on || currentApp
																			.contains(line) && line_on || currentApp
																			.contains(kik) && kik_on || currentApp
																			.contains(kt) && kt_on|| currentApp
																			.contains(line) && line_on)
	    														{
	    															// for Whatsapp
	    															i.putExtra(
	    																	"whatsappcalled",
	    																	true);

	    														} else {
	    															// for Settings
	    															i.putExtra(
	    																	"whatsappcalled",
	    																	false);

	    														}

	    														// After this opens, the front package becomes this
	    														// app's, so later ticks launch nothing more until
	    														// the user leaves it.
	    														startActivity(i);

	    													} else if (locktype
	    															.equals("pattern")) {

	    														Intent i = new Intent(
	    																getBaseContext(),
	    																PatternLockActivity.class);

	    														i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    														if (currentApp
	    																.contains(app_name)) 
	    														{
	    															// for Whatsapp
	    															i.putExtra(
	    																	"whatsappcalled",
	    																	true);

	    														} else {
	    															// for Settings
	    															i.putExtra(
	    																	"whatsappcalled",
	    																	false);

	    														}

	    														startActivity(i);
	    													}

	    												} // end of allowwhats

	    											}
	    										}
	    									}

	    									else if( (currentClassName.contains("com.android.settings.DeviceAdminAdd") && (preventuninstall)) || ( isGallery(currentClassName) && lockgallery))
	    									{

	    										
	    											
	    											Log.d("inside or if ", currentApp);
	    											
	    											
	    											
	    											// run your pattern code
	    											
	    											boolean allowwhats = LockStore
	    													.getAllowWhats(getBaseContext());

	    											// Keeps the allow flag set while the user stays on
	    											// the unlocked settings or gallery screen.
	    											gotoApp = true;
	    											if (!allowwhats)
	    											{
	    												if (locktype.equals("number"))
	    												{

	    													Intent i = new Intent(
	    															getBaseContext(),
	    															LockActivity.class);
	    													i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    													
	    													// Reached only after this same test failed in the
	    													// outer if, so this path sends false and no unlock
	    													// time is stored.
	    													if (currentApp
	    															.contains(snapchat) && snapchat_on  || currentApp
    																.contains(sms) && sms_on || currentApp
    																.contains(fb_messenger) && fb_messenger_on || currentApp
		    														.contains(fb_pages) && fb_pages_on || currentApp
    																.contains(bbm) && bbm_on || currentApp
	    															.contains(facebook) && facebook_on || currentApp
	    															.contains(wechat) && wechat_on || currentApp
	    															.contains(whatsapp) && whatsapp_on || currentApp
	    															.contains(viber) && viber_on || currentApp
	    															.contains(line) && line_on || currentApp
	    															.contains(kik) && kik_on || currentApp
	    															.contains(kt) && kt_on || 
	    															
	    															
	    															
	    															currentApp
																	.contains(line) && line_on)
	    													{
	    														// for Whatsapp
	    														i.putExtra(
	    																"whatsappcalled",
	    																true);

	    													} else {
	    														// for Settings
	    														i.putExtra(
	    																"whatsappcalled",
	    																false);

	    													}

	    													startActivity(i);

	    												} else if (locktype
	    														.equals("pattern")) {

	    													Intent i = new Intent(
	    															getBaseContext(),
	    															PatternLockActivity.class);

	    													i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    													// With the default empty app_name this is true for
	    													// any package.
	    													if (currentApp.contains(app_name)) {
	    														// for Whatsapp
	    														i.putExtra(
	    																"whatsappcalled",
	    																true);

	    													} else {
	    														// for Settings
	    														i.putExtra(
	    																"whatsappcalled",
	    																false);

	    													}

	    													startActivity(i);
	    												}

	    											} // end of allowwhats

	    										
	    									}
	    				    			
											// check your condition
											if (!gotoApp) {
											// Clearing the flag means the next time a locked app
											// comes to front, a lock screen is considered again.
											LockStore.setAllowWhats(getBaseContext(),
												false);

											} // if : check exit from that process
	    				    			}
	    				    			
	    				       }
	    

		   }
		   
		   
		   /**
		    * Builds an ongoing notification that cannot be swiped away; tapping it opens
		    * StartActivity. CLEAR_TOP with SINGLE_TOP reuses an existing instance instead of
		    * stacking a new one.
		    */
		   private static void generateNotificationforservice(
					Context applicationContext) 
		   {
				Intent notificationIntent = new Intent(applicationContext,
						StartActivity.class);
				notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				PendingIntent intent = PendingIntent.getActivity(
						applicationContext, 0, notificationIntent, 0);

				NotificationCompat.Builder mBuilder =
				        new NotificationCompat.Builder(applicationContext)
				        .setSmallIcon(R.drawable.ic_launcher)
				        .setContentTitle(applicationContext.getResources().getString(
								R.string.app_name)+" is Active")
				        .setContentIntent(intent)
				        .setPriority(5)
				        .setContentText("Tap to enter settings")
				        .setOngoing(true)
				        .setTicker(applicationContext.getResources().getString(
								R.string.app_name)+" Activated")
				        .setAutoCancel(false);
				
				mNotificationManager =
				        (NotificationManager) applicationContext.getSystemService(Context.NOTIFICATION_SERVICE);
				        // Posting under the fixed id replaces any earlier status notification
				        // rather than adding another.
				        mNotificationManager.notify(notify_id_status_icon, mBuilder.build());
			}
		   
		   /**
		    * Defaults when keys are absent: number lock, delay 0, preventuninstall true, and every
		    * app, gallery and notification switch off. It runs at create, on every tick and at
		    * destroy.
		    */
		   private void LoadPreferences() {

				SharedPreferences sp = PreferenceManager
						.getDefaultSharedPreferences(getApplicationContext());

				app_name = sp.getString("spapp_locked", "");
				delay = sp.getInt("spdelay", 0);
				locktype = sp.getString("splocktype", "number");
				lockstatus = sp.getBoolean("splockstatus", false);
				preventuninstall = sp.getBoolean("sppreventuninstall", true);
				showinnoti = sp.getBoolean("spshownoti", false);
				lockgallery = sp.getBoolean(SP_TAG_LOCK_GALLERY, false);
				
				
				
				whatsapp_on = sp.getBoolean(whatsapp, false);
				wechat_on = sp.getBoolean(wechat, false);
				viber_on = sp.getBoolean(viber, false);
				line_on = sp.getBoolean(line, false);
				kik_on = sp.getBoolean(kik, false);
				kt_on = sp.getBoolean(kt, false);
				bbm_on = sp.getBoolean(bbm, false);
				
				facebook_on = sp.getBoolean(facebook, false);
				sms_on = sp.getBoolean(sms, false);
				fb_messenger_on = sp.getBoolean(fb_messenger, false);
				fb_pages_on = sp.getBoolean(fb_pages, false);
				snapchat_on = sp.getBoolean(snapchat, false);
				

			}
		   
		   // a class name counts as a gallery when it contains at least two of the keywords
		   public  boolean isGallery(String currentClassName)
		   	{
			   
		   		// Matching is by substring on the full class name.
		   		// "com.android.gallery3d.app.Gallery" contains "com.android", "Gallery" and
		   		// "gallery", so count is 3 and the result is true. "com.android.settings.Settings"
		   		// contains only "com.android", so count is 1 and the result is false.
		   		String galleryKeywords[] = { "com.android", "Gallery", "gallery" ,"com.htc","album","com.cooliris","media"};
		   		int count = 0;
		   		for(String keyword: galleryKeywords)
					{
			    	 if(currentClassName.contains(keyword))
			    		count++;
					}
		   		
		   		
		   		
		   		if(count >= 2)
		   		return true;
		   		else
		   		return false;
		   		
		   	}
		   
	
}
