/*
 * Checks the case list screen against StubServer: pages of twenty with a load-more footer, what
 * each row shows and which screen a tapped row opens. It also covers the search fields and filter
 * rows of OptionsActivity, for a PCP and for a dermatologist, and the help screens. The @Before
 * step empties the server's cases so each test seeds its own through seed, answer and photo.
 * openList builds the list through an ActivityController so that choose can pause it while
 * OptionsActivity runs, then hand that screen's result back before resuming. shown and rows read
 * case ids or a row count from the first child of the list's inflating view group.
 */
package org.lordator.accessderm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.lordator.accessderm.xml.CaseListNode;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;

public class CaseListTest extends TestSupport {

	@Before
	public void noCases() {
		// Cases left by another test would change every count and order asserted below.
		server.cases.clear();
	}

	/** A case that a PCP made earlier: submitted at 09:mm on 2024-03-01. */
	static StubServer.Case seed(int id, String user, String state, int minute) {
		StubServer.Case c = new StubServer.Case();
		c.id = id;
		c.owner = server.users.get(user);
		c.state = state;
		// The minute sets the submit time, so a case seeded with minute 30 was submitted at
		// 09:30:00 on that day.
		c.created = String.format("2024-03-01 09:%02d:00", minute);
		c.values.put(StubServer.TITLE_ID, new String[] { "Rash " + id, "" });
		server.cases.put(id, c);
		// Keeps nextCaseId above every seeded id, so a case the app creates later does not take a
		// seeded id.
		server.nextCaseId = Math.max(server.nextCaseId, id + 1);
		return c;
	}

