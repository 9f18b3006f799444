package org.lordator.accessderm;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import com.google.android.gcm.GCMBaseIntentService;

import java.util.List;

import org.lordator.accessderm.util.ApplicationData;

/**
 * Receives push registration and messages. Messages are broadcast to the screen in front and,
 * while the app is in the background, also posted as a notification.
 */
public class GCMIntentService extends GCMBaseIntentService {

	@Override
	protected void onRegistered(Context context, String registrationId) {
		ApplicationData.GCM_REG_ID = registrationId;
		// SplashScreen waits for this text before it registers or updates the device.
		CommonUtilities.displayMessage(context, getString(R.string.GCMRegistered));
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		String message = intent.getStringExtra(CommonUtilities.EXTRA_MESSAGE);
		CommonUtilities.displayMessage(context, message);
		if (isApplicationInBackground(context)) {
			ApplicationData.generateNotification(context, message);
		}
	}

	/**
	 * True unless this app's process is listed as running in the foreground.
	 */
	public static boolean isApplicationInBackground(Context context) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo process : processes) {
				if (context.getPackageName().equals(process.processName)) {
					return process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
				}
			}
		}
		return true;
	}
}
