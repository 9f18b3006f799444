/*
 * Tests signing in, its failures, forgotten password, the profile, logging out and ended sessions
 * against the stub server. Each test drives the real screens through TestSupport: enter fills the
 * login fields and clicks the button, next waits for the activity a screen starts and launches it,
 * and waitUntil and waitForDialog pump the main looper while the app's worker threads reach the
 * server. Checks read ApplicationData statics and the server's session map, and freshProcess
 * clears the statics before each test.
 */
package org.lordator.accessderm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.lordator.accessderm.data.LoginUserType;
import org.lordator.accessderm.util.ApplicationData;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

public class SignInTest extends TestSupport {

	@Test
	public void signInOpensTheCaseListForEachUserType() {
		// Each signIn launches a fresh LoginScreen, so the three sign-ins in one test each
		// overwrite sUserType.
		signIn(StubServer.PCP_USER);
		assertEquals(LoginUserType.PCP, ApplicationData.sUserType);
		// The cookie the app keeps must be a key of a session the server created.
		assertTrue(server.sessions.containsKey(ApplicationData.sCookieValue));
		signIn(StubServer.DERM_USER);
		assertEquals(LoginUserType.DERMAT, ApplicationData.sUserType);
		signIn(StubServer.RESIDENT_USER);
		assertEquals(LoginUserType.RESIDENT, ApplicationData.sUserType);
	}

	@Test
	public void emptyFieldOrWrongPasswordKeepsTheLoginScreen() {
		LoginScreen login = launch(LoginScreen.class, null);
		// An empty password is caught before any reply, giving the empty-field toast at once.
		enter(login, StubServer.PCP_USER, "");
		assertEquals(login.getString(R.string.error_login_empty), ShadowToast.getTextOfLatestToast());

		enter(login, StubServer.PCP_USER, "wrong");
		EditText user = (EditText) login.findViewById(R.id.ed_user_id);
		// A rejected password clears the user field, so an empty field marks that the server's
		// reply has been handled.
		waitUntil(() -> user.getText().length() == 0);
		// The toast after a wrong password must differ from the empty-field one, showing a
		// separate message was raised.
		assertFalse(ShadowToast.getTextOfLatestToast().equals(login.getString(R.string.error_login_empty)));
		assertEquals("", ((EditText) login.findViewById(R.id.ed_user_password)).getText().toString());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void signInWithTheServerDownSaysSo() {
		LoginScreen login = launch(LoginScreen.class, null);
		// With the server down the request fails, and the network error toast is awaited;
		// whileServerDown restarts the server on the same port afterwards.
		whileServerDown(() -> {
			enter(login, StubServer.PCP_USER, StubServer.PASSWORD);
			waitUntil(() -> login.getString(R.string.network_error).equals(ShadowToast.getTextOfLatestToast()));
		});
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void forgotPasswordChecksItsFieldsAndShowsTheServerMessage() {
		LoginScreen login = launch(LoginScreen.class, null);
		// Each row holds a username, an email and the expected toast: missing username, missing
		// email, then a malformed email.
		String[][] cases = { { "", "a@b.example", login.getString(R.string.msg_enter_username) },
				{ "pcp1", "", login.getString(R.string.msg_enter_email) },
				{ "pcp1", "not-an-email", login.getString(R.string.msg_enter_valid_email_format) } };
		for (String[] c : cases) {
			AlertDialog dialog = openForgotPassword(login, c[0], c[1]);
			click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
			assertEquals(c[2], ShadowToast.getTextOfLatestToast());
		}
		// Using the email the server holds for the user gives the accepted reply, whose dialog
		// text is kept for comparison.
		AlertDialog form = openForgotPassword(login, StubServer.PCP_USER, server.users.get(StubServer.PCP_USER).email);
		click(form.getButton(DialogInterface.BUTTON_POSITIVE));
		// Passing the form makes waitForDialog skip the form dialog itself and wait for the reply.
		String reply = waitForDialog(form);

		AlertDialog wrong = openForgotPassword(login, StubServer.PCP_USER, "other@b.example");
		click(wrong.getButton(DialogInterface.BUTTON_POSITIVE));
		// A mismatched email must yield a reply different from the accepted one, though its
		// wording is not checked.
		assertFalse(reply.equals(waitForDialog(wrong)));
	}

	/**
	 * Clicking the footer text opens the forgot-password form, and the latest alert dialog is
	 * taken to be that form; both fields are filled but nothing is submitted.
	 */
	private AlertDialog openForgotPassword(LoginScreen login, String user, String email) {
		click(login.findViewById(R.id.pill_footer_text));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.username)).setText(user);
		((EditText) dialog.findViewById(R.id.email)).setText(email);
		return dialog;
	}

	@Test
	public void ownProfileShowsTheSignedInUser() {
		signIn(StubServer.DERM_USER);
		ProfileScreen profile = launch(ProfileScreen.class, null);
		assertEquals("Derek Morgan", text(profile, R.id.txtName));
		assertEquals("Dermatology", text(profile, R.id.txtGroup));
		assertEquals("555-0102", text(profile, R.id.txtPhone));
		assertEquals("derm1@example.com", text(profile, R.id.txtEmail));
	}

	@Test
	public void logOutEndsTheSessionAndSaysSo() {
		CaseListActivity list = signIn(StubServer.PCP_USER);
		// The session is saved now so the server can be checked for it after logout.
		String session = ApplicationData.sCookieValue;
		// Pressing back on the list asks for confirmation, and the positive button confirms the
		// logout.
		list.onBackPressed();
		click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
		LoginScreen login = (LoginScreen) next(list);
		assertFalse(server.sessions.containsKey(session));
		assertEquals(login.getString(R.string.msg_logged_out), waitForDialog(null));
	}

	@Test
	public void endedSessionShowsTheTimeOutDialogThenLogin() {
		LoginScreen login = launch(LoginScreen.class, null);
		enter(login, StubServer.PCP_USER, StubServer.PASSWORD);
		// The list's intent is captured but its activity is only started after the server forgets
		// every session, so the list's first request finds its session gone.
		android.content.Intent listIntent = waitForStart(login);
		server.sessions.clear();
		CaseListActivity list = (CaseListActivity) start(listIntent);
		assertEquals(list.getString(R.string.msg_session_expired), waitForDialog(null));
		click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
		assertTrue(next(list) instanceof LoginScreen);
	}

	@Test
	public void searchAfterTheSessionEndedShowsOnlyTheTimeOutDialogThenLogin() {
		ActivityController<CaseListActivity> list = CaseListTest.openList(StubServer.DERM_USER);
		server.sessions.clear();
		CaseListTest.choose(list, options -> CaseListTest.search(options, R.id.edtSearchByTitle, "elbow"));
		assertEquals(list.get().getString(R.string.msg_session_expired), waitForDialog(null));
		// Idling again after the expired dialog appears lets any further dialog surface, and the
		// latest must still be the expired one.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(list.get().getString(R.string.msg_session_expired), shadowOf(shown).getMessage());
		click(shown.getButton(DialogInterface.BUTTON_POSITIVE));
		assertTrue(next(list.get()) instanceof LoginScreen);
	}

	/**
	 * Reads a TextView's text by id on any activity; it is package-visible so other tests can use
	 * it.
	 */
	static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
