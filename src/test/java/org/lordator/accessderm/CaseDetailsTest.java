/*
 * Drives the details tab of the case screen through Robolectric against StubServer. Each test
 * seeds a case on the server, signs in as one of its users and taps the case's row in the list. It
 * then reads or edits the details activity that CaseAnswerActivity hosts as a tab. open and
 * openRow lead from sign-in to a details screen whose question rows already exist, and the static
 * helpers find answer widgets, wait for the gallery, pick a gallery photo and confirm dialogs.
 * Assertions check both what the screens show and the server's record afterwards: its state,
 * answer values, photos and updates.
 */
package org.lordator.accessderm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.lordator.accessderm.data.BitmapData;
import org.lordator.accessderm.xml.CaseListNode;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;

public class CaseDetailsTest extends TestSupport {
	/** A case that the PCP sent earlier, with one photo. */
	static StubServer.Case seedCase(String state) throws Exception {
		// Question 6 is answered with option id 61, the radio button the view test expects to find
		// checked; the second slot of the value pair stays empty.
		StubServer.Case c = seedCase(state, "Rash on arm");
		c.values.put(6, new String[] { "61", "" });
		StubServer.Photo p = new StubServer.Photo();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// Encoding a real 4x4 PNG gives the photo valid image bytes to download; the pixels
		// themselves are never checked.
		ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", png);
		p.name = "arm.png";
		p.caption = "Arm";
		p.type = "image/png";
		p.bytes = png.toByteArray();
		c.photos.add(p);
		return c;
	}

	/** Starts the app, signs in and taps the case's row: the details tab of the case screen. */
	static CaseDetailsActivity open(String user, StubServer.Case c) {
		return openRow(startAndSignIn(user), c);
	}

	/**
	 * Walks the adapter until a row's case id matches; the loop stops only on a match, so the case
	 * must be among the rows the adapter holds.
	 */
	static CaseDetailsActivity openRow(CaseListActivity list, StubServer.Case c) {
		ViewGroup holder = (ViewGroup) list.findViewById(R.id.inflating_viewgroup);
		// The holder's first child becomes a ListView only once the list has loaded; before that
		// it may be missing or another view.
		waitUntil(() -> holder.getChildAt(0) instanceof ListView);
		ListView listView = (ListView) holder.getChildAt(0);
		ListAdapter adapter = listView.getAdapter();
		int row = 0;
		while (!((CaseListNode) adapter.getItem(row)).getCaseID().equals(String.valueOf(c.id)))
			row++;
		click(adapter.getView(row, null, listView));
		// Tapping a row starts CaseAnswerActivity, and the details activity embedded in it is
		// looked up in its LocalActivityManager under the case_details string.
		CaseAnswerActivity answer = (CaseAnswerActivity) next(list);
		CaseDetailsActivity details = (CaseDetailsActivity) answer.getLocalActivityManager()
				.getActivity(answer.getString(R.string.case_details));
		// Under Robolectric getParent() reads a shadow field, which attach() leaves unset.
		shadowOf(details).setParent(answer);
		ViewGroup rows = (ViewGroup) details.findViewById(R.id.layoutRowHolder);
		// The question rows are filled in after the case arrives, so callers always get a screen
		// whose rows exist.
		waitUntil(() -> rows.getChildCount() > 0);
		return details;
	}

	@Test
	public void viewShowsAnswersPhotosHistoryAndTheCreator() throws Exception {
		StubServer.Case c = seedCase("Updated");
		StubServer.Update update = new StubServer.Update();
		update.user = c.owner;
		update.description = "Case updated";
		update.time = c.created;
		// Each change holds the question id, old and new text, and old and new option ids; the
		// second one turns option 62 into 61, which the history shows as 'Male changed to Female'.
		update.changes.add(new String[] { "1", "Rash", title(c), "", "" });
		update.changes.add(new String[] { "6", "", "", "62", "61" });
		c.updates.add(update);
		CaseDetailsActivity details = open(StubServer.DERM_USER, c);
		CaseAnswerActivity answer = (CaseAnswerActivity) details.getParent();
		// The vital bar joins the Case label, the case id and the owner's name, for example "Case
		// 5 - " followed by that name.
		assertEquals(answer.getString(R.string.Case) + " " + c.id + " - Paula Carter", text(answer, R.id.tv_vital_bar));
		assertEquals("Paula Carter", text(details, R.id.txtUserName));
		assertEquals(title(c), ((TextView) answerView(details, StubServer.TITLE_ID)).getText().toString());
		assertTrue(((RadioButton) details.findViewById(61)).isChecked());
		assertEquals(List.of("'Rash changed to " + title(c) + "'", "'Male changed to Female'"),
				texts(details.findViewById(R.id.layoutRowHolder), R.id.oldToNewText));

		Gallery gallery = waitForPhotos(details);
		// Tapping the first gallery item opens the zoom screen, whose title reads position of
		// count, then the caption: "1 of 1: Arm".
		gallery.performItemClick(gallery.getAdapter().getView(0, null, gallery), 0, 0);
		ZoomImageActivity zoom = (ZoomImageActivity) next(details);
		assertEquals("1 of 1: Arm", text(zoom, R.id.imgTitle));
	}

