/*
 * Shows a case's responses and, for dermatologist and resident users, a form to answer the case.
 * PCP users get a read-only view: the first analysis on top, the others in a collapsible history,
 * and a button that closes the case. Other users get question rows built from the QuestionsHolder
 * params with formID 2, prefilled from a draft, followed by resident and dermatologist histories.
 * Save, submit, close, unlock and profile requests go through one Handler by message code.
 * AsyncTasks call the network helpers, whose replies return through the four interface callbacks.
 * The fields caseParam, action, caseID and draftCaseAnalysis carry state between these steps.
 */
package org.lordator.accessderm;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

import java.math.BigDecimal;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.lordator.accessderm.data.LoginUserType;
import org.lordator.accessderm.network.VignetHttpHelper;
import org.lordator.accessderm.network.caselist.CaseAction;
import org.lordator.accessderm.network.caselist.CaseAnalysis;
import org.lordator.accessderm.network.caselist.CaseUnlockHelper;
import org.lordator.accessderm.network.caselist.DermResponseHelper;
import org.lordator.accessderm.network.caselist.IResponseCaseUnlock;
import org.lordator.accessderm.network.caselist.IResponseDermCaseResponse;
import org.lordator.accessderm.network.caselist.IResponseUpdateCase;
import org.lordator.accessderm.network.caselist.UpdateCaseHelper;
import org.lordator.accessderm.network.user.IUserProfileResponse;
import org.lordator.accessderm.network.user.UserProfileHelper;
import org.lordator.accessderm.network.user.UserProfileRequest;
import org.lordator.accessderm.network.user.UserProfileResponse;
import org.lordator.accessderm.runtimeui.IRunTimeUI;
import org.lordator.accessderm.runtimeui.RowTypeBoolean;
import org.lordator.accessderm.runtimeui.RowTypeBooleanTrueFalse;
import org.lordator.accessderm.runtimeui.RowTypeBooleanYesNo;
import org.lordator.accessderm.runtimeui.RowTypeDecimal;
import org.lordator.accessderm.runtimeui.RowTypeInteger;
import org.lordator.accessderm.runtimeui.RowTypeMultiCheckBox;
import org.lordator.accessderm.runtimeui.RowTypeMultiSelectList;
import org.lordator.accessderm.runtimeui.RowTypeSingleCheckBox;
import org.lordator.accessderm.runtimeui.RowTypeString;
import org.lordator.accessderm.util.ApplicationData;
import org.lordator.accessderm.xml.FieldDataTypes;
import org.lordator.accessderm.xml.FieldOptions;
import org.lordator.accessderm.xml.FieldType;
import org.lordator.accessderm.xml.Param;
import org.lordator.accessderm.xml.caselist.CaseUnlockRequest;
import org.lordator.accessderm.xml.caselist.CaseUnlockResponse;
import org.lordator.accessderm.xml.caselist.ResponseHistory;
import org.lordator.accessderm.xml.caselist.UpdateCaseRequest;
import org.lordator.accessderm.xml.caselist.UpdateCaseResponse;
import org.lordator.accessderm.xml.common.ResponseHeaderType;
import org.lordator.accessderm.xml.common.UserProfile;
import org.lordator.accessderm.xml.common.UserTypes;

