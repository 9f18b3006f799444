/*
 * Loads one case from the server and shows it as a form of question rows, an image gallery and an
 * update history, and lets a PCP user reopen, edit and resubmit it. onCreate takes CASE_ID from
 * the intent's BUNDLE extra and posts FETCH_CASE_DETAILS. The XML reply is parsed in
 * onCaseDetailsResponseReceived, its values are copied into the shared QuestionsHolder params, and
 * CREATE_LITS_UI then builds the screen. Background tasks and server callbacks post message codes
 * to the single handler instead of touching views, so all UI steps run on the main thread. Images
 * are downloaded into bitmapDataHolder by a worker thread, and images the user adds are saved to
 * internal storage as PNG. After a successful update, DatabaseHandler records the pending images
 * and ImageUploaderService is bound to upload them and delete the marked ones.
 */
package org.lordator.accessderm;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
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
import java.util.Scanner;

import org.lordator.accessderm.data.BitmapData;
import org.lordator.accessderm.data.BitmapDataHolder;
import org.lordator.accessderm.data.LoginUserType;
import org.lordator.accessderm.database.DatabaseHandler;
import org.lordator.accessderm.network.VignetHttpHelper;
import org.lordator.accessderm.network.caselist.CaseAction;
import org.lordator.accessderm.network.caselist.CaseAnalysis;
import org.lordator.accessderm.network.caselist.CaseDetailsHelper;
import org.lordator.accessderm.network.caselist.DeleteFileHelper;
import org.lordator.accessderm.network.caselist.IResponseGetCaseDetails;
import org.lordator.accessderm.network.caselist.IResponseUpdateCase;
import org.lordator.accessderm.network.caselist.IResponseUpdateCaseDetails;
import org.lordator.accessderm.network.caselist.IResponseUploadImage;
import org.lordator.accessderm.network.caselist.ImageDownloadHelper;
import org.lordator.accessderm.network.caselist.ImageUploaderHelper;
import org.lordator.accessderm.network.caselist.UpdateCaseDetailsHelper;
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
import org.lordator.accessderm.util.Constants;
import org.lordator.accessderm.xml.CaseUpdate;
import org.lordator.accessderm.xml.ChangeParam;
import org.lordator.accessderm.xml.FieldDataTypes;
import org.lordator.accessderm.xml.FieldOptions;
import org.lordator.accessderm.xml.FieldType;
import org.lordator.accessderm.xml.Param;
import org.lordator.accessderm.xml.caselist.CaseDetailsResponse;
import org.lordator.accessderm.xml.caselist.DeleteFileRequest;
import org.lordator.accessderm.xml.caselist.FileNode;
import org.lordator.accessderm.xml.caselist.IResponseDeleteFile;
import org.lordator.accessderm.xml.caselist.ResponseHistory;
import org.lordator.accessderm.xml.caselist.UpdateCaseRequest;
import org.lordator.accessderm.xml.caselist.UpdateCaseResponse;
import org.lordator.accessderm.xml.common.ResponseHeaderType;
import org.lordator.accessderm.xml.common.UserProfile;
import org.lordator.accessderm.xml.common.UserTypes;

/**
 * 
 * Activity class for displaying case details
 * 
 */
