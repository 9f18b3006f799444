package org.lordator.accessderm;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.TabHost;
import android.widget.EditText;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.shadows.ShadowAlertDialog;
import org.lordator.accessderm.settings.SharedPrefSettings;
import org.lordator.accessderm.util.ApplicationData;

import stubserver.StubServer;

/**
 * Starts the stand-in server once and drives the app's screens as the host would. The case screen's
 * tabs run as on a device: a real TabHost starts its tabs through the LocalActivityManager.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { TestSupport.RealTabHost.class, TestSupport.RealTabSpec.class, TestSupport.NoSdkSandbox.class })
public abstract class TestSupport {
	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	/** The host has no SDK sandbox, so no activity is one of its. */
	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
	public static class NoSdkSandbox {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			return false;
		}
	}

	static StubServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		if (server == null) {
			server = StubServer.start(0);
			System.setProperty("accessderm.server", server.baseUrl());
		}
	}

	/** The app's tasks still running end in their own test, so none posts into the next one's start. */
	@After
	public void tasksEnd() {
		ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		waitUntil(() -> tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty());
	}

		/** Each test starts as a new process of the app would. */
	@Before
	public void freshProcess() throws Exception {
		for (String name : new String[] { "instance", "sPreferences" }) {
			Field field = SharedPrefSettings.class.getDeclaredField(name);
			field.setAccessible(true);
			field.set(null, null);
		}
		// The app's database lives in its data folder, which a device has.
		File databases = new File("/data/data/org.lordator.accessderm/databases");
		databases.mkdirs();
		for (File file : databases.listFiles())
			file.delete();
		ApplicationData.sCookieValue = null;
		ApplicationData.APP_TOKEN = "";
		ApplicationData.GCM_REG_ID = "";
		ApplicationData.setsOfflineCaseListNode(null);
	}

	/** Runs the steps while the stand-in server is down, then starts it again at its address. */
	static void whileServerDown(Runnable steps) {
		String address = server.baseUrl();
		server.stop();
		try {
			steps.run();
		} finally {
			server = StubServer.start(Integer.parseInt(address.substring(address.lastIndexOf(':') + 1)));
		}
	}

	/** Runs the services that the app started, as the host would. */
	static void runStartedServices() {
		Intent intent;
		while ((intent = shadowOf((Application) app()).getNextStartedService()) != null) {
			if (intent.getComponent().getClassName().equals(GCMIntentService.class.getName()))
				Robolectric.buildIntentService(GCMIntentService.class, intent).create().handleIntent();
		}
	}

	/** Runs the main looper until the condition holds, while the app's worker threads go on. */
	static void waitUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 60000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Waits for a message dialog other than the given one (progress dialogs aside) and returns its text. */
	static String waitForDialog(AlertDialog shown) {
		waitUntil(() -> {
			AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
			return latest != null && latest != shown && !(latest instanceof ProgressDialog) && latest.isShowing();
		});
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	static void click(View view) {
		assertTrue(view.performClick());
		shadowOf(Looper.getMainLooper()).idle();
	}

	static <T extends Activity> T launch(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Waits for the activity to start another one and starts that one. */
	static Activity next(Activity from) {
		return start(waitForStart(from));
	}

	static Intent waitForStart(Activity from) {
		Intent[] started = new Intent[1];
		waitUntil(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
		return started[0];
	}

	@SuppressWarnings("unchecked")
	static Activity start(Intent intent) {
		assertNotNull(intent.getComponent());
		try {
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			return launch(type, intent);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Starts the app (the splash loads the questions), signs in and returns the case list. */
	static CaseListActivity startAndSignIn(String user) {
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		runStartedServices();
		LoginScreen login = (LoginScreen) next(splash);
		enter(login, user, StubServer.PASSWORD);
		return (CaseListActivity) next(login);
	}

	/** Signs in on the login screen and returns the case list that it opens. */
	static CaseListActivity signIn(String user) {
		LoginScreen login = launch(LoginScreen.class, null);
		enter(login, user, StubServer.PASSWORD);
		return (CaseListActivity) next(login);
	}

	static void enter(LoginScreen login, String user, String password) {
		((EditText) login.findViewById(R.id.ed_user_id)).setText(user);
		((EditText) login.findViewById(R.id.ed_user_password)).setText(password);
		click((View) login.findViewById(R.id.bottom_text).getParent());
	}

	/** A case that the PCP sent earlier, with its title and consent. */
	static StubServer.Case seedCase(String state, String title) {
		StubServer.Case c = server.newCase(server.users.get(StubServer.PCP_USER), state);
		c.values.put(StubServer.TITLE_ID, new String[] { title, "" });
		c.values.put(StubServer.CONSENT_ID, new String[] { "true", "" });
		return c;
	}

	/** A PNG photo of the given width, captioned with its name. */
	static StubServer.Photo photo(String name, int width) {
		StubServer.Photo p = new StubServer.Photo();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(width, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		p.name = name;
		p.caption = name;
		p.type = "image/png";
		p.bytes = png.toByteArray();
		return p;
	}

	static android.content.Context app() {
		return RuntimeEnvironment.getApplication();
	}
}