public class CaseResponseActivity extends Activity implements IUserProfileResponse, IResponseUpdateCase,
		IResponseCaseUnlock, IResponseDermCaseResponse {

	/**
	 * Set by SHOW_LOADING_DIALOG and dismissed by HIDE_LOADING_DIALOG. Each show creates a new
	 * dialog and replaces this reference, so a hide dismisses only the most recently shown one.
	 */
	private transient ProgressDialog mProgressDialog = null;
	/**
	 * Read from the "CASE_ID" entry of the intent's "BUNDLE" extra in onCreate. It stays "" when
	 * no bundle is given, and the save and submit clicks do nothing unless it is non-empty.
	 */
	String caseID = "";
	/**
	 * The analysis the form is prefilled from. handleDermLayout sets it to a draft found in the
	 * history, and USE_EDITED_RESPONSE sets it to a resident response picked for editing. While it
	 * is null, getQuestionsListForDerm resets every question value to "".
	 */
	CaseAnalysis draftCaseAnalysis = null;

	/**
	 * Registered in onResume and unregistered in onPause, so it reacts only while this screen is
	 * in the foreground. A broadcast whose action matches the on_back_press string runs the same
	 * exit logic as the back key, including the unlock and unsaved-answer checks.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equalsIgnoreCase(getString(R.string.on_back_press))) {
				onBackPressed();
			}
		}
	};
	/**
	 * Message codes for the handler. Each value selects one case in handleMessage, so the values
	 * must stay distinct. showConfirmDialog and showNotificationDialog also take them as the
	 * message to send when the user confirms.
	 */
	private static final int FETCH_PROFILE_REQUEST = 1;
	private static final int SHOW_LOADING_DIALOG = 2;
	private static final int HIDE_LOADING_DIALOG = 3;
	private static final int UPDATE_CASE_REQUEST = 4;
	private static final int UNLOCK_CASE_REQUEST = 5;
	private static final int SHOW_USER_RESPONSE = 6;
	private static final int SHOW_CASE_UNLOCK_MSG = 7;
	private static final int SHOW_CASE_CLOSED_MSG = 8;
	private static final int SHOW_SESSION_TIMEOUT_DIALOG = 9;
	private static final int SHOW_BLANK_FILED_MSG = 10;
	private static final int SAVE_DERM_RESPONSE = 11;
	private static final int SUBMIT_CASE_RESPONSE = 12;
	private static final int FINISH_ACTIVITY = 13;
	private static final int USE_EDITED_RESPONSE = 14;

	/**
	 * Builds an XStream that rejects every type except the ones listed here. These are null,
	 * primitives, String, Date, BigDecimal, any Collection or Map, and classes under
	 * org.lordator.accessderm. Each caller adds its own aliases.
	 */
	private static XStream createResponseXStream() {
		XStream xStream = new XStream(new DomDriver());
		// Starts from a deny-all base, so fromXML accepts only the types allowed by the calls that
		// follow.
		xStream.addPermission(NoTypePermission.NONE);
		xStream.addPermission(NullPermission.NULL);
		xStream.addPermission(PrimitiveTypePermission.PRIMITIVES);
		xStream.allowTypes(new Class[] { String.class, Date.class, BigDecimal.class });
		xStream.allowTypeHierarchy(Collection.class);
		xStream.allowTypeHierarchy(Map.class);
		// The "**" wildcard matches the package itself and all of its subpackages.
		xStream.allowTypesByWildcard(new String[] { "org.lordator.accessderm.**" });
		return xStream;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only the case id is read here. The views are built in onResume, because they depend on
		// the profile and on the current response history.
		Intent intent = getIntent();
		if (intent != null) {
			Bundle bundle = intent.getBundleExtra("BUNDLE");
			if (bundle != null) {
				caseID = bundle.getString("CASE_ID");
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with the registration in onResume, so the receiver is never left registered while
		// the screen is paused.
		unregisterReceiver(receiver);
	}

	@Override
	protected void onResume() {
		super.onResume();
		registerReceiver(receiver, new IntentFilter(getString(R.string.on_back_press)));
		// The profile type chosen at login decides which of the two layouts is used. A profile
		// must already be stored in ProfileHolder, because getType is called on it directly.
		ProfileHolder profileHolder = ProfileHolder.getInstance();
		UserProfile profile = profileHolder.getUserProfile();
		UserTypes type = profile.getType();
		// The PCP's view is rebuilt on every resume; the answer form is built once, so typed answers
		// survive a tab switch.
		if (type == UserTypes.PCP) {
			setContentView(R.layout.case_response_layout_pcp);
			handlePCPLayout();
		} else if (findViewById(R.id.layoutRowHolder) == null) {
			setContentView(R.layout.case_response_layout);
			handleDermLayout();
		}

	}

	/**
	 * Builds the PCP's read-only view from ResponseHistoryHolder. A lock banner shows when the
	 * case is locked, the first analysis is shown in full, and later ones go into a collapsible
	 * group. The close-case button is set up last and appears only if the case can still be
	 * closed. Example: a history of 4 analyses shows 1 tile on top and a group headed "(3)".
	 */
	private void handlePCPLayout() {

		final LinearLayout dataHolder = (LinearLayout) findViewById(R.id.dataHolder);
		// setContentView has just inflated a fresh layout. Clearing the holder leaves only the
		// rows added below.
		dataHolder.removeAllViews();
		LayoutInflater inflater = getLayoutInflater();
		ResponseHistoryHolder responseHistoryHolder = ResponseHistoryHolder.getInstance();
		LinearLayout lock_case_layout = (LinearLayout) findViewById(R.id.lock_case_info);
		if (responseHistoryHolder.isLocked()) {
			lock_case_layout.setVisibility(View.VISIBLE);
			TextView description = (TextView) lock_case_layout.findViewById(R.id.lock_case_description);
			// The banner text is the server's status message with leading and trailing whitespace
			// removed. It assumes the holder has a non-null message whenever the case is locked.
			description.setText(responseHistoryHolder.getDermStatusMessage().trim());
		} else {
			lock_case_layout.setVisibility(View.GONE);
		}
		ResponseHistory responseHistory = responseHistoryHolder.getResponseHistory();
		boolean isHideSaveButton = false;
		if (responseHistory != null) {
			List<CaseAnalysis> caseAnalysisList = responseHistory.getCaseAnalysis();
			if (caseAnalysisList != null && !caseAnalysisList.isEmpty()) {
				// The first entry of the list is shown on its own, above the history group and
				// outside it.
				CaseAnalysis caseAnalysis = caseAnalysisList.get(0);
				dataHolder.addView(getCaseAnalysisRow(caseAnalysis));
				// Passing dataHolder as the root attaches the separator straight to it, so its
				// return value is not needed.
				inflater.inflate(R.layout.vertical_seperater_row, dataHolder);
				if (caseAnalysisList.size() > 1) {
					// Inflated without a parent so it can be filled first and then attached by
					// addView once its rows are built.
					LinearLayout historyHolder = (LinearLayout) inflater.inflate(R.layout.response_history_holer, null);
					final LinearLayout groupHeader = (LinearLayout) historyHolder
							.findViewById(R.id.history_groupHeader);
					final LinearLayout groupData = (LinearLayout) historyHolder.findViewById(R.id.history_groupData);
					// Starts at 1 because entry 0 is already shown above. Null entries are skipped
					// but still count in the header, which uses size() - 1.
					for (int i = 1; i < caseAnalysisList.size(); i++) {
						CaseAnalysis analysis = caseAnalysisList.get(i);
						if (analysis != null) {
							groupData.addView(getCaseAnalysisRow(analysis));
							inflater.inflate(R.layout.vertical_seperater_row, groupData);
						}
					}
					// Sets the information to group header
					TextView textViewGroup = (TextView) groupHeader.findViewById(R.id.textViewGroup);
					textViewGroup.setText(UserTypes.Dermatologist.name() + " " + getString(R.string.response_history)
							+ " (" + (caseAnalysisList.size() - 1) + ")");

					// Tapping the header shows or hides the group's rows. No other state changes.
					groupHeader.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {

							if (groupData.getVisibility() == View.VISIBLE) {
								groupData.setVisibility(View.GONE);
							} else {
								groupData.setVisibility(View.VISIBLE);
							}
						}
					});
					dataHolder.addView(historyHolder);
				}
			} else {
				// An empty list is treated like a missing history: a no-response notice is shown
				// and the close button stays hidden.
				isHideSaveButton = true;
				inflater.inflate(R.layout.no_response_layout, dataHolder);
			}
		} else {
			isHideSaveButton = true;
			inflater.inflate(R.layout.no_response_layout, dataHolder);
		}

		LinearLayout saveButtonLayout = (LinearLayout) findViewById(R.id.submitLayout);
		// The close button is made visible only when the case is not locked, its state is
		// non-empty and differs from the closed string, and at least one response exists. The
		// label and click listener are still set when there are no responses, but visibility is
		// left unchanged.
		if (!responseHistoryHolder.isLocked()) {
			String status = responseHistoryHolder.getCaseState();
			if (status != null && !"".equals(status)) {
				if (!status.equals(getString(R.string.closed))) {
					if (!isHideSaveButton) {
						saveButtonLayout.setVisibility(View.VISIBLE);
					}
					TextView buttonText = (TextView) saveButtonLayout.findViewById(R.id.greenButtonText);
					buttonText.setText(R.string.change_status_to_closed);
					saveButtonLayout.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// Confirming posts UPDATE_CASE_REQUEST. That starts
							// UpdateCaseRequestTask, which asks the server to move the case to
							// Closed.
							showConfirmDialog(getString(R.string.msg_confirm_case_lock), UPDATE_CASE_REQUEST);
						}
					});
				} else {
					saveButtonLayout.setVisibility(View.GONE);
				}
			} else {
				saveButtonLayout.setVisibility(View.GONE);
			}
		} else {
			saveButtonLayout.setVisibility(View.GONE);
		}

		// The post defers the change until the holder is attached and its current layout work is
		// done. It then resizes the holder to fill its parent in both directions.
		dataHolder.post(new Runnable() {

			@Override
			public void run() {
				dataHolder.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT));
			}
		});

	}

	/**
	 * Builds one history tile from an analysis: its time, its user name, a profile icon that
	 * fetches that user's profile, and one question/answer row per answered question. Each answer
	 * is matched to its question by id in QuestionsHolder. For true/false, yes/no and radio
	 * questions, the stored value is an option id, so the matching option's text is shown instead.
	 * Other types show the stored value as it is.
	 */
	private View getCaseAnalysisRow(final CaseAnalysis caseAnalysis) {
		LayoutInflater inflater = getLayoutInflater();
		View caseAnalysisHolder = inflater.inflate(R.layout.response_history_holder_row, null);
		// Timestamps are parsed with a fixed pattern and English locale, so parsing does not
		// depend on the device's language.
		final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", new Locale("en"));
		// Adds Updated Time to the tile on response history row data
		TextView txtUpdateTime = (TextView) caseAnalysisHolder.findViewById(R.id.txtUpdateTime);

		String updateTime = caseAnalysis.getTimeStamp();
		String displayTime = "";
		if (updateTime != null && !"".equals(updateTime)) {
			try {
				// The parsed time is converted to epoch milliseconds and then to the display text
				// by ApplicationData. If parsing fails, the exception is logged and the time label
				// stays blank.
				Date date = format.parse(updateTime);
				displayTime = ApplicationData.getCaseHistoryDateTime(date.getTime());
			} catch (Exception e) {
				Log.i("ERROR", e.getMessage());
			}

		}
		txtUpdateTime.setText(displayTime);

		// Adds User Name to the tile on response history row data

		String userName = "";
		TextView txtUserName = (TextView) caseAnalysisHolder.findViewById(R.id.txtUserName);
		if (caseAnalysis.getUserName() != null) {
			userName = caseAnalysis.getUserName();
		}
		txtUserName.setText(userName);

		ImageView profileIcon = (ImageView) caseAnalysisHolder.findViewById(R.id.profileIcon);
		profileIcon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The click posts a message instead of starting the task here. This way the
				// network check and task start in handleMessage run in one place for all tiles.
				Message message = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("USER_ID", caseAnalysis.getUserID());
				message.setData(bundle);
				message.what = FETCH_PROFILE_REQUEST;
				handler.sendMessage(message);
			}
		});
		// Adds Question and Answers to the tile on response history row data

		LinearLayout questionAnswerLayout = (LinearLayout) caseAnalysisHolder.findViewById(R.id.questionAnswerLayout);

		// The answers given in this analysis, one Param per question.
		List<Param> paramList = caseAnalysis.getDermResponse();

		if (paramList != null && !paramList.isEmpty()) {
			List<Param> qParamList = QuestionsHolder.getInstance().getParamList();
			for (Param dermParam : paramList) {
				if (dermParam != null) {
					String value = dermParam.getValue();
					for (Param qParam : qParamList) {
						// Each answer is compared with every question. A question whose id matches
						// adds one row, and an answer with no matching question adds nothing.
						if (dermParam.getId() == qParam.getId()) {
							FieldType type = qParam.getType();
							FieldDataTypes dataTypes = type == null ? null : type.getDataType();
							if (type != null) {
								switch (dataTypes) {
								case string:
									value = dermParam.getValue();
									break;
								case integer:
									break;
								case decimal:
									break;
								case boolean_tf:
								case boolean_yn:
								case choice_singleselect_radio:
									String values = dermParam.getValue();
									// Tabs and newlines are removed, then the string is trimmed,
									// before parsing it as an option id. Example: "\n\t2\n"
									// becomes "2", and the option with id 2 supplies the text
									// shown.
									values = values.replaceAll("\n", "");
									values = values.replaceAll("\t", "");
									if (type != null) {
										List<FieldOptions> optionsList = type.getOptions();
										if (optionsList != null) {
											for (FieldOptions options : optionsList) {
												if (values != null && !"".equals(values)) {
													int id = Integer.parseInt(values.trim());
													if (id == options.getId()) {
														// The break ends only the scan over options, once
														// the first option with that id is found.
														value = options.getValue();
														break;
													}
												}
											}
										}
									}

									break;
								case choice_multiselect_checkbox:
									break;
								case choice_multiselect_list:
									break;
								case choice_singleselect_checkbox:
									break;
								default:
									break;
								}

							}
							// The row is added even when no type is set, showing the raw stored
							// value.
							View questionRow = inflater.inflate(R.layout.question_answer_row, null);
							TextView questionText = (TextView) questionRow.findViewById(R.id.questionText);
							questionText.setText(qParam.getDisplayString() + "");
							TextView answerText = (TextView) questionRow.findViewById(R.id.answerText);
							answerText.setText(value + "");
							questionAnswerLayout.addView(questionRow);
						}
					}
				}
			}
		}
		return caseAnalysisHolder;
	}

	/**
	 * Builds the answer screen for dermatologist and resident users. The history is split first: a
	 * draft goes to draftCaseAnalysis, and the other entries are sorted by user type. If the case
	 * is not closed, the form is added unless another user holds the lock, and the buttons are
	 * wired up. Submit sets action to "Answered", Save sets it to "Draft", and both post
	 * SAVE_DERM_RESPONSE. A closed case hides the action bar, submit button and status message and
	 * gets no form. The resident history and then the dermatologist history are always appended
	 * last.
	 */
	private void handleDermLayout() {
		ResponseHistoryHolder responseHistoryHolder = ResponseHistoryHolder.getInstance();
		ResponseHistory responseHistory = responseHistoryHolder.getResponseHistory();

		List<CaseAnalysis> residentResponseHistoryList = new ArrayList<CaseAnalysis>();
		List<CaseAnalysis> dermatResponseHistoryList = new ArrayList<CaseAnalysis>();

		if (responseHistory != null) {
			List<CaseAnalysis> caseAnalysisList = responseHistory.getCaseAnalysis();
			if (caseAnalysisList != null) {
				for (int i = 0; i < caseAnalysisList.size(); i++) {
					CaseAnalysis caseAnalysis = caseAnalysisList.get(i);
					if (caseAnalysis != null) {
						// Drafts never appear in the history. If there are several drafts, the
						// last one in the list is kept. Entries whose user type is neither
						// Dermatologist nor Resident are dropped. getUserType must not return null
						// here.
						if (caseAnalysis.isIsDraft()) {
							draftCaseAnalysis = caseAnalysis;
						} else {
							String userTypes = caseAnalysis.getUserType();
							if (userTypes.equalsIgnoreCase(UserTypes.Dermatologist.name())) {
								dermatResponseHistoryList.add(caseAnalysis);
							} else if (userTypes.equalsIgnoreCase(UserTypes.Resident.name())) {
								residentResponseHistoryList.add(caseAnalysis);
							}
						}
					}
				}
			}
		}

		// The closed state is compared with "Closed", ignoring case. The PCP path compares with
		// the closed string resource instead.
		if (!responseHistoryHolder.getCaseState().equalsIgnoreCase("Closed")) {
			if (responseHistoryHolder.isLocked()) {
				// When locked, the delete button is relabeled to unlock. Its click only acts on a
				// locked case (see the listener below).
				TextView deleteButtonText = (TextView) findViewById(R.id.deleteButtonText);
				deleteButtonText.setText(R.string.unlock_case);
			}

			String msg = responseHistoryHolder.getDermStatusMessage();
			if (msg != null) {
				TextView dermStatusMessage = (TextView) findViewById(R.id.dermStatusMessage);
				dermStatusMessage.setText(msg);
			}
			LinearLayout parentLayout = (LinearLayout) findViewById(R.id.layoutRowHolder);
			boolean isLockedByOther = false;
			if (responseHistoryHolder.isLocked()) {
				// A locked case is editable only by the user it is locked to. The current user id
				// is compared with the working dermatologist id, ignoring case.
				if (ApplicationData.sUserID.equalsIgnoreCase(responseHistoryHolder.getWorkingDermID())) {
					// draftCaseAnalysis is already set by the loop above, so the form built here
					// is prefilled from the draft. The hidden header comes first, followed by the
					// question rows in param order.
					List<View> lineLayouts = new GetCustomeElements().getView();
					for (int i = 0; i < lineLayouts.size(); i++) {
						parentLayout.addView(lineLayouts.get(i));
					}
				} else {
					isLockedByOther = true;
				}

			} else {
				List<View> lineLayouts = new GetCustomeElements().getView();
				for (int i = 0; i < lineLayouts.size(); i++) {
					parentLayout.addView(lineLayouts.get(i));
				}
			}

			LinearLayout caseSubmitLayout = (LinearLayout) findViewById(R.id.caseSubmitLayout);
			if (!isLockedByOther) {
				caseSubmitLayout.setVisibility(View.VISIBLE);
				TextView greenButtonText = (TextView) caseSubmitLayout.findViewById(R.id.greenButtonText);
				greenButtonText.setText(R.string.submit);
				// The submit click only records the intent and posts a message. Validation and the
				// confirmation happen in saveDermResponse.
				caseSubmitLayout.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (caseID != null && !"".equals(caseID)) {
							// action is a field read later by saveDermResponse, SubmitDermResponse
							// and onDermCaseResponseReceived, so it must be set before the message
							// is posted.
							action = "Answered";
							handler.sendEmptyMessage(SAVE_DERM_RESPONSE);
						}

					}
				});
				LinearLayout saveLayout = (LinearLayout) findViewById(R.id.saveLayout);

				saveLayout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (caseID != null && !"".equals(caseID)) {
							// A draft skips the required-field check in saveDermResponse, because
							// that check runs only for "Answered".
							action = "Draft";
							handler.sendEmptyMessage(SAVE_DERM_RESPONSE);
						}
					}
				});

			} else {
				caseSubmitLayout.setVisibility(View.GONE);

			}
			LinearLayout deleteLayout = (LinearLayout) findViewById(R.id.deleteLayout);
			LinearLayout saveDraftLayout = (LinearLayout) findViewById(R.id.saveLayout);
			if (!isLockedByOther) {
				deleteLayout.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						ProfileHolder profileHolder = ProfileHolder.getInstance();
						UserProfile profile = profileHolder.getUserProfile();
						UserTypes type = profile.getType();
						// Only dermatologists or residents on a locked case get the unlock
						// confirmation. For anyone else the click does nothing.
						if ((type == UserTypes.Dermatologist || type == UserTypes.Resident)
								&& responseHistoryHolder.isLocked()) {
							showConfirmDialog(getString(R.string.unlock_case_msg), UNLOCK_CASE_REQUEST);

						}

					}
				});
			} else {
				// When another user holds the lock, the case becomes view-only. Submit was already
				// hidden above, and here delete and save are hidden and the view-only notice is
				// shown.
				deleteLayout.setVisibility(View.GONE);
				saveDraftLayout.setVisibility(View.GONE);

				TextView tv = (TextView) findViewById(R.id.viewonlycase);
				tv.setVisibility(View.VISIBLE);
			}
		} else {
			// A closed case shows only the histories. The actions, the submit button and the
			// status message are all hidden.
			LinearLayout statuslayout = (LinearLayout) findViewById(R.id.save_delete_action_layout);
			statuslayout.setVisibility(View.GONE);

			LinearLayout caseSubmitLayout = (LinearLayout) findViewById(R.id.caseSubmitLayout);
			caseSubmitLayout.setVisibility(View.GONE);

			TextView dermStatusMessage = (TextView) findViewById(R.id.dermStatusMessage);
			dermStatusMessage.setVisibility(View.GONE);

		}
		// Both history groups go into layoutRowHolder after the form, resident first.
		addResidentHistoryList(residentResponseHistoryList);
		addDermHistoryList(dermatResponseHistoryList);

	}

	/**
	 * Puts every dermatologist response into one collapsible group at the end of layoutRowHolder.
	 * The header counts the list, which handleDermLayout and USE_EDITED_RESPONSE fill without
	 * nulls. The group is added even when the list is empty, with the header showing "(0)".
	 */
	private void addDermHistoryList(List<CaseAnalysis> dermatResponseHistoryList) {

		LayoutInflater inflater = getLayoutInflater();
		LinearLayout historyHolder = (LinearLayout) inflater.inflate(R.layout.response_history_holer, null);
		final LinearLayout groupHeader = (LinearLayout) historyHolder.findViewById(R.id.history_groupHeader);
		final LinearLayout groupData = (LinearLayout) historyHolder.findViewById(R.id.history_groupData);
		for (int i = 0; i < dermatResponseHistoryList.size(); i++) {
			CaseAnalysis analysis = dermatResponseHistoryList.get(i);
			if (analysis != null) {
				groupData.addView(getCaseAnalysisRow(analysis));
				inflater.inflate(R.layout.vertical_seperater_row, groupData);
			}
		}
		// Sets the information to group header

		TextView textViewGroup = (TextView) groupHeader.findViewById(R.id.textViewGroup);
		textViewGroup.setText(UserTypes.Dermatologist.name() + " " + getString(R.string.response_history) + " ("
				+ dermatResponseHistoryList.size() + ")");

		groupHeader.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (groupData.getVisibility() == View.VISIBLE) {
					groupData.setVisibility(View.GONE);
				} else {
					groupData.setVisibility(View.VISIBLE);
				}
			}
		});

		LinearLayout parentLayout = (LinearLayout) findViewById(R.id.layoutRowHolder);
		parentLayout.addView(historyHolder);

	}

	/**
	 * Builds the collapsible resident history like addDermHistoryList. It adds one extra step: a
	 * user logged in as DERMAT gets an edit button after each resident tile while the case is
	 * open. Confirming an edit rebuilds the form prefilled from that resident's answers through
	 * USE_EDITED_RESPONSE. Other users get no edit buttons.
	 */
	private void addResidentHistoryList(List<CaseAnalysis> residentResponseHistoryList) {

		LayoutInflater inflater = getLayoutInflater();
		LinearLayout historyHolder = (LinearLayout) inflater.inflate(R.layout.response_history_holer, null);
		final LinearLayout groupHeader = (LinearLayout) historyHolder.findViewById(R.id.history_groupHeader);
		final LinearLayout groupData = (LinearLayout) historyHolder.findViewById(R.id.history_groupData);
		for (int i = 0; i < residentResponseHistoryList.size(); i++) {
			CaseAnalysis analysis = residentResponseHistoryList.get(i);
			if (analysis != null) {
				groupData.addView(getCaseAnalysisRow(analysis));
				inflater.inflate(R.layout.vertical_seperater_row, groupData);
			}

			LinearLayout editResponseButton = (LinearLayout) inflater.inflate(R.layout.edit_response_button, null);
			LinearLayout editButton = (LinearLayout) editResponseButton.findViewById(R.id.editButton);
			// The login type is compared with DERMAT by enum name, ignoring case.
			if (ApplicationData.sUserType.name().equalsIgnoreCase(LoginUserType.DERMAT.name())) {
				ResponseHistoryHolder responseHistoryHolder = ResponseHistoryHolder.getInstance();
				if (!responseHistoryHolder.getCaseState().equalsIgnoreCase("Closed")) {
					// The tag carries this tile's analysis, so the click knows which response to
					// load.
					editButton.setTag(analysis);
					editButton.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							showConfirmEditDialog((CaseAnalysis) v.getTag());
						}
					});
					groupData.addView(editResponseButton);
				} else {
					editResponseButton.setVisibility(View.GONE);
				}

			}
		}
		// Sets the information to group header

		TextView textViewGroup = (TextView) groupHeader.findViewById(R.id.textViewGroup);
		textViewGroup.setText(UserTypes.Resident.name() + " " + getString(R.string.response_history) + " ("
				+ residentResponseHistoryList.size() + ")");

		groupHeader.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (groupData.getVisibility() == View.VISIBLE) {
					groupData.setVisibility(View.GONE);
				} else {
					groupData.setVisibility(View.VISIBLE);
				}
			}
		});

		LinearLayout parentLayout = (LinearLayout) findViewById(R.id.layoutRowHolder);
		parentLayout.addView(historyHolder);

	}

	/**
	 * A plain message dialog whose OK button only closes it. It is used for the
	 * missing-required-field message. The overload taking a message code sends that code on OK
	 * instead.
	 */
	public void showNotificationDialog(Context context, String msg) {
		AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.setMessage(msg);

		dialog.setButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();

			}
		});
		dialog.show();
	}

	/**
	 * Shows the result of an unlock or close, then leaves the screen on OK. The parent activity
	 * handles back, the result is set to OK, and this activity finishes. getParent() must be
	 * non-null, so this screen is expected to run inside a parent activity.
	 */
	public void showCaseStatusMessage(Context context, String msg) {

		AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.setMessage(msg);

		dialog.setButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
				getParent().onBackPressed();
				setResult(RESULT_OK);
				finish();
			}
		});
		dialog.show();

	}

	/**
	 * The answers read from the form. saveDermResponse fills it, and SubmitDermResponse sends its
	 * contents from a background thread.
	 */
	List<Param> caseParam = new ArrayList<Param>();
	/**
	 * "Answered" for a submit or "Draft" for a save. It is "" until a button is clicked.
	 * saveDermResponse, SubmitDermResponse and onDermCaseResponseReceived all read it.
	 */
	String action = "";

	/**
	 * Reads the form back into caseParam. Each child of layoutRowHolder is matched to a question
	 * by id. A row reader for the question's data type is bound to the input view and returns a
	 * Param with the entered value. On a submit, the first blank required question stops the
	 * collection, empties caseParam and posts SHOW_BLANK_FILED_MSG, and nothing is sent. Otherwise
	 * the user is asked to confirm, and confirming starts the upload.
	 */
	public void saveDermResponse() {
		boolean callUpload = true;
		LinearLayout parentLayout = (LinearLayout) findViewById(R.id.layoutRowHolder);
		int count = parentLayout.getChildCount();
		// caseParam is a shared field that isDermFormEmpty also clears. SubmitDermResponse sends
		// whatever it holds when the confirmation is accepted.
		caseParam.clear();
		QuestionsHolder questionsHolder = QuestionsHolder.getInstance();
		List<Param> paramList = questionsHolder.getParamList();

		for (int i = 0; i < count; i++) {
			LinearLayout questionRow = (LinearLayout) parentLayout.getChildAt(i);

			for (Param detailedParam : paramList) {
				// Children whose ids match no question, such as the hidden header and the history
				// groups, are passed over.
				if (detailedParam.getId() == questionRow.getId()) {
					FieldType type = detailedParam.getType();
					Param filledParam = null;
					if (type != null) {
						FieldDataTypes dataTypes = type.getDataType();
						LinearLayout optionsLayout = (LinearLayout) questionRow.findViewById(R.id.optionsLayout);
						// The first child of optionsLayout is the input view added in
						// getQuestionsListForDerm. The reader class chosen for each data type must
						// match the one that built the view; for example, radio questions use
						// RowTypeBoolean in both places.
						View view = optionsLayout.getChildAt(0);
						IRunTimeUI row;
						switch (dataTypes) {
						case string:
							row = new RowTypeString();
							row.setView(view);
							row.setParam(detailedParam);
							filledParam = row.getValues();
							break;
						case integer:
							row = new RowTypeInteger();
							row.setView(view);
							row.setParam(detailedParam);
							filledParam = row.getValues();
							break;

						case decimal:
							row = new RowTypeDecimal();
							row.setView(view);
							row.setParam(detailedParam);
							filledParam = row.getValues();
							break;
						case boolean_tf:
							row = new RowTypeBooleanTrueFalse();
							row.setView(view);
							row.setParam(detailedParam);
							filledParam = row.getValues();
							break;
						case boolean_yn:
							row = new RowTypeBooleanYesNo();
							row.setView(view);
							row.setParam(detailedParam);
							filledParam = row.getValues();
							break;
						case choice_multiselect_list:
							row = new RowTypeMultiSelectList();
							row.setView(view);
							row.setParam(detailedParam);
							filledParam = row.getValues();
							break;
						case choice_multiselect_checkbox:
							row = new RowTypeMultiCheckBox();
							row.setView(view);
							row.setParam(detailedParam);
							filledParam = row.getValues();
							break;
						case choice_singleselect_radio:
							row = new RowTypeBoolean();
							row.setView(view);
							row.setParam(detailedParam);
							filledParam = row.getValues();
							break;
						case choice_singleselect_checkbox:
							row = new RowTypeSingleCheckBox();
							row.setView(view);
							row.setParam(detailedParam);
							filledParam = row.getValues();
							break;
						default:
							break;
						}
						// "Answered".endsWith("Draft") is false, so blank required answers stop
						// only a submit, never a draft. Example: a blank required question on
						// submit shows that question's text in the warning.
						if (detailedParam.isRequirement() && filledParam.getValue().equals("")
								&& "Answered".endsWith(action)) {
							callUpload = false;
							caseParam.clear();

							Bundle bundle = new Bundle();
							bundle.putString("BLANK_FILED", detailedParam.getDisplayString() + "");
							Message message = new Message();
							message.setData(bundle);
							message.what = SHOW_BLANK_FILED_MSG;
							handler.sendMessage(message);

							// This break leaves the question search. The callUpload check below
							// then stops reading the remaining rows.
							break;
						} else {
							caseParam.add(filledParam);
						}
					}
					// Once the matching question is found, the search stops, so each row adds at
					// most one Param.
					break;
				}
			}
			if (!callUpload) {
				break;
			}

		}

		if (callUpload) {
			if ("Draft".equals(action)) {
				// Nothing is sent yet. Confirming posts SUBMIT_CASE_RESPONSE, which starts
				// SubmitDermResponse with the current caseParam and action.
				showConfirmDialog(getString(R.string.msg_want_to_draft_the_case), SUBMIT_CASE_RESPONSE);
			} else {
				// The submit confirmation also posts SUBMIT_CASE_RESPONSE. The message text is the
				// only difference from the draft case.
				showConfirmDialog(getString(R.string.msg_want_to_submit_case), SUBMIT_CASE_RESPONSE);
			}
		}

	}

	/**
	 * Handles the reply to a profile request. The helper can call it, and FetchUserProfileTask
	 * calls it with ("", "") when the call could not be made. Only a "HTTP/1.1 200 OK" status with
	 * a body that parses and response code "0" opens UserProfileScreen, with the profile under
	 * "PROFILE" in a "BUNDLE" extra. The session-timeout code posts the timeout dialog. Every path
	 * ends by hiding the loading dialog.
	 */
	@Override
	public void onUserProfileResponse(String resMessage, String data) {

		if (resMessage.equalsIgnoreCase("HTTP/1.1 200 OK")) {
			if (data != null && !"".equals(data)) {

				XStream xStream = createResponseXStream();
				// The aliases map the reply's element names to classes, and the permissions from
				// createResponseXStream still limit what can be built.
				xStream.alias("UserProfileResponse", UserProfileResponse.class);
				xStream.alias("ResponseHeader", ResponseHeaderType.class);
				xStream.alias("UserProfile", UserProfile.class);
				UserProfileResponse profileResponse = null;
				try {
					profileResponse = (UserProfileResponse) xStream.fromXML(data);
				} catch (Exception e) {
					// A reply that is not a profile response, such as an error page, opens nothing.
				}

				if (profileResponse != null) {
					ResponseHeaderType responseHeader = profileResponse.getResponseHeader();
					if (responseHeader != null) {
						if (responseHeader.getResponseCode().equals("0")) {

							UserProfile profile = profileResponse.getUserProfile();

							Bundle bundle = new Bundle();
							// The profile is passed as a Serializable, so the next screen receives
							// it inside the bundle.
							bundle.putSerializable("PROFILE", profile);

							Intent intent = new Intent(this, UserProfileScreen.class);
							intent.putExtra("BUNDLE", bundle);
							startActivity(intent);
						} else if (responseHeader.getResponseCode().equals(VignetHttpHelper.SESSION_TIMEOUT_CODE)) {
							handler.sendEmptyMessage(SHOW_SESSION_TIMEOUT_DIALOG);
						}
					}
				}
			}
		}
		handler.sendEmptyMessage(HIDE_LOADING_DIALOG);

	}

	/**
	 * Handles the reply to the close request. The loading dialog is hidden first, whatever the
	 * outcome. Response code "0" posts SHOW_CASE_CLOSED_MSG, which reports the closure and leaves
	 * the screen. An empty status, as passed when no connection was made, just returns.
	 */
	@Override
	public void onUpdateCaseResponseReceived(String resMessage, String data) {
		handler.sendEmptyMessage(HIDE_LOADING_DIALOG);

		if (resMessage != null && !"".equals(resMessage)) {
			if (resMessage.trim().equalsIgnoreCase("HTTP/1.1 200 OK")) {
				if (data != null && !"".equals(data)) {

					XStream xStream = createResponseXStream();
					xStream.alias("UpdateCaseResponse", UpdateCaseResponse.class);
					UpdateCaseResponse updateCaseResponse = null;
					try {
						updateCaseResponse = (UpdateCaseResponse) xStream.fromXML(data);
					} catch (Exception e) {
						// A reply that is not an update response, such as an error page, closes nothing.
					}
					if (updateCaseResponse != null) {
						ResponseHeaderType responseHeader = updateCaseResponse.getResponseHeader();
						if (responseHeader != null) {
							if (responseHeader.getResponseCode().equalsIgnoreCase("0")) {
								handler.sendEmptyMessage(SHOW_CASE_CLOSED_MSG);

							} else if (responseHeader.getResponseCode().equalsIgnoreCase(VignetHttpHelper.SESSION_TIMEOUT_CODE)) {
								handler.sendEmptyMessage(SHOW_SESSION_TIMEOUT_DIALOG);

							}
						}
					}
				}

			}
		}
	}

	/**
	 * Builds one row for each question param with formID 2, using a reader class per data type.
	 * Before building, it writes the prefill values onto the shared Param objects in
	 * QuestionsHolder. With a draft, each formID 2 question gets the draft's value for the same
	 * id, with tabs and newlines removed, and questions the draft lacks keep their previous value.
	 * Without a draft, all params are reset to "". It also refills childIdList in the same order
	 * as the returned rows.
	 */
	private List<LinearLayout> getQuestionsListForDerm() {
		List<LinearLayout> viewList = new ArrayList<LinearLayout>();

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		QuestionsHolder questionsHolder = QuestionsHolder.getInstance();
		List<Param> paramList = questionsHolder.getParamList();

		if (draftCaseAnalysis != null) {
			List<Param> draftParamList = draftCaseAnalysis.getDermResponse();
			for (int i = 0; i < paramList.size(); i++) {

				Param param = paramList.get(i);
				if (param.getFormID() == 2) {
					for (int j = 0; j < draftParamList.size(); j++) {
						if (param.getId() == draftParamList.get(j).getId()) {
							String value = draftParamList.get(j).getValue();
							if (value != null) {
								value = value.replaceAll("\t", "");
								value = value.replaceAll("\n", "");
							}
							param.setValue(value);
						}
					}
				}
			}
		} else {
			for (int i = 0; i < paramList.size(); i++) {

				Param param = paramList.get(i);
				param.setValue("");
			}
		}

		// childIdList is rebuilt together with the row list, so index i of both refers to the same
		// question. The header's click toggle relies on this.
		if (childIdList != null) {
			childIdList.clear();
		} else {
			childIdList = new ArrayList<Integer>();
		}
		for (int i = 0; i < paramList.size(); i++) {

			Param param = paramList.get(i);
			if (param != null) {

				if (param.getFormID() == 2) {
					LinearLayout questionRow = (LinearLayout) inflater.inflate(R.layout.pcp_question_hoder_row, null);
					LinearLayout optionsLayout = (LinearLayout) questionRow.findViewById(R.id.optionsLayout);

					TextView txtQuestion = (TextView) questionRow.findViewById(R.id.tstQuestion);
					boolean isRequired = param.isRequirement();
					if (isRequired) {
						TextView txtAsterics = (TextView) questionRow.findViewById(R.id.txtAsterics);
						txtAsterics.setVisibility(View.VISIBLE);
					}
					txtQuestion.setText(param.getDisplayString());

					FieldType type = param.getType();

					FieldDataTypes dataTypes = type == null ? null : type.getDataType();
					if (type != null) {
						switch (dataTypes) {
						case string:
							// Free-text answers use a multi-line input fixed at three lines. The
							// casts assume RowTypeString returns an EditText.
							View row = new RowTypeString().getView(this, param, true);
							((EditText) row).setSingleLine(false);
							((EditText) row).setLines(3);
							((EditText) row).setMaxLines(3);
							optionsLayout.addView(row);
							break;
						case integer:
							optionsLayout.addView(new RowTypeInteger().getView(this, param, true));
							break;

						case decimal:
							optionsLayout.addView(new RowTypeDecimal().getView(this, param, true));
							break;
						case boolean_tf:
							optionsLayout.addView(new RowTypeBooleanTrueFalse().getView(this, param, true));
							break;
						case boolean_yn:
							optionsLayout.addView(new RowTypeBooleanYesNo().getView(this, param, true));
							break;
						case choice_multiselect_list:
							optionsLayout.addView(new RowTypeMultiSelectList().getView(this, param, true));
							break;
						case choice_multiselect_checkbox:
							optionsLayout.addView(new RowTypeMultiCheckBox().getView(this, param, true));
							break;
						case choice_singleselect_radio:
							optionsLayout.addView(new RowTypeBoolean().getView(this, param, true));
							break;
						case choice_singleselect_checkbox:
							optionsLayout.addView(new RowTypeSingleCheckBox().getView(this, param, true));
							break;
						default:
							break;
						}
					}
					// The row id is the param id. saveDermResponse and isDermFormEmpty match each
					// child of layoutRowHolder to its question by this id, so ids must be unique
					// among the rows.
					questionRow.setId(param.getId());
					childIdList.add(param.getId());
					viewList.add(questionRow);
					// The separator is attached inside the question row, so it is shown and hidden
					// together with its row.
					inflater.inflate(R.layout.vertical_seperater_row, questionRow);
				}

			}
		}

		return viewList;
	}

	/**
	 * Sends caseParam with action and caseID through DermResponseHelper, off the UI thread. If the
	 * call cannot be made, onDermCaseResponseReceived gets ("", ""), which shows nothing because
	 * it is not "Success". Without a network, a toast is shown through runOnUiThread, since
	 * doInBackground does not run on the UI thread. The loading dialog is shown before the work
	 * and hidden afterwards.
	 */
	class SubmitDermResponse extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			if (ApplicationData.isNetworkConnected(CaseResponseActivity.this)) {
				DermResponseHelper helper = new DermResponseHelper(caseParam, action, caseID,
						CaseResponseActivity.this);
				boolean connected = helper.call();
				if (!connected) {
					onDermCaseResponseReceived("", "");
				}

			} else {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(CaseResponseActivity.this, getString(R.string.network_error), Toast.LENGTH_SHORT)
								.show();
					}
				});
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			handler.sendEmptyMessage(SHOW_LOADING_DIALOG);

		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			handler.sendEmptyMessage(HIDE_LOADING_DIALOG);

		}

	}

	class GetCustomeElements {
		// Builds the hidden group header followed by the question rows for the derm response form
		public List<View> getView() {
			// The header container is inflated with its header hidden. It is returned first, ahead
			// of the question rows.
			LinearLayout convertView = (LinearLayout) getLayoutInflater().inflate(R.layout.case_details_data, null);
			LinearLayout groupHeader = (LinearLayout) convertView.findViewById(R.id.groupHeader);
			groupHeader.setVisibility(View.GONE);

			final LinearLayout groupData = (LinearLayout) convertView.findViewById(R.id.groupData);

			final List<LinearLayout> viewList = getQuestionsListForDerm();

			List<View> fullViewList = new ArrayList<View>();

			fullViewList.add(convertView);
			fullViewList.addAll(viewList);

			// Tapping the container shows or hides each question row whose id matches childIdList
			// at the same index, and toggles the container's own data area.
			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The loop uses childIdList's size and reads viewList by the same index. Both
					// lists come from the same getQuestionsListForDerm call, so they have equal
					// length.
					for (int i = 0; i < childIdList.size(); i++) {
						View view = viewList.get(i);
						if (view.getId() == childIdList.get(i)) {
							if (view.getVisibility() == View.VISIBLE) {
								view.setVisibility(View.GONE);
							} else {
								view.setVisibility(View.VISIBLE);
							}
						}
					}

					if (groupData.getVisibility() == View.VISIBLE) {
						groupData.setVisibility(View.GONE);
					} else {
						groupData.setVisibility(View.VISIBLE);
					}
				}
			});
			return fullViewList;
		}

		// This Method handle some operation of group three
		public void handleGroupThree(View convertView) {
			// Titles the header with the case-details string and makes it toggle the data area.
			// The null checks skip layouts that lack these views.
			final LinearLayout groupHeader = (LinearLayout) convertView.findViewById(R.id.groupHeader);
			final LinearLayout groupData = (LinearLayout) convertView.findViewById(R.id.groupData);

			if (groupHeader != null) {
				LinearLayout layout = (LinearLayout) groupHeader.findViewById(R.id.exlistGroupLayout);
				if (layout != null) {
					// Sets the information to group Three

					TextView textViewGroup = (TextView) layout.findViewById(R.id.textViewGroup);
					textViewGroup.setText(getString(R.string.case_details));

					groupHeader.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {

							if (groupData.getVisibility() == View.VISIBLE) {
								groupData.setVisibility(View.GONE);
							} else {
								groupData.setVisibility(View.VISIBLE);
							}
						}
					});

				}

			}

		}
	}

	/**
	 * Decides how to leave the screen. PCP users and closed cases leave at once. For an open case,
	 * an empty form leaves without a prompt. If this screen opened the case unlocked, it sends an
	 * unlock request first, and the screen is left from the OK of the unlock message. A form with
	 * any answer asks before discarding.
	 */
	@Override
	public void onBackPressed() {
		ProfileHolder profileHolder = ProfileHolder.getInstance();
		UserProfile profile = profileHolder.getUserProfile();
		UserTypes type = profile.getType();
		if (type == UserTypes.PCP) {
			getParent().onBackPressed();
			setResult(RESULT_OK);
			finish();
		} else {

			ResponseHistoryHolder responseHistoryHolder = ResponseHistoryHolder.getInstance();
			if (responseHistoryHolder.getCaseState().equalsIgnoreCase("Closed")) {
				getParent().onBackPressed();
				setResult(RESULT_OK);
				finish();
			} else {
				// isDermFormEmpty() is true when the form is empty, so the screen is left without
				// a prompt only when nothing was typed.
				if (isDermFormEmpty()) {

					// A static flag set by CaseDetailsActivity. When the case was already locked
					// before this screen opened, the screen leaves without unlocking it.
					if (!CaseDetailsActivity.isOriginallyLock) {
						handler.sendEmptyMessage(UNLOCK_CASE_REQUEST);
					} else {
						getParent().onBackPressed();
						setResult(RESULT_OK);
						finish();

					}
				} else {
					showConfirmCloseDialog();
				}
			}

		}

	}

	/**
	 * Ids of the question rows in build order. It stays null until getQuestionsListForDerm first
	 * runs.
	 */
	List<Integer> childIdList;

	/**
	 * Reads every question row the same way saveDermResponse does and returns false if any answer
	 * has length above zero. It also empties caseParam.
	 */
	public boolean isDermFormEmpty() {

		boolean isEmpty = true;
		LinearLayout parentLayout = (LinearLayout) findViewById(R.id.layoutRowHolder);
		int count = parentLayout.getChildCount();
		caseParam.clear();
		QuestionsHolder questionsHolder = QuestionsHolder.getInstance();
		List<Param> paramList = questionsHolder.getParamList();

		for (int i = 0; i < count; i++) {
			LinearLayout questionRow = (LinearLayout) parentLayout.getChildAt(i);
			for (Param detailedParam : paramList) {
				if (detailedParam.getId() == questionRow.getId()) {
					FieldType type = detailedParam.getType();
					Param filledParam = null;
					// A question with no type is skipped, so its row counts as empty.
					if (type == null) {
						continue;
					}

					FieldDataTypes dataTypes = type.getDataType();

					LinearLayout optionsLayout = (LinearLayout) questionRow.findViewById(R.id.optionsLayout);
					View view = optionsLayout.getChildAt(0);

					IRunTimeUI row;
					switch (dataTypes) {
					case string:
						row = new RowTypeString();
						row.setView(view);
						row.setParam(detailedParam);
						filledParam = row.getValues();
						break;
					case integer:
						row = new RowTypeInteger();
						row.setView(view);
						row.setParam(detailedParam);
						filledParam = row.getValues();
						break;

					case decimal:
						row = new RowTypeDecimal();
						row.setView(view);
						row.setParam(detailedParam);
						filledParam = row.getValues();
						break;
					case boolean_tf:
						row = new RowTypeBooleanTrueFalse();
						row.setView(view);
						row.setParam(detailedParam);
						filledParam = row.getValues();

						break;
					case boolean_yn:
						row = new RowTypeBooleanYesNo();
						row.setView(view);
						row.setParam(detailedParam);
						filledParam = row.getValues();
						break;
					case choice_multiselect_list:
						row = new RowTypeMultiSelectList();
						row.setView(view);
						row.setParam(detailedParam);
						filledParam = row.getValues();
						break;
					case choice_multiselect_checkbox:
						row = new RowTypeMultiCheckBox();
						row.setView(view);
						row.setParam(detailedParam);
						filledParam = row.getValues();
						break;
					case choice_singleselect_radio:
						row = new RowTypeBoolean();
						row.setView(view);
						row.setParam(detailedParam);
						filledParam = row.getValues();
						break;
					case choice_singleselect_checkbox:
						row = new RowTypeSingleCheckBox();
						row.setView(view);
						row.setParam(detailedParam);
						filledParam = row.getValues();
						break;
					default:
						break;
					}
					if (filledParam.getValue().length() > 0) {

						isEmpty = false;
						// The break leaves only the question search. Later rows are still read,
						// but isEmpty cannot become true again.
						break;
					}
				}
			}

		}

		return isEmpty;
	}

	/**
	 * Asks before discarding typed answers. The go_back button leaves the screen, sending an
	 * unlock request first unless the case was already locked. The ok button closes the dialog and
	 * keeps the user on the form.
	 */
	private void showConfirmCloseDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.warning))
				.setMessage(getString(R.string.msg_for_unsaved_derm_response_changes))
				.setPositiveButton(getString(R.string.go_back), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (!CaseDetailsActivity.isOriginallyLock) {
							handler.sendEmptyMessage(UNLOCK_CASE_REQUEST);
						} else {
							getParent().onBackPressed();
							setResult(RESULT_OK);
							finish();
						}

					}
				}).setNegativeButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				}).show();
	}

	/**
	 * Confirming posts USE_EDITED_RESPONSE with the chosen analysis in msg.obj. The handler then
	 * rebuilds the form from that analysis.
	 */
	private void showConfirmEditDialog(final CaseAnalysis caseAnalysis) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.warning)).setMessage(getString(R.string.edit_response))
				.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Message message = new Message();
						message.obj = caseAnalysis;
						message.what = USE_EDITED_RESPONSE;
						handler.sendMessage(message);

					}
				}).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

					}
				}).show();
	}

	/**
	 * Handles the unlock reply in the same way as the close reply. Response code "0" posts
	 * SHOW_CASE_UNLOCK_MSG, whose OK leaves the screen, and the timeout code posts the timeout
	 * dialog. Any other outcome only hides the loading dialog and keeps the user on the screen.
	 */
	@Override
	public void onCaseUnlockResponseReceived(String resMessage, String data) {
		handler.sendEmptyMessage(HIDE_LOADING_DIALOG);

		if (resMessage != null && !"".equals(resMessage)) {
			if (resMessage.trim().equalsIgnoreCase("HTTP/1.1 200 OK")) {
				if (data != null && !"".equals(data)) {

					XStream xstream = createResponseXStream();
					xstream.alias("CaseUnlockResponse", CaseUnlockResponse.class);
					CaseUnlockResponse unlockResponse = null;
					try {
						unlockResponse = (CaseUnlockResponse) xstream.fromXML(data);
					} catch (Exception e) {
						// A reply that is not an unlock response, such as an error page, is a failed unlock.
					}
					if (unlockResponse != null) {
						ResponseHeaderType responseHeader = unlockResponse.getResponseHeader();
						if (responseHeader != null) {
							if (responseHeader.getResponseCode().equalsIgnoreCase("0")) {
								handler.sendEmptyMessage(SHOW_CASE_UNLOCK_MSG);
							} else if (responseHeader.getResponseCode().equalsIgnoreCase(VignetHttpHelper.SESSION_TIMEOUT_CODE)) {
								handler.sendEmptyMessage(SHOW_SESSION_TIMEOUT_DIALOG);
							}
						}

					}
				}
			}
		}
	}

	// Shows a yes/no dialog that sends the given handler message on confirmation
	private void showConfirmDialog(String msg, final int action) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle(getString(R.string.warning)).setMessage(msg)
				.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Here action is the message-code parameter, not the field that holds
						// "Answered" or "Draft".
						handler.sendEmptyMessage(action);
					}
				}).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				}).show();
	}

	/**
	 * Can run on SubmitDermResponse's background thread, as the fallback call does, so the dialogs
	 * are shown through runOnUiThread. Only a "Success" status, ignoring case, shows anything. A
	 * draft gets the draft message, and a submit gets the resident or dermatologist wording based
	 * on the login type. OK then posts FINISH_ACTIVITY.
	 */
	@Override
	public void onDermCaseResponseReceived(String resMessage, String data) {
		if (resMessage.equalsIgnoreCase("Success")) {
			if ("Draft".equals(action)) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						showNotificationDialog(
								String.format(getString(R.string.msg_draft_derm_response), caseID + ""), FINISH_ACTIVITY);

					}
				});
			} else {

				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (ApplicationData.sUserType.name().equalsIgnoreCase(LoginUserType.RESIDENT.name())) {
							showNotificationDialog(
									String.format(getString(R.string.msg_submited_resi_response), caseID + ""),
									FINISH_ACTIVITY);
						} else {
							showNotificationDialog(
									String.format(getString(R.string.msg_submited_derm_response), caseID + ""),
									FINISH_ACTIVITY);
						}

					}
				});

			}

		}
	}

	/**
	 * Unlike the overload taking a Context, OK here sends the given message code. It is used with
	 * FINISH_ACTIVITY after a successful save or submit.
	 */
	public void showNotificationDialog(String msg, final int action) {
		AlertDialog dialog = new AlertDialog.Builder(CaseResponseActivity.this).create();
		dialog.setMessage(msg);

		dialog.setButton(CaseResponseActivity.this.getString(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

				handler.sendEmptyMessage(action);

			}
		});
		dialog.show();
	}

	/**
	 * Sends a request that moves caseID to Closed. It has no onPostExecute, so the loading dialog
	 * is hidden by onUpdateCaseResponseReceived. That method is called directly with ("", "") when
	 * the helper reports no connection.
	 */
	class UpdateCaseRequestTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			handler.sendEmptyMessage(SHOW_LOADING_DIALOG);

		}

		@Override
		protected Void doInBackground(Void... params) {
			UpdateCaseRequest updateCaseRequest = new UpdateCaseRequest(caseID, null, CaseAction.Closed.name());
			UpdateCaseHelper updateCaseHelper = new UpdateCaseHelper(updateCaseRequest, CaseResponseActivity.this);
			boolean connected = updateCaseHelper.call();
			if (!connected) {
				onUpdateCaseResponseReceived("", "");
			}
			return null;
		}

	}

	/**
	 * Sends an unlock request for caseID. As with the close task, the loading dialog is hidden by
	 * onCaseUnlockResponseReceived, which is called directly with ("", "") when no connection was
	 * made.
	 */
	class UnlockCaseTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			handler.sendEmptyMessage(SHOW_LOADING_DIALOG);

		}

		@Override
		protected Void doInBackground(Void... params) {
			CaseUnlockRequest caseUnlockRequest = new CaseUnlockRequest(caseID);
			CaseUnlockHelper caseUnlockHelper = new CaseUnlockHelper(caseUnlockRequest, CaseResponseActivity.this);
			boolean connected = caseUnlockHelper.call();
			if (!connected) {
				onCaseUnlockResponseReceived("", "");
			}
			return null;
		}

	}

	/**
	 * Fetches the profile of the user id passed as the only argument. FETCH_PROFILE_REQUEST
	 * supplies it after checking it is non-empty. onUserProfileResponse hides the loading dialog.
	 */
	class FetchUserProfileTask extends AsyncTask<String, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			handler.sendEmptyMessage(SHOW_LOADING_DIALOG);

		}

		@Override
		protected Void doInBackground(String... params) {
			UserProfileRequest profileRequest = new UserProfileRequest(params[0]);
			UserProfileHelper profileHelper = new UserProfileHelper(profileRequest, CaseResponseActivity.this);
			boolean connected = profileHelper.call();

			if (!connected) {
				onUserProfileResponse("", "");
			}
			return null;
		}

	}

	/**
	 * Created during activity construction without a Looper argument, so it is bound to the main
	 * thread and handleMessage runs there. This is why background callbacks post codes here for
	 * any UI work.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle bundle = msg.getData();
			switch (msg.what) {
			case SHOW_LOADING_DIALOG:
				mProgressDialog = ProgressDialog.show(CaseResponseActivity.this, "", getResources().getString(
						R.string.loading));
				break;
			case HIDE_LOADING_DIALOG:
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
				}

				break;
			case UPDATE_CASE_REQUEST:
				new UpdateCaseRequestTask().execute();
				break;
			case UNLOCK_CASE_REQUEST:
				new UnlockCaseTask().execute();
				break;

			case FETCH_PROFILE_REQUEST:

				if (bundle != null) {
					String userId = bundle.getString("USER_ID");
					if (userId != null && !"".equals(userId)) {
						if (ApplicationData.isNetworkConnected(CaseResponseActivity.this)) {
							new FetchUserProfileTask().execute(userId);
						} else {
							Toast.makeText(CaseResponseActivity.this, getString(R.string.network_error),
									Toast.LENGTH_SHORT).show();
						}
					}
				}

				break;

			case SHOW_USER_RESPONSE:

				if (bundle != null) {
					String responseText = bundle.getString("MESSAGE");
					if (responseText != null) {
						ApplicationData.showMessageDialog(CaseResponseActivity.this, responseText);
					}
				}

				break;
			case SHOW_CASE_UNLOCK_MSG:

				String caseUnlockedText = String.format(getString(R.string.msg_case_id_unlocked), caseID);
				showCaseStatusMessage(CaseResponseActivity.this, caseUnlockedText);

				break;

			case SHOW_CASE_CLOSED_MSG:

				String caseClosedText = String.format(getString(R.string.msg_case_id_closed), caseID);
				showCaseStatusMessage(CaseResponseActivity.this, caseClosedText);

				break;

			case SHOW_SESSION_TIMEOUT_DIALOG:

				// The loading dialog is hidden before the timeout dialog is shown on the parent
				// activity.
				handler.sendEmptyMessage(HIDE_LOADING_DIALOG);
				ApplicationData.showSessionTimeOutDialog(getParent());

				break;
			case SHOW_BLANK_FILED_MSG:
				if (bundle != null) {
					String displayText = bundle.getString("BLANK_FILED");
					if (displayText != null) {
						// The blank question's text is passed as the middle format argument,
						// between two pairs of single quotes.
						String formattedString = String.format(getString(R.string.msg_mandetory_fields), "''", displayText
								+ "", "''");

						showNotificationDialog(CaseResponseActivity.this, formattedString);

					}
				}

				break;
			case SAVE_DERM_RESPONSE:
				saveDermResponse();
				break;
			case SUBMIT_CASE_RESPONSE:
				new SubmitDermResponse().execute();
				break;
			case FINISH_ACTIVITY:

				// Opens the case list and finishes the parent activity that hosts this screen.
				startActivity(new Intent(CaseResponseActivity.this, CaseListActivity.class));
				getParent().finish();

				break;
			case USE_EDITED_RESPONSE:

				// Rebuilds the form from the resident response picked for editing. layoutRowHolder
				// is cleared, and the history is split again with drafts left out. The chosen
				// analysis becomes draftCaseAnalysis so the new rows are prefilled from its
				// answers. Buttons and the status message outside layoutRowHolder keep their
				// current state.
				LinearLayout parentLayout = (LinearLayout) findViewById(R.id.layoutRowHolder);
				parentLayout.removeAllViews();
				ResponseHistoryHolder responseHistoryHolder = ResponseHistoryHolder.getInstance();
				ResponseHistory responseHistory = responseHistoryHolder.getResponseHistory();

				List<CaseAnalysis> residentResponseHistoryList = new ArrayList<CaseAnalysis>();
				List<CaseAnalysis> dermatResponseHistoryList = new ArrayList<CaseAnalysis>();

				if (responseHistory != null) {
					List<CaseAnalysis> caseAnalysisList = responseHistory.getCaseAnalysis();
					if (caseAnalysisList != null) {
						for (int i = 0; i < caseAnalysisList.size(); i++) {
							CaseAnalysis caseAnalysis = caseAnalysisList.get(i);
							if (caseAnalysis != null && !caseAnalysis.isIsDraft()) {
								String userTypes = caseAnalysis.getUserType();
								if (userTypes.equalsIgnoreCase(UserTypes.Dermatologist.name())) {
									dermatResponseHistoryList.add(caseAnalysis);
								} else if (userTypes.equalsIgnoreCase(UserTypes.Resident.name())) {
									residentResponseHistoryList.add(caseAnalysis);
								}
							}
						}
					}
				}

				// This must be set before GetCustomeElements builds the rows, because
				// getQuestionsListForDerm reads the prefill values from it.
				draftCaseAnalysis = (CaseAnalysis) msg.obj;

				// The same edit rule as handleDermLayout applies: the form is rebuilt only when
				// the case is unlocked or locked to the current user.
				if (!responseHistoryHolder.isLocked()
						|| ApplicationData.sUserID.equalsIgnoreCase(responseHistoryHolder.getWorkingDermID())) {
					List<View> lineLayouts = new GetCustomeElements().getView();
					for (int i = 0; i < lineLayouts.size(); i++) {
						parentLayout.addView(lineLayouts.get(i));
					}
				}

				addResidentHistoryList(residentResponseHistoryList);
				addDermHistoryList(dermatResponseHistoryList);

				break;
			default:
				break;
			}

		}

	};

}
