/*
 * Drives the PCP's new case form, opened from the case list's "+", through photos, answers,
 * drafts, submit and upload, and checks both the screens and StubServer's cases. A typical path is
 * newCaseForm, addPhoto, fillEveryField, then a submit or draft tap and its confirmations. After
 * that the ImageUploaderService that hostTheUploader registers sends the photos, so tests that
 * upload call hostTheUploader first. addPhoto answers the camera or gallery request with a PNG
 * from writePicture, and MediaStoreStandIn answers the media store calls those paths make. input
 * and answers find and read each question's answer widget, while row, shows and position find a
 * case's list row by id and status.
 */
package org.lordator.accessderm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.lordator.accessderm.data.BitmapData;
import org.lordator.accessderm.data.BitmapDataHolder;
import org.lordator.accessderm.network.VignetHttpHelper;
import org.lordator.accessderm.network.caselist.IResponseUploadImage;
import org.lordator.accessderm.xml.caselist.IResponseDeleteFile;
import org.lordator.accessderm.xml.CaseListNode;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

import stubserver.StubServer;

public class NewCaseTest extends TestSupport {

	@Test
	public void newCaseWithTwoPhotosIsCreatedUploadedAndListed() throws Exception {
		hostTheUploader();
		NewCaseActivity form = newCaseForm();

		addPhoto(form, 0, "Left arm");
		addPhoto(form, 1, "Close-up");
		// Three photos are added and the third, with an empty caption, is deleted, leaving two.
		addPhoto(form, 1, "");
		click(form.findViewById(R.id.btnDelete));
		click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
		assertEquals(2, form.galleryAdapter.getCount());

		// Opening item 0 shows "1 of 2: Left arm"; the right arrow moves to the second photo and
		// the left arrow back again.
		form.gallery.performItemClick(null, 0, 0);
		ZoomImageActivity zoom = (ZoomImageActivity) next(form);
		waitUntil(() -> text(zoom, R.id.imgTitle).equals("1 of 2: Left arm"));
		click(zoom.findViewById(R.id.rightscroll));
		waitUntil(() -> text(zoom, R.id.imgTitle).equals("2 of 2: Close-up"));
		click(zoom.findViewById(R.id.leftscroll));
		waitUntil(() -> text(zoom, R.id.imgTitle).equals("1 of 2: Left arm"));

		click(form.findViewById(R.id.submitCaseLayout));
		// Submitting with nothing answered names the first question in the mandatory fields
		// message.
		assertEquals(form.getString(R.string.msg_mandetory_fields, "''", StubServer.QUESTIONS.get(0).text, "''"),
				waitForDialog(null));
		fillEveryField(form);
		click(form.findViewById(R.id.submitCaseLayout));
		assertEquals(form.getString(R.string.msg_want_to_submit_case), waitForDialog(null));
		click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
		// The message about images being sent may already be covered by the success dialog, so it
		// is found among all shown dialogs.
		AlertDialog toList = dialogSaying(form.getString(R.string.new_case_message_with_images, "\"" + TITLE + "\""));
		StubServer.Case created = newest();
		assertEquals("New", created.state);
		// The success message carries the new case's id.
		assertEquals(form.getString(R.string.new_case_message_success, "" + created.id), waitForDialog(toList));
		assertEquals(2, created.photos.size());
		assertEquals("Left arm", created.photos.get(0).caption);
		assertEquals("Close-up", created.photos.get(1).caption);
		click(toList.getButton(DialogInterface.BUTTON_POSITIVE));

		View row = row((CaseListActivity) next(form), created.id, "New");
		assertEquals(TITLE, text(row, R.id.txtAgeGender));
		assertEquals("New", text(row, R.id.txtLatestStatus));
		// The row's image tag is the server's photo.php address for the thumbnail, with the case
		// id, "/th_" and the photo name URL-encoded into f; for case 7 and "a.png" f is
		// "7%2Fth_a.png".
		assertEquals(VignetHttpHelper.SERVER + "/photo.php?f=" + URLEncoder.encode(created.id + "/th_"
				+ created.photos.get(0).name, "UTF-8"), row.findViewById(R.id.caseImage).getTag());
	}

