/*
 * Shows the case-list options screen and hands the user's choice back to the activity that started
 * it, as a result Intent whose "BUNDLE" extra carries a SEARCH_TYPE of KEYWORD, CASEID or FILTER.
 * onCreate inflates options_layout into the shared aad_main frame. handleUI then wires the two
 * search boxes and the filter rows, and hides the rows the current user's role from ProfileHolder
 * does not use. A row tap goes through onClickListener, which highlights the row and posts a
 * message to handler; handler calls setCaseFilterAndFinish, which maps the role and row to a
 * FilterTypes name and a label.
 */
package org.lordator.accessderm;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import java.util.ArrayList;
import java.util.List;

import org.lordator.accessderm.xml.caselist.FilterTypes;
import org.lordator.accessderm.xml.common.UserTypes;

public class OptionsActivity extends Activity {

	/**
	 * Message codes for handler's what field; FETCH_CASE_LIST_BY_TYPE is 0, which is also the what
	 * of a freshly created Message.
	 */
	private static final int FETCH_CASE_LIST_BY_TYPE = 0;

	private static final int SHOW_LOADING_DIALOG = 1;

	private static final int HIDE_LOADING_DIALOG = 2;

	private static final int FETCH_CASE_LIST_BY_KEYWORD = 3;

	private static final int FETCH_CASE_DETAILS_BY_ID = 4;

