package org.lordator.accessderm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.lordator.accessderm.xml.CaseListNode;

import stubserver.StubServer;

public class CaseListTest extends TestSupport {

	@Before
	public void noCases() {
		server.cases.clear();
	}

	/** A case that a PCP made earlier: submitted at 09:mm on 2024-03-01. */
	static StubServer.Case seed(int id, String user, String state, int minute) {
		StubServer.Case c = new StubServer.Case();
		c.id = id;
		c.owner = server.users.get(user);
		c.state = state;
		c.created = String.format("2024-03-01 09:%02d:00", minute);
		c.values.put(StubServer.TITLE_ID, new String[] { "Rash " + id, "" });
		server.cases.put(id, c);
		return c;
	}

	static void photo(StubServer.Case c, int width, int height) throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", png);
		StubServer.Photo p = new StubServer.Photo();
		p.name = "p" + c.id + ".png";
		p.type = "image/png";
		p.bytes = png.toByteArray();
		c.photos.add(p);
	}

	/** Waits until the list shows rows and returns them. */
	static ListView rows(CaseListActivity list, int count) {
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
		assertEquals("PcpDraft", text(row(listView, 0), R.id.txtLatestStatus));
		View row = row(listView, 1);
		assertEquals("26", text(row, R.id.txtCaseId));
		assertEquals("Paula Carter", text(row, R.id.txtPCPName));
		assertEquals("03/01/2024", text(row, R.id.txtCaseSubmitDate));
		assertEquals("09:30 AM", text(row, R.id.txtCaseSubmitTime));
		assertEquals("Rash 26", text(row, R.id.txtAgeGender));
		assertEquals("Answered", text(row, R.id.txtLatestStatus));
		assertEquals(View.VISIBLE, row.findViewById(R.id.imgStatusLocked).getVisibility());
		assertEquals(View.VISIBLE, row.findViewById(R.id.imgCaseStatus).getVisibility());
		assertEquals(View.GONE, row(listView, 2).findViewById(R.id.imgCaseStatus).getVisibility());
		// Each thumbnail lands in its own row.
		View second = row(listView, 2);
		waitUntil(() -> thumbnail(row) != null && thumbnail(second) != null);
		assertEquals(40, thumbnail(row).getWidth());
		assertEquals(20, thumbnail(second).getWidth());

		click(row(listView, 20).findViewById(R.id.loadMoreButton));
		ListView more = rows(list, 27);
		assertEquals(0, more.getFooterViewsCount());
		assertEquals("Rash 1", ((CaseListNode) more.getAdapter().getItem(26)).getDescription());

		// A refetch after an upload shows the first page again.
		list.sendBroadcast(new Intent("org.lordator.accessderm.intent.CASE_UPLOAD_COMPLETE").putExtra("msg", "Done"));
		assertEquals("Done", waitForDialog(null));
		assertEquals(20, more.getAdapter().getCount());

		click(row(more, 0));
		Intent draft = shadowOf(list).getNextStartedActivity();
		assertEquals(NewCaseActivity.class.getName(), draft.getComponent().getClassName());
		assertEquals("27", draft.getBundleExtra("BUNDLE").getString("CASE_ID"));
		click(row(more, 1));
		Intent open = shadowOf(list).getNextStartedActivity();
		assertEquals(CaseAnswerActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("26", open.getBundleExtra("BUNDLE").getString("CASE_ID"));
	}

	static Bitmap thumbnail(View row) {
		ImageView image = (ImageView) row.findViewById(R.id.caseImage);
		return image.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) image.getDrawable()).getBitmap() : null;
	}
}