	/** Waits for a message dialog with this text, even if a later one already covers it, and returns it. */
	static AlertDialog dialogSaying(String message) {
		AlertDialog[] found = new AlertDialog[1];
		// ProgressDialog extends AlertDialog, so it is excluded; the assignment inside the match
		// stores the dialog found and is always true.
		waitUntil(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof AlertDialog
				&& !(d instanceof ProgressDialog) && message.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))
				&& (found[0] = (AlertDialog) d) != null));
		return found[0];
	}

	/** The case the stand-in created last. */
	static StubServer.Case newest() throws Exception {
		// Relies on the server giving cases consecutive ids, so the last one created is nextCaseId
		// - 1.
		return server.cases.get(server.nextCaseId - 1);
	}

	/** Waits for the list to show the case and returns its row. */
	static View row(CaseListActivity list, int caseId, String status) {
		waitUntil(() -> shows(list, caseId, status));
		ListView rows = (ListView) ((ViewGroup) list.findViewById(R.id.inflating_viewgroup)).getChildAt(0);
		// The row is built from the adapter at the position where the case shows with this status.
		return rows.getAdapter().getView(position(rows, caseId, status), null, rows);
	}

	static boolean shows(CaseListActivity list, int caseId, String status) {
		View shown = ((ViewGroup) list.findViewById(R.id.inflating_viewgroup)).getChildAt(0);
		// False while the group shows nothing or no_record_layout.
		return shown instanceof ListView && position((ListView) shown, caseId, status) >= 0;
	}

	static int position(ListView rows, int caseId, String status) {
		for (int i = 0; i < rows.getCount(); i++) {
			// Items that are not CaseListNode, such as a footer, are skipped; matching the status
			// as well tells a case's FAILED row from its New row.
			Object node = rows.getItemAtPosition(i);
			if (node instanceof CaseListNode && ((CaseListNode) node).getCaseID().equals("" + caseId)
					&& ((CaseListNode) node).getStatusMessage().equals(status))
				return i;
		}
		return -1;
	}

	@Test
	public void draftIsSavedReopenedWithItsAnswersSavedAgainAndSubmitted() throws Exception {
		hostTheUploader();
		NewCaseActivity form = newCaseForm();
		addPhoto(form, 0, "Left arm");
		// A draft also needs its mandatory fields before it is saved.
		click(form.findViewById(R.id.saveDraftLayout));
		assertEquals(form.getString(R.string.msg_mandetory_fields, "''", StubServer.QUESTIONS.get(0).text, "''"),
				waitForDialog(null));
		fillEveryField(form);
		click(form.findViewById(R.id.saveDraftLayout));
		assertEquals(form.getString(R.string.ask_to_save_draft), waitForDialog(null));
		click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
		assertEquals(form.getString(R.string.saved_draft_msg_with_images, "\"" + TITLE + "\""), waitForDialog(null));
		click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
		StubServer.Case draft = newest();
		assertEquals("PcpDraft", draft.state);

		// Reopened: every answer and the photo come back; saved again with a changed age and the photo deleted.
		form = reopen((CaseListActivity) next(form), draft, 1);
		// Every answer comes back as filled in, in the format of ANSWERS.
		assertEquals(ANSWERS, answers(form));
		((EditText) input(form, 2)).setText("43");
		String oldPhoto = draft.photos.get(0).name;
		click(form.findViewById(R.id.btnDelete));
		click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
		click(form.findViewById(R.id.saveDraftLayout));
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		synchronized (server) { // the reply comes once the user has left the screen
			click(confirm.getButton(DialogInterface.BUTTON_POSITIVE));
			form.onBackPressed();
			click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
		}
		CaseListActivity list = (CaseListActivity) next(form);
		// The draft had no photo left, so the message reports a draft saved without images.
		assertEquals(form.getString(R.string.draft_case_drafted_without_img, "" + draft.id), waitForDialog(null));
		// The old photo is removed on the server after the list is shown, so its absence is
		// polled.
		waitUntil(() -> draft.photos.isEmpty());

		// Reopened again: no photo; a new one is added and the draft submitted.
		form = reopen(list, draft, 0);
		assertEquals(ANSWERS.replace("|42|", "|43|"), answers(form));
		addPhoto(form, 1, "Close-up");
		click(form.findViewById(R.id.submitCaseLayout));
		click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
		AlertDialog toList = dialogSaying(form.getString(R.string.new_case_message_with_images, "\"" + TITLE + "\""));
		Activity submitted = form;
		// The submitting form must leave no progress dialog showing; a dialog's context wraps the
		// activity, so its base context is compared.
		assertTrue(ShadowDialog.getShownDialogs().stream()
				.noneMatch(d -> d instanceof ProgressDialog && d.isShowing()
						&& ((ContextWrapper) d.getContext()).getBaseContext() == submitted));
		click(toList.getButton(DialogInterface.BUTTON_POSITIVE));
		row((CaseListActivity) next(form), draft.id, "New");
		assertEquals("New", draft.state);
		assertEquals(1, draft.photos.size());
		assertEquals("Close-up", draft.photos.get(0).caption);
		// The new photo must not reuse the deleted photo's name.
		assertTrue(!draft.photos.get(0).name.equals(oldPhoto));
	}

	@Test
	public void draftPhotosReopenEachFromItsOwnFile() throws Exception {
		StubServer.Case draft = seedCase("PcpDraft", TITLE);
		draft.photos.add(photo("wide.png", 60));
		draft.photos.add(photo("narrow.png", 30));
		// The 2 is the number of photos reopen waits for, each with a local file.
		NewCaseActivity form = reopen(startAndSignIn(StubServer.PCP_USER), draft, 2);
		String widths = "";
		for (BitmapData p : form.bitmapDataHolder.getBmpDataList()) {
			BitmapFactory.Options bounds = new BitmapFactory.Options();
			// Only the bounds are decoded, enough to read each saved file's width.
			bounds.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(app().getFileStreamPath(p.getLocalFileName()).getPath(), bounds);
			widths += bounds.outWidth + " ";
		}
		// The widths must come back as 60 then 30, so each photo was saved from its own download.
		assertEquals("60 30 ", widths);
	}

	@Test
	public void draftIsDeletedAfterConfirming() throws Exception {
		NewCaseActivity form = newCaseForm();
		((EditText) input(form, StubServer.TITLE_ID)).setText(TITLE);
		// Only the title and consent are answered before this draft is saved.
		tap(input(form, StubServer.CONSENT_ID));
		click(form.findViewById(R.id.saveDraftLayout));
		click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
		waitForDialog(null);
		click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
		StubServer.Case draft = newest();

		form = reopen((CaseListActivity) next(form), draft, 0);
		click(form.findViewById(R.id.deleteLayout));
		assertEquals(form.getString(R.string.msg_confirm_delete_draft_case, "" + draft.id), waitForDialog(null));
		click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
		assertEquals(form.getString(R.string.msg_case_id_deleted, "" + draft.id), waitForDialog(null));
		// The case is already gone from the server when the deletion message shows.
		assertTrue(!server.cases.containsKey(draft.id));
		click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
		assertTrue(next(form) instanceof CaseListActivity);
	}

	@Test
	public void failedUploadShowsAsAFailedRowAndRetryUploadsIt() throws Exception {
		hostTheUploader();
		NewCaseActivity form = newCaseForm();
		addPhoto(form, 0, "Heel");
		addPhoto(form, 1, "Sole");
		fillEveryField(form);
		click(form.findViewById(R.id.submitCaseLayout));
		int before = server.cases.size();
		click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
		// The case record exists before its photos are sent, so the wait ends once the count
		// grows.
		while (server.cases.size() == before)
			Thread.sleep(20); // the main looper waits, so the upload has not started yet
		StubServer.Case created = newest();
		synchronized (server) {
			server.sessions.clear(); // the session ends before the photos go up
		}
		// Both photos fail, so the warning reads "2 out of 2" and the case keeps no photos.
		String warning = "Failed to upload 2 out of 2 image(s) for case \"" + TITLE
				+ "\". Please select the case to submit the case again";
		waitUntil(() -> warning.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		assertEquals(0, created.photos.size());

		// The PCP's only case: its failed row is the whole list.
		CaseListActivity list = signIn(StubServer.PCP_USER);
		// A case whose upload failed has its own row, with status FAILED and the text "Failed to
		// upload image(s)".
		View failed = row(list, created.id, "FAILED");
		assertEquals("Failed to upload image(s)", text(failed, R.id.txtLatestStatus));
		click(failed);
		AlertDialog retry = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(list.getString(R.string.confirm_retry), shadowOf(retry).getMessage());
		// The negative button of the confirm_retry dialog starts the retry, which sends both
		// photos with their captions.
		click(retry.getButton(DialogInterface.BUTTON_NEGATIVE));
		waitUntil(() -> created.photos.size() == 2);
		assertEquals("Heel", created.photos.get(0).caption);
		assertEquals("Sole", created.photos.get(1).caption);
		CaseListActivity shown = list;
		// After the retry the case shows as New and its FAILED row is gone.
		waitUntil(() -> shows(shown, created.id, "New") && !shows(shown, created.id, "FAILED"));
		// The retry lets go of its wake lock once its uploads end.
		assertTrue(!ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	@Test
	public void uploaderGoesOnAfterACaseWithOnlyDeletionsOrAFailedCase() throws Exception {
		signIn(StubServer.PCP_USER);
		StubServer.Case c = seedCase("PcpDraft", "An earlier case");
		StubServer.Photo old = new StubServer.Photo();
		old.name = "old.png";
		// A one-byte photo is enough for a photo that is only deleted.
		old.bytes = new byte[1];
		c.photos.add(old);
		writePicture(app().getFileStreamPath("new.png"));
		BitmapDataHolder next = new BitmapDataHolder();
		next.addBitmapData(new BitmapData("Close-up", "", "new.png", true));

		ImageUploaderService uploader = hostTheUploader();
		List<String> failed = new CopyOnWriteArrayList<>();
		// Collects the case id given with each ERROR_MSG_AFTER_ALL_IMAGE_UPLOAD message.
		IResponseUploadImage uploads = (message, data) -> {
			if (message.equals("ERROR_MSG_AFTER_ALL_IMAGE_UPLOAD"))
				failed.add(data);
		};
		IResponseDeleteFile deletes = (message, data) -> {
		};
		// The first case has no photos to send and only old.png to delete.
		uploader.initService(app(), "" + c.id, 0, uploads, deletes, new BitmapDataHolder(),
				new ArrayList<>(List.of(old.name)));
		// A case that counts a photo its holder lacks fails alone and is reported.
		uploader.initService(app(), "" + c.id, 1, uploads, deletes, new BitmapDataHolder(), null);
		// Only after both earlier cases are handled does new.png go up; the case then holds it
		// alone, and exactly one failure was reported.
		uploader.initService(app(), "" + c.id, 1, uploads, deletes, next, null);
		waitUntil(() -> c.photos.size() == 1 && c.photos.get(0).name.equals("new.png"));
		assertEquals(List.of("" + c.id), failed);
	}

	/** Opens the draft from its list row and waits for its form and photos. */
	static NewCaseActivity reopen(CaseListActivity list, StubServer.Case draft, int photos) {
		click(row(list, draft.id, "PcpDraft"));
		NewCaseActivity form = (NewCaseActivity) next(list);
		// Waits for the question rows and for the given number of photos, each with a saved local
		// file.
		waitUntil(() -> ((ViewGroup) form.findViewById(R.id.questionsParent)).getChildCount() > 0
				&& form.bitmapDataHolder.getBmpDataList().size() == photos
				&& form.bitmapDataHolder.getBmpDataList().stream().noneMatch(p -> p.getLocalFileName().isEmpty()));
		return form;
	}

	static final String TITLE = "Rash on the left arm";
	/**
	 * Fields in question order: title, age, size, the true-false choice, the option text plus its
	 * description, the sex option, the checked area ids plus the typed area "Neck", the checked
	 * symptom positions and consent. "71,73 Neck" means checkboxes 71 and 73 and text field 1001.
	 */
	static final String ANSWERS = TITLE + "|42|1.5|False|Yes Cream|Male|71,73 Neck|0,2|true";

	/** The form's answers as shown, in question order. */
	static String answers(Activity form) {
		StringBuilder sb = new StringBuilder();
		for (int id : new int[] { StubServer.TITLE_ID, 2, 3 })
			sb.append(((EditText) input(form, id)).getText()).append('|');
		for (int id : new int[] { 4, 5, 6 }) {
			// Question 5 wraps its radio group together with a description field, so the group is
			// looked up inside it.
			RadioGroup group = (RadioGroup) (id == 5 ? input(form, 5).findViewById(R.id.radioGroup) : input(form, id));
			for (int i = 0; i < group.getChildCount(); i++)
				if (((RadioButton) group.getChildAt(i)).isChecked())
					sb.append(((RadioButton) group.getChildAt(i)).getText());
			// Only question 5 adds a space and its description after the checked option's text, as
			// in "Yes Cream".
			sb.append(id == 5 ? " " + text(input(form, 5), R.id.desValue) : "").append('|');
		}
		ViewGroup areas = (ViewGroup) input(form, 7);
		String checked = "";
		// Only CheckBox children count; the area question's text field 1001 is read separately.
		for (int i = 0; i < areas.getChildCount(); i++)
			if (areas.getChildAt(i) instanceof CheckBox && ((CheckBox) areas.getChildAt(i)).isChecked())
				checked += (checked.isEmpty() ? "" : ",") + areas.getChildAt(i).getId();
		sb.append(checked).append(' ').append(text(areas, 1001)).append('|');
		ListView symptoms = (ListView) ((ViewGroup) input(form, 8)).getChildAt(0);
		checked = "";
		// Symptoms are recorded by list position, so rows 0 and 2 give "0,2".
		for (int i = 0; i < symptoms.getCount(); i++)
			if (symptoms.isItemChecked(i))
				checked += (checked.isEmpty() ? "" : ",") + i;
		sb.append(checked).append('|');
		return sb.append(((CheckBox) input(form, StubServer.CONSENT_ID)).isChecked()).toString();
	}


	/** Age and lesion size take numbers from the keyboard: typed letters are refused. */
	@Test
	public void numberQuestionsRefuseLetters() {
		NewCaseActivity form = newCaseForm();
		int[][] keys = { { KeyEvent.KEYCODE_4, KeyEvent.KEYCODE_A, KeyEvent.KEYCODE_2 },
				{ KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_PERIOD, KeyEvent.KEYCODE_X, KeyEvent.KEYCODE_5 } };
		// Question 2 gets 4, A, 2 and question 3 gets 1, ., X, 5; with the letters refused they
		// read "42" and "1.5".
		for (int q = 0; q < 2; q++) {
			EditText field = (EditText) input(form, 2 + q);
			field.requestFocus();
			for (int key : keys[q]) {
				field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
				field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
			}
		}
		assertEquals("42", ((EditText) input(form, 2)).getText().toString());
		assertEquals("1.5", ((EditText) input(form, 3)).getText().toString());
	}

	/** Answers every question of form 1, one of each row type. */
	static void fillEveryField(Activity form) {
		((EditText) input(form, StubServer.TITLE_ID)).setText(TITLE);
		((EditText) input(form, 2)).setText("42");
		((EditText) input(form, 3)).setText("1.5");
		RadioGroup trueFalse = (RadioGroup) input(form, 4);
		// The second child of the true-false group shows as "False" in ANSWERS.
		tap(trueFalse.getChildAt(1));
		// Option 51 shows as "Yes" and is followed by the description "Cream".
		tap(input(form, 5).findViewById(51));
		((EditText) input(form, 5).findViewById(R.id.desValue)).setText("Cream");
		tap(input(form, 6).findViewById(62));
		tap(input(form, 7).findViewById(71));
		tap(input(form, 7).findViewById(73));
		((EditText) input(form, 7).findViewById(1001)).setText("Neck");
		ListView symptoms = (ListView) ((ViewGroup) input(form, 8)).getChildAt(0);
		// Clicks positions 0 and 2 of the symptoms list to check those rows.
		symptoms.performItemClick(null, 0, 0);
		symptoms.performItemClick(null, 2, 0);
		tap(input(form, StubServer.CONSENT_ID));
	}

	/** A tap on a view that has no click listener of its own (radio buttons, check boxes). */
	static void tap(View view) {
		view.performClick();
		// Running the main looper's queued work lets the form react to the click before the next
		// step.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The answer view of a question's row (rows carry the question id, as the app reads them). */
	static View input(Activity form, int questionId) {
		ViewGroup rows = (ViewGroup) form.findViewById(R.id.questionsParent);
		int i = 0;
		// Loops until a row carries the question id, so the question must be on the form.
		while (rows.getChildAt(i).getId() != questionId)
			i++;
		return ((ViewGroup) rows.getChildAt(i).findViewById(R.id.optionsLayout)).getChildAt(0);
	}

	/** The host creates the bound service for bindService. */
	static ImageUploaderService hostTheUploader() {
		// The service is created directly and its binder, from onBind, is registered for its
		// component so the app's bindService connects to this instance.
		ImageUploaderService service = Robolectric.buildService(ImageUploaderService.class).create().get();
		shadowOf((Application) app()).setComponentNameAndServiceForBindService(
				new ComponentName(app(), ImageUploaderService.class), service.onBind(null));
		return service;
	}

	/** The PCP's "+" on the case list: the new case form. */
	static NewCaseActivity newCaseForm() {
		CaseListActivity list = startAndSignIn(StubServer.PCP_USER);
		// The header's right button on the list opens the new case form.
		click(list.findViewById(R.id.header_bar_right_img));
		return (NewCaseActivity) next(list);
	}

	/** Picks "take a photo" (0) or "from the gallery" (1) and hands back a picture as the host would. */
	static void addPhoto(NewCaseActivity form, int option, String caption) throws Exception {
		// A device with its card in and the media store that camera and gallery go through.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
		click(form.findViewById(R.id.btnAdd));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(option);
		Intent request = shadowOf(form).getNextStartedActivity(); // the camera or the gallery
		if (option == 0) {
			// The camera is told where to save through EXTRA_OUTPUT; the picture is written there
			// and the result comes back without data.
			writePicture(new File(((Uri) request.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
			shadowOf(form).receiveResult(request, Activity.RESULT_OK, null);
		} else {
			// The gallery path returns a content uri, which the provider's query resolves to the
			// file stored in picked.
			MediaStoreStandIn.picked = new File(app().getCacheDir(), "picked.png");
			writePicture(MediaStoreStandIn.picked);
			Uri uri = Uri.parse("content://media/external/images/media/1");
			shadowOf(form).receiveResult(request, Activity.RESULT_OK, new Intent().setData(uri));
		}
		// Either path ends in the caption dialog, whose text becomes the photo's caption.
		AlertDialog captionDialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) captionDialog.findViewById(R.id.target_number_edit)).setText(caption);
		click(captionDialog.getButton(DialogInterface.BUTTON_POSITIVE));
	}

	static void writePicture(File file) throws Exception {
		// Creates any missing parent folders, since the camera path may point into a folder that
		// does not exist yet.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// Every picture written is a 60x40 PNG.
			Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** The host's media store: scans a camera file in place and resolves a picked image to its file. */
	public static class MediaStoreStandIn extends ContentProvider {
		/**
		 * Shared by all instances and tests; addPhoto sets it before delivering the gallery
		 * result.
		 */
		static File picked;

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			// Returns the file uri of the path passed as arg under EXTRA_STREAM.
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override
		public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
			// The one row holds a single value, the picked file's path, so the query fits a
			// request for exactly one column.
			MatrixCursor cursor = new MatrixCursor(columns);
			cursor.addRow(new Object[] { picked.getPath() });
			return cursor;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	static String text(Activity a, int id) {
		// Searches from the decor view, so any view in the activity's window is found.
		return text(a.getWindow().getDecorView(), id);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}
}