	/**
	 * Assigned when SHOW_LOADING_DIALOG is handled and dismissed on HIDE_LOADING_DIALOG; it stays
	 * null until the first show.
	 */
	ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aad_main);
		// inflate the sub view
		LinearLayout liLayout = (LinearLayout) findViewById(R.id.inflating_viewgroup); // get
		// mainlayout
		liLayout.removeAllViews();
		getLayoutInflater().inflate(R.layout.options_layout, liLayout);

		TextView title = (TextView) findViewById(R.id.tv_vital_bar);
		title.setText(R.string.options);

		// handle bottom bar buttons
		handleBottombuttons();
		ImageView left = (ImageView) findViewById(R.id.header_bar_left_img);
		left.setVisibility(View.VISIBLE);
		left.setImageResource(R.drawable.back_button);
		left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// No setResult is called on this path, so the caller gets the default
				// RESULT_CANCELED.
				finish();
			}
		});

		handleUI();
	}

	private void handleUI() {

		EditText edtSearchByTitle = (EditText) findViewById(R.id.edtSearchByTitle);
		// setFilters replaces the field's filters: titles are cut at 50 characters and case IDs at
		// 6.
		InputFilter[] filterArray = new InputFilter[1];
		filterArray[0] = new InputFilter.LengthFilter(50);
		edtSearchByTitle.setFilters(filterArray);
		
		EditText edtSearchById = (EditText) findViewById(R.id.edtSearchById);
		InputFilter[] idFilterArray = new InputFilter[1];
		idFilterArray[0] = new InputFilter.LengthFilter(6);
		edtSearchById.setFilters(idFilterArray);

		edtSearchByTitle.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				// Acts on the keyboard's Search action; a blank or whitespace-only keyword keeps
				// the screen open but still returns true, so the action counts as consumed.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {

					// send keyword back to parent
					String keyword = edtSearchByTitle.getText().toString().trim();
					if (!"".equals(keyword)) {
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putString("KEYWORD", keyword);
						bundle.putString("SEARCH_TYPE", "KEYWORD");
						intent.putExtra("BUNDLE", bundle);
						setResult(Activity.RESULT_OK, intent);
						finish();
					}
					handled = true;
				}
				return handled;
			}
		});

		edtSearchById.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					
					 // send keyword back to parent
					 String keyword = edtSearchById.getText().toString().trim();
					try {
						// Parsing normalizes the ID, so "007" is sent back as "7".
						int id = Integer.parseInt(keyword);
						keyword = "" + id;
					} catch (NumberFormatException e) {
						// empty or non-numeric id: nothing to search for
						keyword = "";
					}
					 if(!"".equals(keyword)){
					 Intent intent = new Intent();
					 Bundle bundle = new Bundle();
					 bundle.putString("KEYWORD", keyword);
					 bundle.putString("SEARCH_TYPE", "CASEID");
					 intent.putExtra("BUNDLE", bundle);
					 setResult(Activity.RESULT_OK,intent);
					 finish(); 
					 }  
					handled = true;
				}
				return handled;
			}
		});

		rowList = new ArrayList<LinearLayout>();
		LinearLayout rowAllCases = (LinearLayout) findViewById(R.id.rowAllCases);
		LinearLayout rowNewCases = (LinearLayout) findViewById(R.id.rowNewCases);
		LinearLayout rowUnAnsweredCases = (LinearLayout) findViewById(R.id.rowUnAnsweredCases);
		LinearLayout rowDraftCases = (LinearLayout) findViewById(R.id.rowDraftCases);
		LinearLayout rowMyUpdatedCases = (LinearLayout) findViewById(R.id.rowMyUpdatedCases);
		LinearLayout rowEditedCases = (LinearLayout) findViewById(R.id.rowEditedCases);
		LinearLayout rowResidentCases = (LinearLayout) findViewById(R.id.rowResidentCases);
		LinearLayout rowAnswredCases = (LinearLayout) findViewById(R.id.rowAnswredCases);
		LinearLayout rowClosedCases = (LinearLayout) findViewById(R.id.rowClosedCases);

		ProfileHolder profileHolder = ProfileHolder.getInstance();
		UserTypes userTypes = profileHolder.getUserProfile().getType();

		// PCP loses the New, Resident and Edited rows; Resident and Dermatologist lose the
		// Unanswered and My-updated rows; any other type keeps every row. Hidden rows are still
		// added to rowList below, so changeRowColor keeps recolouring them.
		switch (userTypes) {
		case PCP:
			rowNewCases.setVisibility(View.GONE);
			rowResidentCases.setVisibility(View.GONE);
			rowEditedCases.setVisibility(View.GONE);
			break;
		case Resident:
			rowUnAnsweredCases.setVisibility(View.GONE);
			rowMyUpdatedCases.setVisibility(View.GONE);
			break;
		case Dermatologist:
			rowUnAnsweredCases.setVisibility(View.GONE);
			rowMyUpdatedCases.setVisibility(View.GONE);
			break;
		}

		rowList.add(rowAllCases);
		rowList.add(rowUnAnsweredCases);
		rowList.add(rowNewCases);
		rowList.add(rowDraftCases);
		rowList.add(rowMyUpdatedCases);
		rowList.add(rowEditedCases);
		rowList.add(rowResidentCases);
		rowList.add(rowAnswredCases);
		rowList.add(rowClosedCases);

		// Every row, hidden or not, gets the shared listener, which tells rows apart by view ID.
		for (int i = 0; i < rowList.size(); i++) {
			rowList.get(i).setOnClickListener(onClickListener);
		}

		LinearLayout helpLayout = (LinearLayout) findViewById(R.id.helpLayout);
		helpLayout.setOnClickListener(onClickListener);

	}

	/**
	 * Filled by handleUI; changeRowColor walks it, so it is null until onCreate has run handleUI.
	 */
	List<LinearLayout> rowList;

	/**
	 * Built by the field initializer before onCreate runs, so handleUI can attach it; handler is
	 * declared later, which works because it is read only when a click arrives.
	 */
	OnClickListener onClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			// Highlights the tapped row and whitens the rest; for the help item, which is not in
			// rowList, every row turns white.
			changeRowColor((LinearLayout) v);

			switch (v.getId()) {
			case R.id.rowAllCases:
			case R.id.rowUnAnsweredCases:
			case R.id.rowNewCases:
			case R.id.rowDraftCases:
			case R.id.rowMyUpdatedCases:
			case R.id.rowEditedCases:
			case R.id.rowResidentCases:
			case R.id.rowAnswredCases:
			case R.id.rowClosedCases:
				// The filter goes through handler instead of being applied here, so it is
				// processed after this click handler returns.
				Message message = new Message();
				Bundle bundle = new Bundle();
				bundle.putInt("ID", v.getId());
				message.setData(bundle);
				message.what = FETCH_CASE_LIST_BY_TYPE;
				handler.sendMessage(message);
				break;

			case R.id.helpLayout:
				// Help Screen
				startActivity(new Intent(OptionsActivity.this, HelpScreen.class));
				break;
			}
		}
	};

	private void changeRowColor(LinearLayout currentView) {
		for (int i = 0; i < rowList.size(); i++) {
			LinearLayout view = rowList.get(i);
			// Matches by view ID: any row whose ID equals currentView's gets light yellow, every
			// other row white.
			if (rowList.get(i).getId() == currentView.getId()) {
				view.setBackgroundResource(R.color.color_light_yellow);
			} else
				view.setBackgroundResource(R.color.white);
		}

	}

	/**
	 * Hides all three bottom-bar images with GONE, so they take no space on this screen.
	 */
	private void handleBottombuttons() {
		// by default hide all bottom buttons
		ImageView left = (ImageView) findViewById(R.id.bottom_bar_left_img);
		ImageView middle = (ImageView) findViewById(R.id.bottom_bar_image);
		ImageView right = (ImageView) findViewById(R.id.bottom_bar_right_img);

		left.setVisibility(View.GONE);
		middle.setVisibility(View.GONE);
		right.setVisibility(View.GONE);

	}

	/**
	 * new Handler() binds to the Looper of the thread that builds the activity, so every message
	 * below is handled on that thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle bundle = msg.getData();
			switch (msg.what) {
			case FETCH_CASE_LIST_BY_TYPE:
				if (bundle != null) {
					// A bundle without "ID" reads as 0 from getInt, and 0 is skipped, never passed
					// to setCaseFilterAndFinish.
					int id = bundle.getInt("ID");
					if (id != 0) {
						setCaseFilterAndFinish(id);
					}
				}
				break;

			// Returns the keyword the same way the title field's Search action does, but reads it
			// from the message's bundle.
			case FETCH_CASE_LIST_BY_KEYWORD:
				// send keyword back to parent
				 Intent intent = new Intent();
				 Bundle bundle1 = new Bundle();
				 bundle1.putString("KEYWORD", bundle.getString("KEYWORD"));
				 bundle1.putString("SEARCH_TYPE", "KEYWORD");
				 intent.putExtra("BUNDLE", bundle1);
				 setResult(Activity.RESULT_OK,intent);
				 finish();	
				 break;
			// Opens the case instead of returning a result; finishing without setResult leaves the
			// caller with RESULT_CANCELED. The ID string is passed as typed, without the numeric
			// normalization the Search listener applies.
			case FETCH_CASE_DETAILS_BY_ID:
				Intent caseIntent = new Intent(OptionsActivity.this, CaseAnswerActivity.class);
				Bundle args = new Bundle();
				args.putString("CASE_ID", bundle.getString("ID"));
				caseIntent.putExtra("BUNDLE", args);
				startActivity(caseIntent);
				finish();	
				break;
			case SHOW_LOADING_DIALOG:
				// Empty title, with the refreshing string as the message.
				progressDialog = ProgressDialog.show(OptionsActivity.this, "", getResources().getString(R.string.refreshing));
				break;

			case HIDE_LOADING_DIALOG:
				// The check lets HIDE arrive before any SHOW, or twice, without error.
				if ((progressDialog != null) && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				break;
			}
		}
	};

	/**
	 * Reacts to the keyboard's Done action, unlike the Search listeners in handleUI, hiding the
	 * soft keyboard and then posting a keyword or case-ID message to handler.
	 */
	class DoneOnEditorActionListener implements OnEditorActionListener {
		@Override
		public boolean onEditorAction(TextView editText, int actionId, KeyEvent event) {
			boolean handled = false;
			if (actionId == EditorInfo.IME_ACTION_DONE) {
				Message message = new Message();
				Bundle bundle = new Bundle();

				// For any other view ID, what stays 0 (FETCH_CASE_LIST_BY_TYPE) and the bundle has
				// no "ID", so handler reads 0 and does nothing.
				switch (editText.getId()) {
				case R.id.edtSearchByTitle:
					bundle.putString("KEYWORD", editText.getText().toString().trim());
					message.what = FETCH_CASE_LIST_BY_KEYWORD;
					break;
				case R.id.edtSearchById:
					bundle.putString("ID", editText.getText().toString().trim());
					message.what = FETCH_CASE_DETAILS_BY_ID;
					break;

				}
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
				message.setData(bundle);
				handler.sendMessage(message);
				handled = true;
			}
			return handled;
		}
	}

	/**
	 * Turns the role and tapped row ID into a FilterTypes name for FILTER_TYPE and a label for
	 * FILTER_TEXT, then returns both with SEARCH_TYPE FILTER and RESULT_OK. A row with no case for
	 * the role, such as rowNewCases for PCP, leaves both strings empty but still finishes with
	 * RESULT_OK. It reads the profile again, so a profile must be stored in ProfileHolder.
	 */
	private void setCaseFilterAndFinish(int id) {

		ProfileHolder profileHolder = ProfileHolder.getInstance();
		UserTypes userTypes = profileHolder.getUserProfile().getType();

		// set filter type to be sent to parent activity
		String filter_type = "", filter_text = "";
		switch (userTypes) {
		case PCP:
			switch (id) {
			case R.id.rowAllCases:
				filter_type = FilterTypes.PCPAll.name();
				filter_text = getString(R.string.all_cases);
				break;
			case R.id.rowUnAnsweredCases:
				// For PCP the Unanswered row maps to PcpNew.
				filter_type = FilterTypes.PcpNew.name();
				filter_text = getString(R.string.only_unanswered_cases);
				break;
			case R.id.rowDraftCases:
				filter_type = FilterTypes.PcpDraft.name();
				filter_text = getString(R.string.only_my_draft_cases);
				break;
			case R.id.rowMyUpdatedCases:
				// PCP's updated-by-me row shares the Edited filter that the other roles use for
				// their Edited row.
				filter_type = FilterTypes.Edited.name();
				filter_text = getString(R.string.only_cases_updated_by_me);
				break;
			case R.id.rowAnswredCases:
				filter_type = FilterTypes.PcpAnswered.name();
				filter_text = getString(R.string.only_answered_cases);
				break;
			case R.id.rowClosedCases:
				filter_type = FilterTypes.Closed.name();
				filter_text = getString(R.string.only_closed_cases);
				break;
			}
			break;

		case Resident:
			switch (id) {
			case R.id.rowAllCases:
				filter_type = FilterTypes.DermAll.name();
				filter_text = getString(R.string.all_cases);
				break;
			case R.id.rowNewCases:
				filter_type = FilterTypes.DermNew.name();
				filter_text = getString(R.string.new_cases);
				break;
			case R.id.rowDraftCases:
				filter_type = FilterTypes.DermDraft.name();
				filter_text = getString(R.string.only_my_draft_cases);
				break;
			case R.id.rowEditedCases:
				filter_type = FilterTypes.Edited.name();
				filter_text = getString(R.string.only_cases_i_edited);
				break;
			case R.id.rowResidentCases:
				filter_type = FilterTypes.AnsweredByResi.name();
				filter_text = getString(R.string.only_cases_answered_by_recident);
				break;
			case R.id.rowAnswredCases:
				filter_type = FilterTypes.DermAnswered.name();
				filter_text = getString(R.string.only_answered_cases);
				break;
			case R.id.rowClosedCases:
				filter_type = FilterTypes.Closed.name();
				filter_text = getString(R.string.only_closed_cases);
				break;
			}
			break;
		// Dermatologist gets the same mapping as Resident, case for case.
		case Dermatologist:
			switch (id) {
			case R.id.rowAllCases:
				filter_type = FilterTypes.DermAll.name();
				filter_text = getString(R.string.all_cases);
				break;
			case R.id.rowNewCases:
				filter_type = FilterTypes.DermNew.name();
				filter_text = getString(R.string.new_cases);
				break;
			case R.id.rowDraftCases:
				filter_type = FilterTypes.DermDraft.name();
				filter_text = getString(R.string.only_my_draft_cases);
				break;
			case R.id.rowEditedCases:
				filter_type = FilterTypes.Edited.name();
				filter_text = getString(R.string.only_cases_i_edited);
				break;
			case R.id.rowResidentCases:
				filter_type = FilterTypes.AnsweredByResi.name();
				filter_text = getString(R.string.only_cases_answered_by_recident);
				break;
			case R.id.rowAnswredCases:
				filter_type = FilterTypes.DermAnswered.name();
				filter_text = getString(R.string.only_answered_cases);
				break;
			case R.id.rowClosedCases:
				filter_type = FilterTypes.Closed.name();
				filter_text = getString(R.string.only_closed_cases);
				break;
			}
			break;
		}

		// send back to parent
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("FILTER_TYPE", filter_type);
		bundle.putString("FILTER_TEXT", filter_text);
		bundle.putString("SEARCH_TYPE", "FILTER");
		intent.putExtra("BUNDLE", bundle);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	@Override
	public void onBackPressed() {
		// Sets an explicit cancel so the caller can tell the user left without choosing.
		setResult(Activity.RESULT_CANCELED);
		finish();
	}
}
