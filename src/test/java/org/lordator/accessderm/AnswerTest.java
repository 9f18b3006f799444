/*
 * Robolectric tests drive the case screens against a StubServer: each test seeds a case, signs in
 * through the list, opens the case and works its Response tab, then checks the stub's case state,
 * lock and stored answers. The static helpers chain in that order: openCase returns the details
 * host, lockAndOpen or openTab switches to tab 1 and returns its CaseResponseActivity, and submit,
 * confirm and diagnosis act on that screen. Dialogs are found by waiting for their message and
 * pressing their positive button.
 */
package org.lordator.accessderm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.lordator.accessderm.xml.Param;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Answering a case on the Response tab, and the PCP reading the answers and closing the case. */
public class AnswerTest extends TestSupport {

	/**
	 * Serve as the view ids of the question rows and as keys of an answer's values; URGENT - 1 is
	 * also used as an index into the configured question list.
	 */
	static final int DIAGNOSIS = 10, URGENT = 13;

	@Test
	public void dermatologistLocksAndAnswers() {
		StubServer.Case c = seedCase("New", "Rash on the arm");
		CaseAnswerActivity answer = openCase(StubServer.DERM_USER, c.id);
		CaseResponseActivity response = lockAndOpen(answer);
		// Accepting the lock question records the lock on the stub server under the signing-in
		// user.
		assertEquals(StubServer.DERM_USER, c.lockedBy.name);
		diagnosis(response).setText("Contact dermatitis");
		// Typed answers stay when the user looks at the details tab and comes back.
		click(tabs(answer).getTabWidget().getChildTabViewAt(0));
		assertTrue(openTab(answer) == response);
		// submit only returns after the list screen starts, so the stub already holds the answer.
		submit(response, R.string.msg_submited_derm_response);
		assertEquals("Answered", c.state);
		assertNull(c.lockedBy);
		// Index 0 of a value array holds the typed text.
		assertEquals("Contact dermatitis", c.answers.get(0).values.get(DIAGNOSIS)[0]);
	}

	@Test
	public void dermatologistEditsAResidentsAnswer() {
		StubServer.Case c = seedCase("New", "Rash on the arm");
		CaseResponseActivity resident = lockAndOpen(openCase(StubServer.RESIDENT_USER, c.id));
		diagnosis(resident).setText("Psoriasis");
		submit(resident, R.string.msg_submited_resi_response);
		// A resident's answer leaves the case in its own state rather than Answered.
		assertEquals("ResiAnswered", c.state);

		CaseResponseActivity derm = lockAndOpen(openCase(StubServer.DERM_USER, c.id));
		click(derm.findViewById(R.id.editButton));
		// Confirming the edit question copies the resident's answer into the form, which the next
		// assertion checks.
		click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
		assertEquals("Psoriasis", diagnosis(derm).getText().toString());
		diagnosis(derm).setText("Psoriasis, plaque type");
		submit(derm, R.string.msg_submited_derm_response);
		assertEquals("Answered", c.state);
		// The resident's answer is kept at index 0 and the dermatologist's is added after it.
		assertEquals(2, c.answers.size());
		assertEquals("Psoriasis, plaque type", c.answers.get(1).values.get(DIAGNOSIS)[0]);
	}

	@Test
	public void draftIsSavedAndShownAgain() {
		StubServer.Case c = seedCase("New", "Rash on the arm");
		CaseAnswerActivity answer = openCase(StubServer.DERM_USER, c.id);
		CaseResponseActivity response = lockAndOpen(answer);
		diagnosis(response).setText("Possibly eczema");
		click(response.findViewById(R.id.saveLayout));
		confirm(response.getString(R.string.msg_want_to_draft_the_case));
		// waitForDialog(null) yields the shown message, here the draft notice formatted with the
		// case id.
		assertEquals(String.format(response.getString(R.string.msg_draft_derm_response), c.id), waitForDialog(null));
		assertTrue(c.answers.get(0).draft);
		// A draft leaves the case state unchanged.
		assertEquals("New", c.state);

		// Still locked to the dermatologist: the tab opens without asking, with the draft's values.
		CaseResponseActivity again = openTab(openCase(StubServer.DERM_USER, c.id));
		assertEquals("Possibly eczema", diagnosis(again).getText().toString());
	}

	@Test
	public void unlockReleasesTheCase() {
		StubServer.Case c = seedCase("New", "Rash on the arm");
		CaseResponseActivity response = lockAndOpen(openCase(StubServer.RESIDENT_USER, c.id));
		// The delete layout is the unlock action of this screen.
		click(response.findViewById(R.id.deleteLayout));
		confirm(response.getString(R.string.unlock_case_msg));
		assertEquals(String.format(response.getString(R.string.msg_case_id_unlocked), c.id), waitForDialog(null));
		assertNull(c.lockedBy);
	}