	/** Two photos of a case downloaded within one second each keep a file of their own. */
	@Test
	public void photosDownloadedTogetherKeepTheirOwnFiles() throws Exception {
		StubServer.Case c = seedCase("New");
		c.photos.add(photo("leg.png", 4));
		Gallery gallery = (Gallery) open(StubServer.DERM_USER, c).findViewById(R.id.gallery);
		// An empty local file name marks a photo whose download has not been saved yet, so the
		// wait lasts until the second photo also has a file.
		waitUntil(() -> gallery.getAdapter() != null && gallery.getAdapter().getCount() == 2
				&& !((BitmapData) gallery.getAdapter().getItem(1)).getLocalFileName().isEmpty());
		assertNotEquals(((BitmapData) gallery.getAdapter().getItem(0)).getLocalFileName(),
				((BitmapData) gallery.getAdapter().getItem(1)).getLocalFileName());
	}

	@Test
	public void pcpEditsAnswersAndPhotosAndTheUpdateIsRecorded() throws Exception {
		StubServer.Case c = seedCase("New");
		String title = title(c);
		CaseDetailsActivity details = open(StubServer.PCP_USER, c);
		waitForPhotos(details);
		// Before editing, the green button reads switch_to_edit; the first submit tap and its
		// confirmation only switch the form into edit mode.
		assertEquals(details.getString(R.string.switch_to_edit), text(details, R.id.greenButtonText));
		click(details.findViewById(R.id.submitLayout));
		yes();
		EditText titleView = (EditText) answerView(details, StubServer.TITLE_ID);
		titleView.setText("Rash on both arms");
		((RadioButton) details.findViewById(62)).setChecked(true);
		// The delete button and its confirmation mark the shown photo for removal, and pickPhoto
		// then adds one captioned "Left arm".
		click(details.findViewById(R.id.deleteImage));
		yes();
		pickPhoto(details, "Left arm");
		// Registers an ImageUploaderService so that the photo changes the submit sends have a
		// service to bind to.
		NewCaseTest.hostTheUploader();
		click(details.findViewById(R.id.submitLayout));
		yes();
		assertEquals(details.getString(R.string.msg_case_updated, String.valueOf(c.id)), waitForDialog(null));
		// The positive button of the success dialog leads back to the case list.
		click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
		CaseListActivity list = (CaseListActivity) next(details);

		assertEquals("Updated", c.state);
		assertEquals("Rash on both arms", title(c));
		assertEquals("62", c.values.get(6)[0]);
		// Photo deletion and upload may finish after the list is shown, so the photo list is
		// polled, not asserted at once.
		waitUntil(() -> c.photos.size() == 1 && c.photos.get(0).caption.equals("Left arm"));
		// Reopening from the returned list checks that the new title and both history lines come
		// back from the server.
		CaseDetailsActivity again = openRow(list, c);
		assertEquals("Rash on both arms", ((TextView) answerView(again, StubServer.TITLE_ID)).getText().toString());
		assertEquals(List.of("'" + title + " changed to Rash on both arms'", "'Female changed to Male'"),
				texts(again.findViewById(R.id.layoutRowHolder), R.id.oldToNewText));
	}

	@Test
	public void pcpReopensAClosedCase() throws Exception {
		StubServer.Case c = seedCase("Closed");
		CaseDetailsActivity details = open(StubServer.PCP_USER, c);
		// On a closed case the green button reads reopen; as with editing, the first tap and its
		// confirmation open the form for changes.
		assertEquals(details.getString(R.string.reopen), text(details, R.id.greenButtonText));
		click(details.findViewById(R.id.submitLayout));
		yes();
		((EditText) answerView(details, StubServer.TITLE_ID)).setText("Rash came back");
		click(details.findViewById(R.id.submitLayout));
		yes();
		assertEquals(details.getString(R.string.msg_case_reopened, String.valueOf(c.id)), waitForDialog(null));
		assertEquals("Reopened", c.state);
		assertEquals("Rash came back", title(c));
		// Reopening with a changed title leaves exactly one update on the case.
		assertEquals(1, c.updates.size());
	}

	@Test
	public void profileIconOpensTheUsersProfile() throws Exception {
		StubServer.Case c = seedCase("New");
		// A resident opens the case, and the profile icon shows the creator's details: name,
		// email, phone and group.
		CaseDetailsActivity details = open(StubServer.RESIDENT_USER, c);
		click(details.findViewById(R.id.profileIcon));
		UserProfileScreen profile = (UserProfileScreen) next(details);
		assertEquals("Paula Carter", text(profile, R.id.txtFirstName));
		assertEquals("pcp1@example.com", text(profile, R.id.txtEmail));
		assertEquals("555-0101", text(profile, R.id.txtPhone));
		assertEquals("North Clinic", text(profile, R.id.txtGroup));
	}

