/*
 * Shows the user's cases in a paged list that merges pages fetched from the server with locally
 * stored cases whose images are still uploading or have failed. Fetches and searches run in
 * AsyncTasks. Their network callbacks parse the XML with XStream and post message codes to the
 * main-thread handler, which builds the list view, shows dialogs or starts the next fetch.
 * caseListNode holds server nodes and combinedNode holds what the adapter shows. listOffset,
 * resSize, LIST_LOAD_TYPE and the notifyAdapter and loadMore flags decide whether a reply replaces
 * the list or extends it. Broadcast receivers for upload status, push messages and connectivity
 * feed the same handler, and image retries run through UploadPendingImagesTask and
 * onResponseUploadImage.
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
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;
import com.thoughtworks.xstream.security.ArrayTypePermission;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

import java.io.File;
import java.io.FilenameFilter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.lordator.accessderm.data.BitmapData;
import org.lordator.accessderm.data.LoginUserType;
import org.lordator.accessderm.database.DatabaseHandler;
import org.lordator.accessderm.network.VignetHttpHelper;
import org.lordator.accessderm.network.caselist.CaseAnalysis;
import org.lordator.accessderm.network.caselist.CaseDetailsHelper;
import org.lordator.accessderm.network.caselist.CaseListRequestHelper;
import org.lordator.accessderm.network.caselist.FilterCaseListRequestHelper;
import org.lordator.accessderm.network.caselist.IResponseCaseListRequest;
import org.lordator.accessderm.network.caselist.IResponseFilterCaseListRequest;
import org.lordator.accessderm.network.caselist.IResponseGetCaseDetails;
import org.lordator.accessderm.network.caselist.IResponseUploadImage;
import org.lordator.accessderm.network.caselist.ImageDownloadHelper;
import org.lordator.accessderm.network.caselist.ImageUploaderHelper;
import org.lordator.accessderm.network.login.ILogoutResponse;
import org.lordator.accessderm.network.login.LogoutHelper;
import org.lordator.accessderm.util.ApplicationData;
import org.lordator.accessderm.util.Constants;
import org.lordator.accessderm.xml.CaseListNode;
import org.lordator.accessderm.xml.CaseUpdate;
import org.lordator.accessderm.xml.ChangeParam;
import org.lordator.accessderm.xml.Param;
import org.lordator.accessderm.xml.ParserInstance;
import org.lordator.accessderm.xml.caselist.CaseDetailsResponse;
import org.lordator.accessderm.xml.caselist.CaseListRequest;
import org.lordator.accessderm.xml.caselist.CaseListResponse;
import org.lordator.accessderm.xml.caselist.FileNode;
import org.lordator.accessderm.xml.caselist.ResponseHistory;
import org.lordator.accessderm.xml.common.ResponseHeaderType;

/**
 * This class will download the list of cases and will show case information
 * using list view
 */

