/*
 * Tests how the app shows a pushed message by building the receive intent the push service would
 * deliver and running GCMIntentService on it directly. With a screen in front, the message appears
 * as a dialog and no notification is posted. With the process marked as cached, the message
 * becomes a notification whose tap intent starts DummyScreen, which is already finishing once
 * started. A new case confirmed after the process goes to the background also ends as a
 * notification carrying the success text.
 */
package org.lordator.accessderm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class PushTest extends TestSupport {

	/** The intent that the push service hands the app's receiver service. */
	private static void push(String message) {
		Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
		intent.setClassName(app(), GCMIntentService.class.getName());
		intent.putExtra("message", message);
		// Running the service's handling on the test thread means a notification it posts exists
		// as soon as push returns, so the background test reads it with no wait.
		Robolectric.buildIntentService(GCMIntentService.class, intent).create().handleIntent();
	}

	@Test
	public void pushMessageShowsOnTheScreenInFront() {
		// The launched screen is never read; launching it is what puts an activity in front.
		LoginScreen login = launch(LoginScreen.class, null);
		push("Case 7 was answered");
		assertEquals("Case 7 was answered", waitForDialog(null));
		// Taking the foreground path must not also post a notification.
		assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
	}

	/** The app's process goes to the background. */
	private static void background() {
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
		process.processName = app().getPackageName();
		// The shadowed ActivityManager now lists only this process, at an importance below
		// foreground, so the app counts as not in front.
		process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE))
				.setProcesses(Collections.singletonList(process));
	}

	@Test
	public void pushMessageInTheBackgroundIsANotificationThatBringsTheAppForward() {
		background();
		push("Case 8 was answered");
		Notification notification = shadowOf(notifications()).getAllNotifications().get(0);
		assertEquals("Case 8 was answered", shadowOf(notification).getContentText());
		// The notification's PendingIntent wraps a saved intent, and start launches the activity
		// class named by its component.
		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		DummyScreen screen = (DummyScreen) start(tap);
		assertTrue(screen.isFinishing());
	}

	@Test
	public void caseSubmittedInTheBackgroundIsANotification() throws Exception {
		NewCaseActivity form = NewCaseTest.newCaseForm();
		NewCaseTest.fillEveryField(form);
		click(form.findViewById(R.id.submitCaseLayout));
		// The app is sent back after the form is submitted but before the confirm button is
		// pressed, so the result arrives while it is in the background.
		background();
		click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
		// The case is sent off the main thread, so the looper is pumped until a notification shows
		// up.
		waitUntil(() -> !shadowOf(notifications()).getAllNotifications().isEmpty());
		Notification notification = shadowOf(notifications()).getAllNotifications().get(0);
		// The expected text is the success string formatted with the id of the newest case on the
		// stub server.
		assertEquals(form.getString(R.string.new_case_message_success, "" + NewCaseTest.newest().id),
				shadowOf(notification).getContentText());
	}

	private static NotificationManager notifications() {
		return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
	}
}
