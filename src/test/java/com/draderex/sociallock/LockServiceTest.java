/*
 * Runs LockService against a faked foreground task and checks which lock screen it starts, if any.
 * The options are set first, either through the real screens or straight into the preferences. The
 * helpers poll for up to about two seconds instead of expecting a result right after startCommand:
 * lockScreen waits for a started intent, and assertLeftOpen waits for the allow flag to clear.
 */
package com.draderex.sociallock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;

public class LockServiceTest extends Screens {

	/**
	 * Kept so the After method can destroy a service that is still running; the helpers null it
	 * once they destroy it themselves.
	 */
	ServiceController<LockService> service;

	@After
	public void stopService() {
		if (service != null)
			service.destroy();
	}

	/** Brings this screen of another app to the foreground and runs the lock service. */
	void foreground(String packageName, String className) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		// The ActivityManager shadow then returns this single task from getRunningTasks.
		task.topActivity = new ComponentName(packageName, className);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
				.setTasks(Collections.singletonList(task));
		// Each call builds a new controller, so a test that calls this twice must destroy the
		// first service, as the gallery test does.
		service = Robolectric.buildService(LockService.class).create().startCommand(0, 1);
	}

	/** The lock screen that the service's check brought up. */
	Intent lockScreen() throws InterruptedException {
		Intent started = nextStarted();
		// 200 tries of 10 ms, about two seconds, before failing with "no lock screen".
		for (int i = 0; started == null && i < 200; i++) {
			Thread.sleep(10);
			started = nextStarted();
		}
		assertNotNull("no lock screen", started);
		return started;
	}

	/** Asserts that a check ran, clearing the allow flag, and brought up no lock screen. */
	void assertLeftOpen() throws InterruptedException {
		// The flag turning false is the sign that a check has run.
		for (int i = 0; LockStore.getAllowWhats(app) && i < 200; i++)
			Thread.sleep(10);
		assertEquals(false, LockStore.getAllowWhats(app));
		assertNull(nextStarted());
		service.destroy();
		service = null;
	}

	@Test
	public void checkedAppUnderNumberLockBringsUpLockActivity() throws Exception {
		// Ticks WhatsApp in the apps list and saves the password 7, so the number lock applies.
		click(open(MainActivity.class), "com.whatsapp");
		SetPassword keypad = open(SetPassword.class);
		keypad.findViewById(R.id.btn7).performClick();
		keypad.btnUnlock.performClick();

		foreground("com.whatsapp", "com.whatsapp.Main");
		Intent lock = lockScreen();
		assertEquals(LockActivity.class.getName(), lock.getComponent().getClassName());
		assertTrue(lock.getBooleanExtra("whatsappcalled", false));
	}

	@Test
	public void checkedAppUnderPatternLockBringsUpPatternLockActivity() throws Exception {
		sp.edit().putBoolean("com.snapchat.android", true).putString("splocktype", "pattern").commit();
		foreground("com.snapchat.android", "com.snapchat.android.LandingPageActivity");
		Intent lock = lockScreen();
		assertEquals(PatternLockActivity.class.getName(), lock.getComponent().getClassName());
		assertTrue(lock.getBooleanExtra("whatsappcalled", false));
	}

	@Test
	public void uncheckedAppAndRelockDelayLeaveTheAppOpen() throws Exception {
		sp.edit().putBoolean("com.whatsapp", true).commit();
		LockStore.setAllowWhats(app, true);
		// Viber is not ticked, so the check clears the flag but starts nothing.
		foreground("com.viber.voip", "com.viber.voip.WelcomeActivity");
		assertLeftOpen();

		choose(open(SettingsActivity.class), "spdelay", 1);
		LockStore.setTimeLastUnlock(app, System.currentTimeMillis());
		LockStore.setAllowWhats(app, true);
		// Counts the log lines under "run tag" so far; the loop then waits, for up to three
		// seconds, until two more have appeared.
		int ticks = ShadowLog.getLogsForTag("run tag").size();
		foreground("com.whatsapp", "com.whatsapp.Main");
		for (int i = 0; ShadowLog.getLogsForTag("run tag").size() < ticks + 2 && i < 300; i++)
			Thread.sleep(10);
		// still unlocked while the app stays in front, so no lock screen when the delay ends
		assertTrue(LockStore.getAllowWhats(app));
		assertNull(nextStarted());
	}

	@Test
	public void galleryAndDeviceAdminScreensLockWithTheirOptions() throws Exception {
		// With both options on, the gallery and the system settings' device admin screen are
		// locked too.
		sp.edit().putBoolean("splockgallery", true).putBoolean("sppreventuninstall", true).commit();
		foreground("com.android.gallery3d", "com.android.gallery3d.app.GalleryActivity");
		assertEquals(LockActivity.class.getName(), lockScreen().getComponent().getClassName());
		service.destroy();

		foreground("com.android.settings", "com.android.settings.DeviceAdminAdd");
		Intent lock = lockScreen();
		assertEquals(LockActivity.class.getName(), lock.getComponent().getClassName());
		// The default here is true, so false means the extra was set to false, and this lock
		// stores no unlock time.
		assertEquals(false, lock.getBooleanExtra("whatsappcalled", true));
	}

	@Test
	public void notificationShowsWhileTheServiceRuns() {
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		sp.edit().putBoolean("spshownoti", true).commit();
		service = Robolectric.buildService(LockService.class).create();
		Notification shown = shadowOf(notifications).getNotification(LockService.notify_id_status_icon);
		assertEquals("App Lock is Active", shadowOf(shown).getContentTitle().toString());
		assertTrue((shown.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		assertEquals(StartActivity.class.getName(),
				shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
		service.destroy();
		assertNull(shadowOf(notifications).getNotification(LockService.notify_id_status_icon));

		// Turned on while the service runs: stopping it must not fail
		LockService.mNotificationManager = null;
		sp.edit().putBoolean("spshownoti", false).commit();
		service = Robolectric.buildService(LockService.class).create();
		// The option is turned on only after create, so destroy sees it on; the test passes if no
		// exception is thrown.
		sp.edit().putBoolean("spshownoti", true).commit();
		service.destroy();
		service = null;
	}
}