	static void photo(StubServer.Case c, int width, int height) throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", png);
		StubServer.Photo p = new StubServer.Photo();
		// Naming the file after the case gives each case's photo a name of its own.
		p.name = "p" + c.id + ".png";
		p.type = "image/png";
		p.bytes = png.toByteArray();
		c.photos.add(p);
	}

	/** Waits until the list shows rows and returns them. */
	static ListView rows(CaseListActivity list, int count) {
		// The count excludes footers: with 27 cases the first page is 20 case rows plus one
		// load-more footer, an adapter count of 21.
		LinearLayout group = (LinearLayout) list.findViewById(R.id.inflating_viewgroup);
		waitUntil(() -> group.getChildAt(0) instanceof ListView && ((ListView) group.getChildAt(0)).getAdapter()
				.getCount() - ((ListView) group.getChildAt(0)).getFooterViewsCount() == count);
		return (ListView) group.getChildAt(0);
	}

	static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void listShowsPagesOfTwentyWithTheirRowsAndOpensTheTappedCase() throws Exception {
		// Cases 1 to 25 are New and submitted at minutes 1 to 25; case 26 at minute 30 and draft
		// 27 at minute 31 come after them.
		for (int id = 1; id <= 25; id++)
			seed(id, StubServer.PCP_USER, "New", id);
		StubServer.Case answered = seed(26, StubServer.PCP_USER, "Answered", 30);
		answered.lockedBy = server.users.get(StubServer.DERM_USER);
		photo(answered, 40, 30);
		photo(server.cases.get(25), 20, 10);
		seed(27, StubServer.PCP_USER, "PcpDraft", 31);

		CaseListActivity list = signIn(StubServer.PCP_USER);
		ListView listView = rows(list, 20);
		assertEquals(1, listView.getFooterViewsCount());
		// Rows run newest first, so row 0 is draft 27, row 1 is case 26 and row 2 is case 25.
		assertEquals("PcpDraft", text(row(listView, 0), R.id.txtLatestStatus));
		View row = row(listView, 1);
		assertEquals("26", text(row, R.id.txtCaseId));
		assertEquals("Paula Carter", text(row, R.id.txtPCPName));
		// The stored time "2024-03-01 09:30:00" is shown as the date "03/01/2024" and the 12-hour
		// time "09:30 AM".
		assertEquals("03/01/2024", text(row, R.id.txtCaseSubmitDate));
		assertEquals("09:30 AM", text(row, R.id.txtCaseSubmitTime));
		assertEquals("Rash 26", text(row, R.id.txtAgeGender));
		assertEquals("Answered", text(row, R.id.txtLatestStatus));
		// Case 26 is locked by the dermatologist and answered, so both icons show; the New case in
		// row 2 has no status image.
		assertEquals(View.VISIBLE, row.findViewById(R.id.imgStatusLocked).getVisibility());
		assertEquals(View.VISIBLE, row.findViewById(R.id.imgCaseStatus).getVisibility());
		assertEquals(View.GONE, row(listView, 2).findViewById(R.id.imgCaseStatus).getVisibility());
		// Each thumbnail lands in its own row.
		View second = row(listView, 2);
		waitUntil(() -> thumbnail(row) != null && thumbnail(second) != null);
		// The photo widths, 40 for case 26 and 20 for case 25, tell which thumbnail reached which
		// row.
		assertEquals(40, thumbnail(row).getWidth());
		assertEquals(20, thumbnail(second).getWidth());

		// Position 20 is the footer; its button loads the next page, giving 27 rows and no footer.
		click(row(listView, 20).findViewById(R.id.loadMoreButton));
		ListView more = rows(list, 27);
		assertEquals(0, more.getFooterViewsCount());
		assertEquals("Rash 1", ((CaseListNode) more.getAdapter().getItem(26)).getDescription());

		// A refetch after an upload shows the first page again.
		list.sendBroadcast(new Intent("org.lordator.accessderm.intent.CASE_UPLOAD_COMPLETE").putExtra("msg", "Done"));
		assertEquals("Done", waitForDialog(null));
		rows(list, 20);

		// A draft row opens NewCaseActivity and any other row CaseAnswerActivity, each with the
		// case id in the BUNDLE extra.
		click(row(more, 0));
		Intent draft = shadowOf(list).getNextStartedActivity();
		assertEquals(NewCaseActivity.class.getName(), draft.getComponent().getClassName());
		assertEquals("27", draft.getBundleExtra("BUNDLE").getString("CASE_ID"));
		click(row(more, 1));
		Intent open = shadowOf(list).getNextStartedActivity();
		assertEquals(CaseAnswerActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("26", open.getBundleExtra("BUNDLE").getString("CASE_ID"));
	}

	@Test
	public void searchAndEachFilterRowShowTheMatchingCasesUntilClearedAndAMissingIdSaysSo() {
		StubServer.User pcp = server.users.get(StubServer.PCP_USER), derm = server.users.get(StubServer.DERM_USER);
		// Case 1 has only a draft answer from the dermatologist, case 4 a finished one and case 6
		// one from a resident.
		seed(1, StubServer.PCP_USER, "New", 1).answers.add(answer(derm, true));
		seed(2, StubServer.PCP_USER, "PcpDraft", 2);
		StubServer.Update update = new StubServer.Update();
		update.user = pcp;
		seed(3, StubServer.PCP_USER, "Updated", 3).updates.add(update);
		server.cases.get(3).values.put(StubServer.TITLE_ID, new String[] { "Mole on the back", "" });
		seed(4, StubServer.PCP_USER, "Answered", 4).answers.add(answer(derm, false));
		seed(5, StubServer.PCP_USER, "Closed", 5);
		seed(6, StubServer.PCP_USER, "ResiAnswered", 6).answers.add(answer(server.users.get(StubServer.RESIDENT_USER), false));

		ActivityController<CaseListActivity> pcpList = openList(StubServer.PCP_USER);
		CaseListActivity list = pcpList.get();
		// The PCP sees all six cases, newest first.
		assertEquals("[6, 5, 4, 3, 2, 1]", shown(list).toString());
		// Each entry is a filter row, its label and the ids it should show; for example,
		// unanswered shows the New and Updated cases 3 and 1, even though case 1 holds a draft
		// answer.
		Object[][] pcpRows = { { R.id.rowAllCases, R.string.all_cases, "[6, 5, 4, 3, 2, 1]" },
				{ R.id.rowUnAnsweredCases, R.string.only_unanswered_cases, "[3, 1]" },
				{ R.id.rowDraftCases, R.string.only_my_draft_cases, "[2]" },
				{ R.id.rowMyUpdatedCases, R.string.only_cases_updated_by_me, "[3]" },
				{ R.id.rowAnswredCases, R.string.only_answered_cases, "[6, 4]" },
				{ R.id.rowClosedCases, R.string.only_closed_cases, "[5]" } };
		filterRows(pcpList, pcpRows);

		// The title search ignores case: "mole" finds "Mole on the back".
		choose(pcpList, options -> search(options, R.id.edtSearchByTitle, "mole"));
		assertEquals("[3]", shown(list).toString());
		assertEquals(list.getString(R.string.search_result) + " : mole", text(list.findViewById(R.id.filterLayout), R.id.filtertitle));
		click(list.findViewById(R.id.clearFilter));
		assertEquals(View.GONE, list.findViewById(R.id.filterLayout).getVisibility());
		assertEquals("[6, 5, 4, 3, 2, 1]", shown(list).toString());

		// An id that no case has shows no_records_found, and the full list stays in place after
		// the dialog.
		choose(pcpList, options -> search(options, R.id.edtSearchById, "99"));
		assertEquals(list.getString(R.string.no_records_found), waitForDialog(null));
		click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
		assertEquals("[6, 5, 4, 3, 2, 1]", shown(list).toString());
		// "004" matches case 4, and a found id opens that case directly instead of filtering the
		// list.
		choose(pcpList, options -> search(options, R.id.edtSearchById, "004"));
		Intent open = waitForStart(list);
		assertEquals(CaseAnswerActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("4", open.getBundleExtra("BUNDLE").getString("CASE_ID"));

		// A dermatologist sees every submitted case and filters by its own rows.
		ActivityController<CaseListActivity> dermList = openList(StubServer.DERM_USER);
		// The dermatologist sees every case except the PCP's draft 2.
		assertEquals("[6, 5, 4, 3, 1]", shown(dermList.get()).toString());
		// For the dermatologist, draft shows the case holding its own draft answer, and edited
		// shows case 4, which holds its finished answer.
		Object[][] dermRows = { { R.id.rowAllCases, R.string.all_cases, "[6, 5, 4, 3, 1]" },
				{ R.id.rowNewCases, R.string.new_cases, "[3, 1]" },
				{ R.id.rowDraftCases, R.string.only_my_draft_cases, "[1]" },
				{ R.id.rowEditedCases, R.string.only_cases_i_edited, "[4]" },
				{ R.id.rowResidentCases, R.string.only_cases_answered_by_recident, "[6]" },
				{ R.id.rowAnswredCases, R.string.only_answered_cases, "[4]" },
				{ R.id.rowClosedCases, R.string.only_closed_cases, "[5]" } };
		filterRows(dermList, dermRows);
	}

	@Test
	public void helpRowOpensTheQuestionsEachAnswerAndAbout() {
		// With no cases the list shows no_record_layout.
		CaseListActivity list = openList(StubServer.PCP_USER).get();
		// With no cases, shown finds no ListView and returns an empty list.
		assertTrue(shown(list).isEmpty());
		assertEquals(View.VISIBLE, list.findViewById(R.id.noRecordLayout).getVisibility());
		click(list.findViewById(R.id.bottom_bar_right_img));
		OptionsActivity options = (OptionsActivity) next(list);
		click(options.findViewById(R.id.helpLayout));
		HelpScreen help = (HelpScreen) next(options);
		ListView questions = (ListView) help.findViewById(R.id.listOfHelpQues);
		// The help list has one row per question in help_questions.
		String[] asked = help.getResources().getStringArray(R.array.help_questions);
		assertEquals(asked.length, questions.getAdapter().getCount());

		// A question row opens its detail, whose question and answer come from the same index of
		// help_questions and help_answers.
		questions.performItemClick(row(questions, 1), 1, 1);
		HelpDetailScreen detail = (HelpDetailScreen) next(help);
		assertEquals(asked[1], SignInTest.text(detail, R.id.helpQuestion));
		assertEquals(help.getResources().getStringArray(R.array.help_answers)[1], SignInTest.text(detail, R.id.helpAnswer));

		int last = asked.length - 1;
		// The last row opens the about screen instead of a question detail.
		questions.performItemClick(row(questions, last), last, last);
		InformationDisplay about = (InformationDisplay) next(help);
		assertEquals(help.getString(R.string.about_vignet), SignInTest.text(about, R.id.screen_title));
		assertEquals(help.getString(R.string.msg_about_vignet), SignInTest.text(about, R.id.information_text));
	}

	static StubServer.Answer answer(StubServer.User user, boolean draft) {
		StubServer.Answer a = new StubServer.Answer();
		a.user = user;
		a.draft = draft;
		// An empty values map and a fixed time are enough for the list's filters, which look at
		// the answer's user and draft flag.
		a.values = new HashMap<>();
		a.time = "2024-03-02 10:00:00";
		return a;
	}

	/** Signs in and waits for the first page; the list's controller lets it be paused and resumed. */
	static ActivityController<CaseListActivity> openList(String user) {
		LoginScreen login = launch(LoginScreen.class, null);
		enter(login, user, StubServer.PASSWORD);
		// The list is built from the intent the login screen started; setup takes it through
		// creation to resumed, so choose can later pause and resume it.
		ActivityController<CaseListActivity> list = Robolectric.buildActivity(CaseListActivity.class, waitForStart(login))
				.setup();
		// The bottom bar becoming visible is taken as the sign that the first page has arrived.
		waitUntil(() -> list.get().findViewById(R.id.bottom_bar).getVisibility() == View.VISIBLE);
		return list;
	}

	/** Taps each row (id, its label, the cases it shows) of the options screen. */
	static void filterRows(ActivityController<CaseListActivity> list, Object[][] rows) {
		View filterBar = list.get().findViewById(R.id.filterLayout);
		for (Object[] row : rows) {
			choose(list, options -> click(options.findViewById((Integer) row[0])));
			assertEquals(row[2], shown(list.get()).toString());
			assertEquals(View.VISIBLE, filterBar.getVisibility());
			// The filter bar's title wraps the row's label in filtered_criteria.
			assertEquals(list.get().getString(R.string.filtered_criteria, list.get().getString((Integer) row[1])),
					text(filterBar, R.id.filtertitle));
		}
	}

	/** Opens the options from the list's button, makes the choice there and hands its result back. */
	static void choose(ActivityController<CaseListActivity> controller, Consumer<OptionsActivity> choice) {
		CaseListActivity list = controller.get();
		click(list.findViewById(R.id.bottom_bar_right_img));
		Intent started = waitForStart(list);
		OptionsActivity options = (OptionsActivity) start(started);
		// Pausing the list while OptionsActivity is in front matches the order a device would use
		// before the result comes back.
		controller.pause();
		choice.accept(options);
		// Every choice here must finish the options screen; otherwise there is no result to hand
		// back.
		assertTrue(options.isFinishing());
		// The options screen's result code and intent are delivered to the list as the result of
		// the intent that started it, and only then is the list resumed.
		shadowOf(list).receiveResult(started, shadowOf(options).getResultCode(), shadowOf(options).getResultIntent());
		controller.resume();
	}

	static void search(OptionsActivity options, int field, String text) {
		EditText edit = (EditText) options.findViewById(field);
		edit.setText(text);
		// The search runs on the keyboard's search action, not on a button.
		edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
	}

	/** The case ids the list shows once it is back, or none when it shows no_record_layout. */
	static List<String> shown(CaseListActivity list) {
		LinearLayout group = (LinearLayout) list.findViewById(R.id.inflating_viewgroup);
		// The group has no child until the list or no_record_layout has been inflated.
		waitUntil(() -> group.getChildCount() > 0);
		List<String> ids = new ArrayList<>();
		// When the first child is not a ListView, no_record_layout is shown and no ids are
		// returned.
		if (group.getChildAt(0) instanceof ListView) {
			ListView listView = (ListView) group.getChildAt(0);
			for (int i = 0; i < listView.getAdapter().getCount() - listView.getFooterViewsCount(); i++)
				ids.add(((CaseListNode) listView.getAdapter().getItem(i)).getCaseID());
		}
		return ids;
	}

	static Bitmap thumbnail(View row) {
		ImageView image = (ImageView) row.findViewById(R.id.caseImage);
		// Returns null until the row's image holds a bitmap drawable, so callers can wait for the
		// thumbnail to load.
		return image.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) image.getDrawable()).getBitmap() : null;
	}
}
