/*
 * Shows one case in two tabs: a details tab and a response tab, each running its own activity with
 * the case ID taken from the launching intent. A non-PCP user who touches the response tab on an
 * unlocked case that is not closed is first asked to lock the case. Confirming sends
 * LOCK_CASE_REQUEST to the handler, which shows a loading dialog and starts LockCaseRequestThread.
 * The reply comes back through onCaseLockResponseReceived, which updates the shared
 * ResponseHistoryHolder and switches to the response tab. A broadcast receiver, registered only
 * between onResume and onPause, updates the title and shows push messages through the same
 * handler.
 */
package org.lordator.accessderm;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;

import org.lordator.accessderm.data.LoginUserType;
import org.lordator.accessderm.network.caselist.CaseLockHelper;
import org.lordator.accessderm.network.caselist.IResponseCaseLock;
import org.lordator.accessderm.util.ApplicationData;
import org.lordator.accessderm.xml.caselist.CaseLockRequest;
import org.lordator.accessderm.xml.caselist.CaseLockResponse;

public class CaseAnswerActivity extends ActivityGroup implements
		IResponseCaseLock {

	private TabHost tabHost = null;

	/**
	 * caseID is read in onCreate from the BUNDLE extra and may stay null; it is passed as it is to
	 * both tabs and to the lock request.
	 */
	String tabText, caseID;

	/**
	 * Assigned each time the loading dialog is shown, and dismissed when HIDE_LOADING_DIALOG
	 * arrives.
	 */
	private transient ProgressDialog mProgressDialog = null;

	private boolean isUpdate = false;

	/**
	 * These are the message codes that handler switches on; SHOW_PUSH_ALERT carries its text in
	 * the message data under the key MESSAGE.
	 */
	private final static int SHOW_LOADING_DIALOG = 2;

	private final static int HIDE_LOADING_DIALOG = 3;

	private static final int LOCK_CASE_REQUEST = 5;
	
	private static final int SHOW_PUSH_ALERT = 6;

	/** {@inheritDoc} */
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.case_answer_main);

		final TextView pillTitle = (TextView) findViewById(R.id.tv_vital_bar);

		final Intent intent = getIntent();
		if (intent != null) {
			final Bundle bundle = intent.getBundleExtra("BUNDLE");
			if (bundle != null) {
				caseID = bundle.getString("CASE_ID");
				// The title reads "Case <id>" only when an ID was passed; otherwise the layout's
				// own text stays.
				if (caseID != null) {
					pillTitle.setText(getString(R.string.Case) + " " + caseID);
				}
			}
		}

		final ImageView leftImageView = (ImageView) findViewById(R.id.header_bar_left_img);
		leftImageView.setVisibility(View.VISIBLE);
		leftImageView.setImageResource(R.drawable.back_button);
		// The back arrow does not finish this activity itself; it only broadcasts the
		// on_back_press action and leaves the response to that broadcast's receivers.
		leftImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				final Intent intent = new Intent(
						getString(R.string.on_back_press));
				sendBroadcast(intent);
			}
		});

		// setupTabs puts caseID into the tab intents, so it has to run after the intent has been
		// read above.
		handleBottombuttons();

		setupTabs();
	}

	/**
	 * This method is just used to handle the visibility of the bottombar
	 * buttons.
	 */
	private void handleBottombuttons() {
		final ImageView bottomLeftButton = (ImageView) findViewById(R.id.bottom_bar_left_img);
		final ImageView bottomRightButton = (ImageView) findViewById(R.id.bottom_bar_right_img);
		final ImageView bottomBarImage = (ImageView) findViewById(R.id.bottom_bar_image);

		bottomLeftButton.setVisibility(View.GONE);
		bottomRightButton.setVisibility(View.GONE);
		bottomBarImage.setVisibility(View.GONE);
	}

	/**
	 * This method adds the tabs to the Screen. Inflates the appropriate values
	 * to each tab.
	 */
	private void setupTabs() {
		final LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

		final LinearLayout linearLayout = (LinearLayout) findViewById(R.id.inflating_viewgroup);
		// Clears the container so that only the newly inflated TabHost is in it.
		linearLayout.removeAllViews();

		tabHost = (TabHost) inflater.inflate(R.layout.tab, null);
		// Setup with the local activity manager is what lets setContent(Intent) run
		// CaseDetailsActivity and CaseResponseActivity as child activities of this ActivityGroup.
		tabHost.setup(getLocalActivityManager());

		final Intent intent = new Intent(this, CaseDetailsActivity.class);
		final Bundle bundle = new Bundle();
		// The single bundle holding CASE_ID is shared by both tab intents.
		bundle.putString("CASE_ID", caseID);
		intent.putExtra("BUNDLE", bundle);

		final View indicator1 = inflater.inflate(R.layout.tabs_bg, null);
		final TextView title1 = (TextView) indicator1
				.findViewById(R.id.tabTitle);
		final ImageView icon1 = (ImageView) indicator1
				.findViewById(R.id.tabIcon);
		icon1.setImageResource(R.drawable.case_details_icon);
		title1.setText(R.string.case_details);

		// Tab 0 is details and tab 1 is response; the touch listener below and
		// onCaseLockResponseReceived depend on index 1 being the response tab.
		tabHost.addTab(tabHost.newTabSpec(getString(R.string.case_details))
				.setIndicator(indicator1).setContent(intent));
		final Intent intent2 = new Intent(this, CaseResponseActivity.class);
		intent2.putExtra("BUNDLE", bundle);

		final View indicator2 = inflater.inflate(R.layout.tabs_bg, null);
		final TextView title2 = (TextView) indicator2
				.findViewById(R.id.tabTitle);
		final ImageView icon2 = (ImageView) indicator2
				.findViewById(R.id.tabIcon);
		icon2.setImageResource(R.drawable.response_icon);
		title2.setText(R.string.response);

		final TabHost.TabSpec resSpec = tabHost
				.newTabSpec(getString(R.string.response))
				.setIndicator(indicator2).setContent(intent2);
		tabHost.addTab(resSpec);

		linearLayout.addView(tabHost);

		// Set a tab listener to detect tab click.
		final View responseTab = tabHost.getTabWidget().getChildTabViewAt(1);
		// Returning true on ACTION_DOWN consumes the touch, so the tab does not switch and the
		// lock dialog decides what happens next. Any other event, a PCP user, a locked case or a
		// closed case returns false, and the tab switches normally.
		responseTab.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(final View view, final MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// Ask to lock the case if user is not PCP.
					if (ApplicationData.sUserType != LoginUserType.PCP) {
						final ResponseHistoryHolder responseHistoryHolder = ResponseHistoryHolder
								.getInstance();
						final boolean isLocked = responseHistoryHolder
								.isLocked();

						// Check on case state.
						if (!isLocked
								&& !(responseHistoryHolder.getCaseState()
										.equalsIgnoreCase("Closed"))) {
							showLockConfirmDialog();
							return true;
						}
					}
				}
				return false;
			}
		});
	}

	/**
	 * The Tabhost has to be stretched to the fullscreen width.
	 */
	private void makeTabsFullscreen() {
		final LinearLayout viewgroup = (LinearLayout) findViewById(R.id.inflating_viewgroup);
		// Posting defers the loop until after layout, when getWidth returns the measured width
		// rather than zero. Each tab indicator then gets the full group width, for example 480 px
		// for both tabs.
		viewgroup.post(new Runnable() {

			@Override
			public void run() {
				for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
					final View view = tabHost.getTabWidget().getChildAt(i);
					view.getLayoutParams().width = viewgroup.getWidth();
				}
			}
		});

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with the registrations in onResume, so the receiver only runs while this screen
		// is in the foreground.
		unregisterReceiver(receiver);
	}

	@Override
	protected void onResume() {
		super.onResume();

		makeTabsFullscreen();
		// One receiver is registered for two actions, and onReceive branches on the action.
		registerReceiver(receiver, new IntentFilter(
				getString(R.string.intent_action_updateTitle)));
		registerReceiver(receiver, new IntentFilter(
				CommonUtilities.DISPLAY_MESSAGE_ACTION));
	}

	BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(final Context context, final Intent intent) {
			if (intent != null) {
				if (intent.getAction().equalsIgnoreCase(
						getString(R.string.intent_action_updateTitle))) {
					final Bundle bundle = intent.getBundleExtra("BUNDLE");
					if (bundle != null) {
						final String PCPName = bundle.getString("PCP_NAME");
						final TextView pillTitle = (TextView) findViewById(R.id.tv_vital_bar);
						// The title becomes "Case <id> - <PCP name>".
						pillTitle.setText(getString(R.string.Case) + " " + caseID + " - "
								+ PCPName);
					}
				} else if (intent.getAction().equalsIgnoreCase(
						CommonUtilities.DISPLAY_MESSAGE_ACTION)) {
					// The push text is handed to handler as a SHOW_PUSH_ALERT message, and the
					// alert is shown from there.
					String message = intent.getExtras().getString(
							CommonUtilities.EXTRA_MESSAGE);
					Bundle bundle = new Bundle();
					Message msg = new Message();
					msg.what = SHOW_PUSH_ALERT;
					bundle.putString("MESSAGE", message);
					msg.setData(bundle);
					handler.sendMessage(msg);

				}
			}
		}
	};

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(final Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {

			case SHOW_LOADING_DIALOG:
				mProgressDialog = ProgressDialog.show(CaseAnswerActivity.this,
						"", getResources().getString(R.string.loading));
				break;

			case HIDE_LOADING_DIALOG:
				// A HIDE can arrive when no dialog was ever shown, so it is skipped when the field
				// is null.
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
				break;

			case LOCK_CASE_REQUEST:
				// SHOW is queued before the thread starts, so it sits ahead of the HIDE that the
				// lock reply sends, and the dialog is shown before it is dismissed.
				handler.sendEmptyMessage(SHOW_LOADING_DIALOG);
				new LockCaseRequestThread().start();
				break;

			case SHOW_PUSH_ALERT:
				Bundle bundle = msg.getData();
				if (bundle != null) {
					String message = bundle.getString("MESSAGE");
					showPushAlert(message);
				}
				break;
			default:
				break;
			}

		}

	};

	/**
	 * Shows msg in an alert titled with the app name, with a single OK button that dismisses it.
	 */
	void showPushAlert(final String msg) {
		final AlertDialog alertDiaog = new AlertDialog.Builder(
				CaseAnswerActivity.this).create();
		alertDiaog.setTitle(getString(R.string.app_name));
		alertDiaog.setMessage(msg);
		alertDiaog.setButton(getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog,
							final int whichButton) {
						dialog.dismiss();
					}
				});
		alertDiaog.show();
	}

	/**
	 * OK sends LOCK_CASE_REQUEST; Cancel selects the details tab.
	 */
	private void showLockConfirmDialog() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.msg_for_case_lock))
				.setPositiveButton(getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							public void onClick(
									final DialogInterface dialog, final int id) {
								handler.sendEmptyMessage(LOCK_CASE_REQUEST);
							}
						})
				.setNegativeButton(getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(
									final DialogInterface dialog, final int id) {
								tabHost.setCurrentTab(0);
							}
						}).show();
	}

	/**
	 * Can run on the worker thread, so UI changes go through the handler or runOnUiThread. Empty,
	 * null or unreadable data, or a reply whose code is not "0", counts as failure: only the
	 * loading dialog is hidden, and the case stays unlocked. On success, the case is marked locked, the status message and the current
	 * user ID are stored, and the response tab opens.
	 */
	@Override
	public void onCaseLockResponseReceived(final String resMessage,
			final String data) {

		// The dialog is hidden first, so it is dismissed whatever the outcome.
		handler.sendEmptyMessage(HIDE_LOADING_DIALOG);

		if (data != null && !"".equals(data)) {
			final XStream xStream = new XStream(new DomDriver());
			// Deserialization is limited to classes under org.lordator.accessderm.xml. The alias maps
			// the CaseLockResponse root element.
			XStream.setupDefaultSecurity(xStream);
			xStream.allowTypesByWildcard(new String[] { "org.lordator.accessderm.xml.**" });
			xStream.alias("CaseLockResponse", CaseLockResponse.class);

			CaseLockResponse caseLockResponse = null;
			try {
				caseLockResponse = (CaseLockResponse) xStream.fromXML(data);
			} catch (Exception e) {
				// A reply that is not a lock response, such as an error page, is a failed lock.
			}

			// A lock that the server refused, e.g. one taken by another user meanwhile, is not taken.
			if (caseLockResponse != null && caseLockResponse.getResponseHeader() != null
					&& "0".equals(caseLockResponse.getResponseHeader().getResponseCode())) {
				final ResponseHistoryHolder responseHistoryHolder = ResponseHistoryHolder
						.getInstance();
				// Once locked is set, the isLocked check in the touch listener lets later touches
				// on the response tab through without asking.
				responseHistoryHolder.setLocked(true);

				final String dermStatusMessage = caseLockResponse
						.getUserMessage();
				responseHistoryHolder.setDermStatusMessage(dermStatusMessage);
				responseHistoryHolder.setWorkingDermID(ApplicationData.sUserID);

				// setCurrentTab does not go through the touch listener, so the lock dialog is not
				// raised again here.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						tabHost.setCurrentTab(1);
					}
				});
			}

		}

	}

	/**
	 * On backpress of application.
	 */
	@Override
	public void onBackPressed() {
		// Back always opens CaseListActivity explicitly rather than returning to the previous
		// screen, then finishes this activity.
		startActivity(new Intent(CaseAnswerActivity.this, CaseListActivity.class));
		finish();
	}

	/**
	 * This call makes the lock case call.
	 */
	class LockCaseRequestThread extends Thread {

		@Override
		public void run() {
			super.run();

			final CaseLockRequest caseLockRequest = new CaseLockRequest(caseID);
			final CaseLockHelper caseLockHelper = new CaseLockHelper(
					caseLockRequest, CaseAnswerActivity.this);

			// If call() returns false, an empty reply is reported so that the loading dialog is
			// hidden. If it returns true, the reply is left to the helper, which was given this
			// activity as its IResponseCaseLock.
			if (!caseLockHelper.call()) {
				onCaseLockResponseReceived("", "");
			}
		}
	}
}