public class CaseListActivity extends Activity implements
		IResponseCaseListRequest, ILogoutResponse,
		IResponseFilterCaseListRequest, IResponseGetCaseDetails,
		IResponseUploadImage {

	/**
	 * caseListNode holds the server-supplied nodes for the current load type. combinedNode is the
	 * list the adapter was built with, so it is cleared and refilled in place rather than
	 * replaced, which keeps the adapter reading the current rows.
	 */
	private List<CaseListNode> caseListNode, combinedNode;

	/**
	 * Only one loading dialog exists at a time: showing one dismisses any previous one, and hiding
	 * it nulls the field.
	 */
	private transient ProgressDialog mProgressDialog = null;
	/**
	 * listOffset is the offset sent with the next page request and grows by each reply's size;
	 * resSize is the size of the last reply. For example, two full pages of 20 leave listOffset at
	 * 40 and resSize at 20, while a reply shorter than MAX_RECORDS makes CREATE_LIST omit the
	 * load-more footer.
	 */
	private int listOffset = 0, resSize = 0;
	private CaseListAdapter caseListAdapter = null;

	/**
	 * Set when a filter or keyword search starts, so that its first reply discards the nodes of
	 * the earlier listing.
	 */
	private boolean isClearList = false;
	private DatabaseHandler dbHandler = null;
	private ArrayList<BitmapData> retryInprogressBMPDataList = null;
	private Intent intent;
	private String displayMessage = null;
	protected String TAG = "CaseListActivity";
	/**
	 * Taken from the starting intent's extras, or read from the database for an uploaded file when
	 * still 0. It is compared with ADD_CASE, SAVE_IN_DRAFT_CASE and RESAVE_IN_DRAFT_CASE to choose
	 * the success text when the server returns a case ID.
	 */
	private int caseAction = 0;
	/**
	 * True while a load-more page is in flight; it makes the reply rebuild the list view, and
	 * updateCaseListUI consumes it.
	 */
	private boolean loadMore = false;
	private PowerManager.WakeLock mCpuLock = null;
	/**
	 * When true, the next case list reply replaces the list instead of appending: the downloader
	 * resets listOffset to 0 and the callback clears caseListNode. The downloader's onPostExecute
	 * then refreshes the adapter and clears the flag.
	 */
	private boolean notifyAdapter = false;
	private BroadcastReceiver networkChecker;
	/**
	 * False until CREATE_LIST first builds the list. While it is false, a reply rebuilds the view
	 * instead of only refreshing the adapter.
	 */
	private boolean isCaseListCreated = false;
	/**
	 * Options result kept by onActivityResult so that onResume, which runs after it, can start the
	 * chosen search. It is cleared once that search has been handled.
	 */
	private Intent resultIntent = null;
	private String searchCaseID;

	private static final int CALL_LOGOUT = 1;
	private static final int CALL_OPTIONS_ACTIVITY = 2;
	/**
	 * Handler message codes and LIST_LOAD_TYPE or caseAction values are compared in separate
	 * places. So SEARCH_ALL sharing 11 with CASE_UPLOAD_COMPLETE, and ADD_CASE sharing 10002 with
	 * CREATE_LIST, never meet in one comparison.
	 */
	private static final int CASE_UPLOAD_COMPLETE = 11;
	private static final int SEARCH_ALL = 11;
	private static final int SEARCH_BY_FILTER = 12;
	private static final int SEARCH_BY_KEYWORD = 13;
	private static final int FETCH_CASE_LIST = 0;
	private static final int SHOW_SESSION_TIMEOUT_DIALOG = 16;
	private static final int SHOW_NO_DATA_DIALOG = 17;
	private static final int SHOW_DONLOADING_DIALOG = 10000;
	private static final int HIDE_DONLOADING_DIALOG = 10001;
	private static final int CREATE_LIST = 10002;
	private static final int FETCH_FITLERED_DATA = 10006;
	private static final int SHOW_PUSH_ALERT = 18;

	private static final int ADD_CASE = 10002;
	private static final int CREATE_NO_RECORD_UI = 10005;
	private static final int SAVE_IN_DRAFT_CASE = 10012;
	private static final int RESAVE_IN_DRAFT_CASE = 10015;

	private static final int SHOW_FAILED_TO_UPLOAD = 171;
	/**
	 * Page size sent with every request, and also the threshold below which a reply counts as the
	 * last page.
	 */
	private static int MAX_RECORDS = 20;
	private static final int BAD_RESPONSE_FROM_SERVER = 15;
	/**
	 * Static, so it persists across instances of this activity; it selects which fetcher the
	 * load-more footer runs.
	 */
	private static int LIST_LOAD_TYPE = SEARCH_ALL;
	private String keyWord;
	private String filter;
	/**
	 * Target thumbnail size in pixels that GetWebImage passes to the image downloader for each
	 * row.
	 */
	public static final int BMP_TARGET_WIDTH = 170;
	public static final int BMP_TARGET_HEIGHT = 132;
	private UploadStatusReceiver mUploadStatusReceiver;
	private ListView listView = null;
	private boolean showMessage = false;
	private boolean imageUploadFailed = false;
	/**
	 * Case ID of the case whose upload is being tracked. Row clicks, retries and upload broadcasts
	 * set it; failure counts and the all-uploads-done check read it.
	 */
	private String tempCaseID;

	/**
	 * Forwards push messages to the handler under the "MESSAGE" key so the alert is built on the
	 * main thread; registered only between onResume and onPause.
	 */
	BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				if (intent.getAction().equalsIgnoreCase(
						CommonUtilities.DISPLAY_MESSAGE_ACTION)) {
					String message = intent.getExtras().getString(CommonUtilities.EXTRA_MESSAGE);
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

	/**
	 * Created while the activity is constructed on the main thread, so each case runs there.
	 * Background tasks and network callbacks reach the UI by sending these codes.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case HIDE_DONLOADING_DIALOG:
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
				mProgressDialog = null;
				break;

			case SHOW_DONLOADING_DIALOG:
				// A dialog still showing would stay on screen once the field is overwritten, so it
				// is dismissed first.
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
				mProgressDialog = ProgressDialog.show(CaseListActivity.this,
						"", getResources().getString(R.string.loading));
				break;

			case CALL_LOGOUT:
				new LogoutTask().execute();
				break;

			// The network is checked before the task starts; when offline, only a toast appears
			// and the list is left as it is.
			case FETCH_CASE_LIST:
				if (ApplicationData.isNetworkConnected(CaseListActivity.this)) {
					new CaseListDownloaderTask().execute();
				} else {
					Toast.makeText(CaseListActivity.this,
							R.string.network_error, Toast.LENGTH_SHORT).show();
				}
				break;

			// Both flags are consumed by the downloader's onPostExecute: the list is refreshed
			// from page 0, and displayMessage, set by whoever reported completion, is then shown.
			case CASE_UPLOAD_COMPLETE:
				notifyAdapter = true;
				showMessage = true;
				handler.sendEmptyMessage(FETCH_CASE_LIST);
				break;

			// Builds a new ListView on each call and swaps it into the container, hiding the
			// no-record layout.
			case CREATE_LIST:
				handleBottomLayout(View.VISIBLE);
				LayoutInflater inflater = (LayoutInflater) CaseListActivity.this
						.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
				LinearLayout layout = (LinearLayout) findViewById(R.id.inflating_viewgroup);
				layout.removeAllViews();
				LinearLayout noRecordLayout = (LinearLayout) findViewById(R.id.noRecordLayout);
				noRecordLayout.setVisibility(View.GONE);
				listView = (ListView) inflater.inflate(R.layout.main_list, null);
				boolean hideFooter = false;
				// A short page means nothing more to load, so no footer is added and the list is
				// scrolled once laid out. Example: 25 rows and resSize 10 give 25 >= 8, so row 13
				// (25 - 10 - 2) is selected.
				if (resSize < MAX_RECORDS) {
					hideFooter = true;
					listView.post(new Runnable() {

						@Override
						public void run() {
							if (listView.getCount() >= (resSize - 2)) {

								listView.setSelection(listView.getCount()
										- resSize - 2);
							}
						}
					});
				}

				// A full page gets a load-more footer. Its click sets loadMore and reruns the
				// fetcher matching LIST_LOAD_TYPE, which requests from the current listOffset and
				// so appends the next page.
				if (!hideFooter) {
					View footerView = inflater.inflate(
							R.layout.load_more_button, null);
					RelativeLayout loadMoreButton = (RelativeLayout) footerView
							.findViewById(R.id.loadMoreButton);
					loadMoreButton.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							loadMore = true;
							switch (LIST_LOAD_TYPE) {
							case SEARCH_ALL:
								new CaseListDownloaderTask().execute();
								break;

							case SEARCH_BY_FILTER:
								new CaseListFilterFetcherTask().execute();
								break;

							case SEARCH_BY_KEYWORD:
								new CaseListKeywordFetcherTask().execute(keyWord);
								break;
							}
						}
					});
					listView.addFooterView(footerView);
					// The list is scrolled toward the newly appended rows only when earlier pages
					// exist, that is when listOffset differs from the last reply's size.
					if (listOffset != resSize) {
						listView.post(new Runnable() {

							@Override
							public void run() {
								if (listView.getCount() >= (resSize - 2)) {

									listView.setSelection(listView.getCount()
											- resSize - 2);
								}
							}
						});
					}
				}
				// The adapter is made once and reused by every rebuilt ListView. It reads
				// combinedNode directly, so it reflects each refill.
				if (caseListAdapter == null) {
					caseListAdapter = new CaseListAdapter(
							CaseListActivity.this, combinedNode);
				}
				listView.setAdapter(caseListAdapter);

				layout.addView(listView);
				handleBottomLayout(View.VISIBLE);
				handler.sendEmptyMessage(HIDE_DONLOADING_DIALOG);
				isCaseListCreated = true;
				break;

			case SHOW_NO_DATA_DIALOG:
				showWaringDialog(getResources().getString(
						R.string.no_records_found));
				break;

			case SHOW_SESSION_TIMEOUT_DIALOG:
				ApplicationData.showSessionTimeOutDialog(CaseListActivity.this);
				break;

			case FETCH_FITLERED_DATA:
				new ActionOnOptionResultTask().execute();
				break;

			case SHOW_PUSH_ALERT:
				Bundle bundle = msg.getData();
				if (bundle != null) {
					String message = bundle.getString("MESSAGE");
					showPushAlert(message);
				}
				break;

			// Any loading dialog is cleared before the warning, since a failed request would
			// otherwise leave it up.
			case BAD_RESPONSE_FROM_SERVER:
				if (mProgressDialog != null)
					mProgressDialog.dismiss();
				mProgressDialog = null;
				ApplicationData.showWaringDialog(
						ApplicationData.getsContext(),
						getResources().getString(R.string.server_error_msg));
				break;

			// Empties the list container and inflates the no-record layout into it. The
			// noRecordLayout view is made visible in a posted runnable, on a later pass of the
			// message queue.
			case CREATE_NO_RECORD_UI:
				handleBottomLayout(View.VISIBLE);
				LinearLayout viewGroup = (LinearLayout) findViewById(R.id.inflating_viewgroup);
				viewGroup.removeAllViews();
				viewGroup.post(new Runnable() {

					@Override
					public void run() {
						LinearLayout noRecordLayout = (LinearLayout) findViewById(R.id.noRecordLayout);
						noRecordLayout.setVisibility(View.VISIBLE);
					}
				});

				LayoutInflater layoutInf = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
				layoutInf.inflate(R.layout.no_record_layout, viewGroup);
				viewGroup.postInvalidate();
				break;

			// Builds a failure summary for tempCaseID from the database counts. The handler
			// already runs on the main thread, where runOnUiThread runs its action at once, so
			// displayMessage is set before the network check below. Example text: Failed to upload
			// 2 out of 5 image(s) for case "Rash", with the CDATA markers stripped from the title.
			case SHOW_FAILED_TO_UPLOAD:
				notifyAdapter = true;
				dbHandler = new DatabaseHandler(CaseListActivity.this);
				if (!isFinishing()) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							HashMap<String, String> hm = dbHandler
									.getFailedImageCount(tempCaseID);
							if (hm != null) {
								// An expected count of "0" leaves displayMessage and showMessage
								// unchanged.
								if (!hm.get("expectedImages").equals("0")) {
									showMessage = true;
									displayMessage = "Failed to upload "
											+ hm.get("uploadFaildCount")
											+ " out of "
											+ hm.get("expectedImages")
											+ " image(s)"
											+ " for case \""
											+ hm.get("caseTitle")
													.toString()
													.replace("<![CDATA[", "")
													.replace("]]>", "")
											+ "\". Please select the case to submit the case again";

								}
							}
						}
					});
				}
				// Offline, the list is redrawn from local data and the message is shown now.
				// Online, a refetch runs with notifyAdapter set, and the downloader shows the
				// message after it.
				if (!ApplicationData.isNetworkConnected(CaseListActivity.this)) {
					refreshAdapter();
					showMessageDialog(displayMessage);
				} else {
					handler.sendEmptyMessage(FETCH_CASE_LIST);
				}
				break;
			}
		}
	};

	/**
	 * Overridden oncreate method for this activity.
	 */
	@Override
	public void onCreate(Bundle savedInstState) {
		// The stored image records are loaded before the first fetch so that pending uploads can
		// be merged into the first reply. The bottom bar stays hidden until a list or the empty
		// view exists. The loading dialog shown here is dismissed by CREATE_LIST, the empty-view
		// path or a server error.
		super.onCreate(savedInstState);
		this.setContentView(R.layout.aad_main_case_list);
		// ApplicationData keeps this activity as the context that its warning dialogs, used below,
		// are shown in.
		ApplicationData.setsContext(CaseListActivity.this);
		TextView pillTitle = (TextView) findViewById(R.id.tv_vital_bar);
		pillTitle.setText(getString(R.string.case_list));
		handleTopButtons();
		handleBottomLayout(View.GONE);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// Bundle.getInt returns 0 for a missing key, and onResponseUploadImage treats 0 as
			// unknown and fills it from the database.
			caseAction = bundle.getInt("caseAction");
		}

		Constants.setCurrentClass(CaseListActivity.class);
		dbHandler = new DatabaseHandler(this);
		retryInprogressBMPDataList = new ArrayList<BitmapData>();
		combinedNode = new ArrayList<CaseListNode>();
		retryInprogressBMPDataList.addAll(dbHandler.getImageDetails());
		dbHandler.getImageDetails();
		if (mProgressDialog != null)
			mProgressDialog.dismiss();
		mProgressDialog = ProgressDialog.show(CaseListActivity.this, "",
				getResources().getString(R.string.loading));
		sendCaseListRequest();
		mUploadStatusReceiver = new UploadStatusReceiver();
		installListener();
	}

	/**
	 * Overridden onResume method for this activity.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void onResume() {
		super.onResume();
		// A pending options result starts its search. The list container is emptied first so the
		// old list isn't visible while the search runs.
		if (resultIntent != null) {
			LinearLayout layout = (LinearLayout) findViewById(R.id.inflating_viewgroup);
			layout.removeAllViews();
			handler.sendEmptyMessage(FETCH_FITLERED_DATA);
		}

		registerReceiver(mReceiver, new IntentFilter(
				CommonUtilities.DISPLAY_MESSAGE_ACTION));
		final IntentFilter filter = new IntentFilter();
		filter.addAction("org.lordator.accessderm.intent.CASE_UPLOAD_COMPLETE");
		filter.addAction("org.lordator.accessderm.intent.FAILED");
		filter.addAction("org.lordator.accessderm.intent.UPDATE_CASE");
		filter.addAction("org.lordator.accessderm.intent.DRAFT_IMAGE_UPLOAD");
		filter.addAction("org.lordator.accessderm.intent.UPDATE_DRAFT_CASE");
		registerReceiver(mUploadStatusReceiver, filter);
		// Re-notifying redraws rows whose status changed while the screen was paused.
		if (caseListAdapter != null) {
			caseListAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onPause() {
		// The push receiver only acts while the screen is in front. The dialog is dismissed so it
		// is not left attached to a paused window.
		super.onPause();
		unregisterReceiver(mReceiver);
		if (mProgressDialog != null)
			mProgressDialog.dismiss();
		mProgressDialog = null;
	}

	/**
	 * Send CaseListRequest to the service to download the case list
	 */
	private void sendCaseListRequest() {
		// Resets the load type so that load-more fetches the full list rather than repeating the
		// last search.
		LIST_LOAD_TYPE = SEARCH_ALL;
		handler.sendEmptyMessage(FETCH_CASE_LIST);
	}

	/**
	 * Response callback for getCaseList API
	 */
	@Override
	public void onCaseListResponseReceived(String resMessage, String data) {
		try {
			if (data != null && !"".equals(data)) {
				XStream xstream = ParserInstance.getXStreamInstance();
				restrictTypes(xstream);
				xstream.alias("CaseListResponse", CaseListResponse.class);
				xstream.alias("ResponseHeader", ResponseHeaderType.class);
				xstream.alias("CaseListNode", CaseListNode.class);

				CaseListResponse res = null;
				ResponseHeaderType errorHeader = null;
				// A CaseListResponse is tried first; if the text doesn't parse as one, it is read
				// as a bare ResponseHeader to learn the error code.
				try {
					res = (CaseListResponse) xstream.fromXML(data);
				} catch (Exception e) {
					try {
						errorHeader = (ResponseHeaderType) xstream.fromXML(data);
					} catch (Exception e1) {

						e1.printStackTrace();
					}

					// A bare header with code "0" still counts as a bad response, because no list
					// could be parsed. A session timeout code opens the timeout dialog, and other
					// codes show the server error.
					if (errorHeader == null
							|| errorHeader.getResponseCode().equalsIgnoreCase("0")) {
						handler.sendEmptyMessage(BAD_RESPONSE_FROM_SERVER);
					} else {
						if (errorHeader.getResponseCode().equals(VignetHttpHelper.SESSION_TIMEOUT_CODE))
							handler.sendEmptyMessage(SHOW_SESSION_TIMEOUT_DIALOG);
						else
							handler.sendEmptyMessage(BAD_RESPONSE_FROM_SERVER);
					}
					return;
				}
				if (res != null) {
					ResponseHeaderType responseHeader = res.getResponseHeader();
					if (responseHeader != null) {
						if (responseHeader.getResponseCode().equalsIgnoreCase(
								"0")) {
							if (caseListNode == null) {
								caseListNode = new ArrayList<CaseListNode>();
							}
							// notifyAdapter means the request went out from offset 0, so the old
							// pages are dropped rather than kept.
							if (notifyAdapter) {
								caseListNode.clear();
							}
							List<CaseListNode> tempList = res.getCaseList();
							if (tempList != null) {

								// Example: after one page of 20 the offset is 20; a second reply
								// of 7 makes it 27 and resSize 7, so the next CREATE_LIST omits
								// the footer.
								this.resSize = tempList.size();
								listOffset += resSize;

								for (CaseListNode node : tempList) {
									caseListNode.add(node);
								}

							}
							// Stored for refreshAdapter, which falls back to it when caseListNode
							// is null.
							ApplicationData.setsOfflineCaseListNode(caseListNode);
							retryInprogressBMPDataList.clear();
							retryInprogressBMPDataList = dbHandler
									.getImageDetails();
							// Local pending cases go first. removeDuplicateNodes then drops server
							// nodes whose IDs match a stored temp case ID, and the remaining
							// server nodes are appended, so a case appears once.
							combinedNode.clear();
							combinedNode.addAll(getRetryListItems());
							this.removeDuplicateNodes();
							combinedNode.addAll(this.caseListNode);

							// The first reply or a load-more rebuilds the ListView; any other
							// reply only refreshes the adapter in place.
							if (!isCaseListCreated) {
								updateUIList();
							} else if (loadMore) {
								updateUIList();
							} else {
								refreshAdapter();

							}
						} else {
							handler.sendEmptyMessage(BAD_RESPONSE_FROM_SERVER);
						}
					} else {
						handler.sendEmptyMessage(BAD_RESPONSE_FROM_SERVER);
					}
				} else {
					handler.sendEmptyMessage(BAD_RESPONSE_FROM_SERVER);
				}
			} else {
				handler.sendEmptyMessage(BAD_RESPONSE_FROM_SERVER);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Denies every type first, then allows only null, primitives, arrays, collections, maps,
	 * String, Date and classes under org.lordator.accessderm and its subpackages. NoTypePermission.NONE
	 * clears earlier permissions, so it must stay first or it would wipe the allowances added
	 * after it.
	 */
	private static void restrictTypes(XStream xstream) {
		xstream.addPermission(NoTypePermission.NONE);
		xstream.addPermission(NullPermission.NULL);
		xstream.addPermission(PrimitiveTypePermission.PRIMITIVES);
		xstream.addPermission(ArrayTypePermission.ARRAYS);
		xstream.allowTypeHierarchy(Collection.class);
		xstream.allowTypeHierarchy(Map.class);
		xstream.allowTypes(new Class[] { String.class, Date.class });
		xstream.allowTypesByWildcard(new String[] { "org.lordator.accessderm.**" });
	}

	/**
	 * Goes through the handler, so it can be called from a network callback. A null or empty
	 * combinedNode shows the empty view, and any entries build the list.
	 */
	private void updateUIList() {
		if (combinedNode == null) {
			handler.sendEmptyMessage(HIDE_DONLOADING_DIALOG);
			handler.sendEmptyMessage(CREATE_NO_RECORD_UI);
		} else if (combinedNode.isEmpty()) {
			handler.sendEmptyMessage(HIDE_DONLOADING_DIALOG);
			handler.sendEmptyMessage(CREATE_NO_RECORD_UI);
		} else {
			handler.sendEmptyMessage(CREATE_LIST);
		}

	}

	/**
	 * Class to show content of the adapter in UI
	 */
	class CaseListAdapter extends BaseAdapter {

		private Activity context;
		LayoutInflater inflater;
		/**
		 * A fixed English locale makes the pattern parse the server's timestamp text the same way
		 * whatever the device locale.
		 */
		final SimpleDateFormat format = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss", new Locale("en"));

		public CaseListAdapter(Activity context, List<CaseListNode> cNode) {
			this.context = context;
			// The adapter keeps the caller's list, not a copy, so callers change that list in
			// place and then notify.
			this.adapterCaseListNode = cNode;
			inflater = (LayoutInflater) this.context
					.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

		}

		public List<CaseListNode> adapterCaseListNode;

		public int getCount() {
			return adapterCaseListNode.size();
		}

		public Object getItem(int position) {
			return adapterCaseListNode.get(position);
		}

		public long getItemId(int position) {
			// The position doubles as the ID, since rows carry no stable ID.
			return position;
		}

		/**
		 * After a load-more refresh this only consumes the flag. Otherwise the whole combined list
		 * counts as the page size, and if it is under MAX_RECORDS the list scrolls the way
		 * CREATE_LIST does.
		 */
		public void updateCaseListUI() {
			notifyDataSetChanged();
			if (loadMore) {
				loadMore = false;
			} else {
				resSize = combinedNode.size();
				if (resSize < MAX_RECORDS) {
					listView.post(new Runnable() {

						@Override
						public void run() {
							if (listView.getCount() >= (resSize - 2)) {

								listView.setSelection(listView.getCount()
										- resSize - 2);
							}
						}
					});
				}
			}
		}

		/**
		 * Inflates a fresh row on each call and ignores the recycled view. There are three row
		 * kinds: an ID containing "tmp" is a local case not yet on the server; an INPROGRESS or
		 * FAILED status marks pending uploads for a server case; anything else is a server case
		 * with a lock icon, a status badge, status text and a thumbnail.
		 */
		public View getView(int pos, View view, ViewGroup parent) {
			final CaseListNode caseNode = adapterCaseListNode.get(pos);
			View rowView = inflater.inflate(R.layout.case_row, null);

			final ImageView imgCaseStatus = (ImageView) rowView
					.findViewById(R.id.imgCaseStatus);
			final TextView txtCaseId = (TextView) rowView
					.findViewById(R.id.txtCaseId);
			final TextView txtPCPName = (TextView) rowView
					.findViewById(R.id.txtPCPName);
			final TextView txtCaseSubmitDate = (TextView) rowView
					.findViewById(R.id.txtCaseSubmitDate);
			final TextView txtCaseSubmitTime = (TextView) rowView
					.findViewById(R.id.txtCaseSubmitTime);
			final TextView txtAgeGender = (TextView) rowView
					.findViewById(R.id.txtAgeGender);

			final ImageView imgStatusLocked = (ImageView) rowView
					.findViewById(R.id.imgStatusLocked);
			final TextView txtLatestStatus = (TextView) rowView
					.findViewById(R.id.txtLatestStatus);
			final ImageView caseImageHolder = (ImageView) rowView
					.findViewById(R.id.caseImage);
			final ProgressBar pBar = (ProgressBar) rowView
					.findViewById(R.id.imageUploadInProgress);

			String caseStatus = caseNode.getStatusMessage();

			String description = caseNode.getDescription();
			txtAgeGender.setText(description);
			if (!caseNode.getCaseID().contains("tmp")) {
				if (!caseNode.getStatusMessage().equals("INPROGRESS")
						&& !caseNode.getStatusMessage().equals("FAILED")) {
					// A case locked by someone else shows the lock, and one locked by the current
					// user hides it.
					if (caseNode.getLocked()) {
						String dermId = caseNode.getWorkingDermID();
						if (dermId.equalsIgnoreCase(ApplicationData.sUserID)) {
							imgStatusLocked.setVisibility(View.GONE);
						} else {
							imgStatusLocked.setVisibility(View.VISIBLE);
						}
					} else {
						imgStatusLocked.setVisibility(View.GONE);
					}

					if (caseStatus != null) {
						// The status badge marks cases needing the current role's attention.
						// Statuses are compared ignoring case, and unlisted statuses leave the
						// badge as the layout has it.
						switch (ApplicationData.sUserType) {
						case DERMAT:
							if (caseStatus.equalsIgnoreCase("New")
									|| caseStatus.equalsIgnoreCase("Updated")
									|| caseStatus.equalsIgnoreCase("Reopened")
									|| caseStatus
											.equalsIgnoreCase("ResiAnswered")) {
								imgCaseStatus.setVisibility(View.VISIBLE);
							}
							break;

						case RESIDENT:
							if (caseStatus.equalsIgnoreCase("New")
									|| caseStatus.equalsIgnoreCase("Updated")
									|| caseStatus.equalsIgnoreCase("Reopened")) {
								imgCaseStatus.setVisibility(View.VISIBLE);
							}
							break;

						case PCP:
							if (caseStatus.equalsIgnoreCase("Answered")) {
								imgCaseStatus.setVisibility(View.VISIBLE);
							}
							break;
						}
					}
					// Overrides the earlier rule for any non-DERMAT user: a locked case shows the
					// lock even when that user holds it.
					if (caseNode.getLocked()) {
						if (ApplicationData.sUserType != LoginUserType.DERMAT) {
							imgStatusLocked.setVisibility(View.VISIBLE);
						}
					}
					String latestStatus = caseNode.getStatusMessage();
					if (latestStatus != null) {
						txtLatestStatus.setText(latestStatus);
					}
					// Example: case "42" and image "a.jpg" encode to "42%2Fth_a.jpg", so the slash
					// reaches the server inside the f parameter. The URL is stored as the view's
					// tag, which the download thread reads.
					if (!caseNode.getImageUrl().equalsIgnoreCase("")) {

						String q = "";
						try {
							q = URLEncoder.encode(caseNode.getCaseID()
									+ "/th_" + caseNode.getImageUrl(), "UTF-8");
						} catch (UnsupportedEncodingException e) {

						}
						String IMAGE_URL = VignetHttpHelper.SERVER + "/photo.php?f="
								+ q;
						caseImageHolder.setTag(IMAGE_URL);
						// A fresh GetImageFromWEB has no thread yet, so this starts a worker; all
						// workers drain the same shared queue.
						try {
							new GetImageFromWEB()
									.addImageViewInQueue(caseImageHolder);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					txtCaseId.setText(caseNode.getCaseID());
				} else {
					if (caseStatus.equals("INPROGRESS")) {
						txtLatestStatus.setText("Image upload in progress");
						pBar.setVisibility(View.VISIBLE);
					} else if (caseStatus.equals("FAILED")) {
						txtLatestStatus.setText("Failed to upload image(s)");
						pBar.setVisibility(View.GONE);
					}
					txtCaseId.setText(caseNode.getCaseID());
				}
			} else {
				if (caseStatus.equals("INPROGRESS")) {
					txtCaseId.setText("Pending");
					txtLatestStatus.setText("Image upload in progress");
					pBar.setVisibility(View.VISIBLE);
				} else if (caseStatus.equals("FAILED")) {
					txtCaseId.setTextColor(Color.RED);
					txtCaseId.setText("Failed");
					txtLatestStatus.setText("Failed to upload image(s)");
					pBar.setVisibility(View.GONE);
				}
			}
			String pcpName = caseNode.getPcpName();
			if (pcpName != null) {
				txtPCPName.setText(pcpName);

			}

			// A timestamp that fails to parse leaves both the date and the time fields empty.
			if (!caseNode.getSubmitTimestamp().equals("")) {
				String strDate = caseNode.getSubmitTimestamp();
				String displayDate = "", displayTime = "";
				try {
					Date date = format.parse(strDate);
					displayDate = ApplicationData.getCaseSubmitDate(date
							.getTime());
					displayTime = ApplicationData.getCaseSubmitTime(date
							.getTime());
				} catch (Exception e) {

				}

				txtCaseSubmitDate.setText(displayDate);
				txtCaseSubmitTime.setText(displayTime);
			}

			// Routes on the row kind. tempCaseID is set first so that the failure and completion
			// handling that follows refers to this case.
			rowView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					tempCaseID = caseNode.getCaseID();
					if (caseNode.getCaseID().contains("tmp")
							|| caseNode.getStatusMessage().equals("INPROGRESS")
							|| caseNode.getStatusMessage().equals("FAILED")) {
						// Online, uploads are still running, so only a notice appears. Offline,
						// every stored image record, for all cases and not just this one, is
						// marked FAILED and the list is refetched.
						if (caseNode.getStatusMessage().equals("INPROGRESS")) {
							if (ApplicationData
									.isNetworkConnected(CaseListActivity.this)) {
								ApplicationData
										.showWaringDialog(
												ApplicationData.getsContext(),
												getString(R.string.in_progress_image_upload));
							} else {
								Log.d(TAG, "In oncreate.....");
								retryInprogressBMPDataList.clear();
								retryInprogressBMPDataList = dbHandler
										.getImageDetails();

								for (int index = 0; index < retryInprogressBMPDataList
										.size(); index++) {

									dbHandler.updateImageStatus("FAILED",
											retryInprogressBMPDataList.get(
													index).getLocalFileName(),
											retryInprogressBMPDataList.get(
													index).getTempCaseId());
								}
								Log.d(TAG,
										"In oncreate.....After update image status");
								handler.sendEmptyMessage(FETCH_CASE_LIST);
							}
						} else if (caseNode.getStatusMessage().equals("FAILED")) {
							// A FAILED row asks for confirmation. Retry updates the row in place
							// and hands the case ID to UploadPendingImagesTask, which uploads that
							// case's stored images.
							final AlertDialog errDialogError = new AlertDialog.Builder(
									context).create();
							errDialogError
									.setTitle(context.getString(R.string.warning));
							errDialogError
									.setMessage(getString(R.string.confirm_retry));
							errDialogError.setButton(
									context.getString(R.string.cancel),
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											errDialogError.dismiss();

										}
									});
							errDialogError
									.setButton2(
											context.getString(R.string.retry),
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int whichButton) {
													if (ApplicationData
															.isNetworkConnected(CaseListActivity.this)) {
														if (caseNode.getCaseID()
																.contains("tmp")) {
															txtCaseId
																	.setText("Pending");
														}
														txtCaseId
																.setTextColor(Color.BLACK);
														txtLatestStatus
																.setText("Image upload in progress");
														// Setting the node to INPROGRESS keeps a redraw from
														// showing the row as failed while the retry runs.
														caseNode.setStatusMessage("INPROGRESS");
														pBar.setVisibility(View.VISIBLE);
														new UploadPendingImagesTask()
																.execute(caseNode
																		.getCaseID()
																		.toString());
													} else {
														Toast toast = Toast
																.makeText(
																		CaseListActivity.this,
																		R.string.network_error,
																		Toast.LENGTH_SHORT);
														toast.show();
													}
													errDialogError.dismiss();
												}
											});
							errDialogError.show();
						}
					} else {

						// A server case opens in NewCaseActivity as a draft when its state is
						// PcpDraft, and otherwise in CaseAnswerActivity; this activity finishes
						// either way.
						if (caseNode.getState() != null
								&& caseNode.getState().trim()
										.equalsIgnoreCase("PcpDraft")) {
							Intent intent = new Intent(context,
									NewCaseActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("CASE_ID", caseNode.getCaseID());
							bundle.putBoolean("IS_DRAFT_CASE", true);
							intent.putExtra("BUNDLE", bundle);
							context.startActivity(intent);
							context.finish();

						} else {
							Intent caseDetailsIntent = new Intent(context,
									CaseAnswerActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("CASE_ID", caseNode.getCaseID());
							caseDetailsIntent.putExtra("BUNDLE", bundle);
							context.startActivity(caseDetailsIntent);
							context.finish();
						}
					}
				}
			});
			return rowView;
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}

	}

	/**
	 * Logout complete callback is implemented here.
	 */
	@Override
	public void onLogoutResponseReceived(String resMessage, String data) {
		// This can be called from LogoutTask's background thread, so the dialog is hidden through
		// the handler. The login screen is told that the user logged out through IS_LOGGED_OUT.
		handler.sendEmptyMessage(HIDE_DONLOADING_DIALOG);
		Intent i = new Intent(this, LoginScreen.class);
		i.putExtra("IS_LOGGED_OUT", true);
		startActivity(i);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// A successful options result shows the filter bar and stores the intent for onResume,
		// which runs after this method. Any other result, a cancel included, restarts this
		// activity from scratch.
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == CALL_OPTIONS_ACTIVITY && resultCode == RESULT_OK) {
			final LinearLayout layout = (LinearLayout) findViewById(R.id.filterLayout);
			layout.setVisibility(View.VISIBLE);
			LinearLayout noRecordLayout = (LinearLayout) findViewById(R.id.noRecordLayout);
			noRecordLayout.setVisibility(View.GONE);
			ImageView clearFilter = (ImageView) layout
					.findViewById(R.id.clearFilter);
			// Set each time a result arrives. It hides the filter bar and the bottom bar until the
			// full list is rebuilt.
			clearFilter.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					LinearLayout noRecordLayout = (LinearLayout) findViewById(R.id.noRecordLayout);
					LinearLayout parentLayout = (LinearLayout) findViewById(R.id.inflating_viewgroup);
					parentLayout.removeAllViews();
					noRecordLayout.setVisibility(View.GONE);
					layout.setVisibility(View.GONE);
					handleBottomLayout(View.GONE);
					LIST_LOAD_TYPE = SEARCH_ALL;
					// Clearing the filter resets to the full list from offset 0, shown anew.
					caseListNode.clear();
					listOffset = 0;
					isCaseListCreated = false;
					handler.sendEmptyMessage(FETCH_CASE_LIST);
				}
			});
			resultIntent = data;
		} else {
			startActivity(new Intent(CaseListActivity.this, CaseListActivity.class));
			finish();
		}
	}

	/**
	 * Carry out activities based on result from OptionsActivity.
	 */
	private void actionOnOptionResult() {
		// Runs inside ActionOnOptionResultTask's doInBackground, so view text changes go through
		// runOnUiThread. SEARCH_TYPE picks FILTER, KEYWORD or CASEID, and a helper call that
		// returns false feeds its callback empty data.
		final LinearLayout layout = (LinearLayout) findViewById(R.id.filterLayout);
		final TextView filterTextView = (TextView) layout
				.findViewById(R.id.filtertitle);
		if (resultIntent != null) {
			final Bundle bundle = resultIntent.getBundleExtra("BUNDLE");
			if (bundle != null) {
				String searchType = bundle.getString("SEARCH_TYPE");
				if (searchType != null && !"".equals(searchType)) {
					// FILTER needs FILTER_TYPE; FILTER_TEXT only labels the filter bar.
					if (searchType.equals("FILTER")) {
						String filterType = bundle.getString("FILTER_TYPE");
						String filterText = bundle.getString("FILTER_TEXT");
						if (filterType != null && !"".equals(filterType)) {
							if (filterText != null
									&& !"".equals(filterText)) {
								final String formattedText = String.format(
										getString(R.string.filtered_criteria),
										filterText);
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										filterTextView
												.setText(formattedText);
									}
								});
							}
							// Starts from offset 0 with isClearList set, so the first reply
							// replaces the earlier listing. The helper gets true here and in
							// CaseListFilterFetcherTask, and false for keyword requests.
							filter = filterType;
							isClearList = true;
							listOffset = 0;
							LIST_LOAD_TYPE = SEARCH_BY_FILTER;
							CaseListRequest req = new CaseListRequest();
							req.setFilter(filter);
							req.setOffset(listOffset);
							req.setMaxRecords(MAX_RECORDS);
							FilterCaseListRequestHelper helperObj = new FilterCaseListRequestHelper(
									req, true, this);
							// Empty data makes the callback report a bad server response.
							if (!helperObj.call()) {
								onFilterCaseListResponseReceived("", "");
							}
						}

					} else if (searchType.equals("KEYWORD")) {
						keyWord = bundle.getString("KEYWORD");
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								filterTextView.setText(getString(R.string.search_result)
										+ " : " + keyWord);
							}
						});
						isClearList = true;
						listOffset = 0;
						LIST_LOAD_TYPE = SEARCH_BY_KEYWORD;
						CaseListRequest req = new CaseListRequest();
						req.setKeyword(keyWord);
						req.setOffset(listOffset);
						req.setMaxRecords(MAX_RECORDS);
						FilterCaseListRequestHelper helperObj = new FilterCaseListRequestHelper(
								req, false, this);
						if (!helperObj.call()) {
							onFilterCaseListResponseReceived("", "");
						}
					} else if (searchType.equals("CASEID")) {
						// A case ID goes straight to the details request; a miss returns empty
						// data, which shows the no-records dialog.
						searchCaseID = bundle.getString("KEYWORD");
						CaseDetailsHelper helperObj = new CaseDetailsHelper(
								searchCaseID, this);
						if (!helperObj.call()) {
							onCaseDetailsResponseReceived("", "");
						}
					}
				}
			}
		}

		// Cleared even when the bundle held nothing usable, so the next onResume doesn't run the
		// search again.
		resultIntent = null;
	}

	/**
	 * Response callback for the case details request
	 */
	@Override
	public void onCaseDetailsResponseReceived(String responseMessage,
			String data) {
		if (data != null && !"".equals(data)) {
			CaseDetailsResponse response;
			try {
				// Uses its own XStream with the same type restriction and aliases for each element
				// of the details XML. The implicit collections let repeated changeParam and
				// caseAnalysis elements fill lists without wrapper elements. A parse failure or a
				// missing case state lands in the catch below and shows a server error.
				XStream xStream = new XStream(new DomDriver());
				restrictTypes(xStream);
				xStream.alias("CaseDetailsResponse",
						CaseDetailsResponse.class);
				xStream.alias("param", Param.class);
				xStream.alias("FileNode", FileNode.class);
				xStream.alias("CaseUpdate", CaseUpdate.class);
				xStream.alias("ChangeParam", ChangeParam.class);
				xStream.alias("ResponseHistory",
						ResponseHistory.class);
				xStream.alias("ResponseHeader",
						ResponseHeaderType.class);
				xStream.addImplicitCollection(CaseUpdate.class,
						"changeParam");
				xStream.addImplicitCollection(ResponseHistory.class,
						"caseAnalysis");
				xStream.alias("CaseAnalysis", CaseAnalysis.class);
				response = (CaseDetailsResponse) xStream
						.fromXML(data);
				ResponseHeaderType responseHeader = response
						.getResponseHeader();
				if (responseHeader != null) {
					if (responseHeader.getResponseCode()
							.equalsIgnoreCase("0")) {
						String state = response.getCaseState();
						// Same routing as a row click: drafts reopen in NewCaseActivity, and other
						// cases open in CaseAnswerActivity.
						if (state.equalsIgnoreCase("PcpDraft")) {
							Intent intent = new Intent(
									CaseListActivity.this,
									NewCaseActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("CASE_ID",
									response.getCaseID());
							bundle.putBoolean("IS_DRAFT_CASE",
									true);
							intent.putExtra("BUNDLE", bundle);
							startActivity(intent);
							finish();
						} else {
							Intent caseDetailsIntent = new Intent(
									CaseListActivity.this,
									CaseAnswerActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("CASE_ID",
									response.getCaseID());
							caseDetailsIntent.putExtra("BUNDLE",
									bundle);
							startActivity(caseDetailsIntent);
							finish();
						}

					} else {
						// A non-zero code is treated as no record for the searched ID.
						handler.sendEmptyMessage(SHOW_NO_DATA_DIALOG);
					}
				} else {
					handler.sendEmptyMessage(BAD_RESPONSE_FROM_SERVER);
				}
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(BAD_RESPONSE_FROM_SERVER);
			}
		} else {
			handler.sendEmptyMessage(SHOW_NO_DATA_DIALOG);
		}
	}

	/**
	 * Response callback for getFilterCaseList request
	 */
	@Override
	public void onFilterCaseListResponseReceived(String resMessage, String data) {
		try {
			// Handles filter and keyword pages alike; the page counters move only for those two
			// load types.
			if (data != null && !"".equals(data)) {
				XStream xstream = ParserInstance.getXStreamInstance();
				restrictTypes(xstream);
				xstream.alias("CaseListResponse", CaseListResponse.class);
				xstream.alias("ResponseHeader", ResponseHeaderType.class);
				xstream.alias("CaseListNode", CaseListNode.class);

				CaseListResponse res = null;
				try {
					res = (CaseListResponse) xstream.fromXML(data);
				} catch (Exception e) {
					// Here a header with code "0" only hides the dialog, while other codes show
					// the timeout dialog or the server error. If the header can't be read either,
					// the outer catch reports a server error.
					ResponseHeaderType errorHeader = (ResponseHeaderType) xstream
							.fromXML(data);
					handler.sendEmptyMessage(HIDE_DONLOADING_DIALOG);
					if (!errorHeader.getResponseCode().equalsIgnoreCase("0")) {
						if (errorHeader.getResponseCode().equals(VignetHttpHelper.SESSION_TIMEOUT_CODE))
							handler.sendEmptyMessage(SHOW_SESSION_TIMEOUT_DIALOG);
						else
							handler.sendEmptyMessage(BAD_RESPONSE_FROM_SERVER);
					}
					return;
				}

				if (res != null) {
					ResponseHeaderType responseHeader = res.getResponseHeader();
					if (responseHeader != null) {
						if (responseHeader.getResponseCode().equalsIgnoreCase(
								"0")) {
							List<CaseListNode> tempList = res.getCaseList();
							if (tempList != null) {
								// Local pending entries are included only when the filter is
								// "PCPAll", or when no filter is set and a keyword or case ID is.
								// Otherwise the cleared list adds none.
								retryInprogressBMPDataList.clear();
								if (LIST_LOAD_TYPE == SEARCH_BY_FILTER) {
									resSize = tempList.size();
									listOffset += tempList.size();
								} else if (LIST_LOAD_TYPE == SEARCH_BY_KEYWORD) {
									resSize = tempList.size();
									listOffset += tempList.size();
								}
								if (filter != null) {
									if (filter.equals("PCPAll")) {
										retryInprogressBMPDataList = dbHandler
												.getImageDetailsBySearchOrFilter(
														keyWord, searchCaseID);
									}
								} else {
									if (keyWord != null
											|| searchCaseID != null) {
										retryInprogressBMPDataList = dbHandler
												.getImageDetailsBySearchOrFilter(
														keyWord, searchCaseID);
									}
								}
								// caseListNode is emptied before each page here, so after a
								// load-more it holds only the newest page. combinedNode is then
								// rebuilt from it with the local entries first.
								if (isClearList) {
									if (caseListNode != null)
										caseListNode.clear();
									isClearList = false;
								}
								if (caseListNode == null) {
									caseListNode = new ArrayList<CaseListNode>();
								} else {
									caseListNode.clear();
								}

								for (CaseListNode node : tempList) {
									caseListNode.add(node);
								}

								if (combinedNode == null) {
									combinedNode = new ArrayList<CaseListNode>();
								} else {
									combinedNode.clear();
								}
								combinedNode.addAll(getRetryListItems());
								combinedNode.addAll(this.caseListNode);
							} else {
								if (caseListNode != null)
									caseListNode.clear();
								combinedNode.clear();
							}
							updateUIList();
						} else {
							if (responseHeader.getResponseCode().equals(VignetHttpHelper.SESSION_TIMEOUT_CODE))
								handler.sendEmptyMessage(SHOW_SESSION_TIMEOUT_DIALOG);
							else
								handler.sendEmptyMessage(BAD_RESPONSE_FROM_SERVER);
						}
					} else {
						handler.sendEmptyMessage(BAD_RESPONSE_FROM_SERVER);
					}
				} else {
					handler.sendEmptyMessage(BAD_RESPONSE_FROM_SERVER);
				}
			} else {
				handler.sendEmptyMessage(BAD_RESPONSE_FROM_SERVER);
			}
		} catch (Exception e) {
			e.printStackTrace();
			handler.sendEmptyMessage(BAD_RESPONSE_FROM_SERVER);
		}
	}

	private void handleBottomLayout(int visibility) {
		// Listeners are set again on each call, replacing earlier ones. The left button asks to
		// log out, and the right one opens the options screen, whose result comes back to
		// onActivityResult under CALL_OPTIONS_ACTIVITY.
		LinearLayout linlaHeaderProgress = (LinearLayout) findViewById(R.id.bottom_linear_layout);
		LinearLayout linlaLayer = (LinearLayout) linlaHeaderProgress
				.findViewById(R.id.bottom_bar);
		linlaLayer.setVisibility(visibility);
		ImageView btmLeftImage = (ImageView) linlaLayer
				.findViewById(R.id.bottom_bar_left_img);

		btmLeftImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showLogoutConfirmDialog();
			}
		});

		ImageView btmRightImage = (ImageView) linlaHeaderProgress
				.findViewById(R.id.bottom_bar_right_img);

		btmRightImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CaseListActivity.this,
						OptionsActivity.class);
				startActivityForResult(intent, CALL_OPTIONS_ACTIVITY);
			}
		});
	}

	private void handleTopButtons() {
		// The new-case button shows only for PCP users and needs a network connection; the left
		// header button just closes this screen.
		ImageView rightImageView = (ImageView) findViewById(R.id.header_bar_right_img);
		if (ApplicationData.sUserType == LoginUserType.PCP)
			rightImageView.setVisibility(View.VISIBLE);
		else
			rightImageView.setVisibility(View.INVISIBLE);

		rightImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ApplicationData.isNetworkConnected(CaseListActivity.this)) {
					startActivity(new Intent(CaseListActivity.this,
							NewCaseActivity.class));
					finish();
				} else {
					Toast.makeText(CaseListActivity.this,
							R.string.network_error, Toast.LENGTH_SHORT).show();
				}
			}
		});
		ImageView leftImageView = (ImageView) findViewById(R.id.header_bar_left_img);
		leftImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}

	private void showLogoutConfirmDialog() {
		// Yes posts CALL_LOGOUT, which starts LogoutTask; No just closes the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(CaseListActivity.this);
		builder.setMessage(getString(R.string.msg_logout_confirmation))
				.setPositiveButton(getString(R.string.yes),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {

								handler.sendEmptyMessage(CALL_LOGOUT);
							}
						})
				.setNegativeButton(getString(R.string.no),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {

							}
						}).show();
	}

	/**
	 * Custom backpress method to show logout confirmation dialog, when the user
	 * will confirm, execute program to do logout
	 */
	@Override
	public void onBackPressed() {
		// Back never leaves directly; it asks whether to log out.
		showLogoutConfirmDialog();
	}

	/**
	 * Asynctask class for the call to logout API
	 */
	class LogoutTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			LogoutHelper cl = new LogoutHelper(CaseListActivity.this);
			// When the helper reports that the call didn't go out, the logout callback runs
			// directly, so the user still reaches the login screen.
			if (!cl.call()) {
				onLogoutResponseReceived("", "");
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			handler.sendEmptyMessage(SHOW_DONLOADING_DIALOG);
		}
	}

	class CaseListDownloaderTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			try {
				Thread.sleep(10000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			// A refetch that replaces the list asks for the first page again.
			if (notifyAdapter) {
				listOffset = 0;
			}
			// Requests MAX_RECORDS nodes from listOffset, and the reply arrives in
			// onCaseListResponseReceived. A call that fails to start feeds that callback empty
			// data, which reports a bad response.
			CaseListRequestHelper cl = new CaseListRequestHelper(
					CaseListActivity.this, CaseListActivity.this, listOffset,
					MAX_RECORDS);
			if (!cl.call()) {
				onCaseListResponseReceived("", "");
			}
			return null;

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The loading dialog is shown here only for load-more; the first load uses the dialog
			// opened in onCreate.
			if (loadMore) {
				handler.sendEmptyMessage(SHOW_DONLOADING_DIALOG);
			}
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// A replace-style fetch redraws from the rebuilt lists and then clears the flag, so
			// later pages append again.
			if (notifyAdapter) {
				refreshAdapter();
				notifyAdapter = false;
			}
			if ((showMessage && displayMessage != null)) {
				showMessageDialog(displayMessage);
			}
		}
	}

	class CaseListFilterFetcherTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			handler.sendEmptyMessage(SHOW_DONLOADING_DIALOG);
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Reuses the filter stored by actionOnOptionResult with the current offset, so each
			// load-more asks for the next page.
			CaseListRequest req = new CaseListRequest();
			req.setFilter(filter);
			req.setOffset(listOffset);
			req.setMaxRecords(MAX_RECORDS);
			FilterCaseListRequestHelper helperObj = new FilterCaseListRequestHelper(
					req, true, CaseListActivity.this);
			if (!helperObj.call()) {
				onFilterCaseListResponseReceived("", "");
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}
	}

	class CaseListKeywordFetcherTask extends AsyncTask<String, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			handler.sendEmptyMessage(SHOW_DONLOADING_DIALOG);
		}

		@Override
		protected Void doInBackground(String... params) {
			CaseListRequest req = new CaseListRequest();
			// The keyword is the one the footer click passes, which is the stored keyWord.
			req.setKeyword(params[0]);
			req.setOffset(listOffset);
			req.setMaxRecords(MAX_RECORDS);
			FilterCaseListRequestHelper helperObj = new FilterCaseListRequestHelper(
					req, false, CaseListActivity.this);
			if (!helperObj.call()) {
				onFilterCaseListResponseReceived("", "");
			}
			return null;
		}
	}

	class ActionOnOptionResultTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			handler.sendEmptyMessage(SHOW_DONLOADING_DIALOG);
		}

		@Override
		protected Void doInBackground(Void... params) {
			// actionOnOptionResult makes its network call here, off the main thread.
			actionOnOptionResult();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			handler.sendEmptyMessage(HIDE_DONLOADING_DIALOG);
		}
	}

	/**
	 * Worker that takes image views from the shared queue until it is empty. It downloads each
	 * bitmap from the URL stored in the view's tag at the target size and sets it on the main
	 * thread; a null bitmap leaves the row's default image.
	 */
	class GetWebImage extends Thread {
		ImageView ivToSet = null;
		Bitmap bitmap = null;

		@Override
		public void run() {
			super.run();
			// Each check builds a throwaway GetImageFromWEB; the queue belongs to the activity, so
			// every instance sees the same list.
			while (new GetImageFromWEB().getQueueSize() > 0) {
				ivToSet = new GetImageFromWEB().getImageViewFromQueue();
				if (ivToSet != null) {
					String url = (String) ivToSet.getTag();
					ImageDownloadHelper downloadHelper = new ImageDownloadHelper();
					bitmap = downloadHelper.getBitmapFromURL(url,
							BMP_TARGET_WIDTH, BMP_TARGET_HEIGHT);
					if (bitmap != null) {
						// The row and its image as they are now: the loop moves on before this runs.
						final ImageView row = ivToSet;
						final Bitmap image = bitmap;
						CaseListActivity.this.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								row.setImageBitmap(image);
							}
						});
					}
				}
			}
		}
	}

	/**
	 * Wraps access to the shared webImageView queue, locking on the list itself, and starts a
	 * GetWebImage worker when its own thread is missing or finished.
	 */
	class GetImageFromWEB {
		GetWebImage webThread = null;

		public void addImageViewInQueue(ImageView iv) {
			synchronized (webImageView) {
				webImageView.add(iv);
				if (webImageView.size() > 0) {
					if (webThread != null) {
						if (!webThread.isAlive()) {
							webThread = new GetWebImage();
							webThread.start();
						}
					} else {
						webThread = new GetWebImage();
						webThread.start();
					}
				}
			}
		}

		/**
		 * Removes from the head, so views load in the order their rows were drawn. It returns null
		 * when the queue is empty, and the worker skips that.
		 */
		public ImageView getImageViewFromQueue() {
			ImageView iv = null;
			synchronized (webImageView) {
				if (webImageView.size() > 0) {
					iv = webImageView.get(0);
					webImageView.remove(0);
				}
				return iv;
			}
		}

		public int getQueueSize() {
			synchronized (webImageView) {
				return webImageView.size();
			}
		}
	}

	/**
	 * Shared queue of image views waiting for thumbnails; each access locks on this list.
	 */
	List<ImageView> webImageView = new ArrayList<ImageView>();

	@Override
	public void onResponseUploadImage(final String resMessgage,
			final String data) {
		// "ERROR_MSG_AFTER_ALL_IMAGE_UPLOAD" shows the failure summary. "ERROR" marks the file
		// named by data FAILED and shows the summary once if a retry flagged a failure. Any other
		// reply carries data as the file name, a comma and the server's reply.
		if (data != null) {
			if (resMessgage.equals("ERROR_MSG_AFTER_ALL_IMAGE_UPLOAD")) {
				handler.sendEmptyMessage(SHOW_FAILED_TO_UPLOAD);
			}
			if (resMessgage.equals("ERROR")) {
				dbHandler.updateImageStatus("FAILED", data);
				if (imageUploadFailed) {
					handler.sendEmptyMessage(SHOW_FAILED_TO_UPLOAD);
					imageUploadFailed = false;
				}
			} else {

				Log.e(TAG, "onResponseUploadImage " + data);
				// Splits at the first comma only, so commas inside the reply survive. Example:
				// "img1.png,<message>File uploaded successfully</message>" gives "img1.png" and
				// the XML text.
				String[] subStrings = data.split(",", 2);
				if (subStrings != null && subStrings.length > 1) {
					// A caseAction of 0 is filled from the database record for this file and then
					// kept.
					if (caseAction == 0) {
						caseAction = dbHandler.getCaseAction(subStrings[0]);
					}
					// Each of these three replies leads to the same steps: the local record and
					// file are removed. For a server case, whose ID lacks "tmp", the list reloads
					// once none of its records remain.
					if (subStrings[1]
							.contains("<message>File uploaded successfully</message>")) {
						deleteFileFromDBAndDevice(subStrings[0]);
						if (!tempCaseID.contains("tmp")) {
							retryInprogressBMPDataList.clear();
							retryInprogressBMPDataList = dbHandler
									.getImageDetails();
							refreshIfAllImageUploadComplete();
						}
					} else if (subStrings[1]
							.contains("<message>File upload failed. The files may have been uploaded earlier.</message>")) {
						deleteFileFromDBAndDevice(subStrings[0]);
						if (!tempCaseID.contains("tmp")) {
							retryInprogressBMPDataList.clear();
							retryInprogressBMPDataList = dbHandler
									.getImageDetails();
							refreshIfAllImageUploadComplete();
						}
					} else if (subStrings[1]
							.contains("<error>File exists on the server.</error>")) {
						deleteFileFromDBAndDevice(subStrings[0]);
						if (!tempCaseID.contains("tmp")) {
							retryInprogressBMPDataList.clear();
							retryInprogressBMPDataList = dbHandler
									.getImageDetails();
							refreshIfAllImageUploadComplete();
						}
					}
					// Example: "<caseID>123</caseID>" gives trueCaseID "123", which fills the
					// success message chosen by caseAction; other actions leave displayMessage as
					// it was. CASE_UPLOAD_COMPLETE then refetches and shows the message.
					if (subStrings[1].contains("<caseID>")) {
						Log.d(TAG, "True ID " + subStrings[1]);
						String trueCaseID = subStrings[1].substring(
								subStrings[1].indexOf("<caseID>")
										+ "<caseID>".length(),
								subStrings[1].indexOf("</caseID>"));
						if (caseAction == SAVE_IN_DRAFT_CASE
								|| caseAction == RESAVE_IN_DRAFT_CASE) {
							displayMessage = String
									.format(getString(R.string.saved_draft_msg_without_images),
											trueCaseID);
						} else if (caseAction == ADD_CASE) {
							displayMessage = String
									.format(getString(R.string.new_case_message_success),
											trueCaseID);
						}
						handler.sendEmptyMessage(CASE_UPLOAD_COMPLETE);
					}
				}
			}
		}
	}

	/**
	 * Builds one list entry per locally stored case whose images are still
	 * uploading or have failed.
	 */
	public ArrayList<CaseListNode> getRetryListItems() {
		CaseListNode tempStoreNode = null;
		ArrayList<CaseListNode> inProgressNodes = new ArrayList<CaseListNode>();
		ArrayList<CaseListNode> reTryNodes = new ArrayList<CaseListNode>();
		BitmapData bmp = null;
		if (retryInprogressBMPDataList != null) {
			if (retryInprogressBMPDataList.size() > 0) {
				for (int index = 0; index < retryInprogressBMPDataList.size(); index++) {

					bmp = retryInprogressBMPDataList.get(index);
					if (bmp.getStatus().equals("INPROGRESS")
							|| bmp.getStatus().equals("FAILED")) {
						// The description ends as the case title, since that setter runs second.
						tempStoreNode = new CaseListNode();
						tempStoreNode.setCaseID(bmp.getTempCaseId());
						tempStoreNode.setImageUrl(bmp.getLocalFileName());
						tempStoreNode.setDescription(bmp.getStatus());
						tempStoreNode.setStatusMessage(bmp.getStatus());
						tempStoreNode.setPcpName(bmp.getPcpName());
						tempStoreNode.setDescription(bmp.getCaseTitle());
						tempStoreNode.setSubmitTimestamp(bmp.getSubmitTime());
						inProgressNodes.add(tempStoreNode);
					}
				}
				// Keeps the first node for each temp case ID: each node is compared with the IDs
				// seen so far and added only when it differs from the last of them too. Example:
				// IDs A, A, B give [A, B]. Nodes 0 and 1 match A and break, while node 2 differs
				// from A at the last index and is added.
				ArrayList<String> tempCaseIDList = new ArrayList<String>();
				if (inProgressNodes.size() > 0) {
					tempCaseIDList.add(inProgressNodes.get(0).getCaseID());
					reTryNodes.add(inProgressNodes.get(0));
					for (int index = 0; index < inProgressNodes.size(); index++) {
						for (int i = 0; i < tempCaseIDList.size(); i++) {
							if (!inProgressNodes
									.get(index)
									.getCaseID()
									.equals(tempCaseIDList.get(i).toString())) {
								if (i == tempCaseIDList.size() - 1) {
									tempCaseIDList.add(inProgressNodes.get(
											index).getCaseID());
									reTryNodes.add(inProgressNodes.get(index));
								}
							} else {
								break;
							}
						}
					}
				}
			}
		}
		return reTryNodes;
	}

	private void installListener() {
		// Registered once from onCreate and unregistered in onDestroy, so it also runs while the
		// screen is paused. Any state other than CONNECTED shows the server error and marks every
		// stored image record FAILED, so in-progress rows offer a retry.
		if (networkChecker == null) {
			networkChecker = new BroadcastReceiver() {
				@Override
				public void onReceive(final Context context,
						final Intent intent) {
					final Bundle bundle = intent.getExtras();
					final NetworkInfo info = (NetworkInfo) bundle
							.getParcelable("networkInfo");
					final NetworkInfo.State state = info.getState();
					Log.d("InternalBroadcastReceiver",
							info.toString() + " " + state.toString());
					if (state != NetworkInfo.State.CONNECTED) {
						handler.sendEmptyMessage(BAD_RESPONSE_FROM_SERVER);
						updateFaileStatus();
					}
				}
			};

			final IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
			this.registerReceiver(networkChecker, intentFilter);
		}
	}

	private void updateFaileStatus() {
		// Marks each stored record FAILED whatever its case, keyed by file name and temp case ID.
		retryInprogressBMPDataList.clear();
		retryInprogressBMPDataList = dbHandler.getImageDetails();
		for (int index = 0; index < retryInprogressBMPDataList.size(); index++) {
			dbHandler.updateImageStatus("FAILED",
					retryInprogressBMPDataList.get(index).getLocalFileName(),
					retryInprogressBMPDataList.get(index).getTempCaseId());
		}
	}

	private void refreshAdapter() {
		// Rebuilds combinedNode on the main thread in the same order as a list reply: local
		// pending entries first, then the server nodes without duplicates. With no caseListNode
		// yet, it falls back to the offline list ApplicationData kept from the last reply. A newly
		// made adapter isn't attached here; CREATE_LIST attaches it.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				combinedNode.clear();
				if (caseListNode == null) {
					caseListNode = ApplicationData.getsOfflineCaseListNode();
				}
				retryInprogressBMPDataList.clear();
				retryInprogressBMPDataList = dbHandler.getImageDetails();
				if (getRetryListItems() != null) {
					combinedNode.addAll(getRetryListItems());
				}
				removeDuplicateNodes();
				combinedNode.addAll(caseListNode);
				if (caseListAdapter == null) {
					if (combinedNode != null) {
						caseListAdapter = new CaseListAdapter(
								CaseListActivity.this, combinedNode);
					}
				} else {
					if (combinedNode != null) {
						caseListAdapter.updateCaseListUI();
					} else {
						handler.sendEmptyMessage(BAD_RESPONSE_FROM_SERVER);
					}
				}
			}
		});
	}

	private void refreshListOnFailure() {
		// Marks the next fetch as a full replace, and shows the failure summary only when the
		// database returns failure counts for tempCaseID.
		notifyAdapter = true;
		if (dbHandler.getFailedImageCount(tempCaseID).size() > 0) {
			handler.sendEmptyMessage(SHOW_FAILED_TO_UPLOAD);

		}
	}

	void showPushAlert(String msg) {
		// Plain OK dialog titled with the app name, used for push messages.
		final AlertDialog alertDialog = new AlertDialog.Builder(
				CaseListActivity.this).create();
		alertDialog.setTitle(getString(R.string.app_name));
		alertDialog.setMessage(msg);
		alertDialog
				.setButton(
						getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								alertDialog.dismiss();
							}
						});

		alertDialog.show();
	}

	void showWaringDialog(String msg) {
		// Used for the no-records case. OK hides the empty view, the filter bar and the bottom bar
		// on the main thread, and the reset that follows fetches the full list.
		final AlertDialog alertDialog = new AlertDialog.Builder(
				CaseListActivity.this).create();
		alertDialog.setTitle(getString(R.string.warning));
		alertDialog.setMessage(msg);
		alertDialog
				.setButton(
						getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								alertDialog.dismiss();
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										LinearLayout noRecordLayout = (LinearLayout) findViewById(R.id.noRecordLayout);
										noRecordLayout
												.setVisibility(View.GONE);
										LinearLayout filterLayout = (LinearLayout) findViewById(R.id.filterLayout);
										filterLayout
												.setVisibility(View.GONE);
										LinearLayout layout = (LinearLayout) findViewById(R.id.inflating_viewgroup);
										layout.removeAllViews();
										handleBottomLayout(View.GONE);
									}
								});
								// Dismissing the warning resets to the full case list from offset
								// 0, shown anew.
								LIST_LOAD_TYPE = SEARCH_ALL;
								caseListNode.clear();
								listOffset = 0;
								isCaseListCreated = false;
								handler.sendEmptyMessage(FETCH_CASE_LIST);
							}
						});
		alertDialog.show();
	}

	public void showErrorDialog(final Context context, String msg) {
		// OK brings the bottom bar back.
		final AlertDialog alertDialog = new AlertDialog.Builder(context)
				.create();
		alertDialog.setTitle(getString(R.string.error));
		alertDialog.setMessage(msg);
		alertDialog
				.setButton(
						context.getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								alertDialog.dismiss();
								handleBottomLayout(View.VISIBLE);
							}
						});

		alertDialog.show();
	}

	@Override
	protected void onDestroy() {
		// A retry still running holds the wake lock, so it is released here and the CPU isn't kept
		// awake after the screen is gone.
		if (mCpuLock != null && mCpuLock.isHeld())
			mCpuLock.release();
		unregisterReceiver(networkChecker);
		unregisterReceiver(mUploadStatusReceiver);
		super.onDestroy();
	}

	public void showMessageDialog(String message) {
		// showMessage is cleared first so the downloader's onPostExecute doesn't show the same
		// message again.
		showMessage = false;
		final AlertDialog alertDialog = new AlertDialog.Builder(
				CaseListActivity.this).create();
		alertDialog.setTitle(getString(R.string.app_name));
		alertDialog.setMessage(message);
		alertDialog
				.setButton(
						getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								alertDialog.dismiss();
							}
						});

		alertDialog.show();
	}

	/**
	 * A partial wake lock keeps the CPU running while images upload. The one counted lock is taken
	 * for each retry and released when that retry ends, or in onDestroy if the screen goes first.
	 */
	class UploadPendingImagesTask extends AsyncTask<String, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			final PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			// The lock object is created once and reused; each task acquires it once.
			if (mCpuLock == null)
				mCpuLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
						"cpu_lock");
			mCpuLock.acquire();
		}

		@Override
		protected Void doInBackground(String... tmpCaseID) {
			Log.d("CaseListAcitivity", "In UploadPendingImagesTask .....");
			DatabaseHandler dbHandler = new DatabaseHandler(
					CaseListActivity.this);
			retryInprogressBMPDataList = dbHandler.getImageDetails();
			// The loop walks its own copy: each upload's reply refills the field.
			ArrayList<BitmapData> retryInprogressBMPDataList = new ArrayList<BitmapData>(
					CaseListActivity.this.retryInprogressBMPDataList);
			tempCaseID = tmpCaseID[0];
			boolean isImageFailed = false;

			if (retryInprogressBMPDataList.size() > 0) {
				for (int index = 0; index < retryInprogressBMPDataList.size(); index++) {
					ImageUploaderHelper iuh = new ImageUploaderHelper(
							CaseListActivity.this);

					// Only records whose temp case ID matches the requested case are uploaded. A
					// null status line, or one containing "error", marks the retry as failed.
					if ((retryInprogressBMPDataList.get(index).getTempCaseId()
							.toString()).equals(tmpCaseID[0])) {
						Log.d("CaseListAcitivity", "TEMP_CASE_ID "
								+ retryInprogressBMPDataList.get(index)
										.getTempCaseId());
						Log.d("CaseListAcitivity",
								"FILE TO UPLOAD "
										+ retryInprogressBMPDataList.get(index)
												.getLocalFileName());
						String statusLine = iuh.uploadImage(
								retryInprogressBMPDataList.get(index),
								retryInprogressBMPDataList.get(index)
										.getTempCaseId(), CaseListActivity.this);
						if (statusLine == null) {
							isImageFailed = true;
						} else if (statusLine.contains("error")) {
							isImageFailed = true;
						}

					}
				}

				// onResponseUploadImage's ERROR branch reads this flag, shows one failure summary
				// and clears it.
				if (isImageFailed) {
					imageUploadFailed = true;
				}

			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// The lock is released before the refresh; refreshListOnFailure then shows a summary
			// only when the database reports failures.
			if (mCpuLock.isHeld())
				mCpuLock.release();
			refreshListOnFailure();
			super.onPostExecute(result);
		}
	}

	public class UploadStatusReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			// FAILED shows the failure summary for the named case. CASE_UPLOAD_COMPLETE and
			// UPDATE_DRAFT_CASE refetch and show the sent message. UPDATE_CASE and
			// DRAFT_IMAGE_UPLOAD reload once the named case has no stored records left.
			if (intent.getAction().equals("org.lordator.accessderm.intent.FAILED")) {
				Log.v(TAG, "In on receive failure");
				tempCaseID = intent.getStringExtra("caseID");
				handler.sendEmptyMessage(CaseListActivity.SHOW_FAILED_TO_UPLOAD);
			} else if (intent.getAction().equals(
					"org.lordator.accessderm.intent.CASE_UPLOAD_COMPLETE")) {
				displayMessage = intent.getStringExtra("msg");
				Log.v(TAG, "In on receive success");
				handler.sendEmptyMessage(CASE_UPLOAD_COMPLETE);
			} else if (intent.getAction().equals(
					"org.lordator.accessderm.intent.UPDATE_CASE")) {
				Log.v(TAG, "In on receive update case success");
				tempCaseID = intent.getStringExtra("caseID");
				refreshIfAllImageUploadComplete();
			} else if (intent.getAction().equals(
					"org.lordator.accessderm.intent.DRAFT_IMAGE_UPLOAD")) {

				tempCaseID = intent.getStringExtra("caseID");
				if (intent.getStringExtra("msg") != null
						&& !intent.getStringExtra("msg").equals("")) {
					displayMessage = intent.getStringExtra("msg");
				} else {
					// Without a msg extra, the default draft text is filled with the case ID.
					displayMessage = String
							.format(getString(R.string.draft_case_drafted_without_img),
									tempCaseID);
				}
				Log.v(TAG, "In on receive draft success");
				showMessage = true;
				refreshIfAllImageUploadComplete();

			} else if (intent.getAction().equals(
					"org.lordator.accessderm.intent.UPDATE_DRAFT_CASE")) {
				displayMessage = intent.getStringExtra("msg");
				handler.sendEmptyMessage(CASE_UPLOAD_COMPLETE);
			}
		}
	}

	public void deleteFileFromDBAndDevice(String fileName) {
		// Removes the database record for this file name, then deletes the same-named file in the
		// app's private files directory. The directory scan afterwards only logs how many names
		// still contain ".png".
		DatabaseHandler dbHandler = new DatabaseHandler(this);
		dbHandler.getImageDetails();
		dbHandler.deleteImagesDetails(fileName, null);
		dbHandler.getImageDetails();

		deleteFile(fileName);

		File root = getFilesDir();
		if (root.isDirectory()) {

			FilenameFilter filter = new FilenameFilter() {

				public boolean accept(File dir, String filename) {
					boolean result = false;
					if (filename.contains(".png")) {
						result = true;
					}
					return result;
				}
			};

			String[] results = root.list(filter);
			Log.v(TAG, "PNG images count in case list" + results.length);

		}

	}

	/**
	 * This reloads from the server when the local store is empty. Otherwise the flag ends true
	 * only when no record belongs to tempCaseID.
	 */
	private void refreshIfAllImageUploadComplete() {
		// Example: records stored for cases X and Y with tempCaseID Z. Neither matches and the
		// last index sets the flag, so the list reloads from page 0; with tempCaseID Y the loop
		// breaks and nothing is fetched.
		retryInprogressBMPDataList.clear();
		retryInprogressBMPDataList = dbHandler.getImageDetails();
		boolean isAllImageCompleted = false;
		if (retryInprogressBMPDataList.size() > 0) {
			for (int index = 0; index < retryInprogressBMPDataList.size(); index++) {
				if ((retryInprogressBMPDataList.get(index).getTempCaseId())
						.equals(tempCaseID)) {
					isAllImageCompleted = false;
					break;
				} else if (index == retryInprogressBMPDataList.size() - 1) {
					isAllImageCompleted = true;
				}
			}
		}
		if (isAllImageCompleted || retryInprogressBMPDataList.size() == 0) {
			notifyAdapter = true;
			handler.sendEmptyMessage(FETCH_CASE_LIST);
		}
	}

	private void removeDuplicateNodes() {

		// Drops each server node whose case ID equals the temp case ID of any stored record,
		// whatever that record's status. Example: stored IDs [tmp1, 42] and server IDs [42, 43]
		// leave [43]; the entry for 42 comes from getRetryListItems when its record is INPROGRESS
		// or FAILED.
		ArrayList<CaseListNode> duplicateNodes = new ArrayList<CaseListNode>();

		if (caseListNode != null) {
			if (retryInprogressBMPDataList.size() > 0) {
				for (int i = 0; i < caseListNode.size(); i++) {

					for (int index = 0; index < retryInprogressBMPDataList
							.size(); index++) {

						if (retryInprogressBMPDataList.get(index)
								.getTempCaseId()
								.equals(caseListNode.get(i).getCaseID())) {
							duplicateNodes.add(caseListNode.get(i));
						}
					}
				}
			}
		}

		caseListNode.removeAll(duplicateNodes);
	}
}
