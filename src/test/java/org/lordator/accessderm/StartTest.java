/*
 * Tests app start through SplashScreen, whose started services runStartedServices runs as the host
 * would. A first start registers one device on the stub server, stores its token in
 * SharedPrefSettings, loads the questions into QuestionsHolder in server order and opens
 * LoginScreen. A second start keeps the same token and adds no device. With the server down the
 * splash shows the network error dialog and finishes once its button is pressed.
 */
package org.lordator.accessderm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;

import java.util.List;

import org.junit.Test;
import org.lordator.accessderm.settings.SettingItems;
import org.lordator.accessderm.settings.SharedPrefSettings;
import org.lordator.accessderm.util.ApplicationData;
import org.lordator.accessderm.xml.Param;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;

public class StartTest extends TestSupport {

	@Test
	public void firstRunRegistersTheDeviceLoadsTheQuestionsAndOpensLogin() {
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		RoboMenu menu = new RoboMenu(splash);
		splash.onCreateOptionsMenu(menu);
		assertNotNull(menu.findItem(R.id.menu_settings));
		// The device count is taken before the services run, so the rise of one belongs to this
		// start.
		int devices = server.devices.size();
		runStartedServices();
		Activity login = next(splash);
		assertTrue(login instanceof LoginScreen);

		// The stored token is read by the APP_TOKEN setting name and must be a device key on the
		// server.
		String token = (String) SharedPrefSettings.getInstance(app()).get(SettingItems.APP_TOKEN.name());
		assertTrue(server.devices.containsKey(token));
		assertEquals(devices + 1, server.devices.size());
		List<Param> questions = QuestionsHolder.getInstance().getParamList();
		assertEquals(StubServer.QUESTIONS.size(), questions.size());
		// Ids are compared by index, so the questions must arrive in the server's order.
		for (int i = 0; i < questions.size(); i++)
			assertEquals(StubServer.QUESTIONS.get(i).id, questions.get(i).getId());

		// A later start keeps the token and only updates the device.
		SplashScreen again = Robolectric.buildActivity(SplashScreen.class).setup().get();
		assertTrue(next(again) instanceof LoginScreen);
		// An unchanged count shows the later start registered no second device.
		assertEquals(devices + 1, server.devices.size());
		// The static token equals the one stored, so it was reused rather than replaced.
		assertEquals(token, ApplicationData.APP_TOKEN);
	}

	@Test
	public void unreachableServerShowsTheErrorDialog() {
		whileServerDown(() -> {
			SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
			runStartedServices();
			waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(splash.getString(R.string.network_error), shadowOf(dialog).getMessage());
			// Pressing OK on the error dialog is what finishes the splash, which is awaited next.
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			waitUntil(splash::isFinishing);
		});
	}
}
