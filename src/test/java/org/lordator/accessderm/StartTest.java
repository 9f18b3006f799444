package org.lordator.accessderm;

import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;

public class StartTest extends TestSupport {

	@Test
	public void splashScreenLaunchesWithItsLayoutAndMenu() {
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		RoboMenu menu = new RoboMenu(splash);
		splash.onCreateOptionsMenu(menu);
		assertNotNull(menu.findItem(R.id.menu_settings));
	}
}