	/** Before "Switch to edit" no answer takes a change, the symptoms list included. */
	@Test
	public void answersTakeNoChangeBeforeSwitchingToEdit() throws Exception {
		CaseDetailsActivity details = open(StubServer.PCP_USER, seedCase("New"));
		assertFalse(answerView(details, StubServer.TITLE_ID).isEnabled());
		// Question 8 holds the symptoms list as its first child, which also stays disabled until
		// edit mode.
		assertFalse(((ViewGroup) answerView(details, 8)).getChildAt(0).isEnabled());
	}

	/**
	 * The case is closed elsewhere while the PCP edits it: the refused update is not reported as done.
	 * Without a network the submit says the same instead of showing "submitting" for ever.
	 */
	@Test
	public void refusedOrOfflineUpdateIsNotReportedAsDone() throws Exception {
		StubServer.Case c = seedCase("New");
		CaseDetailsActivity details = open(StubServer.PCP_USER, c);
		click(details.findViewById(R.id.submitLayout));
		yes();
		// Closing the case on the server after edit mode is on makes the next submit refused.
		c.state = "Closed";
		click(details.findViewById(R.id.submitLayout));
		yes();
		assertEquals(details.getString(R.string.upload_fail_msg), waitForDialog(null));
		AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
		// With no active network the third submit cannot reach the server; passing the earlier
		// dialog lets the same upload_fail_msg text be matched on the dialog that follows it.
		shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		click(details.findViewById(R.id.submitLayout));
		yes();
		assertEquals(details.getString(R.string.upload_fail_msg), waitForDialog(refused));
		// Neither the refused nor the offline attempt stored an update.
		assertEquals(0, c.updates.size());
	}

	/** The PCP marks the photo for deletion, taps submit and then declines: the photo stays. */
	@Test
	public void declinedSubmitDeletesNoPhoto() throws Exception {
		StubServer.Case c = seedCase("New");
		CaseDetailsActivity details = open(StubServer.PCP_USER, c);
		waitForPhotos(details);
		click(details.findViewById(R.id.submitLayout));
		yes();
		click(details.findViewById(R.id.deleteImage));
		yes();
		click(details.findViewById(R.id.submitLayout));
		// Declining the submit confirmation must leave the marked photo on the server.
		click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE));
		// The fixed two seconds give any deletion that might still start time to reach the server
		// before the photo count is read.
		Thread.sleep(2000);
		assertEquals(1, c.photos.size());
	}

	/**
	 * A question's row carries the question id as its view id; the answer widget is the first
	 * child of that row's options layout.
	 */
	static View answerView(CaseDetailsActivity details, int questionId) {
		View row = details.findViewById(R.id.layoutRowHolder).findViewById(questionId);
		return ((ViewGroup) row.findViewById(R.id.optionsLayout)).getChildAt(0);
	}

	static Gallery waitForPhotos(CaseDetailsActivity details) {
		Gallery gallery = (Gallery) details.findViewById(R.id.gallery);
		// Waits for at least one item with a saved local file, so the gallery can be tapped and
		// its photo opened.
		waitUntil(() -> gallery.getAdapter() != null && gallery.getAdapter().getCount() > 0
				&& !((BitmapData) gallery.getAdapter().getItem(0)).getLocalFileName().isEmpty());
		return gallery;
	}

	/** Picks a photo from the device's gallery and gives it a caption. */
	static void pickPhoto(CaseDetailsActivity details, String caption) throws Exception {
		click(details.findViewById(R.id.addImage));
		// Item 1 of the add-photo chooser asks for a picture from the gallery.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent pick = shadowOf(details).getNextStartedActivityForResult().intent;
		File file = new File(app().getCacheDir(), "picked.png");
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", file);
		Uri uri = Uri.parse("content://gallery.example/images/1");
		// The resolver gets a cursor for this uri whose DATA column holds the written file's path,
		// so resolving the picked uri finds the 8x8 PNG.
		RoboCursor cursor = new RoboCursor();
		cursor.setColumnNames(List.of(MediaStore.Images.Media.DATA));
		cursor.setResults(new Object[][] { { file.getPath() } });
		shadowOf(details.getContentResolver()).setCursor(uri, cursor);
		shadowOf(details).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
		// Handing the result back opens the caption dialog, whose text field and positive button
		// name the new photo.
		AlertDialog captionDialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) captionDialog.findViewById(R.id.target_number_edit)).setText(caption);
		click(captionDialog.getButton(DialogInterface.BUTTON_POSITIVE));
	}

	static void yes() {
		click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
	}

	/**
	 * Collects, depth first and in child order, the text of every view with this id, so history
	 * lines come back in the order they are laid out.
	 */
	static List<String> texts(View view, int id) {
		List<String> found = new ArrayList<>();
		if (view.getId() == id)
			found.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				found.addAll(texts(((ViewGroup) view).getChildAt(i), id));
		return found;
	}

	static String title(StubServer.Case c) {
		// The first slot of the title question's value pair holds the title text.
		return c.values.get(StubServer.TITLE_ID)[0];
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
