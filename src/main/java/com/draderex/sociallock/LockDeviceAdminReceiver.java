package com.draderex.sociallock;

import android.app.admin.DeviceAdminReceiver;

/**
 * Device admin that SettingsActivity asks for, so the app can't be uninstalled while it is active.
 */
public class LockDeviceAdminReceiver extends DeviceAdminReceiver {
}