	@Test
	public void caseLockedByAnotherUserIsViewOnly() {
		StubServer.Case c = seedCase("New", "Rash on the arm");
		// The lock is set directly on the stub before the case opens, so the screen is built in
		// view-only mode from the start.
		c.lockedBy = server.users.get(StubServer.RESIDENT_USER);
		CaseResponseActivity response = openTab(openCase(StubServer.DERM_USER, c.id));
		assertEquals(View.VISIBLE, response.findViewById(R.id.viewonlycase).getVisibility());
		assertEquals(View.GONE, response.findViewById(R.id.caseSubmitLayout).getVisibility());
		// No row with the diagnosis question's id is built.
		assertNull(response.findViewById(DIAGNOSIS));
	}

	@Test
	public void lockTakenByAnotherUserMeanwhileIsNotTaken() throws Exception {
		StubServer.Case c = seedCase("New", "Rash on the arm");
		CaseAnswerActivity answer = openCase(StubServer.DERM_USER, c.id);
		// The lock changes after the details have loaded but before the tab is touched, so the
		// app's lock request meets a case already taken.
		c.lockedBy = server.users.get(StubServer.RESIDENT_USER);
		touch(tabs(answer).getTabWidget().getChildTabViewAt(1));
		confirm(answer.getString(R.string.msg_for_case_lock));
		waitUntil(() -> !ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog && d.isShowing()));
		// The sleep lets results posted from other threads arrive before the main looper is idled.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		// The failed lock sends the user back to the details tab and leaves the local lock flag
		// cleared.
		assertEquals(0, tabs(answer).getCurrentTab());
		assertFalse(ResponseHistoryHolder.getInstance().isLocked());
	}

	@Test
	public void questionWithoutTypeKeepsTheFormAndHistory() throws Exception {
		StubServer.Case c = seedCase("New", "Rash on the arm");
		seedAnswer(c, "Folliculitis", "true");
		CaseAnswerActivity answer = openCase(StubServer.DERM_USER, c.id);
		// The configuration's urgent-referral question came without its type.
		Param urgent = QuestionsHolder.getInstance().getParamList().get(URGENT - 1);
		// Param has no setter for its type, so reflection clears it on the shared instance held by
		// QuestionsHolder.
		Field type = Param.class.getDeclaredField("type");
		type.setAccessible(true);
		Object kept = type.get(urgent);
		type.set(urgent, null);
		try {
			CaseResponseActivity response = lockAndOpen(answer);
			assertEquals("", diagnosis(response).getText().toString());
			// Row 1 still shows the seeded urgent value, so the history is rendered despite the
			// missing type.
			assertEquals("true", answerText((LinearLayout) response.findViewById(R.id.questionAnswerLayout), 1));
		} finally {
			// Restored even when an assertion fails, so later tests see the configured question
			// unchanged.
			type.set(urgent, kept);
		}
	}

	@Test
	public void pcpReadsTheAnswersAndClosesTheCase() {
		StubServer.Case c = seedCase("New", "Rash on the arm");
		seedAnswer(c, "Folliculitis", "true");
		seedAnswer(c, "Acne vulgaris", "false");
		c.state = "Answered";
		CaseAnswerActivity answer = openCase(StubServer.PCP_USER, c.id);
		CaseResponseActivity response = openTab(answer);
		// Child 0 of dataHolder shows the answer seeded last, so the latest answer comes first.
		LinearLayout latest = (LinearLayout) ((LinearLayout) response.findViewById(R.id.dataHolder)).getChildAt(0);
		LinearLayout rows = (LinearLayout) latest.findViewById(R.id.questionAnswerLayout);
		assertEquals("Acne vulgaris", answerText(rows, 0));
		assertEquals("false", answerText(rows, 1));
		assertTrue(SignInTest.text(response, R.id.textViewGroup).endsWith("(1)"));

		click(response.findViewById(R.id.submitLayout));
		confirm(response.getString(R.string.msg_confirm_case_lock));
		assertEquals(String.format(response.getString(R.string.msg_case_id_closed), c.id), waitForDialog(null));
		assertEquals("Closed", c.state);
		// OK on the closed notice returns to the case list.
		click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
		assertEquals(CaseListActivity.class.getName(), waitForStart(answer).getComponent().getClassName());
	}

	@Test
	public void submittingOfflineSaysSoAndSendsNothing() {
		StubServer.Case c = seedCase("New", "Rash on the arm");
		CaseResponseActivity response = lockAndOpen(openCase(StubServer.DERM_USER, c.id));
		diagnosis(response).setText("Tinea");
		// With no active network info, ApplicationData.isNetworkConnected returns false.
		shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		click(response.findViewById(R.id.caseSubmitLayout));
		confirm(response.getString(R.string.msg_want_to_submit_case));
		waitUntil(() -> response.getString(R.string.network_error).equals(ShadowToast.getTextOfLatestToast()));
		// The toast appears and the stub receives no answer.
		assertTrue(c.answers.isEmpty());
	}

	static void seedAnswer(StubServer.Case c, String diagnosis, String urgent) {
		StubServer.Answer a = new StubServer.Answer();
		a.user = server.users.get(StubServer.DERM_USER);
		// Map.of builds an unmodifiable map, so it is copied into a LinkedHashMap before URGENT is
		// added; the copy keeps DIAGNOSIS first.
		a.values = new LinkedHashMap<>(Map.of(DIAGNOSIS, new String[] { diagnosis, "" }));
		a.values.put(URGENT, new String[] { urgent, "" });
		a.time = c.created;
		c.answers.add(a);
	}

	/** From the launcher: signs in, taps the case's row in the list and waits for its details. */
	static CaseAnswerActivity openCase(String user, int caseId) {
		CaseListActivity list = startAndSignIn(user);
		LinearLayout holder = (LinearLayout) list.findViewById(R.id.inflating_viewgroup);
		// A one-element array lets the lambda store the found row, since captured locals must be
		// effectively final.
		View[] row = new View[1];
		waitUntil(() -> {
			// The holder may show something else until the list arrives, so the wait first checks
			// for a ListView.
			if (!(holder.getChildAt(0) instanceof ListView))
				return false;
			ListView listView = (ListView) holder.getChildAt(0);
			for (int i = 0; i < listView.getAdapter().getCount() && row[0] == null; i++) {
				// Rows are built through the adapter with no recycled view, so a row is found
				// whether or not it is on screen.
				View v = listView.getAdapter().getView(i, null, listView);
				TextView id = (TextView) v.findViewById(R.id.txtCaseId);
				if (id != null && id.getText().toString().equals(String.valueOf(caseId)))
					row[0] = v;
			}
			return row[0] != null;
		});
		click(row[0]);
		CaseAnswerActivity answer = (CaseAnswerActivity) next(list);
		// The details tab names the case's PCP in the title once it has loaded.
		waitUntil(() -> SignInTest.text(answer, R.id.tv_vital_bar).contains(" - "));
		return answer;
	}

	static TabHost tabs(CaseAnswerActivity answer) {
		// The TabHost is the first child of the host's inflated view group; tab 0 is details and
		// tab 1 is Response.
		return (TabHost) ((LinearLayout) answer.findViewById(R.id.inflating_viewgroup)).getChildAt(0);
	}

	/** Touches the Response tab, accepts the lock and returns the tab's screen. */
	static CaseResponseActivity lockAndOpen(CaseAnswerActivity answer) {
		touch(tabs(answer).getTabWidget().getChildTabViewAt(1));
		confirm(answer.getString(R.string.msg_for_case_lock));
		return shown(answer);
	}

	/** Touches the Response tab of a case that needs no lock. */
	static CaseResponseActivity openTab(CaseAnswerActivity answer) {
		touch(tabs(answer).getTabWidget().getChildTabViewAt(1));
		return shown(answer);
	}

	static CaseResponseActivity shown(CaseAnswerActivity answer) {
		waitUntil(() -> tabs(answer).getCurrentTab() == 1);
		// The tab's content runs as the current activity of the host's local activity manager.
		CaseResponseActivity response = (CaseResponseActivity) answer.getLocalActivityManager().getCurrentActivity();
		// The host's activities answer getParent() from their own record, which the tab's start leaves empty.
		shadowOf(response).setParent(answer);
		return response;
	}

	static void touch(View view) {
		long t = SystemClock.uptimeMillis();
		// Down and up share one timestamp at point (1,1); idling the main looper then runs
		// whatever the touch posted.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for the question and answers its positive button. */
	static void confirm(String question) {
		assertEquals(question, waitForDialog(null));
		click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
	}

	static void submit(CaseResponseActivity response, int doneMessage) {
		click(response.findViewById(R.id.caseSubmitLayout));
		confirm(response.getString(R.string.msg_want_to_submit_case));
		// The done notice carries the case id, taken from the screen's caseID field.
		confirm(String.format(response.getString(doneMessage), response.caseID));
		assertEquals(CaseListActivity.class.getName(), waitForStart(response).getComponent().getClassName());
	}

	static EditText diagnosis(CaseResponseActivity response) {
		// The question row's view id is the question id; the first child of its options layout is
		// the text field.
		return (EditText) ((LinearLayout) response.findViewById(DIAGNOSIS).findViewById(R.id.optionsLayout)).getChildAt(0);
	}

	static String answerText(LinearLayout rows, int index) {
		// Reads the answer text of one row in a question-answer list.
		return ((TextView) rows.getChildAt(index).findViewById(R.id.answerText)).getText().toString();
	}
}