@TargetApi(12)
public class CaseDetailsActivity extends Activity implements
		IResponseGetCaseDetails, IResponseDeleteFile,IUserProfileResponse,
		IResponseUpdateCaseDetails, IResponseUpdateCase,IResponseUploadImage {

	/**
	 * Log tag for the Log calls in this class.
	 */
	private static final String TAG = "CaseDetailsActivity";
	/**
	 * Case id read from the launching intent. A null id means no fetch is sent and the error
	 * dialog is shown instead. The same id is used in photo URLs, upload and delete requests, and
	 * database queries.
	 */
	String caseID;
	/**
	 * Message codes the handler switches on. They only need to be distinct. CONFIRM_IMAGE_DELETE,
	 * ENABLE_CASE_EDITING, REQUEST_CASE_REOPEN and SUBMIT_CASE_DETAILS also serve as
	 * showConfirmDialog action codes, which that dialog posts to the handler after its own step.
	 * The handler has no case for CONFIRM_IMAGE_DELETE, so posting that code does nothing.
	 */
	private static final int CREATE_LITS_UI = 1;
	private static final int SHOW_LOADING_DIALOG = 2;
	private static final int HIDE_LOADING_DIALOG = 3;
	private static final int FETCH_CASE_DETAILS = 4;
	private static final int UPDATE_GALLERY = 5;
	private static final int SHOW_UPDATING_DIALOG = 6;
	private static final int FETCH_PROFILE_REQUEST=8;
	private static final int REQUEST_CASE_REOPEN=9;
	private static final int UPDATE_SUBMIT_BUTTON_TEXT=10;
	private static final int SUBMIT_CASE_DETAILS=11;
	private static final int SHOW_REOPENED_NOTIFICATION=12;
	private static final int ENABLE_CASE_EDITING = 13;
	private static final int SHOW_BLANK_FILED_MSG = 15;
	private static final int SHOW_SESSION_TIMEOUT_DIALOG = 16;
	private static final int FINISH_ACTIVITY = 17;
	private static final int CONFIRM_IMAGE_DELETE = 18;
	private static final int SHOW_SUCCESS_DIALOG = 19;
	private static final int SHOW_ERROR_DIALOG = 20;
	private static final int CALL_UPLOAD_IMAGE = 21;
	private static final int SHOW_SUBMITTING_DIALOG = 22;
	private static final int BAD_RESPONSE_FROM_SERVER = 23;
	private static final int SHOW_FAILED_TO_UPLOAD = 180;
	private static final int UPDATE_FAILED = 50;
	/**
	 * Holds whichever progress dialog a SHOW_*_DIALOG code opened last, so one HIDE_LOADING_DIALOG
	 * closes any of them. The hide, error, success and finish paths dismiss it and set it to null.
	 */
	private transient ProgressDialog mProgressDialog = null;
	/**
	 * Parsed server reply for this case. It is assigned in onCaseDetailsResponseReceived before
	 * CREATE_LITS_UI is posted. The UI builders, submit logic and reply handlers read it without a
	 * null check.
	 */
	CaseDetailsResponse caseDetailsResponse;
	/**
	 * The add button refuses new images once the gallery holds this many entries. The count
	 * includes downloaded images as well as new ones.
	 */
	private static final int MAX_IMG_COUNT = 10;
	/**
	 * Thumbnail size passed to ApplicationData.getBitMapfromFile, with height first and width
	 * second.
	 */
	private static final int THUMBNAIL_IMG_WIDTH = 176;
	private static final int THUMBNAIL_IMG_HEIGHT = 105;
	/**
	 * Reset at the start of sendDeleteRequest and set when any delete call returns false.
	 * UpdateCaseTask reads it right after that call, on the same worker thread.
	 */
	private boolean deleteAllFailed = false;
	/**
	 * False until enableEditMode runs. It decides whether question rows are built editable,
	 * whether the add and delete image buttons show, the submit button label, and whether back
	 * press asks before discarding.
	 */
	private boolean isEditModeEnable = false;
	/**
	 * Case action value stored on every database row for images queued for upload after a case
	 * update.
	 */
	private static int UPDATE_CASE_ACTION=10070;
	/**
	 * Gallery entries in display order. The download thread, the adapter, the delete logic, the
	 * uploader service and the zoom screen (through an intent extra) all read or change this one
	 * holder.
	 */
	BitmapDataHolder bitmapDataHolder;
	/**
	 * Broadcast action sent each time a downloaded image is put into the holder. It carries the
	 * holder under HOLDER.
	 */
	public static String IMAGEUPDATED="IMAGEUPDATED";
	private DatabaseHandler dbHandler =null;
	/**
	 * Last gallery position reported by the selection listener. The delete confirmation removes
	 * the entry at this index.
	 */
	private int galleryItemPosition;
	/**
	 * Type codes for getOutputMediaFile. Only MEDIA_TYPE_IMAGE produces a file; any other type
	 * returns null.
	 */
	public static final int MEDIA_TYPE_IMAGE = 1;
	public static final int MEDIA_TYPE_VIDEO = 2;
	/**
	 * Request codes that onActivityResult uses to tell a gallery pick from a camera capture.
	 */
	private static final int REQUEST_LOAD_GALLERY=1005;
	private static final int REQUEST_LOAD_CAMERA=1006;
	private GalleryAdapter galleryAdapter;
	GalleryComponent gallery;
	/**
	 * Static lock flag copied from each fetched case, so it holds the value of the case loaded
	 * last by any instance.
	 */
	public static boolean isOriginallyLock;
	/**
	 * Ids of the question rows built by getQuestionsListForPCPResidant. The list is cleared on
	 * every rebuild.
	 */
	List<Integer>childIdList;
	/**
	 * Names to delete on submit: server file names of removed gallery entries, plus local file
	 * names of database rows that failed to delete. It is created on the first delete, so null
	 * means nothing was marked.
	 */
	List<String> markForDeleteList;
	/**
	 * Uploader service instance, set in onServiceConnected once the bind posted by
	 * CALL_UPLOAD_IMAGE completes.
	 */
	protected ImageUploaderService mService;
	protected boolean mBound;
	
	/**
	 * Counts positive presses in the caption dialog so a picked image is added only once.
	 * onActivityResult resets it to zero after opening each new dialog.
	 */
	private static int pressCount = 0;
	
	/**
	 * Local PNG names of images the user added, as opposed to downloaded ones. A successful update
	 * writes an INPROGRESS database row only for gallery entries named in this list.
	 */
	private ArrayList<String> imageFilesToUpload=new ArrayList<String>();
	
	/**
	 * Registered in onResume and unregistered in onPause. A broadcast with the on_back_press
	 * action is routed into onBackPressed, so the unsaved-edit confirmation still applies.
	 */
	BroadcastReceiver receiver=new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equalsIgnoreCase(getString(R.string.on_back_press))){
				onBackPressed();
			}
		}
	};

	/**
	 * Worker that fills the gallery. onDestroy and SUBMIT_CASE_DETAILS interrupt it; it checks
	 * isInterrupted between steps and returns at the next check.
	 */
	private ImageDownloaderThread imageDownloaderThread=null;
	
	/** {@inheritDoc} */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.case_details_layout);
		Intent intent = getIntent();
		boolean isError = false;
		// The holder is created before the fetch is posted, so the download thread and the adapter
		// always have a list to use.
		bitmapDataHolder=new BitmapDataHolder();
		// Registers this activity as the shared context. BAD_RESPONSE_FROM_SERVER and
		// SHOW_FAILED_TO_UPLOAD show their dialogs on it.
		ApplicationData.setsContext(this);
		// A missing intent, a missing BUNDLE extra or a missing CASE_ID each set isError. Only a
		// present id starts the fetch.
		if (intent != null) {
			Bundle bundle = intent.getBundleExtra("BUNDLE");
			if (bundle != null) {
				caseID = bundle.getString("CASE_ID");
				if (caseID != null) {
					sendCaseDetailsRequest();
				}else{
					isError=true;
				}
			}else{
				isError=true;
			}
		}else{
			isError=true;
		}
		// The error goes through the handler like every other dialog. Its OK button calls the
		// parent's onBackPressed, which leaves this screen.
		if(isError){
			Message message = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("ERROR", "No Data Found");
			message.what = SHOW_ERROR_DIALOG;
			message.setData(bundle);
			handler.sendMessage(message);
		}
		dbHandler =new DatabaseHandler(this);
		
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the gallery worker when the screen is destroyed, so it posts no more gallery
		// updates for this activity.
		if(imageDownloaderThread!=null && imageDownloaderThread.isAlive()){
			imageDownloaderThread.interrupt();
			imageDownloaderThread=null;
		}
	}

	private void sendCaseDetailsRequest() {
		// With no network the user only sees a toast. No loading dialog opens and the screen stays
		// empty.
		if (ApplicationData.isNetworkConnected(this)) {
			handler.sendEmptyMessage(FETCH_CASE_DETAILS);
		} else {
			Toast.makeText(this, R.string.network_error, Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * 
	 * @return List of LinearLayout will be added to list activity
	 */
	private List<LinearLayout> getQuestionsListForPCPResidant() {
		// Builds one row per QuestionsHolder param whose form id is 1, in holder order. Each row
		// has the question text, a red asterisk when required, and an input widget chosen by the
		// param's data type, built read-only or editable according to isEditModeEnable.
		List<LinearLayout> viewList = new ArrayList<LinearLayout>();
		LayoutInflater inflater = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE));
		QuestionsHolder questionsHolder = QuestionsHolder.getInstance();
		List<Param> paramList = questionsHolder.getParamList();
		// The id list is cleared or created here, so a rebuild after enableEditMode does not keep
		// the ids of the previous build.
		if(childIdList!=null){
			childIdList.clear();
		}else{
			childIdList=new ArrayList<Integer>();
		}
		for (int i = 0; i < paramList.size(); ++i) {
			Param param = paramList.get(i);
			if(param!=null && param.getFormID()==1){
				LinearLayout questionRow = (LinearLayout) inflater.inflate(
						R.layout.pcp_question_hoder_row, null);
				LinearLayout optionsLayout = (LinearLayout) questionRow
						.findViewById(R.id.optionsLayout);
				TextView txtQuestion = (TextView) questionRow
						.findViewById(R.id.tstQuestion);
				// The asterisk view is hidden in the layout unless the param is required.
				boolean isRequired = param.isRequirement();
				if (isRequired) {
					TextView txtAsterics = (TextView) questionRow
							.findViewById(R.id.txtAsterics);
					txtAsterics.setVisibility(View.VISIBLE);
				}
				txtQuestion.setText(param.getDisplayString());
				FieldType type = param.getType();
				// A null type, or a data type with no case below, leaves the options area empty,
				// but the row is still added to the list.
				if (type != null) {
					FieldDataTypes dataTypes = type.getDataType();
					switch (dataTypes) {
					case integer:
						IRunTimeUI integerRow = new RowTypeInteger();
						optionsLayout.addView(integerRow.getView(
								CaseDetailsActivity.this, param,  isEditModeEnable));
						break;
					case string:
						IRunTimeUI stringRow = new RowTypeString();
						optionsLayout.addView(stringRow.getView(
								CaseDetailsActivity.this, param, isEditModeEnable));
						break;
					case boolean_tf:
						IRunTimeUI boolean_true_falseRow = new RowTypeBooleanTrueFalse();
						optionsLayout.addView(boolean_true_falseRow.getView(
								CaseDetailsActivity.this, param, isEditModeEnable));
						break;
					case boolean_yn:
						IRunTimeUI boolean_YesNoRow = new RowTypeBooleanYesNo();
						optionsLayout.addView(boolean_YesNoRow.getView(
								CaseDetailsActivity.this, param, isEditModeEnable));
						break;
					case decimal:
						IRunTimeUI decimalRow = new RowTypeDecimal();
						optionsLayout.addView(decimalRow.getView(
								CaseDetailsActivity.this, param, isEditModeEnable));
						break;
					case choice_multiselect_checkbox:
						IRunTimeUI multiselect_checkboxRow = new RowTypeMultiCheckBox();
						optionsLayout.addView(multiselect_checkboxRow.getView(
								CaseDetailsActivity.this, param, isEditModeEnable));
						break;
					case choice_multiselect_list:
						IRunTimeUI multiselect_listRow = new RowTypeMultiSelectList();
						optionsLayout.addView(multiselect_listRow.getView(
								CaseDetailsActivity.this, param, isEditModeEnable));
						break;
					case choice_singleselect_radio:
						IRunTimeUI radioBoolean = new RowTypeBoolean();
						optionsLayout.addView(radioBoolean.getView(
								CaseDetailsActivity.this, param, isEditModeEnable));
						break;
					case choice_singleselect_checkbox:
						IRunTimeUI radioSingleCheckBox = new RowTypeSingleCheckBox();
						optionsLayout.addView(radioSingleCheckBox.getView(
								CaseDetailsActivity.this, param, isEditModeEnable));
						break;
					default:
						break;
					}
				}
				// The row id is set to the param id. processSubmitButtonClick finds the param
				// again by matching this id, so param ids must be unique.
				questionRow.setId(param.getId());
				childIdList.add(param.getId());
				viewList.add(questionRow);
				// Attaches a separator inside the question row, after the question content, rather
				// than adding it as a separate list item.
				inflater.inflate(R.layout.vertical_seperater_row , questionRow);
			}
		}
		return viewList;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Paired with the registration in onResume, so the receiver is only live while the screen
		// is in the foreground.
		unregisterReceiver(receiver);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		registerReceiver(receiver, new IntentFilter(getString(R.string.on_back_press)));
		// SHOW_SUCCESS_DIALOG stores the message but shows only a notification while the app is in
		// the background. The dialog appears here on return, and the field is cleared so it shows
		// once.
		if(successMessageOnCaseSubmit!=null && ! successMessageOnCaseSubmit.equals("")){
			showSuccessMessageDialog();
			successMessageOnCaseSubmit="";
		}
	}
	
	/**
	 * Copies this case's answers into the shared question params, matching by id. The rows built
	 * afterwards read their values from those params.
	 */
	private void mapCaseParams(){
		List<Param> paramDetailsList = caseDetailsResponse.getCaseDetails();
		QuestionsHolder questionsHolder = QuestionsHolder.getInstance();
		List<Param> questionParamList = questionsHolder.getParamList();
		// Clears every value and additional description first, so answers from a previously opened
		// case do not carry over when this case lacks that question.
		for(Param qParam: questionParamList){
			qParam.setValue("");
			qParam.setAdditional_description("");
		}
		// Each detail param is compared with every question, so each question with a matching id
		// receives the value.
		for(Param detailedParam : paramDetailsList){
			for(int i=0;i<questionParamList.size();i++){
				Param questionParam = questionParamList.get(i);
				if(questionParam.getId() == detailedParam.getId()){
						String value = detailedParam.getValue();
						if(value!=null){
							// Tabs and newlines are removed, for example "Yes\n\t" becomes "Yes".
							// A null value keeps the empty string set by the reset above.
							value = value.replaceAll("\t", "");
							value = value.replaceAll("\n", "");
							questionParam.setValue(value);
						}
						String additionalDescription = detailedParam.getAdditional_description();
						if(additionalDescription!=null){
							additionalDescription = additionalDescription.replaceAll("\t", "");
							additionalDescription = additionalDescription.replaceAll("\n", "");
							questionParam.setAdditional_description(additionalDescription);
						}
				}
			}
		}
	}
	
	/**
	 * Builds one photo URL per file node that has a name, as SERVER + "/photo.php?f=" + the
	 * URL-encoded "caseID/name". For case 12 and file "a b.jpg" the query is 12%2Fa+b.jpg, because
	 * URLEncoder turns "/" into %2F and a space into "+".
	 */
	private void downloadImageFiles( ){
		
		List<String> namesList = new ArrayList<String>();
		if(caseDetailsResponse!=null){
			List<FileNode> fileList=caseDetailsResponse.getFiles();
			if(fileList!=null){
				for (FileNode fileNode : fileList) {
					if(fileNode!=null && fileNode.getName()!=null){
						String query = "";
						try {
							query = URLEncoder.encode(caseID+"/"+fileNode.getName(),"UTF-8");
						} catch (UnsupportedEncodingException e) {
						}
						String urlPath = VignetHttpHelper.SERVER + "/photo.php?f=" + query;
						namesList.add(urlPath);
					}
				}
			}
		}
		// The worker starts only when at least one URL was built. With none, the gallery stays
		// empty.
		if(!namesList.isEmpty()){
			 imageDownloaderThread =new ImageDownloaderThread(namesList);
			 imageDownloaderThread.start();
		}
		
	}
	
	/**
	 * Fills the gallery in two passes. The first adds a placeholder per file, whose empty local
	 * name makes the adapter show a spinner, and posts UPDATE_GALLERY. The second downloads each
	 * file and replaces its placeholder with a saved bitmap.
	 */
	class ImageDownloaderThread extends Thread{
		
		List<String> imageLinks=null;
		public ImageDownloaderThread(List<String> imageLinks) {
			this.imageLinks=imageLinks;
		}
		ImageDownloadHelper imageDownloadHelper=new ImageDownloadHelper();
		
		@Override
		public void run() {
			try{
				for(int i=0;i<imageLinks.size();i++){
					// Interrupt checks sit between each step of both passes, so an interrupt from
					// onDestroy or submit stops the worker at the next check.
					if(isInterrupted()){
						Log.i("run", "return;");
						return;
					}
					if (imageLinks.get(i) != null) {
						if ((imageLinks.get(i) != null)
								&& (!"".equals(imageLinks.get(i)))) {
							String sfileName = caseDetailsResponse.getFiles().get(i)
									.getName();
							String caption=caseDetailsResponse.getFiles().get(i).getCaption();
							// Placeholder entry: caption and server name from the case, an empty
							// local file name, and isUpload false. The adapter and the catch block
							// below both use the empty local name to recognise an entry still
							// waiting for its image.
							BitmapData bitmapData = new BitmapData(caption,
									sfileName, "", false);
							bitmapDataHolder.addBitmapData(bitmapData);
						}
					}
				}
				if(isInterrupted()){
					Log.i("run", "return;");
					return;
				}
				
				// UPDATE_GALLERY also hides the loading dialog, so the screen becomes usable while
				// downloads continue.
				handler.sendEmptyMessage(UPDATE_GALLERY);
				
				for(int i=0;i<imageLinks.size();i++){
					
					if(isInterrupted()){
						Log.i("run", "return;");
						return;
					}
					
					int index=0;
					if (imageLinks.get(i) != null) {
						if ((imageLinks.get(i) != null)
								&& (!"".equals(imageLinks.get(i)))) {
							String sfileName = caseDetailsResponse.getFiles().get(i)
									.getName();
							Bitmap bmp = null;
							// Finds the placeholder whose server name matches this file, ignoring
							// case. The download happens only when a match exists, and the first
							// match ends the search.
							for (index=0;index<bitmapDataHolder.getBmpDataList().size();index++) {
								if(isInterrupted()){
									Log.i("run", "return;");
									return;
								}
								// If image need to download then do it
								if (bitmapDataHolder.getBmpDataList().get(index)
										.getServerFileName()
										.equalsIgnoreCase(sfileName)) {
									// Downloads on this worker thread. A null result is replaced
									// by the image_not_available drawable, so the placeholder
									// still gets an image and stops spinning.
									bmp = imageDownloadHelper
											.getBitmapFromURL(imageLinks.get(i), CaseDetailsActivity.this);
									if(bmp==null){
										bmp= BitmapFactory.decodeResource(getResources(), R.drawable.image_not_available);
									}
									break;
								}
							}// End of image download for loop...
							if (bmp != null) {
								// Add image to collection
								for (index=0;index<bitmapDataHolder.getBmpDataList().size();index++) {
									if(isInterrupted()){
										Log.i("run", "return;");
										return;
									}
									if (bitmapDataHolder.getBmpDataList().get(index)
											.getServerFileName().equalsIgnoreCase(sfileName)) {
										String caption=caseDetailsResponse.getFiles().get(i).getCaption();
										addImageToHolder(bmp, caption, sfileName, false,index);
										// The adapter may only be notified on the UI thread.
										// handleGallery rebuilds the adapter first if
										// enableEditMode has set it to null.
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												if(galleryAdapter == null){
													handleGallery();
												}
												galleryAdapter.notifyDataSetChanged();
												// Sends the holder along with the broadcast, so any
												// screen listening for IMAGEUPDATED can refresh.
												Intent intent =new Intent(IMAGEUPDATED);
												intent.putExtra("HOLDER", bitmapDataHolder);
												sendBroadcast(intent);
											}
										});
										break;
									}
								}
							}
						} // End of not empty check

					}// End of null check
				}
			}catch (Exception e) {
				Log.i(TAG, "Image download failed", e);
				// Placeholders still waiting get the "image not available" drawable, as a failed
				// download does, so none keeps spinning.
				Bitmap notAvailable = BitmapFactory.decodeResource(getResources(), R.drawable.image_not_available);
				for (int index = 0; index < bitmapDataHolder.getBmpDataList().size(); index++) {
					BitmapData placeholder = bitmapDataHolder.getBmpDataList().get(index);
					if ("".equals(placeholder.getLocalFileName())) {
						addImageToHolder(notAvailable, placeholder.getCaption(), placeholder.getServerFileName(), false, index);
					}
				}
				// Refreshes the gallery and hides the loading dialog after the fallback images are
				// placed.
				handler.sendEmptyMessage(UPDATE_GALLERY);
			}
		}
	}
   
	
    /**
     * 
     * Thread separate to upload All images available in bitmapData Holder
     *
     */
	class UploadImageTask extends AsyncTask<Void, Void, Void>{

		/**
		 * Uploads every holder entry flagged isUpload, using a new ImageUploaderHelper for each
		 * and passing this activity as the callback that receives onResponseUploadImage.
		 */
		@Override
		protected Void doInBackground(Void... params) {
			if (ApplicationData.isNetworkConnected(CaseDetailsActivity.this)) {
				//Upload all images in bitmapDataHolder;
				if(!bitmapDataHolder.getBmpDataList().isEmpty()){
					for (int i = 0; i < (bitmapDataHolder.getBmpDataList().size()); i++) {
						ImageUploaderHelper uploaderHelper = new ImageUploaderHelper(CaseDetailsActivity.this);
						BitmapData bmpData = bitmapDataHolder.getBmpDataList().get(i);
						if(bmpData!=null &&  bmpData.isUpload()){
							uploaderHelper.uploadImage(bmpData, caseID, CaseDetailsActivity.this);
						}
					}
				}
			}else{
				ApplicationData.showWaringDialog(CaseDetailsActivity.this, getString(R.string.network_error));
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
		}
		
	}
	
	/**
	 * 
	 * Dialog for selecting Image source via camera or file browse
	 * 
	 * @param items
	 *            As Selectable items
	 */
	private void showSelectorDialog(String[] items) {
		// Image source picker. Item 0 starts the camera and item 1 opens the gallery, so the order
		// of R.array.image_options must match these cases.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				switch (item) {
				case 0:
					Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// The camera writes the full-size image to this file. onActivityResult reads
					// it back through cameraFileName, because the camera result carries no path.
					Uri fileUri = getOutputMediaFileUri(CaseDetailsActivity.MEDIA_TYPE_IMAGE); 
					// A null URI means external storage is not mounted or the folder could not be
					// created, so the user is asked to insert a card instead.
					if (fileUri!=null) {
						cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
						startActivityForResult(cameraIntent,REQUEST_LOAD_CAMERA);
					}else{
						ApplicationData.showMessageDialog(CaseDetailsActivity.this, "Please insert or mount SD card before using the camera.");
					}
					break;
				case 1:
					Intent photoPickerIntent = new Intent(Intent.ACTION_PICK,
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					startActivityForResult(photoPickerIntent,
							REQUEST_LOAD_GALLERY);
					break;
				}
				dialog.dismiss();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Path of the latest camera target file. getOutputMediaFile sets it and onActivityResult reads
	 * it.
	 */
	String cameraFileName="";
	private Uri getOutputMediaFileUri(int type){
		Uri u = null;
		File file = getOutputMediaFile(type);
		if(file!=null){
			u = Uri.fromFile(file);
		}
	    return u;
	}
	
	/**
	 * Returns a file named IMG_<yyyyMMdd_HHmmss>.jpg in a subfolder of the public Pictures
	 * directory, creating the folder on first use. It returns null when storage is not mounted,
	 * the folder cannot be created, or the type is not an image.
	 */
	private File getOutputMediaFile(int type){
		File mediaFile = null;
	    File mediaStorageDir=null;
	    if (Environment.getExternalStorageState().equals(
	            Environment.MEDIA_MOUNTED)) {
	    	mediaStorageDir= new File(Environment.getExternalStoragePublicDirectory(
	            Environment.DIRECTORY_PICTURES), "AccessDerm");
	    	 // Create the storage directory if it does not exist
	        if ((! mediaStorageDir.exists()) && (!mediaStorageDir.mkdirs())){
	            mediaFile = null;
	        }else{
	        	 // Create a media file name
		        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		        if (type == MEDIA_TYPE_IMAGE){
		            cameraFileName=mediaStorageDir.getPath() + File.separator +
		            "IMG_"+ timeStamp + ".jpg";
		        	mediaFile = new File(cameraFileName);
		        }
		       
	        }
	    }else{
	    	mediaFile = null;
	    }
		return  mediaFile;
	}

	/**
	 * Fills the header shown to non-PCP users: creation time, creator name, profile icons for the
	 * creator and the working dermatologist, and the PCP status message.
	 */
	private void handleDermView() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
				new Locale("en"));
		TextView txtUpdateTime = (TextView) findViewById(R.id.txtUpdateTime);
		String updateTime = caseDetailsResponse.getCreateTime();
		String displayTime = "";
		// The time is parsed as "yyyy-MM-dd HH:mm:ss" with an English locale. An empty or
		// unparsable value leaves the field blank.
		if (updateTime != null && !"".equals(updateTime)) {
			Date date;
			try {
				date = format.parse(updateTime);
				displayTime = ApplicationData.getCaseHistoryDateTimeDerm(date
						.getTime());
			} catch (Exception e1) {
			}
		}
		txtUpdateTime.setText(displayTime);
		
		String userName = "";
		TextView txtUserName = (TextView) findViewById(R.id.txtUserName);
		if (caseDetailsResponse.getCreatorName() != null) {
			userName = caseDetailsResponse.getCreatorName();
		}
		txtUserName.setText(userName);
		
		ImageView profileIcon = (ImageView) findViewById(R.id.profileIcon);
		profileIcon.setVisibility(View.VISIBLE);
		// A tap posts FETCH_PROFILE_REQUEST with the creator id as text. The handler checks the
		// network and starts FetchUserProfileTask.
		profileIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Message message = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("USER_ID", Integer.toString(caseDetailsResponse.getCreatorID()));
				message.setData(bundle);
				message.what=FETCH_PROFILE_REQUEST;
				handler.sendMessage(message);
			}
		});
		
		ImageView workingDermProfileIcon = (ImageView) findViewById(R.id.workingDermProfileIcon);
		
		String dermId=caseDetailsResponse.getWorkingDermID();
		// The working dermatologist icon shows only when an id is present. Its listener is set
		// either way, and the handler ignores an empty id.
		if(dermId!=null && !"".equals(dermId)){
			workingDermProfileIcon.setVisibility(View.VISIBLE);
		}else{
			workingDermProfileIcon.setVisibility(View.GONE);
		}
		workingDermProfileIcon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Message message = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("USER_ID", caseDetailsResponse.getWorkingDermID());
				message.setData(bundle);
				message.what=FETCH_PROFILE_REQUEST;
				handler.sendMessage(message);
			}
		});
		
		TextView updateDescription = (TextView) findViewById(R.id.updateDescription);
		String pcpMessage = caseDetailsResponse.getPCPStatusMessage();
		// A null status message hides the description view. An empty one still shows it.
		if(pcpMessage !=null){
			updateDescription.setVisibility(View.VISIBLE);
			updateDescription.setText(pcpMessage);
		}else{
			updateDescription.setVisibility(View.GONE);
		}
	}
	

	/**
	 * One-time gallery setup, guarded by a null adapter. enableEditMode sets the adapter to null,
	 * so the next CREATE_LITS_UI builds it again and reapplies the button visibility for edit
	 * mode.
	 */
	private void handleGallery(){
		if (galleryAdapter == null) {
			gallery = (GalleryComponent) findViewById(R.id.gallery);
			galleryAdapter = new GalleryAdapter(getLayoutInflater());
			gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					// Records the selection so the delete button knows which entry to remove.
					galleryItemPosition = position;
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {

				}
			});
			gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Opens the zoom screen at the tapped position and passes the whole holder as
					// an extra.
					Intent zoomImageIntent = new Intent(
							CaseDetailsActivity.this, ZoomImageActivity.class);
					zoomImageIntent.putExtra("POS", position);
					zoomImageIntent.putExtra("HOLDER", bitmapDataHolder);
					startActivity(zoomImageIntent);
				}
			});
			gallery.setAdapter(galleryAdapter);
			ImageView addImage = (ImageView) findViewById(R.id.addImage);
			if (!isEditModeEnable) {
				addImage.setVisibility(View.INVISIBLE);
			} else {
				addImage.setVisibility(View.VISIBLE);
			}

			ImageView deleteImage = (ImageView) findViewById(R.id.deleteImage);
			if (!isEditModeEnable) {
				deleteImage.setVisibility(View.INVISIBLE);
			} else {
				deleteImage.setVisibility(View.VISIBLE);
			}
		}
		
	}
	
	/**
	 * Created on the main thread, so every handleMessage call runs on the UI thread. Worker
	 * threads and server callbacks post codes here instead of touching views.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			
			// getData returns an empty Bundle when none was set, so a missing key simply reads as
			// null below.
			Bundle bundle = msg.getData();
			
			switch (msg.what) {
			// All SHOW_* codes store their dialog in mProgressDialog, so any hide path closes
			// whichever one is open.
			case SHOW_LOADING_DIALOG:
				mProgressDialog = ProgressDialog.show(CaseDetailsActivity.this, "",
						getResources().getString(R.string.loading));
				break;
			case HIDE_LOADING_DIALOG:
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
				mProgressDialog=null;
				break;
			case SHOW_UPDATING_DIALOG:
				mProgressDialog = ProgressDialog.show(CaseDetailsActivity.this, "",
						getResources().getString(R.string.updating));
				break;
			case SHOW_SUBMITTING_DIALOG:
				mProgressDialog = ProgressDialog.show(CaseDetailsActivity.this, "",
						getResources().getString(R.string.submitting));
				break;
			case FETCH_PROFILE_REQUEST:
				if(bundle!=null){
					String userId=bundle.getString("USER_ID");
					// Profiles are fetched only for a non-empty user id and only when the network
					// is up; otherwise a toast appears.
					if(userId!=null && !"".equals(userId)){
						if (ApplicationData.isNetworkConnected(CaseDetailsActivity.this)) {
							new FetchUserProfileTask().execute(userId);
						} else {
							Toast.makeText(CaseDetailsActivity.this, getString(R.string.network_error), Toast.LENGTH_SHORT)
									.show();
						}
					}
				}
				break;
			case FETCH_CASE_DETAILS:
				new CaseDetailsFetcherTask().execute();
				break;
			// Builds the whole screen: the header for the user type, the gallery, the case details
			// header with the question rows, the history section, the image buttons and the submit
			// button. It runs on first load and again after enableEditMode.
			case CREATE_LITS_UI:
				
				if (ApplicationData.sUserType == LoginUserType.PCP) {
					final LinearLayout dermMsgHodler = (LinearLayout) findViewById(R.id.dermMsgHodler);
					dermMsgHodler.post(new Runnable() {
						
						@Override
						public void run() {
							dermMsgHodler.setVisibility(View.GONE);	
						}
					});
					
				}else{
					handleDermView();
				}
				LinearLayout galleryHolder=(LinearLayout) findViewById(R.id.galleryHolder);
				galleryHolder.setVisibility(View.VISIBLE);
				handleGallery();
				List<View> viewList = new GetCustomeElements().getView();
				LinearLayout parentLayout = (LinearLayout) findViewById(R.id.layoutRowHolder);
				// Existing rows are removed first, so a rebuild does not duplicate them.
				parentLayout.removeAllViews();
				for (int i = 0; i < viewList.size(); ++i) {
					parentLayout.addView(viewList.get(i));
				}
				// The history section is added last, after the question rows.
				parentLayout.addView(new GetHistoryUpdateRow().getView());
				handleAddAndDeleteImageButton();
				handleSubmitButton();
				// Hides the loading dialog opened by the fetch.
				handler.sendEmptyMessage(HIDE_LOADING_DIALOG);
				break;
			case UPDATE_GALLERY:
				if(galleryAdapter!=null){
					galleryAdapter.notifyDataSetChanged();
				}
				handler.sendEmptyMessage(HIDE_LOADING_DIALOG);
				break;
			// Reached from the reopen confirmation. It marks the case Reopened locally and then
			// enables editing, without a server call here.
			case REQUEST_CASE_REOPEN:
				caseDetailsResponse.setCaseState(CaseAction.Reopened.name());
				handler.sendEmptyMessage(ENABLE_CASE_EDITING);
				break;
			// Posted before ENABLE_CASE_EDITING by the confirm dialog, so the label changes first;
			// the rebuild that follows sets it again through handleSubmitButton.
			case UPDATE_SUBMIT_BUTTON_TEXT:
				TextView greenButtonText = (TextView) findViewById(R.id.greenButtonText);
				greenButtonText.setText(R.string.submit);
				break;
			case SUBMIT_CASE_DETAILS:
				// Stops the gallery worker before the update runs, so it no longer writes to the
				// holder during submission.
				if(imageDownloaderThread!=null){
					imageDownloaderThread.interrupt();
					imageDownloaderThread=null;
				}
				new UpdateCaseTask().execute();
				break;
			case SHOW_REOPENED_NOTIFICATION:
				// Action -1 makes the dialog's OK button open the case list and finish the parent.
				showNotificationDialog(CaseDetailsActivity.this, String.format(
								getString(R.string.msg_case_reopened), caseID), -1);
				break;
			case ENABLE_CASE_EDITING:
				enableEditMode();
				break;
				
			case SHOW_BLANK_FILED_MSG:
				String displayText;
				if(bundle!=null){
					displayText = bundle.getString("BLANK_FILED");
					if(displayText!=null){
						// The mandatory-field message wraps the field name in '' quotes on both
						// sides.
						String formattedString =String.format(getString(R.string.msg_mandetory_fields),"''" , displayText, "''"); 
						showNotificationDialog(CaseDetailsActivity.this,formattedString);
					}
				}
				break;
			case SHOW_SESSION_TIMEOUT_DIALOG:
				handler.sendEmptyMessage(HIDE_LOADING_DIALOG);
				// Uses getParent(), so this screen must run embedded in a parent activity for the
				// session timeout dialog to have a host.
				ApplicationData.showSessionTimeOutDialog(CaseDetailsActivity.this.getParent());
				break;
			case FINISH_ACTIVITY:
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
				mProgressDialog=null;
				// Opens the case list and finishes the parent activity that hosts this screen.
				startActivity(new Intent(CaseDetailsActivity.this,CaseListActivity.class));
				CaseDetailsActivity.this.getParent().finish();
			break;
			case SHOW_ERROR_DIALOG:
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
				mProgressDialog=null;
				if(bundle!=null){
					String error = bundle.getString("ERROR");
					if(error!=null)
						showErrorDialog(error);
				}
			break;
			case SHOW_SUCCESS_DIALOG:
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
				mProgressDialog=null;
				if(bundle !=null){
					successMessageOnCaseSubmit = bundle.getString("MESSAGE");
					// While the app is in the background only a notification is posted. The
					// message stays in successMessageOnCaseSubmit, and onResume shows the dialog
					// later.
					if(GCMIntentService.isApplicationInBackground(CaseDetailsActivity.this)){
						ApplicationData.generateNotification(CaseDetailsActivity.this, successMessageOnCaseSubmit);
					}else{
						showSuccessMessageDialog();
					}
				}
			break;
			case CALL_UPLOAD_IMAGE:
				// BIND TO SERVICE
				Intent intent = new Intent(CaseDetailsActivity.this, ImageUploaderService.class);
				Context context=getApplicationContext();
				// Binds through the application context. mConnection then initialises the service
				// with this case's data.
				context.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
				break;
			case BAD_RESPONSE_FROM_SERVER:
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
				// Shown on the context stored in onCreate.
				ApplicationData.showWaringDialog(ApplicationData.getsContext(),getResources().getString(R.string.server_error_msg));
				break;
			case UPDATE_FAILED:
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
				ApplicationData.showWaringDialog(CaseDetailsActivity.this,
						getResources().getString(R.string.upload_fail_msg));
				break;
				
			case SHOW_FAILED_TO_UPLOAD:
				// Skipped while finishing. The counts come from the database for this case, and
				// the dialog is suppressed when expectedImages is "0".
				if(!isFinishing()){
				dbHandler =new DatabaseHandler(ApplicationData.getsContext());
				CaseDetailsActivity.this.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						HashMap<String, String> hm=null;

						hm=dbHandler.getFailedImageCount(caseID);

						if(hm!=null && !hm.get("expectedImages").equals("0")){
							 // The case title has its CDATA markers removed, so "<![CDATA[Rash]]>"
							 // is shown as "Rash".
							 ApplicationData.showWaringDialog(ApplicationData.getsContext(),
									 "Failed to upload "+hm.get("uploadFaildCount")+" out of "+hm.get("expectedImages")+" image(s) for case \""+hm.get("caseTitle").replace("<![CDATA[", "").replace("]]>", "")+"\". Please select the case to submit the case again");

						}
					}
				});
				}
				break;

			}
		}
	};

	private ServiceConnection mConnection = new ServiceConnection() {

		public void onServiceConnected(ComponentName className, IBinder service) {
			// Bound to the uploader service, cast the IBinder and get
			// the service instance
			Log.e(TAG, "onServiceConnected ");
			ImageUploaderService.LocalBinder binder = (ImageUploaderService.LocalBinder) service;
			mService = binder.getService();
			// Hands the service the case id, the current gallery count, this activity in both
			// callback roles, the holder and the delete list. galleryAdapter must exist by the
			// time the bind completes.
			mService.initService(getApplicationContext(), caseID, galleryAdapter.getCount(), CaseDetailsActivity.this,CaseDetailsActivity.this, bitmapDataHolder,markForDeleteList);
			mBound = true;
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			
		}
	};

	class CaseDetailsFetcherTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			// The helper gets this activity as its callback. When call returns false, the callback
			// is invoked directly with empty data, which ends in the bad-response warning.
			final CaseDetailsHelper caseDetailsHelper = new CaseDetailsHelper(
					caseID, CaseDetailsActivity.this);
			if (!caseDetailsHelper.call()) {
				onCaseDetailsResponseReceived("", "");
			}
			return null;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The loading dialog is posted before the worker starts. It is hidden by
			// CREATE_LITS_UI or by one of the failure paths.
			handler.sendEmptyMessage(SHOW_LOADING_DIALOG);
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}
	}

	/**
	 * 
	 * 
	 * Gallery Adapter for holding bitmaps
	 * 
	 */
	class GalleryAdapter extends BaseAdapter {

		/**
		 * Gallery adapter that reads bitmapDataHolder directly. Any change to the holder must be
		 * followed by notifyDataSetChanged on the UI thread.
		 */
		private LayoutInflater inflater;

		public GalleryAdapter(LayoutInflater inflater) {
			this.inflater = inflater;
		}

		@Override
		public int getCount() {
			return bitmapDataHolder.getBmpDataList().size();
		}

		@Override
		public Object getItem(int position) {
			return bitmapDataHolder.getBmpDataList().get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every item reports id 0.
			return 0;
		}

		@Override
		public View getView(int position, View view, ViewGroup viewGroup) {
			// Inflates a new view for every call and ignores the recycled one.
			view = inflater.inflate(R.layout.gallery_item, null);
			TextView imgLabel = (TextView) view.findViewById(R.id.imgLabel);
			// The label is the caption followed by the image_count text for position+1 and the
			// total; the first of three entries passes "1" and "3".
			String imageCountText = String.format(
					getString(R.string.image_count),
					Integer.toString((position + 1)),
					Integer.toString(bitmapDataHolder.getBmpDataList().size()));
			imgLabel.setText(bitmapDataHolder.getBmpDataList().get(position).getCaption()+" "+imageCountText);
			imgLabel.setTextAppearance(getApplicationContext(), R.style.ImageCaptionWhite);
			ImageView imageView = (ImageView) view
					.findViewById(R.id.galleryImage);
			ProgressBar pBar = (ProgressBar) view
					.findViewById(R.id.galleryProgressBar);
			// An empty local file name means the image is still downloading, so a spinner shows.
			// Otherwise a thumbnail is loaded from the saved internal file.
			if (bitmapDataHolder.getBmpDataList().get(position)
					.getLocalFileName().equals("")) {
				imageView.setVisibility(View.GONE);
				pBar.setVisibility(View.VISIBLE);
			} else {
				Bitmap bmp = ApplicationData.getBitMapfromFile(bitmapDataHolder
						.getBmpDataList().get(position).getLocalFileName(),
						getApplicationContext(),
						CaseDetailsActivity.THUMBNAIL_IMG_HEIGHT, CaseDetailsActivity.THUMBNAIL_IMG_WIDTH);
				imageView.setImageBitmap(bmp);
				imageView.setVisibility(View.VISIBLE);
				pBar.setVisibility(View.GONE);
			}
			return view;
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}
	}

	/**
	 * 
	 * 
	 * Class for creating ui for case details sections and rows
	 * 
	 */
	class GetCustomeElements {
		public GetCustomeElements() {
		}
		
		/**
		 * Returns the "case details" header view followed by the question rows. CREATE_LITS_UI
		 * adds them in this order, so the header is the first child of layoutRowHolder.
		 */
		public List<View> getView() {
			LinearLayout convertView = (LinearLayout) getLayoutInflater()
					.inflate(R.layout.case_details_data, null);
			LinearLayout heading = (LinearLayout) convertView.findViewById(R.id.groupHeader);
			LinearLayout headerText = (LinearLayout) heading.findViewById(R.id.exlistGroupLayout);
			TextView textViewGroup = (TextView) headerText.findViewById(R.id.textViewGroup);
			textViewGroup.setText(getString(R.string.case_details));
			
			
			List<LinearLayout> viewList  =  getQuestionsListForPCPResidant();
			
			List<View> fullViewList=new ArrayList<View>();
			fullViewList.add(convertView);
			fullViewList.addAll(viewList);
			
			return fullViewList;
			
		}

		/**
		 * Sets the header title on a given view, checking each looked-up layout for null first.
		 */
		public void handleGroupThree(View convertView) {
			LinearLayout groupHeader = (LinearLayout) convertView
					.findViewById(R.id.groupHeader);
			if (groupHeader != null) {
				LinearLayout layout = (LinearLayout) groupHeader
						.findViewById(R.id.exlistGroupLayout);
				if (layout != null) {
					TextView textViewGroup = (TextView) layout
							.findViewById(R.id.textViewGroup);
					textViewGroup.setText(getString(R.string.case_details));
				}

			}
		}
	}

	
	/**
	 * 
	 * 
	 * Class for creating note sections For DERM
	 */
	class GetFirstRow {
		public GetFirstRow() {
		}

		/**
		 * Inflates the dermatologist message row. handleGroupOne does no further work on it.
		 */
		public View getView() {
			View view = getLayoutInflater().inflate(
					R.layout.derm_msg_holder_row, null);
			handleGroupOne(view);
			return view;
		}

		private void handleGroupOne(View view) {
		}
	}

	
	/**
	 * 
	 * 
	 * Class for creating history log for Case updates if any;
	 * 
	 */
	class GetHistoryUpdateRow {
		public GetHistoryUpdateRow() {
		}

		/**
		 * Builds the history section: a title with the update count and one row per case update.
		 */
		public View getView() {
			LinearLayout linearLayout = (LinearLayout) getLayoutInflater()
					.inflate(R.layout.response_history_holer, null);
			handleHistoryUpdateRow(linearLayout);
			return linearLayout;
		}

		private void handleHistoryUpdateRow(View view) {
			if (view != null) {
				LinearLayout groupHeader = (LinearLayout) view
						.findViewById(R.id.history_groupHeader);
				LinearLayout groupData = (LinearLayout) view
						.findViewById(R.id.history_groupData);
				if (groupHeader != null) {
					TextView textViewGroup = (TextView) groupHeader
							.findViewById(R.id.textViewGroup);
					List<CaseUpdate> caseUpdateList = caseDetailsResponse
							.getUpdateHistory();
					String count = "";
					// With three updates the title is the history text followed by " (3)". With
					// none, only the text and a trailing space remain.
					if (caseUpdateList != null && !caseUpdateList.isEmpty()) {
						count = "(" + Integer.toString(caseUpdateList.size())
								+ ")";
					}
					textViewGroup
							.setText(getString(R.string.history_of_case_updates)
									+ " " + count);
					LayoutInflater inflater = getLayoutInflater();
					SimpleDateFormat format = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss", new Locale("en"));
					List<Param> questionParamList = QuestionsHolder
							.getInstance().getParamList();
					// Walks the update list from the last entry to the first. A null list starts
					// at -1, so no rows are built.
					for (int i = (caseUpdateList != null ? caseUpdateList.size() : 0) - 1; i >= 0; i--) {
						final CaseUpdate caseUpdate = caseUpdateList.get(i);
						View row = inflater.inflate(
								R.layout.case_history_holder_row, null);
						TextView txtUpdateTime = (TextView) row
								.findViewById(R.id.txtUpdateTime);
						String updateTime = caseUpdate.getUpdateTimestamp();
						String displayTime = "";
						if (updateTime != null && !"".equals(updateTime)) {
							Date date;
							try {
								// An unparsable timestamp leaves the time blank instead of failing
								// the row.
								date = format.parse(updateTime);
								displayTime = ApplicationData
										.getCaseHistoryDateTime(date.getTime());
							} catch (Exception e) {
							}
						}
						txtUpdateTime.setText(displayTime);
						String userName = "";
						TextView txtUserName = (TextView) row
								.findViewById(R.id.txtUserName);
						if (caseUpdate.getUsername() != null) {
							userName = caseUpdate.getUsername();
						}
						txtUserName.setText(userName);
						TextView txtUpdateDescription = (TextView) row
								.findViewById(R.id.updateDescription);
						if (caseUpdate.getUpdateDescription() != null
								&& !"".equals(caseUpdate.getUpdateDescription())) {
							txtUpdateDescription.setText(caseUpdate
									.getUpdateDescription());
							txtUpdateDescription.setVisibility(View.VISIBLE);
						} else {
							txtUpdateDescription.setVisibility(View.GONE);
						}
						List<ChangeParam> changeParamList = caseUpdate
								.getChangeParamList();
						if (changeParamList != null) {
							LinearLayout parentLayout = (LinearLayout) row
									.findViewById(R.id.history_row_inflator);
							for (int j = 0; j < changeParamList.size(); j++) {
								ChangeParam changeParam = changeParamList
										.get(j);
								int questionId = 0;
								try {
									// A change whose id is not an integer is skipped entirely.
									questionId = Integer.parseInt(changeParam
											.getId());
								} catch (Exception e) {
									continue;
								}
								// The change view is added even when no question matches the id,
								// in which case it stays empty.
								LinearLayout convertView = (LinearLayout) inflater
										.inflate(R.layout.pcp_history, null);
								for (int k = 0; k < questionParamList.size(); k++) {
									if (questionParamList.get(k).getId() == questionId) {
										String question = questionParamList.get(
												k).getDisplayString();
										if (question != null) {
											TextView questionView = (TextView) convertView
													.findViewById(R.id.descText);
											questionView.setText(question);
											TextView changeView = (TextView) convertView
													.findViewById(R.id.oldToNewText);
											String oldValue = changeParam
													.getOldValue();
											String newValue = changeParam
													.getNewValue();
											// For plain values the text is 'old' + changed_to +
											// 'new', set when either side is non-empty.
											if (!oldValue.equals("")
													|| !newValue.equals("")) {
												String changeText = "'"
														+ oldValue
														+ getString(R.string.changed_to)
														+ newValue + "'";
												changeView.setText(changeText);
											}
											String oldOptionString = "";
											String newOptionString = "";
											List<Integer> oldOptions = new ArrayList<Integer>();
											List<Integer> newOptions = new ArrayList<Integer>();
											String changeText = "";
											try {
												// Option ids are pulled out of free text with a
												// non-digit delimiter, so "3,7" gives [3, 7]. A null
												// option string throws inside the try, and that
												// change then adds no option text.
												if (!"".equals(changeParam
														.getOldOptions())) {
													Scanner s = new Scanner(
															changeParam
																	.getOldOptions());
													s.useDelimiter("\\D+");
													while (s.hasNextInt())
														oldOptions.add(s
																.nextInt());
												}
												if (!"".equals(changeParam
														.getNewOptions())) {
													Scanner s = new Scanner(
															changeParam
																	.getNewOptions());
													s.useDelimiter("\\D+");
													while (s.hasNextInt())
														newOptions.add(s
																.nextInt());
												}
												for (int l = 0; l < questionParamList
														.get(k).getType()
														.getOptions().size(); l++) {
													// Each of the question's options is compared with
													// every old and new id. Matching values are joined
													// with " , ", for example "Itch , Rash".
													FieldOptions option = questionParamList
															.get(k).getType()
															.getOptions().get(l);
													for (int p = 0; p < oldOptions
															.size(); p++) {
														if (option.getId() == oldOptions
																.get(p)) {
															// An old option id of 20 appends a line break to the
															// change view before the option text.
															if (oldOptions
																	.get(p) == 20)
																changeView
																		.append("\n");
															if (oldOptionString
																	.equals(""))
																oldOptionString = option
																		.getValue();
															else
																oldOptionString += " , "
																		+ option.getValue();
														}
													}
													for (int m = 0; m < newOptions
															.size(); m++) {
														if (option.getId() == newOptions
																.get(m)) {
															if (newOptionString
																	.equals(""))
																newOptionString = option
																		.getValue();
															else
																newOptionString += " , "
																		+ option.getValue();
														}
													}
												}
												changeText = "'"
														+ oldOptionString
														+ getString(R.string.changed_to)
														+ newOptionString + "'";
											} catch (Exception e) {
											}
											// The option text is appended after any plain value
											// text, so a row can show both. It is empty when
											// parsing failed.
											changeView.append(changeText);
										}
										break;
									}
								}
								parentLayout.addView(convertView);
							}
						}
						ImageView profileIcon = (ImageView) row.findViewById(R.id.profileIcon);
						// Each history row's icon fetches the profile of the user who made that
						// update.
						profileIcon.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Message message = new Message();
								Bundle bundle = new Bundle();
								bundle.putString("USER_ID", caseUpdate.getUserID());
								message.setData(bundle);
								message.what=FETCH_PROFILE_REQUEST;
								handler.sendMessage(message);
							}
						});
						// The row id is its index in the update list.
						row.setId(i);
						groupData.addView(row);
						inflater.inflate(R.layout.vertical_seperater_row ,groupData);
					}
				}
			}
		}
	}
	
	/**
	 * Sets the add and delete image buttons' visibility from edit mode and attaches their click
	 * handlers.
	 */
	private void handleAddAndDeleteImageButton(){
		ImageView addImage = (ImageView) findViewById(R.id.addImage);
		ImageView deleteImage=(ImageView) findViewById(R.id.deleteImage);
		
		if (!isEditModeEnable) {
			addImage.setVisibility(View.INVISIBLE);
			deleteImage.setVisibility(View.INVISIBLE);
		} else {
			addImage.setVisibility(View.VISIBLE);
			deleteImage.setVisibility(View.VISIBLE);
		}

		final GalleryComponent gallery = (GalleryComponent) findViewById(R.id.gallery);
		
		addImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Refuses once the gallery holds MAX_IMG_COUNT entries. Otherwise it shows the
				// camera or gallery picker.
				if (galleryAdapter.getCount() >= MAX_IMG_COUNT) {
					ApplicationData.showWaringDialog(CaseDetailsActivity.this,
							getString(R.string.msg_max_files_attached));
				} else {
					String[] optionsArray = getResources().getStringArray(
							R.array.image_options);
					showSelectorDialog(optionsArray);
					gallery.dispatchSetSelected(true);// code for setting
														// focused layout
				}
			}
		});

		deleteImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Asks for confirmation only when there is a selection and at least one image. A
				// yes then runs markBitmapDataForDelete.
				if(galleryItemPosition!=-1 && galleryAdapter.getCount() > 0){
					showConfirmDialog(getString(R.string.msg_want_to_delete_image), CONFIRM_IMAGE_DELETE);
				}
			}
		});
	}
	
	private void handleSubmitButton(){
		// Only PCP users get the submit button. The check compares ordinals of two different
		// enums, so both must keep PCP at the same position.
		if (ApplicationData.sUserType.ordinal() == UserTypes.PCP
				.ordinal()) {
			LinearLayout submitLayout = (LinearLayout) findViewById(R.id.submitLayout);
			submitLayout.setVisibility(View.VISIBLE);
			TextView submitButton = (TextView) submitLayout.findViewById(R.id.greenButtonText);
			
			// The label is submit in edit mode. Otherwise it is switch_to_edit, or reopen when the
			// case state is "Closed" (trimmed, case ignored).
			if(isEditModeEnable){
				submitButton.setText(R.string.submit);
			}else{
				submitButton.setText(R.string.switch_to_edit);
				if(caseDetailsResponse.getCaseState().trim().equalsIgnoreCase("Closed")){
					submitButton.setText(R.string.reopen);
				}
			}
			submitLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The click first checks the case state, then the visible label: a closed case
					// asks to reopen, the switch_to_edit label asks to enable editing, and any
					// other label starts validation and submission. The label and the state must
					// therefore stay in agreement.
					if (caseDetailsResponse.getCaseState().trim()
							.equalsIgnoreCase("Closed")) {
						showConfirmDialog(getString(R.string.msg_want_to_reopen_case),REQUEST_CASE_REOPEN);
					}else{
						TextView tv=(TextView) v.findViewById(R.id.greenButtonText);
						if(tv.getText().toString().trim().equalsIgnoreCase(getString(R.string.switch_to_edit))){
							showConfirmDialog(getString(R.string.msg_want_to_update_case),ENABLE_CASE_EDITING);
						}else{
							// Validation and the confirm dialog come first. UpdateCaseTask then sends
							// the delete requests and reads deleteAllFailed after them.
							processSubmitButtonClick();
						}
					}
				}
			});
		}
	}
	
	/**
	 * Switches to edit mode by clearing the gallery adapter and the rows, hiding the submit layout
	 * and setting the flag. It then posts CREATE_LITS_UI, which rebuilds everything editable;
	 * handleSubmitButton shows the submit layout again for PCP users.
	 */
	private void enableEditMode(){
		galleryAdapter=null;
		LinearLayout parentLayout = (LinearLayout) findViewById(R.id.layoutRowHolder);
		parentLayout.removeAllViews();
		LinearLayout submitLayout = (LinearLayout) findViewById(R.id.submitLayout);
		submitLayout.setVisibility(View.GONE);
		isEditModeEnable = true;
		handler.sendEmptyMessage(CREATE_LITS_UI);
	}
	
	/**
	 * Values read from the form by processSubmitButtonClick, in row order, and sent by
	 * UpdateCaseTask. After a successful update, element 0's value is used as the case title on
	 * database rows.
	 */
	List<Param> addCaseParam = new ArrayList<Param>();
	
	/**
	 * For each child of layoutRowHolder, finds the param with the same id and reads the row's
	 * widget back into a filled param. It stops at the first failed check; when every row passes,
	 * it asks for confirmation to submit.
	 */
	private void processSubmitButtonClick(){
		LinearLayout parentLayout = (LinearLayout) findViewById(R.id.layoutRowHolder);
		int count = parentLayout.getChildCount();

		addCaseParam.clear();

		boolean callUpload=true;
		QuestionsHolder questionsHolder = QuestionsHolder.getInstance();
		List<Param> paramList = questionsHolder.getParamList();
		for (int i = 0; i < count; ++i) {
			LinearLayout questionRow = (LinearLayout) parentLayout
					.getChildAt(i);
			for (Param detailedParam : paramList) {
				
				if (detailedParam.getId() == questionRow.getId()) {
					Param filledParam = null;
					FieldType type = detailedParam.getType();
					if (type != null) {
						FieldDataTypes dataTypes = type.getDataType();
						LinearLayout optionsLayout = (LinearLayout) questionRow
								.findViewById(R.id.optionsLayout);
						// The first child of optionsLayout is the widget added by
						// getQuestionsListForPCPResidant, so the reader gets the same view it
						// built.
						View view = optionsLayout.getChildAt(0);
						switch (dataTypes) {
						case integer:
							IRunTimeUI integerRow = new RowTypeInteger();
							integerRow.setView(view);
							integerRow.setParam(detailedParam);
							filledParam = integerRow.getValues();
							break;
						case string:
							IRunTimeUI stringRow = new RowTypeString();
							stringRow.setView(view);
							stringRow.setParam(detailedParam);
							filledParam = stringRow.getValues();
							break;
						case boolean_tf:
							IRunTimeUI boolean_true_falseRow = new RowTypeBooleanTrueFalse();
							boolean_true_falseRow.setView(view);
							boolean_true_falseRow.setParam(detailedParam);
							filledParam = boolean_true_falseRow.getValues();
							break;
						case boolean_yn:
							IRunTimeUI boolean_YesNoRow = new RowTypeBooleanYesNo();
							boolean_YesNoRow.setView(view);
							boolean_YesNoRow.setParam(detailedParam);
							filledParam = boolean_YesNoRow.getValues();
							break;
						case decimal:
							IRunTimeUI decimalRow = new RowTypeDecimal();
							decimalRow.setView(view);
							decimalRow.setParam(detailedParam);
							filledParam = decimalRow.getValues();
							break;
						case choice_multiselect_checkbox:
							IRunTimeUI multiselect_checkboxRow = new RowTypeMultiCheckBox();
							multiselect_checkboxRow.setView(view);
							multiselect_checkboxRow.setParam(detailedParam);
							filledParam = multiselect_checkboxRow.getValues();
							break;
						case choice_multiselect_list:
							IRunTimeUI multiselect_listRow = new RowTypeMultiSelectList();
							multiselect_listRow.setView(view);
							multiselect_listRow.setParam(detailedParam);
							filledParam = multiselect_listRow.getValues();
							break;
						case choice_singleselect_radio:
							IRunTimeUI radioBoolean = new RowTypeBoolean();
							radioBoolean.setView(view);
							radioBoolean.setParam(detailedParam);
							filledParam = radioBoolean.getValues();
							break;
						case choice_singleselect_checkbox:
							IRunTimeUI radioSingleCheckBox = new RowTypeSingleCheckBox();
							radioSingleCheckBox.setView(view);
							radioSingleCheckBox.setParam(detailedParam);
							filledParam = radioSingleCheckBox.getValues();
							break;
						default:
							break;
						}
						// A required field that is empty, or any field whose display text contains
						// "Consent" and whose value is empty or "false", blocks submission. For
						// example, a consent question answered false stops it here.
						if ((detailedParam.isRequirement() && filledParam
								.getValue().equals(""))||(detailedParam.getDisplayString().contains("Consent")&&(filledParam
								.getValue().equals("")|| filledParam.getValue().equals("false")))) {
							// The collected values are discarded, so a later valid submit starts
							// from an empty list.
							addCaseParam.clear();
							callUpload=false;
							Bundle bundle=new Bundle();
							bundle.putString("BLANK_FILED", ""+detailedParam.getDisplayString());
							Message message = new Message();
							message.setData(bundle);
							message.what = SHOW_BLANK_FILED_MSG;
							handler.sendMessage(message);
						} else {
							addCaseParam.add(filledParam);
						}
					}
					// Stops scanning params after the matching one, whether it passed or not.
					break;
				}
			}
			if (!callUpload) {
					break;
			}
		}
		if(callUpload){
			// A yes in this dialog posts SUBMIT_CASE_DETAILS, which starts UpdateCaseTask.
			showConfirmDialog(getString(R.string.msg_want_to_submit_case),SUBMIT_CASE_DETAILS);
		}
	}

	/**
	 * Background task for submitting the updated details of a case
	 */
	class UpdateCaseTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			// The delete requests go first. When any failed, or there is no network, nothing is
			// submitted and the update-failed warning is shown instead.
			sendDeleteRequest();
			if (ApplicationData.isNetworkConnected(CaseDetailsActivity.this) && (!deleteAllFailed)) {
				// A case whose state is Reopened (case ignored) is sent with the Reopened action.
				// Every other state is sent as "New".
				String action;
				if (caseDetailsResponse.getCaseState().equalsIgnoreCase(
						CaseAction.Reopened.name())) {
					action = CaseAction.Reopened.name();
				} else {
					action = "New";
				}
				final UpdateCaseDetailsHelper helper = new UpdateCaseDetailsHelper(
						addCaseParam, action, caseID,
						CaseDetailsActivity.this);
				// A failed call invokes the callback with empty strings, which posts
				// UPDATE_FAILED.
				if (!helper.call()) { 
					onUpdateCaseDetailsResponseReceived("", "");
				}
			}else{
				handler.sendEmptyMessage(UPDATE_FAILED);
			}
			return null;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			handler.sendEmptyMessage(SHOW_SUBMITTING_DIALOG);
		}
	}

	void showErrorDialog(String msg) {
		AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.setTitle(getString(R.string.error));
		dialog.setMessage(msg);
		// OK closes the dialog and goes back through the parent, leaving this screen.
		dialog.setButton(getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
						CaseDetailsActivity.this.getParent().onBackPressed();
					}
				});
		dialog.show();
	}
	
	
	/**
	 * Builds an XStream that rejects every type by default, then allows only nulls, primitives,
	 * String, Date, any Collection or Map, and classes under org.lordator.accessderm. A response class
	 * outside the app package must be allowed here, or fromXML throws instead of parsing.
	 */
	private static XStream createXStream() {
		XStream xStream = new XStream(new DomDriver());
		xStream.addPermission(NoTypePermission.NONE);
		xStream.addPermission(NullPermission.NULL);
		xStream.addPermission(PrimitiveTypePermission.PRIMITIVES);
		xStream.allowTypes(new Class[] { String.class, Date.class });
		xStream.allowTypeHierarchy(Collection.class);
		xStream.allowTypeHierarchy(Map.class);
		xStream.allowTypesByWildcard(new String[] { "org.lordator.accessderm.**" });
		return xStream;
	}

	@Override
	public void onCaseDetailsResponseReceived(String resMessage, String data) {
		if (data != null && !"".equals(data)) {
			try {
				// Aliases map the XML element names to classes. The implicit collections let
				// changeParam and caseAnalysis elements repeat directly inside their parent
				// without a wrapper element.
				XStream xStream = createXStream();
				xStream.alias("CaseDetailsResponse",
						CaseDetailsResponse.class);
				xStream.alias("param", Param.class);
				xStream.alias("FileNode", FileNode.class);
				xStream.alias("CaseUpdate", CaseUpdate.class);
				xStream.alias("ChangeParam", ChangeParam.class);
				xStream.alias("ResponseHistory", ResponseHistory.class);
				xStream.alias("ResponseHeader", ResponseHeaderType.class);
				xStream.addImplicitCollection(CaseUpdate.class, "changeParam");
				xStream.addImplicitCollection(ResponseHistory.class, "caseAnalysis");
				xStream.alias("CaseAnalysis", CaseAnalysis.class);
				
				caseDetailsResponse = (CaseDetailsResponse) xStream
						.fromXML(data);
				ResponseHeaderType responseHeader = caseDetailsResponse
						.getResponseHeader();
				if (responseHeader != null) {
					// Response code "0" means success. The params must be mapped before
					// CREATE_LITS_UI, because the rows read their values from QuestionsHolder.
					// Downloads start before the UI is built, and the worker creates the adapter
					// itself when it is still null.
					if (responseHeader.getResponseCode().equalsIgnoreCase("0")
							&& (caseDetailsResponse != null)) {
						mapCaseParams();
						isOriginallyLock=caseDetailsResponse.isLocked();
						updateCaseResponseHistory();
						downloadImageFiles();
						handler.sendEmptyMessage(CREATE_LITS_UI);
					} else if (responseHeader.getResponseCode().equals(VignetHttpHelper.SESSION_TIMEOUT_CODE)) {
						handler.sendEmptyMessage(HIDE_LOADING_DIALOG);
						handler.sendEmptyMessage(SHOW_SESSION_TIMEOUT_DIALOG);
					} else {
						handler.sendEmptyMessage(HIDE_LOADING_DIALOG);
						Message message = new Message();
						Bundle bundle = new Bundle();
						bundle.putString("ERROR",
								responseHeader.getResponseMessage());
						message.what = SHOW_ERROR_DIALOG;
						message.setData(bundle);
						handler.sendMessage(message);
					}
				}else{
					handler.sendEmptyMessage(HIDE_LOADING_DIALOG);
					handler.sendEmptyMessage(BAD_RESPONSE_FROM_SERVER);
				}
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(HIDE_LOADING_DIALOG);
				handler.sendEmptyMessage(BAD_RESPONSE_FROM_SERVER);
			}
		}else{
			handler.sendEmptyMessage(HIDE_LOADING_DIALOG);
			handler.sendEmptyMessage(BAD_RESPONSE_FROM_SERVER);
		}
	}
	
	/**
	 * Copies the working dermatologist id, status message, lock flag and state into the
	 * ResponseHistoryHolder singleton on every load. The history and the title broadcast with the
	 * creator name are updated only when the reply includes a history.
	 */
	private void updateCaseResponseHistory(){
		ResponseHistory responseHistory =caseDetailsResponse.getResponseHistory();
		ResponseHistoryHolder responseHistoryHolder=ResponseHistoryHolder.getInstance();
		
		responseHistoryHolder.setWorkingDermID(caseDetailsResponse.getWorkingDermID());
		responseHistoryHolder.setDermStatusMessage(caseDetailsResponse.getDermStatusMessage());
		responseHistoryHolder.setLocked(caseDetailsResponse.isLocked());
		responseHistoryHolder.setCaseState(caseDetailsResponse.getCaseState());
		
		
		if(responseHistory!=null){
			responseHistoryHolder.setResponseHistory(responseHistory);
			Intent intent=new Intent(getString(R.string.intent_action_updateTitle));
			Bundle bundle=new Bundle();
			bundle.putString("PCP_NAME", caseDetailsResponse.getCreatorName());
			intent.putExtra("BUNDLE", bundle);
			sendBroadcast(intent);
		}
	}
	
	
	@Override
	public void onDeleteFileResponse(String resMessage, String data) {
	}

	@Override
	public void onUserProfileResponse(String resMessage, String data) {
		// Requires the status line "HTTP/1.1 200 OK" (case ignored). A failed call passes an empty
		// string, so only the loading dialog is hidden.
		if(resMessage.equalsIgnoreCase("HTTP/1.1 200 OK")){
			if(data!=null && !"".equals(data)){
				XStream xStream = createXStream();
				xStream.alias("UserProfileResponse",
						UserProfileResponse.class);
				xStream.alias("ResponseHeader", ResponseHeaderType.class);
				xStream.alias("UserProfile", UserProfile.class);
				UserProfileResponse profileResponse = (UserProfileResponse) xStream
						.fromXML(data);
				if(profileResponse!=null){
					ResponseHeaderType responseHeader = profileResponse.getResponseHeader();
					if(responseHeader!=null){
						// On code "0" the profile is passed as a Serializable under PROFILE inside
						// BUNDLE, and UserProfileScreen is opened.
						if(responseHeader.getResponseCode().equals("0")){
							UserProfile userProfile = profileResponse.getUserProfile();
							Bundle bundle =new Bundle();
							bundle.putSerializable(
									"PROFILE", userProfile);
							Intent intent = new Intent(this, UserProfileScreen.class);
							intent.putExtra("BUNDLE", bundle);
							startActivity(intent);
						}else if(responseHeader.getResponseCode().equalsIgnoreCase(VignetHttpHelper.SESSION_TIMEOUT_CODE)){
							handler.sendEmptyMessage(SHOW_SESSION_TIMEOUT_DIALOG);
						}
					}
				}
			}
		}
		// Runs on every path, so the dialog opened by FetchUserProfileTask always closes.
		handler.sendEmptyMessage(HIDE_LOADING_DIALOG);
	}
	
	@Override
	public void onBackPressed() {
		// In edit mode the user must confirm discarding changes. Otherwise the parent handles back
		// navigation.
		if(isEditModeEnable){
			showConfirmCloseDialog();
		}else{
			getParent().onBackPressed();
		}
	}

	private void showConfirmDialog(String msg,final int action){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.warning))
					.setMessage(msg)
					.setPositiveButton(
							getString(R.string.yes),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									
									// Runs the action's local step first: marking the selected
									// image for delete, or changing the button label. The action
									// code is then posted in every case, so REQUEST_CASE_REOPEN
									// and SUBMIT_CASE_DETAILS reach the handler directly.
									switch (action) {
									case CONFIRM_IMAGE_DELETE:
										markBitmapDataForDelete();
										break;
									case ENABLE_CASE_EDITING:
										handler.sendEmptyMessage(UPDATE_SUBMIT_BUTTON_TEXT);
										break;

									default:
										break;
									}
									handler.sendEmptyMessage(action);
								}
							})
					.setNegativeButton(getString(R.string.no),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).show();
		
	}

	
	private void showConfirmCloseDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.warning))
					.setMessage(getString(R.string.msg_for_unsaved_changes))
					.setPositiveButton(
							getString(R.string.yes),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									// On discard, every internal file whose name contains ".png"
									// is deleted, not only this case's images, before going back
									// through the parent.
									File dir=getFilesDir();
									if(dir.isDirectory()){
										FilenameFilter filter=new FilenameFilter() {
											@Override
											public boolean accept(File dir,
													String fileName) {
												return fileName.contains(".png");
											}
										};
										String[] files=dir.list(filter);
										for(int i=0;i<files.length;i++){
											deleteFile(files[i]);
										}
									}
									getParent().onBackPressed();
								}
							})
					.setNegativeButton(getString(R.string.no),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).show();
		
	}
	
	public void showNotificationDialog(Context context, String msg, final int action) {
		AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.setMessage(msg);
		dialog.setButton(context.getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Action -1 means open the case list and finish the parent. Any other
						// action code is posted to the handler.
						if(action == -1){
							dialog.dismiss();
							startActivity(new Intent(CaseDetailsActivity.this, CaseListActivity.class));
							CaseDetailsActivity.this.getParent().finish();
						}else{
							handler.sendEmptyMessage(action);
						}
					}
				});
		dialog.show();
	}
	
	public void showNotificationDialog(Context context, String msg) {
		AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.setMessage(msg);
		dialog.setButton(context.getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				});
		dialog.show();
	}

	/**
	 * Saves a bitmap as a private PNG and records it in the holder. An index within the list
	 * replaces that entry in place, which is how the download thread fills placeholders. -1 or any
	 * out-of-range index appends, which is how user-added images are stored.
	 */
	private void addImageToHolder(Bitmap bitmap, String caption,String serverFileName,boolean isUpload,int insertAtPosition) {
		if (bitmap != null) {
			Log.e(TAG, "addImageToHolder called "+ callCount++);
			SimpleDateFormat format = new SimpleDateFormat(
					"yyyy_MM_dd_HH_mm_ss", new Locale("en"));
			String title = format.format(new Date(System.currentTimeMillis())) + "_" + callCount;
			// The local file name is the timestamp, the call count (which keeps images added
			// within one second apart), the user ID and ".png", joined by underscores. The
			// same name is written to internal storage below and kept in imageFilesToUpload for
			// images to upload.
			BitmapData bitmapData = new BitmapData(caption,serverFileName, title + "_"
					+ ApplicationData.sUserID + ".png",isUpload);
			
			if(insertAtPosition>=0 && insertAtPosition<bitmapDataHolder.getBmpDataList().size()){
				bitmapDataHolder.removeBitmapData(insertAtPosition);
				bitmapDataHolder.insertBitmapData(bitmapData, insertAtPosition);
			}else{
				bitmapDataHolder.addBitmapData(bitmapData);
			}
			
			if(isUpload){
				imageFilesToUpload.add(title + "_"
						+ ApplicationData.sUserID + ".png");
			}

			try {

				// Scale down until the bitmap fits the size limit
				while (bitmap.getByteCount() > 5000000) {
					int width = bitmap.getWidth();
					int height = bitmap.getHeight();

					Matrix matrix = new Matrix();

					matrix.postScale(0.8f, 0.8f);

					bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height,
							matrix, false);
				}

				FileOutputStream fos = openFileOutput(title + "_"
						+ ApplicationData.sUserID + ".png", Context.MODE_PRIVATE);
				// PNG is lossless, so Android ignores the quality argument for this format.
				bitmap.compress(Bitmap.CompressFormat.PNG, Constants.IMAGE_QUALITY, fos);
				fos.close();

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// For a gallery pick, the file path is read from the DATA column of the returned URI. A
		// null cursor or a cancelled pick adds nothing.
		if (requestCode == REQUEST_LOAD_GALLERY && resultCode == Activity.RESULT_OK) {
			if (data != null) {
				final Uri selectedImage = data.getData();
				String[] filePathColumn = { MediaStore.Images.Media.DATA };

				Cursor cursor = getContentResolver().query(selectedImage, filePathColumn,
						null, null, null);
				if (cursor != null) {
					cursor.moveToFirst();

					int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
					String picturePath = cursor.getString(columnIndex);
					cursor.close();

					Bitmap bmp = null;
				
					// Decodes in two passes: the first reads only the dimensions, then
					// calculateInSampleSize picks a subsampling factor for a 456x760 target and
					// the second pass decodes the smaller bitmap.
					BitmapFactory.Options options = new BitmapFactory.Options();
				    options.inJustDecodeBounds = true;
				    BitmapFactory.decodeFile(picturePath, options);

				    // Calculate inSampleSize
				    options.inSampleSize = ApplicationData.calculateInSampleSize(options, 456, 760);

				    // Decode bitmap with inSampleSize set
				    options.inJustDecodeBounds = false;
				    bmp =BitmapFactory.decodeFile(picturePath, options);
					
					showCaptionEntryDialog(bmp,picturePath);
					 
					// Resets the guard so the caption dialog just opened can add its image once.
					pressCount = 0;					
				}
			}
		} else if (requestCode == REQUEST_LOAD_CAMERA
				&& resultCode == Activity.RESULT_OK) { // for camera
			
            Bitmap bmp = null;
			
			BitmapFactory.Options options = new BitmapFactory.Options();
		    options.inJustDecodeBounds = true;
		    BitmapFactory.decodeFile(cameraFileName, options);
			
		    options.inSampleSize = ApplicationData.calculateInSampleSize(options, 456, 760);

		    options.inJustDecodeBounds = false;
		    // The camera image is decoded from the path saved when the capture started.
		    bmp =BitmapFactory.decodeFile(cameraFileName, options);
			showCaptionEntryDialog(bmp,cameraFileName);	
			 
			pressCount = 0;
			File file=new File(cameraFileName);
			// The camera's file is deleted once the bitmap is in memory. The caption dialog then
			// saves its own internal PNG copy.
			file.delete();
		}
	}
	
	/**
	 * Asks for a caption of at most 25 characters. Both buttons add the image; only the caption
	 * differs.
	 */
	private void showCaptionEntryDialog(final Bitmap bitmap, final String picturePath) {
		AlertDialog.Builder diaBuilder = new AlertDialog.Builder(this);
		LayoutInflater inflater = LayoutInflater.from(this);
		View targetView = inflater.inflate(R.layout.alert_dialog_text_entry, null);
		final EditText editText = (EditText) targetView.findViewById(R.id.target_number_edit);
		InputFilter[] filterArray = new InputFilter[1];
		filterArray[0] = new InputFilter.LengthFilter(25);
		editText.setFilters(filterArray);
		diaBuilder.setView(targetView);
		diaBuilder.setPositiveButton(getString(R.string.set),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						pressCount++;
						// The pressCount guard keeps repeated taps from adding the same image
						// twice.
						if (pressCount <= 1) {
							String caption = editText.getText().toString().trim();
							if("".equals(caption)){
								// A blank caption becomes the photo string followed by the next
								// position. With two images already in the gallery, the suffix is
								// 3.
								caption = getString(R.string.photo) + Integer.toString((galleryAdapter.getCount() + 1));
							}
							addImageToHolder(bitmap, caption,"",true,-1);
							refreshGallary();
						}
					}
				});

		diaBuilder.setNegativeButton(getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Cancel still adds the image, with an empty caption, and it is flagged
						// for upload.
						String imgtitle=""; // Default Caption
						addImageToHolder(bitmap, imgtitle,"",true,-1);
						refreshGallary();
					}
				});

		AlertDialog dialog = diaBuilder.create();
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				// Opens the soft keyboard when the dialog appears, so the caption can be typed at
				// once.
				imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
			}
		});
		dialog.show();
	}
	
	/**
	 * Refreshes the gallery on the UI thread and selects the last entry, which is the image just
	 * appended. The adapter is created first if needed.
	 */
	private void refreshGallary() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (galleryAdapter == null) {
					handleGallery();
				}
				galleryAdapter.notifyDataSetChanged();
				gallery.setSelection(galleryAdapter.getCount()-1);
			}
		});
	}
	
	/**
	 * Runs on the UpdateCaseTask worker thread. It sends one delete request per marked name and
	 * tries every name even after a failure; any failed call sets deleteAllFailed.
	 */
	private void sendDeleteRequest() {
		deleteAllFailed = false;
		if(markForDeleteList!=null){
			for (int i = 0; i < markForDeleteList.size(); i++) {
				DeleteFileRequest deleteFileRequest = new DeleteFileRequest(caseID,
						markForDeleteList.get(i));
				DeleteFileHelper deleteFileHelper = new DeleteFileHelper(
						deleteFileRequest, CaseDetailsActivity.this);
				if (!deleteFileHelper.call()) {
					deleteAllFailed = true;
				}
			}
		}
	}

	@Override
	public void onUpdateCaseDetailsResponseReceived(final String resMessage,
			String data) {
		// An empty status message means the call failed, which posts UPDATE_FAILED.
		if(resMessage!=null && !"".equals(resMessage)){
			// The update's own reply is judged, not the details reply the screen was built from.
			XStream xStream = createXStream();
			xStream.alias("UpdateCaseResponse", UpdateCaseResponse.class);
			UpdateCaseResponse updateCaseResponse = (UpdateCaseResponse) xStream.fromXML(data);
			if (updateCaseResponse != null) {
				ResponseHeaderType responseHeader = updateCaseResponse
						.getResponseHeader();
				if (responseHeader != null) {
					// Only images added locally, those listed in imageFilesToUpload, get an
					// INPROGRESS row in the database. Display order is their position in the
					// gallery.
					if (responseHeader.getResponseCode().equalsIgnoreCase("0")) {

						// Add to database here
						int imageCount=bitmapDataHolder.getBmpDataList().size();

						// The display order is the entry's index in the gallery, so images are
						// uploaded in the order the user sees.
						for(int k=0;k< imageCount;k++){
							if(imageFilesToUpload.contains(bitmapDataHolder.getBmpDataList().get(k).getLocalFileName())){
								//create object and call db method
								final BitmapData bmp=new BitmapData();
								bmp.setStatus("INPROGRESS");
								
								bmp.setCaption(bitmapDataHolder.getBmpDataList().get(k).getCaption());
								bmp.setDisplayOrder(k);
								bmp.setTempCaseId(caseDetailsResponse.getCaseID());
								bmp.setLocalFileName(bitmapDataHolder.getBmpDataList().get(k).getLocalFileName());
								
								ProfileHolder profileHolder = ProfileHolder.getInstance();
								UserProfile profile = profileHolder.getUserProfile();
								
								// The PCP name comes from the ProfileHolder singleton, which must
								// already hold the logged-in user's profile.
								bmp.setPcpName(profile.getFirstName()+" "+profile.getLastName());
								
								bmp.setDisplayOrder(k);
								
								// The first filled value is used as the case title, with CDATA
								// markers removed.
								bmp.setCaseTitle(addCaseParam.get(0).getValue().replace("<![CDATA[", "").replace("]]>", ""));
								
								
								SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",new Locale("en"));
								Date date = new Date();
								
								bmp.setSubmitTime(format.format(date));
								bmp.setCaseAction(UPDATE_CASE_ACTION);
								
								// Every row receives the total gallery count, not only the number
								// of new images.
								dbHandler.insertImageDetails(bmp,imageCount);
							}
						}

						// The uploader service is bound only when there is something for it to do:
						// an entry flagged isUpload or a name marked for delete.
						if (isImageToBeUploaded() || isImageToBeDeleted()) {
							handler.sendEmptyMessage(CALL_UPLOAD_IMAGE);
						}

						// A reopened case shows the reopened notice, which returns to the case
						// list. Any other state shows the success message with the case id.
						if (caseDetailsResponse.getCaseState().equalsIgnoreCase(
								"Reopened")) {
							handler.sendEmptyMessage(SHOW_REOPENED_NOTIFICATION);
						} else {
							String successMsg = String.format(
									getString(R.string.msg_case_updated),
									caseDetailsResponse.getCaseID());
							Bundle bundle = new Bundle();
							Message message = new Message();
							message.what = SHOW_SUCCESS_DIALOG;
							bundle.putString("MESSAGE", successMsg);
							message.setData(bundle);
							handler.sendMessage(message);
						}
					} else if (responseHeader.getResponseCode()
							.equalsIgnoreCase(VignetHttpHelper.SESSION_TIMEOUT_CODE)) {
						handler.sendEmptyMessage(SHOW_SESSION_TIMEOUT_DIALOG);
					} else {
						handler.sendEmptyMessage(UPDATE_FAILED);
					}
				}
			}
		}else{
			handler.sendEmptyMessage(UPDATE_FAILED);
		}
	}


	/**
	 * True as soon as one entry is flagged isUpload. Downloaded entries are flagged false and
	 * user-added ones true.
	 */
	private boolean isImageToBeUploaded() {
		boolean found = false;
		for (int i = 0; i < bitmapDataHolder.getBmpDataList().size(); i++) {
			BitmapData bmpData = bitmapDataHolder.getBmpDataList().get(i);
			if (bmpData != null && bmpData.isUpload()) {
				found = true;
				break;
			}
		}
		return found;
	}

	private boolean isImageToBeDeleted() {
		return (markForDeleteList != null && !markForDeleteList.isEmpty());
	}


	public void showSuccessMessageDialog() {
		AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.setTitle(getString(R.string.app_name));
		dialog.setMessage(successMessageOnCaseSubmit);
		dialog.setButton(getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
						// OK posts FINISH_ACTIVITY, which opens the case list.
						handler.sendEmptyMessage(FINISH_ACTIVITY);
					}
				});
		dialog.show();
	}
	
	/**
	 * Static counter added to local file names. It is shared across instances and never reset
	 * while the process lives.
	 */
	private static int callCount = 0;
	/**
	 * Success text kept for onResume when the app was in the background. An empty string means
	 * there is nothing pending.
	 */
	private String successMessageOnCaseSubmit = "";

	
	/**
	 * Removes the database row for an uploaded file, then deletes its internal PNG and logs how
	 * many PNGs remain.
	 */
	private void deleteFileFromDBAndDevice(String fileName){

		dbHandler.getImageDetails();
		dbHandler.deleteImagesDetails(fileName,null);
		
		dbHandler.getImageDetails();
		
		deleteFile(fileName);
		
		File dir=getFilesDir();
		if(dir.isDirectory()){
			FilenameFilter filter=new FilenameFilter() {
				@Override
				public boolean accept(File dir,
						String fileName) {
					return fileName.contains(".png");
				}
			};
			String[] files=dir.list(filter);
			Log.v(TAG, "PNG images count in case list"+files.length);
		}
	}

	
	@Override
	public void onResponseUploadImage(String resMessgage, String data) {
		// Null data means the uploader had nothing to report, so the bad-response warning is
		// shown.
		if(data!=null){
			// For this code, data carries the case id. A FAILED broadcast goes out, and the
			// failure dialog is shown unless the screen is finishing.
			if(resMessgage.equals("ERROR_MSG_AFTER_ALL_IMAGE_UPLOAD")){
				
				Intent i=new Intent();
				i.setAction("org.lordator.accessderm.intent.FAILED");
				i.putExtra("caseID", data);
				sendBroadcast(i);
				
				if(!isFinishing()){
					handler.sendEmptyMessage(SHOW_FAILED_TO_UPLOAD);}
			}
			// For "ERROR", data is a local file name whose database row is marked FAILED.
			if(resMessgage.equals("ERROR")){
				// Do db activity here
				dbHandler.updateImageStatus("FAILED", data);
			}else{
				// For other messages, data is "fileName,serverReply". A value without a comma,
				// such as a bare case id, does nothing here. Only text before a second comma
				// reaches s[1].
				String[] s = data.split(",");
				if(s!=null && s.length>1){
					// Success, an already-uploaded reply and a file-exists reply each remove the
					// row and the local file. Only success also broadcasts UPDATE_CASE for this
					// case.
					if(s[1].contains("<message>File uploaded successfully</message>")){
						Log.e(TAG,"deleting file "+s[0]);
						deleteFileFromDBAndDevice(s[0]);
						Intent successIntent=new Intent();
						successIntent.putExtra("caseID", caseID);
						successIntent.setAction("org.lordator.accessderm.intent.UPDATE_CASE");
						sendBroadcast(successIntent);
					}else if(s[1].contains("<message>File upload failed. The files may have been uploaded earlier.</message>")){
						deleteFileFromDBAndDevice(s[0]);
					}else if(s[1].contains("<error>File exists on the server.</error>")){
						deleteFileFromDBAndDevice(s[0]);
					}
				}				
			}
		}else{
			handler.sendEmptyMessage(BAD_RESPONSE_FROM_SERVER);
		}
	}

	
	
	/**
	 * Posts the hide code rather than dismissing directly, so it can be called from a worker
	 * thread.
	 */
	private void hideProgressDialog() {
		handler.sendEmptyMessage(HIDE_LOADING_DIALOG);
	}
	
	/**
	 * Deletes the selected image's internal file, then records its server name for deletion on
	 * submit. Local-only images have an empty server name, so nothing for them is sent to the
	 * server.
	 */
	private void markBitmapDataForDelete(){
		deleteFile(bitmapDataHolder.getBmpDataList().get(galleryItemPosition).getLocalFileName());
		String sfileName = bitmapDataHolder.getBmpDataList().get(galleryItemPosition).getServerFileName();
		if(markForDeleteList==null){
			markForDeleteList=new ArrayList<String>();
		}
		if(!"".equals(sfileName)){
			markForDeleteList.add(sfileName);
		}
		
		// Local names of this case's database rows that earlier failed to delete are added as
		// well, without duplicates.
		ArrayList<BitmapData> failedToDeleteList=dbHandler.getFailedToDeleteImageDetails(caseID);
		if(failedToDeleteList!=null){
			for(int i=0;i<failedToDeleteList.size();i++){
				if(!markForDeleteList.contains(failedToDeleteList.get(i).getLocalFileName())){
					markForDeleteList.add(failedToDeleteList.get(i).getLocalFileName());
				}
			}
		}
		
		// The entry leaves the holder now, so the gallery updates before any server call is made.
		bitmapDataHolder.removeBitmapData(galleryItemPosition);
		for(int i=0;i<imageFilesToUpload.size();i++){
			if(sfileName.equals(imageFilesToUpload.get(i))){
				imageFilesToUpload.remove(i);
			}
		}
		galleryAdapter.notifyDataSetChanged();
	}

	
	/**
	 * Asks the server to reopen the case, but only when the database has no failed-to-delete
	 * images for it; otherwise it just hides the loading dialog.
	 */
	class UpdatecaseRequestTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			handler.sendEmptyMessage(SHOW_LOADING_DIALOG);
		}

		@Override
		protected Void doInBackground(Void... params) {
			ArrayList<BitmapData> failedImageList=dbHandler.getFailedToDeleteImageDetails(caseID);
			if(failedImageList.size()==0){
			UpdateCaseRequest updateCaseRequest = new UpdateCaseRequest(caseID,null,CaseAction.Reopened.name());
			UpdateCaseHelper updateCaseHelper = new UpdateCaseHelper(updateCaseRequest,CaseDetailsActivity.this);
			// A failed call invokes the callback with empty strings, which ends in the
			// bad-response warning.
			if (!updateCaseHelper.call()) {
				onUpdateCaseResponseReceived("", "");
			}
			}else{
				hideProgressDialog();
			}
			return null;
		}
	}
   
	@Override
	public void onUpdateCaseResponseReceived(String resMessgage, String data) {
		// The loading dialog opened by UpdatecaseRequestTask is hidden before the reply is
		// checked.
		handler.sendEmptyMessage(HIDE_LOADING_DIALOG);
		if(resMessgage!=null && !"".equals(resMessgage)){
			// Requires the status line "HTTP/1.1 200 OK" after trimming. Code "0" marks the case
			// Reopened locally and enables editing; the session timeout code shows the timeout
			// dialog.
			if(resMessgage.trim().equalsIgnoreCase("HTTP/1.1 200 OK")){
				if(data!=null && !"".equals(data)){
					XStream xStream = createXStream();
					xStream.alias("UpdateCaseResponse",
							UpdateCaseResponse.class);
					UpdateCaseResponse updateCaseResponse = (UpdateCaseResponse) xStream
							.fromXML(data);
					if(updateCaseResponse!=null){
						if(updateCaseResponse.getResponseHeader().getResponseCode().equalsIgnoreCase("0")){
							caseDetailsResponse.setCaseState(CaseAction.Reopened.name());
							handler.sendEmptyMessage(ENABLE_CASE_EDITING);
						}else if(updateCaseResponse.getResponseHeader().getResponseCode().equalsIgnoreCase(VignetHttpHelper.SESSION_TIMEOUT_CODE)){
							handler.sendEmptyMessage(SHOW_SESSION_TIMEOUT_DIALOG);
						}else{
							handler.sendEmptyMessage(BAD_RESPONSE_FROM_SERVER);
						}
					}else{
						handler.sendEmptyMessage(BAD_RESPONSE_FROM_SERVER);
					}
				}else{
					handler.sendEmptyMessage(BAD_RESPONSE_FROM_SERVER);
				}
			}else{
					handler.sendEmptyMessage(BAD_RESPONSE_FROM_SERVER);
			}
		}else{
			handler.sendEmptyMessage(BAD_RESPONSE_FROM_SERVER);
		}
	}

	class ImageDeleterTask extends AsyncTask<Void, Void, Void>{

		@Override
		protected Void doInBackground(Void... params) {
			// Sends one delete request per marked name when the network is up. Failed calls are
			// reported to onDeleteFileResponse, which does nothing with them.
			if(ApplicationData.isNetworkConnected(CaseDetailsActivity.this) && (markForDeleteList!=null)){
				for(int i=0;i<markForDeleteList.size();i++){
					DeleteFileRequest deleteFileRequest = new DeleteFileRequest(caseID, markForDeleteList.get(i));
					DeleteFileHelper deleteFileHelper = new DeleteFileHelper(deleteFileRequest,CaseDetailsActivity.this);
					if(!deleteFileHelper.call()){
						onDeleteFileResponse("", "");
					}
				}
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Finishes the same way as a successful update: the reopened notice for a Reopened
			// case, otherwise the success message with the case id.
			handler.sendEmptyMessage(HIDE_LOADING_DIALOG);
			if (caseDetailsResponse.getCaseState().equalsIgnoreCase("Reopened")) {
				handler.sendEmptyMessage(SHOW_REOPENED_NOTIFICATION);
			} else {
				String successMsg = String.format(
						getString(R.string.msg_case_updated),
						caseDetailsResponse.getCaseID());
				Bundle bundle = new Bundle();
				Message message = new Message();
				message.what = SHOW_SUCCESS_DIALOG;
				bundle.putString("MESSAGE", successMsg);
				message.setData(bundle);
				handler.sendMessage(message);
			}
		}
	}
	
	class FetchUserProfileTask extends AsyncTask<String, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			handler.sendEmptyMessage(SHOW_LOADING_DIALOG);
		}

		@Override
		protected Void doInBackground(String... params) {
			// params[0] is the user id posted by FETCH_PROFILE_REQUEST. A failed call passes empty
			// strings to onUserProfileResponse, which then only hides the dialog.
			UserProfileRequest profileRequest = new UserProfileRequest(params[0]);
			UserProfileHelper profileHelper = new UserProfileHelper(profileRequest,CaseDetailsActivity.this);
			if (!profileHelper.call()) {
				onUserProfileResponse("", "");
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Hides the loading dialog once the task ends. onUserProfileResponse also posts the
			// same hide.
			handler.sendEmptyMessage(HIDE_LOADING_DIALOG);
		}
	}

}
