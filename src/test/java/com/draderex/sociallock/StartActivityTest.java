/*
 * Checks that the start screen's lock check box matches the saved flag and starts or stops the
 * service. Also checks that its three buttons open the expected screens.
 */
package com.draderex.sociallock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;

import org.junit.Test;

public class StartActivityTest extends Screens {

	@Test
	public void lockOnWritesStatusAndStartsService() {
		assertEquals("Number lock, password not set", start.tvStatus.getText().toString());

		// Each click toggles the box, so the third click leaves the lock on for the reopened
		// screen.
		start.cbLockStatus.performClick();
		assertTrue(sp.getBoolean("splockstatus", false));
		assertEquals(LockService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());

		start.cbLockStatus.performClick();
		assertFalse(sp.getBoolean("splockstatus", true));
		assertEquals(LockService.class.getName(),
				shadowOf(app).getNextStoppedService().getComponent().getClassName());

		// Opened again with the lock on, the screen starts the service itself
		start.cbLockStatus.performClick();
		// Empties the queue, so the next started service can only come from the reopened screen's
		// onCreate.
		shadowOf(app).clearStartedServices();
		assertTrue(open(StartActivity.class).cbLockStatus.isChecked());
		assertEquals(LockService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void buttonsOpenTheThreeScreens() {
		ViewGroup screen = (ViewGroup) start.tvStatus.getParent();
		Class<?>[] screens = { MainActivity.class, Settings.class, SettingsActivity.class };
		for (int i = 0; i < screens.length; i++) {
			// Children 0 and 1 are the check box and the status line, so the buttons start at
			// index 2.
			screen.getChildAt(2 + i).performClick();
			assertEquals(screens[i].getName(), nextStarted().getComponent().getClassName());
		}
	}
}
