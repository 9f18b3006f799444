/*
 * Runs the screen where a user answers a form of questions built at run time, attaches up to ten
 * images, and then submits a new case, saves or re-saves a draft, or deletes a draft. For an
 * existing case, CaseDetailsFetcherTask fetches the details, onCaseDetailsResponseReceived parses
 * the XML and copies the answers into QuestionsHolder, and ImageDownloaderThread fills the gallery
 * while SHOW_UI builds the form. The submit and draft buttons run handleCaseDraftAndSumbit, which
 * checks the rows and fills addCaseParam; showConfirmDialog then starts AddNewCaseTask or
 * UpdateDraftRequestTask. The reply callbacks record the images in the database and bind
 * ImageUploaderService. Background work reports to the UI only through handler messages, and
 * bitmapDataHolder is shared across threads under its own lock.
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
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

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

import org.lordator.accessderm.data.BitmapData;
import org.lordator.accessderm.data.BitmapDataHolder;
import org.lordator.accessderm.database.DatabaseHandler;
import org.lordator.accessderm.network.VignetHttpHelper;
import org.lordator.accessderm.network.caselist.AddCaseHelper;
import org.lordator.accessderm.network.caselist.CaseAction;
import org.lordator.accessderm.network.caselist.CaseAnalysis;
import org.lordator.accessderm.network.caselist.CaseDetailsHelper;
import org.lordator.accessderm.network.caselist.DeleteFileHelper;
import org.lordator.accessderm.network.caselist.IResponseAddCase;
import org.lordator.accessderm.network.caselist.IResponseGetCaseDetails;
import org.lordator.accessderm.network.caselist.IResponseUpdateCase;
import org.lordator.accessderm.network.caselist.IResponseUploadImage;
import org.lordator.accessderm.network.caselist.ImageDownloadHelper;
import org.lordator.accessderm.network.caselist.UpdateCaseHelper;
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
import org.lordator.accessderm.xml.FieldType;
import org.lordator.accessderm.xml.Param;
import org.lordator.accessderm.xml.caselist.AddCaseResponse2;
import org.lordator.accessderm.xml.caselist.CaseDetailsResponse;
import org.lordator.accessderm.xml.caselist.DeleteFileRequest;
import org.lordator.accessderm.xml.caselist.FileNode;
import org.lordator.accessderm.xml.caselist.IResponseDeleteFile;
import org.lordator.accessderm.xml.caselist.ResponseHistory;
import org.lordator.accessderm.xml.caselist.UpdateCaseRequest;
import org.lordator.accessderm.xml.caselist.UpdateCaseResponse;
import org.lordator.accessderm.xml.common.ResponseHeaderType;
import org.lordator.accessderm.xml.common.UserProfile;

/**
 * Serves as the listener for add-case, image-upload, case-details, update-case and delete-file
 * replies. Some of these callbacks run on a task's background thread, as the failure paths in the
 * tasks show, so they reach the UI through handler messages rather than by touching views.
 */
@TargetApi(12)
public class NewCaseActivity extends Activity implements
		IResponseAddCase,IResponseUploadImage,IResponseGetCaseDetails,IResponseUpdateCase,IResponseDeleteFile {

	/**
	 * Values for the handler's what field. ADD_CASE, SAVE_IN_DRAFT_CASE, RESAVE_IN_DRAFT_CASE,
	 * CONFIRM_IMAGE_DELETE and DELETE_DRAFT_REQUEST also act as action codes in caseAction,
	 * updateAction and showConfirmDialog, and showConfirmDialog sends them through the handler
	 * too. Every value must therefore stay distinct from every other code here.
	 */
	private static final int MSG_CONSENT_SIGNED_BLANK = 16;
	private static final int UPDATE_FAILED = 50;
	private static final int SERVER_ERROR_MESG = 10004;
	private static final int BAD_RESPONSE_FROM_SERVER = 10018;
	private static final int CONFIRM_IMAGE_DELETE = 10019;
	private static final int CLOSE_ACTIVITY = 10010;
	private static final int RESAVE_IN_DRAFT_CASE = 10015;
	private static final int HIDE_LOADING_DIALOG = 10001;
	private static final int DELETE_DRAFT_REQUEST = 10007;
	private static final int SHOW_UI = 10006;
	private static final int SHOW_ERROR_MESG = 10003;
	private static final int ADD_CASE = 10002;
	private static final int SHOW_LOADING_DIALOG = 10000;
	private static final int SHOW_SAVING_DIALOG = 10013;
	private static final int SAVE_IN_DRAFT_CASE = 10012;
	private static final int SHOW_DRAFT_CASE_DRAFTED = 10016;
	private static final int SHOW_SUCCESS_DIALOG = 10011;
	private static final int SHOW_DELETEING_DIALOG = 10008;
	private static final int SHOW_SESSION_TIMEOUT_DIALOG = 10009;
	private static final int SHOW_BLANK_FILED_MSG = 15;
	private static final int SHOW_SUBMITTING_DIALOG = 10014;
	private static final int SHOW_CASE_DELETE_MSG = 10017;
	private static final int SHOW_PUSH_ALERT = 10020;
	private static final int CASE_UPLOAD_COMPLETE = 20;
	private static final int SHOW_FAILED_TO_UPLOAD = 180;
	/**
	 * Request codes passed to startActivityForResult. onActivityResult uses them to tell a gallery
	 * pick from a camera capture.
	 */
	private static final int REQUEST_LOAD_GALLERY = 1;
	private static final int REQUEST_LOAD_CAMERA  = 2;
	/**
	 * Size, in pixels, that GalleryAdapter passes to getBitMapfromFile when it loads each
	 * thumbnail.
	 */
	private static final int THUMBNAIL_IMG_WIDTH = 176;
	private static final int THUMBNAIL_IMG_HEIGHT = 105;
	/**
	 * The add button refuses to open the picker once the gallery already holds this many images,
	 * so a case carries at most 10 images.
	 */
	private static final int MAX_IMG_COUNT = 10;
	public static final int MEDIA_TYPE_IMAGE = 1;
	public static final int MEDIA_TYPE_VIDEO = 2;
	/**
	 * Guards the caption dialog. onActivityResult resets it to 0 and each dialog button increments
	 * it, so only the first tap adds the image. A second tap would bring it to 2 and do nothing.
	 * Because the field is static, every instance of the screen shares it.
	 */
	private static int pressCount = 0;
	/**
	 * Holds the progress dialog shown by the SHOW_*_DIALOG messages. HIDE_LOADING_DIALOG, SHOW_UI
	 * and onPause dismiss it and set it back to null.
	 */
	private transient ProgressDialog mProgressDialog = null;
	/**
	 * Position last selected in the gallery, or -1 when nothing has been selected. The delete
	 * button does nothing at -1, and markBitmapDataForDelete removes the entry at this index.
	 */
	private int itemPosition = -1;
	/**
	 * An empty value means a new case. onCreate replaces it with the CASE_ID extra, which can be
	 * null. onAddCaseResponseReceived overwrites it with the id the server returns.
	 */
	private String caseID = "";
	private String caseTitle = "";
	/**
	 * Input view of the first blank row that blocked a save or submit. It is given focus after the
	 * blank-field dialog is dismissed.
	 */
	View blankFieldView;
	
	/**
	 * Running totals of question row heights, one entry per row, added after layout. Rows 120 and
	 * 80 pixels tall give [120, 200], and heightList.get(i) is where the scroll view goes to reach
	 * the row at index i.
	 */
	List<Integer> heightList;
	int heightCount = 0;
	
	/**
	 * Text that CASE_UPLOAD_COMPLETE shows. It has to be set before that message is sent.
	 */
	private String displayMessage = null;
	/**
	 * Parsed case details for an existing case. handleUI, downloadImageFiles and
	 * ImageDownloaderThread all read it.
	 */
	private CaseDetailsResponse caseDetailsResponse = null;
	
	/**
	 * One entry per gallery image. The UI thread, the downloader thread, the zoom and broadcast
	 * intents and the upload service all use the same holder.
	 */
	BitmapDataHolder bitmapDataHolder;
	/**
	 * Ids of the question rows most recently built. The list is cleared and refilled each time the
	 * form is built.
	 */
	List<Integer> childIdList;
	/**
	 * Server file names to delete on the server before a draft update. It stays null until the
	 * first image is removed and is also handed to the upload service.
	 */
	List<String> markForDeleteList;
	
	/**
	 * Taken from the intent. It picks the title text, whether the delete button shows, and whether
	 * a submit or save goes through the update path or the add path.
	 */
	boolean isDraftCase = false;
	/**
	 * Set when the user confirms an action. AddNewCaseTask reads it to choose the dialog and the
	 * action name, the add and upload callbacks read it to choose messages, and it is passed on to
	 * the case list.
	 */
	int caseAction=-1;
	
	/**
	 * Set by handleCaseDraftAndSumbit before the confirmation dialog, and to DELETE_DRAFT_REQUEST
	 * by the delete task. The update and upload callbacks read it to decide which message to
	 * build.
	 */
	private int updateAction=-1;
    /**
     * Created in onCreate for a new case, and again in markBitmapDataForDelete,
     * SHOW_FAILED_TO_UPLOAD and the update callback.
     */
    private DatabaseHandler dbHandler = null;
	private final String TAG = NewCaseActivity.class.getSimpleName();
	/**
	 * Set by sendDeleteRequest when any server file delete fails. When it is set,
	 * UpdateDraftRequestTask skips the update request.
	 */
	private boolean deleteAllFailed =false;
	
	/**
	 * Forwards each display-message broadcast to the handler as SHOW_PUSH_ALERT, so the alert is
	 * built on the UI thread. It is registered in onResume and unregistered in onPause, so it
	 * receives only while the screen is in the foreground.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {

			if (intent != null && intent.getAction()
					.equalsIgnoreCase(CommonUtilities.DISPLAY_MESSAGE_ACTION)) {

				String newMessage = intent.getExtras().getString(CommonUtilities.EXTRA_MESSAGE);

				
				Bundle b = new Bundle();
				Message msg = new Message();
				msg.what = SHOW_PUSH_ALERT;
				b.putString("MESSAGE", newMessage);
				msg.setData(b);
				handler.sendMessage(msg);
				
			}
		}
	};
	 
	protected ImageUploaderService mService;
	protected boolean mBound;
	/**
	 * Bound from the add and update callbacks only when the gallery holds images. On connection it
	 * gives the service the current caseID, which is the server id after an add, along with the
	 * image count, this activity twice, the holder and the delete list.
	 */
	private ServiceConnection mConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			Log.e("NewCaseActivity", "onServiceConnected ");
			ImageUploaderService.LocalBinder binder = (ImageUploaderService.LocalBinder) service;
			mService = binder.getService();
			mService.initService(getApplicationContext(), caseID, galleryAdapter.getCount(),
					NewCaseActivity.this, NewCaseActivity.this, bitmapDataHolder, markForDeleteList);
			mBound = true;
		}

		public void onServiceDisconnected(ComponentName name) {
			mBound = false;
		}
	};

	/**
	 * Reads CASE_ID and IS_DRAFT_CASE from the BUNDLE extra and builds the static layout. A
	 * non-empty case id starts the fetch, and the form is built later by SHOW_UI. Otherwise the
	 * form is built at once.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent= getIntent();
		if(intent!=null)
		{
			Bundle b=intent.getBundleExtra("BUNDLE");
			if(b!=null)
			{
				caseID=b.getString("CASE_ID");
				isDraftCase=b.getBoolean("IS_DRAFT_CASE");
			}
		}
		setContentView(R.layout.aad_main_case_list);
		ApplicationData.setsContext(this);

		heightList=new ArrayList<Integer>();
		TextView pillTitle=(TextView)findViewById(R.id.tv_vital_bar);
		 ProfileHolder profileHolder = ProfileHolder.getInstance();
		 UserProfile profile=profileHolder.getUserProfile();
		 // A draft shows the Case string followed by the id, and any other non-null id shows the
		 // new-case string. Either is followed by the user's name. A null id leaves the title bar
		 // text unset.
		 if(caseID!=null)
		 {
			 
			 if(isDraftCase)
			 {
				 pillTitle.setText(getString(R.string.Case) + " " + caseID + " - " + profile.getFirstName() + " " + profile.getLastName());
			 }
			 else
			 {
				 pillTitle.setText(getString(R.string.new_case) + " - " + profile.getFirstName() + " " + profile.getLastName());
			 }
		 }
		 
		LinearLayout viewgroup = (LinearLayout) findViewById(R.id.inflating_viewgroup);
		// The case-list layout is reused as a shell. Its content area is emptied and the add-case
		// form is inflated into it.
		viewgroup.removeAllViews();
		getLayoutInflater().inflate(
				R.layout.add_case_layout, viewgroup);

		ScrollView scrollView = (ScrollView) findViewById(R.id.scrollView);
       	scrollView.scrollTo(0, 0);
		
		LinearLayout bottomBarLayout = (LinearLayout) findViewById(R.id.bottom_bar);
		bottomBarLayout.setVisibility(View.GONE);
		
		LinearLayout bLayout= (LinearLayout) findViewById(R.id.bottom_linear_layout);
		LinearLayout bottomLinearLayout = (LinearLayout) bLayout.findViewById(R.id.bottom_bar);

		bottomLinearLayout.setVisibility(View.GONE);

		ImageView headerLeft = (ImageView) findViewById(R.id.header_bar_left_img);
		headerLeft.setVisibility(View.VISIBLE);
		headerLeft.setImageResource(R.drawable.back_button);
		headerLeft.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				showConfirmCloseDialog();
			}
		});
		 // Created before either branch, because both the gallery adapter and the downloader
		 // thread read it.
		 bitmapDataHolder=new BitmapDataHolder();
		// A null id fails the first test, so it takes the new-case branch just as an empty id
		// does.
		if(caseID!=null && !caseID.equalsIgnoreCase(""))
		{
			new CaseDetailsFetcherTask().execute();	
		}
		else
		{
			dbHandler = new DatabaseHandler(NewCaseActivity.this);
			handleUI();
		}
		
	}

	/**
	 * The progress dialog is dismissed so it does not outlive the window. Unregistering the
	 * receiver pairs with the registration in onResume.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (mProgressDialog != null)
			mProgressDialog.dismiss();
		mProgressDialog = null;
		
		unregisterReceiver(receiver);
	}

	/**
	 * A success message stored by SHOW_SUCCESS_DIALOG while the app was in the background is shown
	 * here on return. It is then cleared so it is shown only once.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		registerReceiver(receiver, new IntentFilter(
				CommonUtilities.DISPLAY_MESSAGE_ACTION));
		if(successMessageOnCaseSubmit!=null && !successMessageOnCaseSubmit.equals(""))
		{
			showSuccessMessageDialog();
			successMessageOnCaseSubmit = "";
		}
		
	}
	/**
	 * Set only by downloadImageFiles. onDestroy, DELETE_DRAFT_REQUEST and CLOSE_ACTIVITY interrupt
	 * it, and the thread checks isInterrupted between its steps.
	 */
	private ImageDownloaderThread imageDownloaderThread = null;
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(imageDownloaderThread!=null && imageDownloaderThread.isAlive())
		{
			imageDownloaderThread.interrupt();
		 imageDownloaderThread=null;
		}
		
	}

	void showPushAlert(String msge) {

		
		AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.setTitle(getString(R.string.app_name));
		dialog.setMessage(msge);
		dialog.setButton(getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				});

		dialog.show();
	}

	
	/**
	 * For an existing case, the question values come from mapCaseParams, which runs before SHOW_UI
	 * calls this method. The status line is set only when details were parsed.
	 */
	private void handleUI()
	{
		TextView tv=(TextView)findViewById(R.id.tv_case_indicator);
		if(caseDetailsResponse !=null)
		{
			tv.setText(caseDetailsResponse.getPCPStatusMessage());
		}
		
		LinearLayout questionHolder = (LinearLayout) findViewById(R.id.questionsParent);
		questionHolder.removeAllViews();	
		List<LinearLayout> viewList=getQuestionsListForPCPResidant();	
		for(int i=0;i<viewList.size();i++)
		{
			questionHolder.addView(viewList.get(i));
		}
		
		handleGallery();	
		handleSumbmitCaseRequest();	
		handleSaveAsDraftLayout();	
		handleDeleteDraftLayout();
		
	}
	/**
	 * A draft goes through the update path (RESAVE_IN_DRAFT_CASE). A new case is saved through the
	 * add path (SAVE_IN_DRAFT_CASE).
	 */
	private void handleSaveAsDraftLayout()
	{
		LinearLayout saveDraftLayout = (LinearLayout) findViewById(R.id.saveDraftLayout);
		saveDraftLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				if(isDraftCase)
				{
					handleCaseDraftAndSumbit(RESAVE_IN_DRAFT_CASE);
				}
				else
				{
					handleCaseDraftAndSumbit(SAVE_IN_DRAFT_CASE);
				}
			}
		});
	}
	/**
	 * INVISIBLE rather than GONE keeps the button's space in the layout for new cases.
	 */
	private void handleDeleteDraftLayout()
	{
		LinearLayout deleteLayout = (LinearLayout) findViewById(R.id.deleteLayout);
		if(isDraftCase)
		{
			deleteLayout.setVisibility(View.VISIBLE);
			deleteLayout.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					showConfirmDeleteDraftDialog();			
				}
			});
		}
		else
		{
			deleteLayout.setVisibility(View.INVISIBLE);
		}
	
	}
	GalleryComponent gallery;
	GalleryAdapter galleryAdapter;
	
    private void handleGallery()
	{
		// The adapter is created only once. refreshGallary and the downloader call this method
		// again only while the adapter is still null, so the listeners are never attached twice.
		if(galleryAdapter==null)
		{
			gallery = (GalleryComponent) findViewById(R.id.gallery);
			galleryAdapter = new GalleryAdapter(getLayoutInflater());
			gallery.setAdapter(galleryAdapter);
			gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					
					// Only selection updates itemPosition, which the delete button then acts on.
					itemPosition = position;
				}

				public void onNothingSelected(AdapterView<?> parent) {
				
					
				}
			});
			gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					
				Intent intent =new Intent(NewCaseActivity.this,ZoomImageActivity.class);
				intent.putExtra("POS", position);
				intent.putExtra("HOLDER", bitmapDataHolder);
				// Starting writes the holder out, so the downloader must not change it meanwhile.
				synchronized(bitmapDataHolder)
				{
				startActivity(intent);
				}
					
				}
			});
			ImageView btnAdd = (ImageView) findViewById(R.id.btnAdd);
			btnAdd.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					// Checked against the adapter count, which reads the holder, so placeholders
					// for images still downloading count toward the limit.
					if (galleryAdapter.getCount() >= MAX_IMG_COUNT) {
						ApplicationData
								.showWaringDialog(
										NewCaseActivity.this,
										getString(R.string.msg_max_files_attached));
					} else {
						
						String[] optionsArray = getResources().getStringArray(
								R.array.image_options);
						
						showSelectorDialog(optionsArray);
					}
					
					gallery.dispatchSetSelected(true);
				}
			});
			ImageView btnDelete = (ImageView) findViewById(R.id.btnDelete);
			btnDelete.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					// With no selection, or with an empty gallery, the delete button does nothing.
					if(itemPosition == -1||galleryAdapter.getCount() <= 0){
					}
					else
					{
						showConfirmDialog(getString(R.string.msg_want_to_delete_image),CONFIRM_IMAGE_DELETE);
					}
					
				}
			});
			
		}

	}

    @SuppressWarnings("unused")
	public void onDelClick(View view) {
		

	}
    
    /**
     * Index 0 starts the camera and index 1 the gallery picker, so the order of the image_options
     * array decides which entry does which.
     */
    private void showSelectorDialog(String[] items)
    {
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setItems(items, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int item) {
              switch(item)
              {
              case 0:
            	
            	  Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
           		  // Null when external storage is not mounted or the folder cannot be created. The
           		  // camera then is not started.
           		  Uri uri=getOutputMediaFileUri(MEDIA_TYPE_IMAGE);
            	  if(uri!=null)
            	  {
			          cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,uri);
		        	  startActivityForResult(cameraIntent, REQUEST_LOAD_CAMERA);
            	  }
            	  else
            	  {
            		  ApplicationData.showMessageDialog(NewCaseActivity.this,"Please insert or mount SD card before using the camera.");
            	  }
            	 
            	  break;
              case 1:
            	  Intent i = new Intent(Intent.ACTION_PICK,android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		          startActivityForResult(i, REQUEST_LOAD_GALLERY);
            	  break;
              }
	           
	           dialog.dismiss();
	        }
	    });
	    AlertDialog alert = builder.create();
	    alert.show();
    }
	

    
    /**
     * The network check happens before any form checks. With no connection, the server-error
     * warning is shown and nothing is collected.
     */
    private void handleSumbmitCaseRequest()
	{
    	
    	LinearLayout submitCaseLayout = (LinearLayout) findViewById(R.id.submitCaseLayout);
    	TextView tvSubmit = (TextView) submitCaseLayout.findViewById(R.id.greenButtonText);
    	tvSubmit.setText(R.string.submit);
		submitCaseLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				if(ApplicationData.isNetworkConnected(NewCaseActivity.this))
				{
				handleCaseDraftAndSumbit(ADD_CASE);
				
				}
				else
				{
					handler.sendEmptyMessage(BAD_RESPONSE_FROM_SERVER);
				}
				
			}
		});
		
		
	}
	/**
	 * Builds one row for each parameter whose form id is 1. Each row holds a label, an asterisk
	 * when the parameter is required, and the input view for its data type. Each row's id is set
	 * to the parameter id so that handleCaseDraftAndSumbit can find the parameter again.
	 */
	private List<LinearLayout> getQuestionsListForPCPResidant()
	{
		List<LinearLayout> viewList= new ArrayList<LinearLayout>();
		LayoutInflater inflater=  (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		
		QuestionsHolder questionsHolder = QuestionsHolder.getInstance();
		// Only an empty id clears the stored answers, so a new case starts blank. A null id keeps
		// whatever values QuestionsHolder holds.
		if(caseID!=null && caseID.equalsIgnoreCase(""))
		{
			questionsHolder.clearAllParamValues();
		}
		List<Param> paramList= questionsHolder.getParamList();
		
		if(childIdList!=null)
		{
			childIdList.clear();
		}
		else
		{
			childIdList=new ArrayList<Integer>();
		}
		for(int i=0;i<paramList.size();i++)
        {
			Param param =paramList.get(i);
			if(param!=null && param.getFormID() == 1)
			{
				final   LinearLayout questionRow = (LinearLayout) inflater.inflate(R.layout.pcp_question_hoder_row, null);
				LinearLayout optionsLayout = (LinearLayout) questionRow.findViewById(R.id.optionsLayout);	
				TextView txtQuestion = (TextView) questionRow.findViewById(R.id.tstQuestion);
				// Only the asterisk is shown here. Required fields are enforced on submit in
				// handleCaseDraftAndSumbit.
				boolean isRequired=param.isRequirement();
				if(isRequired)
				{
					TextView txtAsterics = (TextView) questionRow.findViewById(R.id.txtAsterics);
					txtAsterics.setVisibility(View.VISIBLE);
				}
				txtQuestion.setText(param.getDisplayString());
				FieldType type = param.getType();
				if(type!=null)
				{
					FieldDataTypes dataTypes = type.getDataType();
					// Each data type gets its own IRunTimeUI row, built with the parameter's
					// current value. handleCaseDraftAndSumbit reads the value back with a row of
					// the same type, so the two switches must match.
					switch(dataTypes)
					{
						case choice_singleselect_radio:
							IRunTimeUI row= new RowTypeBoolean();
							optionsLayout.addView(row.getView(NewCaseActivity.this, param,true));
							break;
							
						case choice_singleselect_checkbox:
							row= new RowTypeSingleCheckBox();
							optionsLayout.addView(row.getView(NewCaseActivity.this, param,true));
							break;	
							
						case choice_multiselect_list:
							row= new RowTypeMultiSelectList();
							optionsLayout.addView(row.getView(NewCaseActivity.this, param,true));	
							break;
						case choice_multiselect_checkbox:
							row= new RowTypeMultiCheckBox();
							optionsLayout.addView(row.getView(NewCaseActivity.this, param,true));
							break;	
						case decimal:
							row= new RowTypeDecimal();
							optionsLayout.addView(row.getView(NewCaseActivity.this, param,true));
							break;
						case boolean_yn:
							row= new RowTypeBooleanYesNo();
							optionsLayout.addView(row.getView(NewCaseActivity.this, param,true));
							break;

						case boolean_tf:
							row= new RowTypeBooleanTrueFalse();
							optionsLayout.addView(row.getView(NewCaseActivity.this, param,true));
							break;
						case string:
							row= new RowTypeString();
							optionsLayout.addView(row.getView(NewCaseActivity.this, param,true));
							break;
						case integer:
							 row= new RowTypeInteger();
							 optionsLayout.addView(row.getView(NewCaseActivity.this, param,true));
							break;
					}
					
				}

				// This id links the visible row to its Param when the form is read back.
				questionRow.setId(param.getId());
				childIdList.add(param.getId());
				
				viewList.add(questionRow);
				// The row's height is known only after layout, so the running total is added in a
				// posted runnable. The separator is inflated into the row before then, so its
				// height is included.
				questionRow.post(new Runnable() {
				    public void run() {
				    	heightCount=heightCount+questionRow.getHeight();
				    	heightList.add(heightCount);
				    }
				}); 
				inflater.inflate(R.layout.vertical_seperater_row, questionRow);
                
			}
			
        }
		
		return viewList;
	
	}
	@Override
	public void onBackPressed() {
		
		showConfirmCloseDialog();
		
	}
	
	/**
	 * Runs for AddNewCaseTask, with empty strings when the call fails. On "Success" it parses the
	 * reply and stores the new id. It records every gallery image in the database as INPROGRESS,
	 * binds the upload service when images exist, and sends a success message chosen by
	 * caseAction. Every other path hides the dialog and shows the server-error warning.
	 */
	public void onAddCaseResponseReceived(String resMessage,String data) {
		
		Log.d(TAG, "on response received data " + data);
		if(resMessage.equalsIgnoreCase("Success"))
		{
			Log.i("New Case","onAddCaseResponseReceived : SUCCESS");

			// Only the AddCaseResponse2 and ResponseHeader aliases are added. Any other element or
			// class in the reply makes fromXML throw.
			XStream xStream= createXStream();	
			xStream.alias("AddCaseResponse2", AddCaseResponse2.class);
			xStream.alias("ResponseHeader", ResponseHeaderType.class);
		
			AddCaseResponse2 addCaseResponse = (AddCaseResponse2) xStream.fromXML(data);
			
			if(addCaseResponse!=null)
			{
								
				caseID = addCaseResponse.getCaseID();
				// The first collected parameter is used as the case title. It may carry CDATA
				// markers, which are stripped wherever the title is shown.
				caseTitle = addCaseParam.get(0).getValue();
				
				// Every image in the holder is recorded, with display order i keeping the gallery
				// order. For example, three images are stored with orders 0, 1 and 2 under the new
				// case id.
				int cnt = bitmapDataHolder.getBmpDataList().size() ;
				for(int i = 0 ; i<cnt; i++)
				{
					BitmapData bitmapData = new BitmapData();
					
					bitmapData.setStatus("INPROGRESS");
					bitmapData.setCaption(bitmapDataHolder.getBmpDataList().get(i).getCaption());
					bitmapData.setDisplayOrder(i);
					bitmapData.setTempCaseId(caseID);
					bitmapData.setLocalFileName(bitmapDataHolder.getBmpDataList().get(i).getLocalFileName());

					ProfileHolder profileHolder = ProfileHolder.getInstance();
					UserProfile profile=profileHolder.getUserProfile();
					bitmapData.setPcpName(profile.getFirstName()+" "+profile.getLastName());
					bitmapData.setCaseTitle(addCaseParam.get(0).getValue().replace("<![CDATA[", "").replace("]]>", ""));
					SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",new Locale("en"));
				    Date date = new Date();
				    bitmapData.setSubmitTime(dateFormat.format(date));
				    bitmapData.setCaseAction(caseAction);
					
					dbHandler.insertImageDetails(bitmapData,galleryAdapter.getCount());

				}
				
				if(galleryAdapter != null)
				{					
					if(galleryAdapter.getCount()>0)
					{						
						Log.e("NewCaseActivity","images are present ");
						// Binding through the application context starts the upload.
						// onServiceConnected then passes the service the caseID just stored.
						Intent intent = new Intent(NewCaseActivity.this,ImageUploaderService.class);
					    Context ctx=getApplicationContext();
					    ctx.bindService(intent, mConnection,Context.BIND_AUTO_CREATE);	
					     
				          
					}	
					else
					{
						
						Log.e("NewCaseActivity","No images to upload ");
					}
					// The loading dialog is hidden first, so both the success dialog and the error
					// warning appear without it.
					handler.sendEmptyMessage(HIDE_LOADING_DIALOG);
					
					// A reply that parsed but carries an empty case id is treated as a server
					// error.
					if("".equals(addCaseResponse.getCaseID()))
					{
						handler.sendEmptyMessage(HIDE_LOADING_DIALOG);
						handler.sendEmptyMessage(BAD_RESPONSE_FROM_SERVER);
						
					}
					else
					{
						try{
							String msg="";
							// With images, the message names the title in quotes; without, it
							// names the case id. A title of <![CDATA[Rash]]> becomes "Rash" in the
							// message. Any caseAction not listed leaves the message empty.
							switch(caseAction)
							{
							
							case ADD_CASE:
								if(galleryAdapter.getCount()>0)
								{
									
									msg = String.format(getString(R.string.new_case_message_with_images), "\""+caseTitle.replace("<![CDATA[", "").replace("]]>", "")+"\"");
									
								}
								else
								{
									msg = String.format(getString(R.string.new_case_message_success), addCaseResponse.getCaseID());
								}
								break;
							case SAVE_IN_DRAFT_CASE:
								if(galleryAdapter.getCount()>0)
								{
									
									msg = String.format(getString(R.string.saved_draft_msg_with_images), "\""+caseTitle.replace("<![CDATA[", "").replace("]]>", "")+"\"");
								}
								else
								{
									msg=String.format(getString(R.string.saved_draft_msg_without_images),caseID);
								}
								break;
							case RESAVE_IN_DRAFT_CASE:
								if(galleryAdapter.getCount()>0)
								{
									
									msg = String.format(getString(R.string.saved_draft_msg_with_images), "\""+caseTitle.replace("<![CDATA[", "").replace("]]>", "")+"\"");
									
								}
								else
								{
									msg=String.format(getString(R.string.saved_draft_msg_without_images),caseID);
								}
								break;
							}
							Bundle b = new Bundle();
							b.putString("MESSAGE",msg);
							Message m = new Message();
							m.what = SHOW_SUCCESS_DIALOG;
							m.setData(b);
							handler.sendMessage(m);
						}
						catch(Exception e)
						{
							handler.sendEmptyMessage(HIDE_LOADING_DIALOG);
							handler.sendEmptyMessage(BAD_RESPONSE_FROM_SERVER);
						}
					}
					
				}
				else
				{
					handler.sendEmptyMessage(HIDE_LOADING_DIALOG);
					handler.sendEmptyMessage(BAD_RESPONSE_FROM_SERVER);
					
				}
	
			}
			else
			{
				handler.sendEmptyMessage(HIDE_LOADING_DIALOG);
				handler.sendEmptyMessage(BAD_RESPONSE_FROM_SERVER);
				
			}	
			
		}
		else
		{
			handler.sendEmptyMessage(HIDE_LOADING_DIALOG);
			handler.sendEmptyMessage(BAD_RESPONSE_FROM_SERVER);
			
		}
	}

	@Override
	public void onDeleteFileResponse(String resMessage, String data) {
		
	}
	
	/**
	 * Data depends on the result. ERROR_MSG_AFTER_ALL_IMAGE_UPLOAD carries the value sent as the
	 * caseID extra, and ERROR carries the name of the failed image. Other results carry a file
	 * name, a comma and the server reply. A success reply removes that image locally and
	 * broadcasts a message. A reply holding a caseID tag reports that the whole case is complete.
	 */
	public void onResponseUploadImage(String resMessgage, String data)
	{
		
		Log.e("NewCaseActivity","In ResponseUploadImage ---"+resMessgage+"data : "+data);
		if(data!=null)
		{
			// This branch has no return. Because the result is not "ERROR", execution goes on into
			// the comma-split branch below as well.
			if(resMessgage.equals("ERROR_MSG_AFTER_ALL_IMAGE_UPLOAD"))
			{
				Intent broadCastintent = new Intent();
				broadCastintent.setAction("org.lordator.accessderm.intent.FAILED");
				broadCastintent.putExtra("caseID", data);
				sendBroadcast(broadCastintent);
				if (!isFinishing()) {
					handler.sendEmptyMessage(SHOW_FAILED_TO_UPLOAD);
			    }
			}
			// The image's database row is marked FAILED, which SHOW_FAILED_TO_UPLOAD later counts.
			if(resMessgage.equals("ERROR"))
			{
				dbHandler.updateImageStatus("FAILED", data );
			}
			else
			{
				// The split is on every comma, and only the first two pieces are read. For
				// "a.png,<reply>" the file name is "a.png" and the reply is piece 1, so text after
				// any further comma is not inspected.
				String[] subStrings = data.split(",");
				if(subStrings != null && subStrings.length> 1)
				{
					if(subStrings[1].contains("<message>File uploaded successfully</message>"))
					{
						Log.e("NewCaseActivity","Image uploaded ---");
						deleteFileFromDBAndDevice(subStrings[0]);
						
						if(updateAction== RESAVE_IN_DRAFT_CASE || updateAction == SAVE_IN_DRAFT_CASE || updateAction ==ADD_CASE)
						{
							String msg="";
							
							if(galleryAdapter.getCount()>0)
							{
								msg = String.format(getString(R.string.draft_case_drafted), "\""+caseTitle.replace("<![CDATA[", "").replace("]]>", "")+"\"");
							}
							else
							{
								msg=String.format(getString(R.string.draft_case_drafted_without_img),caseID);
							}
							
							// For a new case, the message set just above is replaced.
							// CASE_UPLOAD_COMPLETE is sent only when no database row remains for
							// this case.
							if(updateAction==ADD_CASE)
							{
								msg = String.format(getString(R.string.new_case_message_success), caseID);
								
								   ArrayList<BitmapData> retryInprogressBMPDataList =dbHandler.getImageDetails();
									// This flag ends up true only when no remaining row in the
									// list belongs to this case. An empty list also counts as
									// complete.
									boolean allImagesForCaseIdAreComplete = false;
									if(retryInprogressBMPDataList!=null && retryInprogressBMPDataList.size()>0)
									{
										if(retryInprogressBMPDataList !=null && retryInprogressBMPDataList.size()>0)
										{
											for(int i=0; i< retryInprogressBMPDataList.size(); i++)
											{
												if(retryInprogressBMPDataList.get(i).getTempCaseId().equals(caseID))
												{
													allImagesForCaseIdAreComplete=false;
													break;
												}
												else
												{
													if(i==retryInprogressBMPDataList.size()-1)
													{
														allImagesForCaseIdAreComplete=true;
													}
												}
											}
										}
									}
									displayMessage=msg;
									// displayMessage is set before the message is sent, because
									// the handler reads it only when it builds the dialog.
									if(allImagesForCaseIdAreComplete || retryInprogressBMPDataList.size()==0)
									{
										handler.sendEmptyMessage(CASE_UPLOAD_COMPLETE);	
									}
									
							}
							Intent successIntent = new Intent();
							successIntent.setAction("org.lordator.accessderm.intent.DRAFT_IMAGE_UPLOAD");
							successIntent.putExtra("caseID", caseID);
							successIntent.putExtra("msg", msg);
							sendBroadcast(successIntent);
							
							
						}

					}
					if(subStrings[1].contains("<caseID>"))
					{
						Log.d(TAG, "True id "+subStrings[1]);
						// Takes the text between the first <caseID> and </caseID>. A reply
						// containing <caseID>123</caseID> gives "123". Both tags must be present,
						// or substring throws.
						String trueCaseID=subStrings[1].substring(subStrings[1].indexOf("<caseID>")+"<caseID>".length(), subStrings[1].indexOf("</caseID>"));

						    // Drafts and new cases get different messages built from that id.
						    // Other actions keep the previous displayMessage.
						    if(caseAction==SAVE_IN_DRAFT_CASE||caseAction==RESAVE_IN_DRAFT_CASE)
						    {
						    	displayMessage=String.format(getString(R.string.saved_draft_msg_without_images),trueCaseID);
						    }
						    else
						    {
						    	if(caseAction==ADD_CASE)
						    	{
						    		displayMessage=String.format(getString(R.string.new_case_message_success), trueCaseID);
						    	}
						    	
						    }
						
						   
						Intent successIntent = new Intent();
						successIntent.setAction("org.lordator.accessderm.intent.CASE_UPLOAD_COMPLETE");
						successIntent.putExtra("msg", displayMessage);
						sendBroadcast(successIntent);
						handler.sendEmptyMessage(CASE_UPLOAD_COMPLETE);	
						
					}
				}
			
			}	
		}
		
	}

	/**
	 * Returns null when no file could be prepared, and the caller shows the mount message in that
	 * case.
	 */
	private Uri getOutputMediaFileUri(int type){
		File file=getOutputMediaFile(type);
		Uri uri=null;
		if(file!=null)
			uri = Uri.fromFile(file);
	      
	      return uri; 
	}

	/** Create a File for saving an image */
	private File getOutputMediaFile(int type){
	    File mediaFile=null; 
	    // Used only when external storage is mounted. Files go to the public Pictures directory
	    // under an AccessDerm folder, and a folder that cannot be created gives null.
	    if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
	    	  File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),"AccessDerm");
		      
	        // Create the storage directory if it does not exist
	        if (! mediaStorageDir.exists()){
	            if (! mediaStorageDir.mkdirs()){
	                return null;
	            }
	        }

	        // Create a media file name
	        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
	        
	        // Only the image type produces a file. The full path is kept in cameraFileName because
	        // the camera result intent does not carry it back.
	        if (type == MEDIA_TYPE_IMAGE){
	            cameraFileName=mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg";
	            
	            mediaFile = new File(cameraFileName);
	        } 
	    }
	    
	    return mediaFile;
	}
	
	/**
	 * Both branches decode in two passes. The first reads only the bounds, the second decodes with
	 * a sample size chosen for 456 by 760, and the result goes to the caption dialog. Cancelled or
	 * failed results are ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    // The picked image's path comes from the MediaStore DATA column. A null cursor skips the
	    // image.
	    if (requestCode == REQUEST_LOAD_GALLERY && resultCode == RESULT_OK && data != null) {
	        Uri selectedImage = data.getData();
	        String[] filePathColumn = { MediaStore.Images.Media.DATA };
	        Cursor cursor = getContentResolver().query(selectedImage,
	                filePathColumn, null, null, null);
	        if(cursor!=null)
	        {
		        cursor.moveToFirst();
		
		        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
		        String picturePath = cursor.getString(columnIndex);
		        cursor.close();
		        BitmapFactory.Options options = new BitmapFactory.Options();
		        // With inJustDecodeBounds set, decodeFile returns no bitmap but fills the options'
		        // width and height. calculateInSampleSize reads those.
		        options.inJustDecodeBounds = true;
		        Bitmap bmp = BitmapFactory.decodeFile(picturePath, options);
		        options.inSampleSize = ApplicationData.calculateInSampleSize(options, 456, 760);
				options.inJustDecodeBounds = false;
				bmp = BitmapFactory.decodeFile(picturePath, options);
				showCaptionEntryDialog(bmp);
		       
		       
		        pressCount = 0;
		        
	        }
	       
	        
	    }
	    else if(requestCode == REQUEST_LOAD_CAMERA && resultCode == RESULT_OK){
	        // Reads the file named by cameraFileName, which getOutputMediaFile set before the
	        // camera started.
	        BitmapFactory.Options options = new BitmapFactory.Options();
	        options.inJustDecodeBounds = true;
	        Bitmap bmp = BitmapFactory.decodeFile(cameraFileName, options);
	        options.inSampleSize = ApplicationData.calculateInSampleSize(options, 456, 760);
			options.inJustDecodeBounds = false;
			bmp = BitmapFactory.decodeFile(cameraFileName, options);
			showCaptionEntryDialog(bmp);
	        
	        pressCount = 0;
	        // The capture file is deleted once decoded. The bitmap stays in memory and is saved
	        // again to private storage when the caption dialog adds it.
	        File imgFile = new File(cameraFileName);
	        imgFile.delete();
	    }
	    
	  
	}

	/**
	 * Either button adds the image exactly once, because pressCount is checked. Set uses the typed
	 * caption, and Cancel adds the image with an empty caption.
	 */
	private void showCaptionEntryDialog(final Bitmap bitmap){
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
		LayoutInflater li = LayoutInflater.from(this);
		View  targetLayout = li.inflate(R.layout.alert_dialog_text_entry, null);
		final EditText editText = (EditText) targetLayout.findViewById(R.id.target_number_edit);
		
		
		// Captions are cut to 25 characters as they are typed.
		InputFilter[] filterArray = new InputFilter[1];
		filterArray[0] = new InputFilter.LengthFilter(25);
		editText.setFilters(filterArray);
		
		alertBuilder.setView(targetLayout);
		alertBuilder.setPositiveButton(getString(R.string.set), new DialogInterface.OnClickListener(){
		   public void onClick(DialogInterface dialog, int id) {
			   ++pressCount;
	           if(pressCount <= 1){
			   String caption = editText.getText().toString().trim();
			   // A blank caption becomes the photo string plus the next position. With two images
			   // already present it ends in "3".
			   if("".equals(caption)) {
				   caption =getString(R.string.photo) + Integer.toString(galleryAdapter.getCount() + 1);
			   } 
			   addImageToHolder(bitmap, caption,"",true, -1);
			   refreshGallary();
	           }
		   }
		});
		alertBuilder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
				
				public void onClick(DialogInterface dialog, int which) {
					
					++pressCount;
			           if(pressCount <= 1){
			        	   addImageToHolder(bitmap, "","", true, -1);
			        	   refreshGallary();
			           }	
				}
		});
		final AlertDialog dialog = alertBuilder.create();
		
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
		    public void onShow(DialogInterface dialogInterface) {
		    	InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		    	imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
		    }
		});
		dialog.show();
	}
	
	/**
	 * Runs on the UI thread, so it is safe to call from any thread. It selects the last entry,
	 * which is the image just added.
	 */
	private void refreshGallary(){
		 runOnUiThread(new Runnable() {
		      public void run() {
		    	  if(galleryAdapter==null)
		    		  handleGallery();
		    	  galleryAdapter.notifyDataSetChanged();
		    	  gallery.setSelection(galleryAdapter.getCount() - 1);
		      }
		 });
		  
	}

	/**
	 * Adds or replaces a gallery entry and writes the bitmap as a PNG into private app storage.
	 * isUpload is true for images the user adds and false for downloaded ones, and the update
	 * callback records only entries where it is true. A null bitmap is ignored.
	 */
	private void addImageToHolder(Bitmap bitmap,String caption,String serverFileName,boolean isUpload,int insertAt)
    {
		if(bitmap == null)
		{
			return;
		}
    		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss_SSS",new Locale("en"));
    	    Date date = new Date(System.currentTimeMillis());
    	    String title = dateFormat.format(date);
          // The local name is the current time to the millisecond plus the user id, for example
          // "yyyy_MM_dd_HH_mm_ss_SSS_<userID>.png". The same string is built again when opening the
          // output file, so the two must stay identical.
          BitmapData bitmapData =  new BitmapData(caption,serverFileName,title + "_" + ApplicationData.sUserID + ".png",isUpload);
        
        // The holder entry is added before the file is written. If the write below fails, the
        // entry still refers to this local name. The replacement holds the holder's lock, which
        // the gallery adapter takes to read, so the adapter never sees the list one entry short.
        synchronized(bitmapDataHolder)
        {
        // An index within range replaces the entry at that position, which is how the downloader
        // fills its placeholders in place. Any other index, such as -1, appends.
        if(insertAt >=0 && insertAt <bitmapDataHolder.getBmpDataList().size())
        {
        	bitmapDataHolder.removeBitmapData(insertAt);
        	bitmapDataHolder.insertBitmapData(bitmapData, insertAt);
        }
        else
        {
		 bitmapDataHolder.addBitmapData(bitmapData);
        }
        }
    	try {
    		
            // Each pass scales both sides by 0.8 until the bitmap is at most 5,000,000 bytes. A
            // 2000 by 1500 ARGB_8888 image (12,000,000 bytes) becomes 1600 by 1200 (7,680,000
            // bytes), then 1280 by 960 (4,915,200 bytes), where the loop stops.
            int limit = 5000000;
            while(bitmap.getByteCount() > limit){
                    int width = bitmap.getWidth();
                    int height = bitmap.getHeight();
                    Matrix matrix = new Matrix();
                    matrix.postScale(.8f, .8f);
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, false);
                    
            }
        
            // Written with MODE_PRIVATE into the app files directory. deleteFile removes it later
            // under the same local name.
            FileOutputStream outStream = openFileOutput(title + "_" + ApplicationData.sUserID + ".png", MODE_PRIVATE);
        	bitmap.compress(Bitmap.CompressFormat.PNG, Constants.IMAGE_QUALITY, outStream);
        	outStream.close();
    	} catch (FileNotFoundException fnfe) {
			fnfe.printStackTrace();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
	
	/**
	 * Runs for CaseDetailsFetcherTask, with empty strings when the call fails. Response code "0"
	 * maps the answers and starts the image download. The session-timeout code shows the timeout
	 * dialog. The fetcher's onPostExecute sends SHOW_UI whatever the outcome here.
	 */
	public void onCaseDetailsResponseReceived(String resMessage, String data) {
		// Empty data, including the failed-call case, only hides the loading dialog.
		if(data!=null && !"".equals(data))
		{
			if(resMessage!=null)
			{
				
				XStream xStream=null;
				try
				{
					xStream =createXStream();
					xStream.alias("CaseDetailsResponse",CaseDetailsResponse.class);	
					xStream.alias("ResponseHeader", ResponseHeaderType.class);
					xStream.alias("param", Param.class);
					xStream.alias("FileNode", FileNode.class);
					xStream.alias("CaseUpdate", CaseUpdate.class);
					xStream.alias("ChangeParam", ChangeParam.class);
					xStream.alias("ResponseHistory", ResponseHistory.class);
					xStream.addImplicitCollection(CaseUpdate.class, "changeParam");
					xStream.addImplicitCollection(ResponseHistory.class, "caseAnalysis");
					xStream.alias("CaseAnalysis", CaseAnalysis.class);
					
					
					caseDetailsResponse = (CaseDetailsResponse) xStream.fromXML(data);
					
					ResponseHeaderType responseHeader=caseDetailsResponse.getResponseHeader();
					
					if(responseHeader!=null)
					{
						// Only code "0" counts as success. Any other code apart from the session
						// timeout does nothing here.
						if(responseHeader.getResponseCode().equalsIgnoreCase("0"))
						{
							if(caseDetailsResponse!=null)
							{
								mapCaseParams();
								
							}
							downloadImageFiles();
						}
						else if(responseHeader.getResponseCode().equalsIgnoreCase(VignetHttpHelper.SESSION_TIMEOUT_CODE))
						{
							handler.sendEmptyMessage(SHOW_SESSION_TIMEOUT_DIALOG);
						}
					}
				}
				catch(Exception e)
				{
					// The reply may be a bare response header, e.g. on session timeout
					try
					{
						xStream.alias("ResponseHeader", ResponseHeaderType.class);
						ResponseHeaderType responseHeader=(ResponseHeaderType) xStream.fromXML(data);
						if(responseHeader!=null && responseHeader.getResponseCode().equalsIgnoreCase(VignetHttpHelper.SESSION_TIMEOUT_CODE))
						{
							handler.sendEmptyMessage(SHOW_SESSION_TIMEOUT_DIALOG);
						}
					}
					catch(Exception ex)
					{
						handler.sendEmptyMessage(HIDE_LOADING_DIALOG);
					}
					
				}
			
			}
		}
		else
		{
			// The loading dialog is hidden here. SHOW_UI still builds the form, from whatever
			// values QuestionsHolder holds.
			handler.sendEmptyMessage(HIDE_LOADING_DIALOG);
		}
		
		
	}

	private static XStream createXStream()
	{
		// A new instance is built for every parse, and each caller adds its own aliases on top of
		// these permissions.
		XStream xStream = new XStream(new DomDriver());
		// Permissions start from no allowed types. Only nulls, primitives, any Collection, String
		// and classes under the org.lordator.accessderm package tree are opened up. A reply that names
		// any other class makes fromXML throw instead of building that object, and callers treat
		// the throw as a failed reply.
		xStream.addPermission(NoTypePermission.NONE);
		xStream.addPermission(NullPermission.NULL);
		xStream.addPermission(PrimitiveTypePermission.PRIMITIVES);
		xStream.allowTypeHierarchy(Collection.class);
		xStream.allowTypes(new Class[]{String.class});
		xStream.allowTypesByWildcard(new String[]{"org.lordator.accessderm.**"});
		return xStream;
	}

	/**
	 * Every question's value and extra description are reset to empty first, so questions missing
	 * from the reply show blank instead of earlier answers. Matching is by parameter id.
	 */
	private void mapCaseParams()
	{
		List<Param> paramDetailsList = caseDetailsResponse.getCaseDetails();	
		QuestionsHolder questionsHolder = QuestionsHolder.getInstance();		
		List<Param> questionParamList =questionsHolder.getParamList();		
		for(Param qParam:questionParamList)
		{
			qParam.setValue("");
			qParam.setAdditional_description("");
		}
		
		for(Param  detailedParam:paramDetailsList)
		{
			
			for(int i=0;i<questionParamList.size();i++)
			{
				Param questionParam =questionParamList.get(i);
				if(questionParam.getId() == detailedParam.getId())
				{
					String value =detailedParam.getValue();
					
					if(value!=null)
					{
						// Tabs and newlines are removed from the value, so "a\n\tb" is stored as
						// "ab". The extra description gets the same treatment below.
						value=value.replaceAll("\t", "");
						value=value.replaceAll("\n", "");
					}
					questionParam.setValue(value);
					
					String additionalDescription =detailedParam.getAdditional_description();
					
					if(additionalDescription!=null)
					{
						additionalDescription=additionalDescription.replaceAll("\t", "");
						additionalDescription=additionalDescription.replaceAll("\n", "");
					}
					questionParam.setAdditional_description(additionalDescription);
						
				}
			}

		}
		
	}
	
	/**
	 * Builds one URL per named file node: SERVER + "/photo.php?f=" + the URL-encoded
	 * "caseID/name". For case 42 and file a.jpg the query is "42%2Fa.jpg". Null nodes and unnamed
	 * nodes are skipped. The thread is started even when the list is empty.
	 */
	private void downloadImageFiles() {
		List<String> namesList = new ArrayList<String>();
		if(caseDetailsResponse!=null)
		{
			List<FileNode> fileList = caseDetailsResponse.getFiles();
			if(fileList!=null)					
			{
				for(FileNode node:fileList)
				{
					
					if(node!=null)
					{
						if(node.getName()!=null)
						{
							String query="";
							try {
								// If UTF-8 encoding were unsupported, the query would stay empty.
								query = URLEncoder.encode(caseID+"/"+node.getName(), "UTF-8");
								
							} catch (UnsupportedEncodingException e) {
								
							}
							String urlPath =VignetHttpHelper.SERVER + "/photo.php?f="+query;
							namesList.add(urlPath);
						}
					}
				}
			}
		}
		imageDownloaderThread = new ImageDownloaderThread(namesList);
        imageDownloaderThread.start();
		
	}
	/**
	 * Fills the gallery for an existing case in two passes over the links. The first pass adds a
	 * placeholder entry for each file, and the second downloads each image and saves it over its
	 * placeholder. Each saved image is followed by an adapter refresh and an IMAGEUPDATED
	 * broadcast. Interrupt checks between steps end the thread early.
	 */
	class ImageDownloaderThread extends Thread
	{
		
		List<String> imageLinks = null;
		ImageDownloadHelper imageDownloadHelper = new ImageDownloadHelper();
		public ImageDownloaderThread(List<String> imageLinks)
		{
			this.imageLinks=imageLinks;
		}
		
		public void run() {
			try
			{
				// Add placeholders first so the gallery shows progress bars while images load
				for(int i=0;i<imageLinks.size();i++)
				{
					if(isInterrupted())
					{
						Log.i("run", "return;");
						return;
					}
					
					if(imageLinks.get(i)!=null && imageLinks.get(i)!=null && !"".equals(imageLinks.get(i)))
					{
						String sfileName=caseDetailsResponse.getFiles().get(i).getName();
						String caption=caseDetailsResponse.getFiles().get(i).getCaption();
						// A placeholder has the server name and an empty local name.
						// GalleryAdapter shows a progress bar for such entries until the
						// downloaded file replaces them.
						BitmapData bitmapData =  new BitmapData(caption,sfileName,"",false);
						bitmapDataHolder.addBitmapData(bitmapData);
						
						
					}
				}
				
				for(int i=0;i<imageLinks.size();i++)
				{
					if(isInterrupted())
					{
						Log.i("run", "return;");
						return;
					}
					if(imageLinks.get(i)!=null && imageLinks.get(i)!=null && !"".equals(imageLinks.get(i)))
					{
						String sfileName=caseDetailsResponse.getFiles().get(i).getName();
					
						 Bitmap bmp =null;
	
						 if(isInterrupted())
							{
								Log.i("run", "return;");
								return;
							}
							// The placeholder is found by server file name, ignoring case. The
							// download runs only when a match exists, so a placeholder removed in
							// the meantime is not downloaded.
							for(int j=0; j<bitmapDataHolder.getBmpDataList().size();j++)
							{
								if(bitmapDataHolder.getBmpDataList().get(j).getServerFileName().equalsIgnoreCase(sfileName))
								{
									if(isInterrupted())
									{
										Log.i("run", "return;");
										return;
									}
									bmp=imageDownloadHelper.getBitmapFromURL(imageLinks.get(i),NewCaseActivity.this);
									// A failed download is replaced with the image-not-available
									// drawable, so the placeholder still turns into a thumbnail.
									if(bmp==null)
									{
										bmp= BitmapFactory.decodeResource(NewCaseActivity.this.getResources(), R.drawable.image_not_available);
									}
									break;
								}
							}
						 
						 if( bmp!=null)
						 {
							 for(int j=0; j<bitmapDataHolder.getBmpDataList().size();j++)
								{
									if(bitmapDataHolder.getBmpDataList().get(j).getServerFileName().equalsIgnoreCase(sfileName))
									{
										if(isInterrupted())
										{
											Log.i("run", "return;");
											if(bmp!=null)
											bmp.recycle();
											return;
										}
										String caption=caseDetailsResponse.getFiles().get(i).getCaption();
										// Passing j makes addImageToHolder replace the placeholder
										// at that index, which keeps the server's file order.
										addImageToHolder(bmp, caption,sfileName,false,j);
										   runOnUiThread(new Runnable() {
											      public void run() {
											    	  if(galleryAdapter==null)
											    		  handleGallery();
											    	  galleryAdapter.notifyDataSetChanged();
											    		  
											    	  // Another screen can refresh from this holder. As
											    	  // with the zoom intent, the broadcast is sent under
											    	  // the holder's lock.
											    	  Intent broadCastItent = new Intent(CaseDetailsActivity.IMAGEUPDATED);
											    	  broadCastItent.putExtra("HOLDER", bitmapDataHolder);
											    	  synchronized(bitmapDataHolder)
											    	  {
											    	  sendBroadcast(broadCastItent);
											    	  }
											      }
											 });
										   break;
									}
								}
							// addImageToHolder has already written the image to a file, so the
							// downloaded bitmap can be recycled.
							if(bmp!=null)
								bmp.recycle();
						 }
					}	
					
				}
			} 
			catch(Exception e)
			{
				// Any exception ends the download quietly. Images not yet fetched keep their
				// progress placeholders.
				Log.i("", String.valueOf(e.getMessage()));
			}
			
		} 
	}
	
	 /**
	  * Shows the loading dialog, fetches the details off the UI thread, and then always sends
	  * SHOW_UI, which dismisses the dialog and builds the form.
	  */
	 class CaseDetailsFetcherTask  extends AsyncTask<Void, Void, Void>{
		  
		    @Override
		    protected Void doInBackground(Void... params) {
		       
		    	CaseDetailsHelper caseDetailsHelper = new CaseDetailsHelper(caseID,NewCaseActivity.this);
				if(!caseDetailsHelper.call())
				{
					// A failed call is routed through the normal callback with empty strings,
					// which only hides the loading dialog.
					onCaseDetailsResponseReceived("","");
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
		    	handler.sendEmptyMessage(SHOW_UI);
		    }
		}

	
	 
	/**
	 * Created when the activity is constructed on the main thread, so every message below runs on
	 * the UI thread. Background callbacks and tasks send messages here instead of touching views.
	 */
	Handler handler = new Handler(){
	     @Override
	    public void handleMessage(Message msg) {
	    	super.handleMessage(msg);
	    	Bundle bundle = msg.getData();
	    	String displayMsg = "";
			 Intent intent = null;
	    	
	        switch (msg.what){

	        case SHOW_UI :
	        	if(mProgressDialog != null) 
	        		mProgressDialog.dismiss();
	        	
	        	mProgressDialog = null;
	        	handleUI();	             
	        	break;
	        	
	        	//SHOW AND HIDE PROGRESS DIALOG FOR COMMANDS
	        case SHOW_LOADING_DIALOG:
	        	// Each SHOW_*_DIALOG case overwrites mProgressDialog, so only the latest dialog
	        	// can later be dismissed through the field.
	        	mProgressDialog = ProgressDialog.show(NewCaseActivity.this, "", getResources().getString(R.string.loading));
	        	break;
	        	
	        case SHOW_DELETEING_DIALOG:
	        	mProgressDialog = ProgressDialog.show(NewCaseActivity.this, "", getResources().getString(R.string.deleting));
	        	break;
	        	
	        	//Hide dialog
	        case HIDE_LOADING_DIALOG:
	        	// Safe to send repeatedly: the dialog is dismissed only when one exists, and the
	        	// field is then cleared.
	        	if(mProgressDialog != null)
	        		mProgressDialog.dismiss();
	        	mProgressDialog = null;
	        	break;
	        	
	        	//Show error messages
	        case SHOW_ERROR_MESG:
	        	ApplicationData.showWaringDialog(NewCaseActivity.this,getResources().getString(R.string.new_case_error_msg));
	        	break;
	        	
	        	
	        case SERVER_ERROR_MESG:
	        	if(mProgressDialog != null)
	        		mProgressDialog.dismiss();
	        	ApplicationData.showWaringDialog(NewCaseActivity.this,getResources().getString(R.string.new_case_server_error_msg));
	        	break;
	        
	        	
	        // Also used for a submit with no network. The warning uses getsContext, which onCreate
	        // set to this activity, and is skipped while finishing.
	        case BAD_RESPONSE_FROM_SERVER:
	        	if (mProgressDialog != null)
					mProgressDialog.dismiss();
	        	if(!isFinishing())
	        		ApplicationData.showWaringDialog(ApplicationData.getsContext(),getResources().getString(R.string.server_error_msg));
	        	break;
	        	
	        // Asks the database how many of this case's images failed. The warning is shown only
	        // when the expected count is not "0". For example, it reads "Failed to upload 2 out of
	        // 5 image(s) for case "Rash"." with CDATA markers stripped from the title.
	        case SHOW_FAILED_TO_UPLOAD:
	        	if(!isFinishing())
  			    {
	        	dbHandler = new DatabaseHandler(ApplicationData.getsContext());
    			        	runOnUiThread(new Runnable() {
    			        	public void run()
    			        	{
    			        		
    			        		HashMap<String, String> hm = dbHandler.getFailedImageCount(caseID);
    			        		if(hm != null)
    			        		{
    			        			if(!hm.get("expectedImages").equals("0"))
    			        			{
    			        				ApplicationData.showWaringDialog(ApplicationData.getsContext(), 
    			        						"Failed to upload "+hm.get("uploadFaildCount")+" out of "+hm.get("expectedImages")+" image(s) for case \""
    			        						+hm.get("caseTitle").replace("<![CDATA[", "").replace("]]>", "")+"\". "
    			        						+"Please select the case to submit the case again");
    			        			}
    			        		}
    			        	}
    			        	});
        	
	        	}
	        	break;
	        case CASE_UPLOAD_COMPLETE:
	        	// The dialog shows displayMessage, which the upload callback sets before sending
	        	// this message.
	        	if(!isFinishing())
  			    {   runOnUiThread(new Runnable() {
		        	public void run()
		        	{
		        		ApplicationData.showSuccessMessageDialog(displayMessage,ApplicationData.getsContext());
		        	}
		        	}); 
  			    }
	        	break;
	        case UPDATE_FAILED:
	        	if(mProgressDialog != null)
	        		mProgressDialog.dismiss();
	        	ApplicationData.showWaringDialog(NewCaseActivity.this, getResources().getString(R.string.upload_fail_msg));
	        	
	        	break;
	        	
	        case SHOW_SAVING_DIALOG:
	        	mProgressDialog = ProgressDialog.show(NewCaseActivity.this, "", getResources().getString(R.string.saving));
	        	break;
	        	
	        case SHOW_SUBMITTING_DIALOG:
	        	mProgressDialog = ProgressDialog.show(NewCaseActivity.this, "", getResources().getString(R.string.submitting));
	        	break;
	        	
	             //SHOW SESSION TIMEOUT MESSAGE
	        case SHOW_SESSION_TIMEOUT_DIALOG:
				// HIDE_LOADING_DIALOG is queued as a separate message, so it runs after the
				// timeout dialog has been shown.
				handler.sendEmptyMessage(HIDE_LOADING_DIALOG);
				ApplicationData.showSessionTimeOutDialog(NewCaseActivity.this);	
				
				break;
				
	        case SHOW_BLANK_FILED_MSG:
	        	if(bundle!=null)
	        	{
	        		String fieldName =bundle.getString("BLANK_FILED");
		        	
	        		if(fieldName!=null)
	        		{
	        			displayMsg = getString(R.string.msg_mandetory_fields);
	        			// The format string gets three arguments: a pair of single quotes, the
	        			// field's display string and another pair of quotes.
	        			displayMsg = String.format(displayMsg, "''",fieldName,"''");
	        			showBlankFieldMessageDialog(NewCaseActivity.this, displayMsg);
	        		}
	        	}
	        	
	        	break;
	        	
	        case MSG_CONSENT_SIGNED_BLANK:
	        	 
	        	 showBlankFieldMessageDialog(NewCaseActivity.this, getString(R.string.msg_please_indicate_signed_of_content));
	        	break;
	        
	        	
	        case SHOW_PUSH_ALERT:
	        	if(bundle!=null)
	        	{
	        		String message=bundle.getString("MESSAGE");
	        		showPushAlert(message);
	        		
	        	}
	        	
	        	break;
	        // The message is kept in successMessageOnCaseSubmit. In the background it becomes a
	        // notification, and onResume shows the dialog on return. In the foreground the dialog
	        // is shown at once.
	        case SHOW_SUCCESS_DIALOG:
	        	handler.sendEmptyMessage(HIDE_LOADING_DIALOG);
	        	if(bundle!=null)
	        	{
	        		successMessageOnCaseSubmit = bundle.getString("MESSAGE");
					if(GCMIntentService.isApplicationInBackground(NewCaseActivity.this))
					{
				    	ApplicationData.generateNotification(NewCaseActivity.this, successMessageOnCaseSubmit);
					}
					else
					{
		        		showSuccessMessageDialog();
					}
	        	}

	           	
				break;
				
	        case DELETE_DRAFT_REQUEST:
	        	
	        	// The downloader is stopped before the delete request, so it no longer adds to the
	        	// holder while the draft is being removed.
	        	if(imageDownloaderThread!=null)
				{
					  imageDownloaderThread.interrupt();
		        	  imageDownloaderThread=null;
				}
	        	DeleteDraftRequestTask deleteDraftRequestTask =new DeleteDraftRequestTask();
	        	deleteDraftRequestTask.execute();
	        	
	        	break;
	        	
	        case SHOW_DRAFT_CASE_DRAFTED:
	        	showDraftCaseDraftetAgainDialog(NewCaseActivity.this);
	        	
	        	break;
	        	
	        case SHOW_CASE_DELETE_MSG:
	        	
	        	// The dialog's OK button sends CLOSE_ACTIVITY, which returns to the case list.
	        	String message = String.format(getString(R.string.msg_case_id_deleted), caseID);
				 
				 showCaseStatusMessage(NewCaseActivity.this, message);
	        	break;
	        	
	        case CLOSE_ACTIVITY  :
				 // Stops the downloader before this screen finishes and the case list starts.
				 if(imageDownloaderThread!=null)
				 {
					  imageDownloaderThread.interrupt();
		        	  imageDownloaderThread=null;
				 }
				 intent = new Intent(NewCaseActivity.this, CaseListActivity.class);
		         startActivity(intent);
			     finish();
			     break;
			    
	        }
	        
	        
	    }
	    
	};
	
    /**
     * Yes queues DELETE_DRAFT_REQUEST, and No does nothing.
     */
    private void showConfirmDeleteDraftDialog()
    {	
    	String msg = String.format(getString(R.string.msg_confirm_delete_draft_case), caseID);
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.warning)).setMessage(msg).setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {          
            public void onClick(DialogInterface dialog, int id) {
            	handler.sendEmptyMessage(DELETE_DRAFT_REQUEST);
            }  
        })
		.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
				
				
			}
		}).show();
    }
 
    /**
     * Yes leaves without saving: it starts the case list and finishes this screen. The back button
     * and the header back image both lead here.
     */
    private void showConfirmCloseDialog()
    {	
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.warning)).setMessage(getString(R.string.msg_for_unsaved_changes)).setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {          
            public void onClick(DialogInterface dialog, int id) {
			    
			     dialog.dismiss();
			     startActivity(new Intent(NewCaseActivity.this, CaseListActivity.class));
			     finish();
			     
            }  
        })
		.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
				
			}
		}).show();
    }
    

	/**
	 * Handles replies to draft updates, submits of drafts and draft deletes. A status line other
	 * than "HTTP/1.1 200 OK" (trimmed, any case) fails, as do empty data, an unparsed reply, and
	 * the empty strings from a failed call. All of these end in the server-error warning. On code
	 * "0" the branch taken depends on updateAction.
	 */
	public void onUpdateCaseResponseReceived(String resMessage, String data) {
		
		if(resMessage!=null && !"".equals(resMessage))
		{
			// The status line is compared with trim and without regard to case. Any other status,
			// such as a 500, counts as failure.
			if(resMessage.trim().equalsIgnoreCase("HTTP/1.1 200 OK"))
			{
				if(data!=null && !"".equals(data))
				{
					 XStream xStream= createXStream();	
					xStream.alias("UpdateCaseResponse", UpdateCaseResponse.class);
					
					UpdateCaseResponse updateCaseResponse = (UpdateCaseResponse) xStream.fromXML(data);
					
					if(updateCaseResponse!=null)
					{
						if(updateCaseResponse.getResponseHeader().getResponseCode().equalsIgnoreCase("0"))
						{
							
							// SAVE_IN_DRAFT_CASE goes through the add path, so it lands in the
							// final else and only hides the dialog.
							if(updateAction== RESAVE_IN_DRAFT_CASE || updateAction == ADD_CASE)
							{
								caseTitle = addCaseParam.get(0).getValue();
								int  cnt = bitmapDataHolder.getBmpDataList().size() ;
								
								for(int i = 0 ; i<cnt; i++)
								{
								    // Only images added on this screen are recorded, because
								    // downloaded ones are already on the server. Display order i
								    // still counts every holder entry. With one downloaded image
								    // followed by one new image, the new one is stored with order
								    // 1.
								    if(bitmapDataHolder.getBmpDataList().get(i).isUpload())
								    {
										BitmapData bitmapData = new BitmapData();
										bitmapData.setStatus("INPROGRESS");
										bitmapData.setCaption(bitmapDataHolder.getBmpDataList().get(i).getCaption());
										bitmapData.setDisplayOrder(i);
										bitmapData.setTempCaseId(caseID);
										bitmapData.setLocalFileName(bitmapDataHolder.getBmpDataList().get(i).getLocalFileName());
										
										ProfileHolder profileHolder = ProfileHolder.getInstance();
										UserProfile profile=profileHolder.getUserProfile();
										bitmapData.setPcpName(profile.getFirstName()+" "+profile.getLastName());
										
										bitmapData.setCaseTitle(addCaseParam.get(0).getValue().replace("<![CDATA[", "").replace("]]>", ""));
										SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",new Locale("en"));
									    Date date = new Date();
									    bitmapData.setSubmitTime(dateFormat.format(date));
									    bitmapData.setCaseAction(updateAction);
									    dbHandler = new DatabaseHandler(NewCaseActivity.this); 
										
									    dbHandler.insertImageDetails(bitmapData,galleryAdapter.getCount());									
								    }
									
								}
								
								String msg="";
								// Re-saving a draft uses the drafted messages, and a draft
								// submitted as a case uses the new-case messages. Both name the
								// quoted title when images exist and the case id otherwise.
								if(updateAction== RESAVE_IN_DRAFT_CASE)
								{
									if(galleryAdapter.getCount()>0)
									{
										msg = String.format(getString(R.string.draft_case_drafted), "\""+caseTitle.replace("<![CDATA[", "").replace("]]>", "")+"\"");
									}
									else
									{
										msg=String.format(getString(R.string.draft_case_drafted_without_img),caseID);
									}

								}
								
								else if(updateAction == ADD_CASE)
								{
									if(galleryAdapter.getCount()>0)
									{
										msg = String.format(getString(R.string.new_case_message_with_images),  "\""+caseTitle.replace("<![CDATA[", "").replace("]]>", "")+"\"");
										
									}
									else
									{
										msg = String.format(getString(R.string.new_case_message_success), caseID);
									}
									
								}
								
								// The upload service is bound only when the gallery has images. It
								// then receives the holder and the list of server files marked for
								// deletion.
								if(galleryAdapter != null && galleryAdapter.getCount()>0)
								{
									Log.e("NewCaseActivity","images are present ");
									Intent intent = new Intent(NewCaseActivity.this,ImageUploaderService.class);
								    Context ctx=getApplicationContext();
								    ctx.bindService(intent, mConnection,Context.BIND_AUTO_CREATE);	
								}	
								
								// While the activity is finishing, no dialog is shown and the
								// message is broadcast instead.
								if(!isFinishing())
								{
									Bundle b = new Bundle();
									b.putString("MESSAGE",msg);
									Message m = new Message();
									m.what = SHOW_SUCCESS_DIALOG;
									m.setData(b);
									handler.sendMessage(m);
								}
								else
								{
									Intent broadCastItent = new Intent();
									broadCastItent.setAction("org.lordator.accessderm.intent.UPDATE_DRAFT_CASE");
									broadCastItent.putExtra("msg", msg);
									sendBroadcast(broadCastItent);
								}

							}
							else if(updateAction == DELETE_DRAFT_REQUEST )
							{
								// The delete confirmation dialog closes the screen when OK is
								// pressed.
								handler.sendEmptyMessage(SHOW_CASE_DELETE_MSG);
							}
							else
							{
								// Any other action, including SAVE_IN_DRAFT_CASE, only hides the
								// dialog.
								handler.sendEmptyMessage(HIDE_LOADING_DIALOG);
							}
							
						}
						else if(updateCaseResponse.getResponseHeader().getResponseCode().equalsIgnoreCase(VignetHttpHelper.SESSION_TIMEOUT_CODE))
						{
							// On session timeout, the loading dialog is hidden before the timeout
							// dialog is shown.
							handler.sendEmptyMessage(HIDE_LOADING_DIALOG);
							handler.sendEmptyMessage(SHOW_SESSION_TIMEOUT_DIALOG);
						}
						else
						{
							handler.sendEmptyMessage(HIDE_LOADING_DIALOG);
							handler.sendEmptyMessage(BAD_RESPONSE_FROM_SERVER);
						}
						
					}
					else
					{
						handler.sendEmptyMessage(HIDE_LOADING_DIALOG);
						handler.sendEmptyMessage(BAD_RESPONSE_FROM_SERVER);
					}	
				}
				else
				{
					handler.sendEmptyMessage(HIDE_LOADING_DIALOG);
					handler.sendEmptyMessage(BAD_RESPONSE_FROM_SERVER);
				}
			}
			else
			{
				handler.sendEmptyMessage(HIDE_LOADING_DIALOG);
				handler.sendEmptyMessage(BAD_RESPONSE_FROM_SERVER);
			}
			
		}
		else
		{
			handler.sendEmptyMessage(HIDE_LOADING_DIALOG);
			handler.sendEmptyMessage(BAD_RESPONSE_FROM_SERVER);
		}
				
	}
	/**
	 * Shows msg with one OK button, which sends CLOSE_ACTIVITY to return to the case list.
	 */
	public void showCaseStatusMessage(Context context,String msg)
	{
		
		AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.setMessage(msg);
		dialog.setButton(context.getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
						handler.sendEmptyMessage(CLOSE_ACTIVITY);
					}
				});

		dialog.show();
	}
	
	
	
	 /**
	  * Sends a DeleteCase update with no parameters for the current id. Success is reported
	  * through SHOW_CASE_DELETE_MSG, and a failed call through the callback with empty strings.
	  */
	 class DeleteDraftRequestTask  extends AsyncTask<Void, Void, Void>{
		 
		    @Override
		    protected void onPreExecute() {
		    	super.onPreExecute();
		    	handler.sendEmptyMessage(SHOW_DELETEING_DIALOG);
		    } 
		    
		    @Override
		    protected Void doInBackground(Void... params) {
		    	UpdateCaseRequest updateCaseRequest =new UpdateCaseRequest(caseID,null,CaseAction.DeleteCase.name());
		    	// Set before the call, because onUpdateCaseResponseReceived reads it to route the
		    	// reply.
		    	updateAction=DELETE_DRAFT_REQUEST;
		    	UpdateCaseHelper updateCaseHelper = new UpdateCaseHelper(updateCaseRequest,NewCaseActivity.this);
		    	if(!updateCaseHelper.call())
		    	{
		    		onUpdateCaseResponseReceived("","");
		    	}
		    	return null;
		    }
		    
		    @Override
		    protected void onPostExecute(Void result) {
		    	super.onPostExecute(result);
		    }
	 }
	
	 /**
	  * The execute argument is not read. The action name comes from caseAction, which
	  * showConfirmDialog sets before execute. The dialog is shown only for ADD_CASE and
	  * SAVE_IN_DRAFT_CASE.
	  */
	 class AddNewCaseTask  extends AsyncTask<String, Void, Void>{
		 
		 String actionToUpload;
		 
			
		    @Override
		    protected void onPreExecute() {
		    	super.onPreExecute();
		    	switch(caseAction)
				{
					
					case ADD_CASE:
					handler.sendEmptyMessage(SHOW_SUBMITTING_DIALOG);
					break;
					
					case SAVE_IN_DRAFT_CASE:
					handler.sendEmptyMessage(SHOW_SAVING_DIALOG);
					break;
				}
		    	
		    } 


		@Override
		protected Void doInBackground(String... params) {
			
			// RESAVE_IN_DRAFT_CASE also maps to PcpDraft, although showConfirmDialog sends
			// re-saves through UpdateDraftRequestTask.
			if(caseAction == ADD_CASE)
			{
				actionToUpload=CaseAction.New.name();
			}
			else if(caseAction == SAVE_IN_DRAFT_CASE)
			{
				actionToUpload=CaseAction.PcpDraft.name();
			}
			else if(caseAction == RESAVE_IN_DRAFT_CASE)
			{
				actionToUpload=CaseAction.PcpDraft.name();
			}
			
			

			// The helper is given the collected parameters, the action name and the current image
			// count.
			AddCaseHelper addCaseHelper = new AddCaseHelper(addCaseParam, actionToUpload,NewCaseActivity.this,galleryAdapter.getCount());
			if(!addCaseHelper.call())
			{
				onAddCaseResponseReceived("", "");
			}

			return null;
		}
		
		    @Override
		    protected void onPostExecute(Void result) {
		    	super.onPostExecute(result);
		    }
	 }
	
	 /**
	  * params[0] is the CaseAction name chosen by showConfirmDialog: New for submitting a draft,
	  * PcpDraft for re-saving one. The submitting dialog is shown in both cases.
	  */
	 class UpdateDraftRequestTask  extends AsyncTask<String, Void, Void>{
		 
			
		    @Override
		    protected void onPreExecute() {
		    	super.onPreExecute();
				handler.sendEmptyMessage(SHOW_SUBMITTING_DIALOG);
		    } 


		@Override
		protected Void doInBackground(String... params) {
			
			// The marked server files are deleted first. deleteAllFailed is read once they are
			// done: when it is set, the failure warning is shown and no update request is sent.
			sendDeleteRequest();
			if(!deleteAllFailed)
			{
				// The parameters collected by handleCaseDraftAndSumbit are sent with the existing
				// case id.
				UpdateCaseRequest updateCaseRequest = new UpdateCaseRequest(caseID,addCaseParam,params[0]);
				UpdateCaseHelper updateCaseHelper = new UpdateCaseHelper(updateCaseRequest,NewCaseActivity.this);
				if(!updateCaseHelper.call())
				{
					onUpdateCaseResponseReceived("","");
				}
			}
			else
				handler.sendEmptyMessage(UPDATE_FAILED);
			return null;
		}
		
		    @Override
		    protected void onPostExecute(Void result) {
		    	super.onPostExecute(result);

		    }
	 }
	
	 /**
	  * Filled in row order by handleCaseDraftAndSumbit and cleared at the start of each attempt.
	  * The tasks and reply callbacks read it, and entry 0 is used as the case title.
	  */
	 List<Param> addCaseParam = new ArrayList<Param>();
	 
	 
	/**
	 * Reads each row back into a Param, matched by row id, and checks it. A draft is blocked only
	 * by an empty title or a consent answer that is empty or "false". A submit is also blocked by
	 * any empty required field. The first blocking row stops the walk, scrolls to that row and
	 * shows a message. If nothing blocks, updateAction is set and the confirmation dialog opens.
	 */
	private void handleCaseDraftAndSumbit(int action)
	{
		boolean callUpload=true ;
		
		LinearLayout question = (LinearLayout) findViewById(R.id.questionsParent);
		int count = question.getChildCount();
		// The list is cleared first so values from an earlier attempt are never sent.
		addCaseParam.clear();
		
		 QuestionsHolder questionsHolder = QuestionsHolder.getInstance();
		 List<Param> paramList= questionsHolder.getParamList();
			
			for(int i=0;i<count;i++)
			{
				LinearLayout questionRow = (LinearLayout) question.getChildAt(i);
				for(Param  detailedParam:paramList)
				{
					// Rows and parameters are matched by the id that
					// getQuestionsListForPCPResidant gave each row.
					if(detailedParam.getId() == questionRow.getId() )
					{
						
						FieldType type = detailedParam.getType();
						
						if(type!=null)
						{
							FieldDataTypes dataTypes = type.getDataType();
							IRunTimeUI row = null;
							LinearLayout optionsLayout = (LinearLayout) questionRow.findViewById(R.id.optionsLayout);	
							// The input view is the first child of optionsLayout, added when the
							// form was built.
							View view = optionsLayout.getChildAt(0);
							
							Param filledParam=null;
							
							switch(dataTypes)
							{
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
								case decimal:
									row = new RowTypeDecimal();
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
									
								case boolean_tf:
									row = new RowTypeBooleanTrueFalse();
									 row.setView(view);
									row.setParam(detailedParam);
									filledParam = row.getValues();
									break;
									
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
							}
							
							// Every non-submit action, including re-saving a draft, uses the
							// looser draft check.
							if(action!=ADD_CASE)
							{
								// Drafts only need the case title and the signed consent
								if(!(detailedParam.getDisplayString().contains("Please enter a title for the case") && ((filledParam.getValue()).equals(""))) && !(detailedParam.getDisplayString().contains("Consent")&& (filledParam.getValue().equals("") ||  filledParam.getValue().equals("false"))))
								{
									addCaseParam.add(filledParam);

								}
								else
								{
									// The parameters collected so far are dropped and callUpload
									// is cleared, so no request is sent for this attempt.
									addCaseParam.clear();
									callUpload=false;
									
									
									 // childView comes from the row helper's getView and is kept
									 // as blankFieldView for the focus request after the message
									 // dialog.
									 View childView= row.getView(NewCaseActivity.this, detailedParam,true);
									 if(childView!=null)
									 {
											final ScrollView scrollView = (ScrollView) findViewById(R.id.scrollView);
											final  int pos =i;
								           	scrollView.post(new Runnable() { 
								           	    public void run() { 
								           	    	// Scrolls to heightList[i], the running height
								           	    	// through row i. With rows 120 and 80 tall, a blank
								           	    	// second row scrolls to 200.
								           	    	scrollView.scrollTo(0, heightList.get(pos)); 
								           	    } 
								           	});
								           	
								           	blankFieldView=childView;
									 }
									 // An empty title is reported as a blank field, as on submit.
									 Message m = new Message();
									 m.what = detailedParam.getDisplayString().contains("Consent") ? MSG_CONSENT_SIGNED_BLANK : SHOW_BLANK_FILED_MSG;
									 m.getData().putString("BLANK_FILED", detailedParam.getDisplayString());
									 handler.sendMessage(m);
						             break;
								}
							}
							else
							{
								
								// A required row with an empty value blocks a submit. A consent
								// row blocks whenever its value is empty or "false", whether or
								// not it is required.
								if((detailedParam.isRequirement() && (filledParam.getValue()).equals("")) || (detailedParam.getDisplayString().contains("Consent")&& (filledParam.getValue().equals("") ||  filledParam.getValue().equals("false"))))
								{
									addCaseParam.clear();
									
									callUpload=false;
									
									 Bundle b = new Bundle();
									 b.putString("BLANK_FILED",""+detailedParam.getDisplayString());
									 Message m = new Message();
							         m.setData(b);
							         m.what = SHOW_BLANK_FILED_MSG;
							        
							         
							         View childView= row.getView(NewCaseActivity.this, detailedParam,true);
									 if(childView!=null)
									 {
										 
											final ScrollView scrollView = (ScrollView) findViewById(R.id.scrollView);

											final  int pos =i;
								           	
								           	
											scrollView.post(new Runnable() { 
								           	    public void run() { 
								           	    	scrollView.scrollTo(0, heightList.get(pos)); 
								           	    } 
								           	}); 
								           	blankFieldView=childView;
											
									 }
									 
									 handler.sendMessage(m);
									 
						             break;
									
								}
								else
								{
									addCaseParam.add(filledParam);
								}
							}
							
						}
						
						break;
					}
				}
				// Stops the outer loop at the first blocked row, so only one message is shown.
				if(callUpload==false)
				{
					break;
				}
			}
			
			
			
			// updateAction is set here, before the dialog, so the reply and upload callbacks know
			// the action. caseAction is set only when the user confirms.
			if(callUpload)
			{
				switch(action)
				{
				case ADD_CASE:
					updateAction=ADD_CASE;
					showConfirmDialog(getString(R.string.msg_want_to_submit_case), ADD_CASE);
					break;
				case SAVE_IN_DRAFT_CASE:
					updateAction=SAVE_IN_DRAFT_CASE;
					showConfirmDialog(getString(R.string.ask_to_save_draft), SAVE_IN_DRAFT_CASE);
					break;
				case RESAVE_IN_DRAFT_CASE:
					updateAction=RESAVE_IN_DRAFT_CASE;
					showConfirmDialog(getString(R.string.ask_to_save_draft), RESAVE_IN_DRAFT_CASE);
					break;
					
				}		
			}
		
	}

	/**
	 * Runs on the update task's background thread and tries every marked file even after one
	 * fails. With three files where the second fails, all three are attempted and the flag ends up
	 * true.
	 */
	private void sendDeleteRequest()
	{
		deleteAllFailed=false;
		if(markForDeleteList!=null)
		{
			for(int i=0;i<markForDeleteList.size();i++)
			{
				DeleteFileRequest deleteFileRequest = new DeleteFileRequest(caseID, markForDeleteList.get(i));
				DeleteFileHelper deleteFileHelper = new DeleteFileHelper(deleteFileRequest, NewCaseActivity.this);
				if(!deleteFileHelper.call())
				{
					deleteAllFailed=true;
				}
			}
		}
	}
    
	/**
	 * Deletes the selected image's private file. A downloaded image, which has a server name, is
	 * queued for deletion on the server. Local names of this case's failed-to-delete database rows
	 * are also queued, each only once. The entry is then removed from the holder and the gallery
	 * refreshed. itemPosition must be a valid index, which the delete button checks.
	 */
	private void markBitmapDataForDelete()
	{
		deleteFile(bitmapDataHolder.getBmpDataList().get(itemPosition).getLocalFileName());
		String sfileName=bitmapDataHolder.getBmpDataList().get(itemPosition).getServerFileName();
		// Images added on this screen have an empty server name. They exist only on the device, so
		// nothing is queued for them.
		if(!"".equals(sfileName))
		{
			if(markForDeleteList==null)
			{
				markForDeleteList = new ArrayList<String>();
			}
			markForDeleteList.add(sfileName);
			
			
		}
		
		if(dbHandler == null)
		dbHandler = new DatabaseHandler(NewCaseActivity.this); 
		
		 ArrayList<BitmapData> failedToDeleteList = dbHandler.getFailedToDeleteImageDetails(caseID);
		 
		 if(failedToDeleteList != null)
		 {
			 for(int i = 0; i < failedToDeleteList.size(); i++)
			 {
				if(markForDeleteList==null)
				{
					markForDeleteList = new ArrayList<String>();
				}
				if(!markForDeleteList.contains(failedToDeleteList.get(i).getLocalFileName()))
				{
					markForDeleteList.add(failedToDeleteList.get(i).getLocalFileName());
				}
			 }			 
		 }		
		bitmapDataHolder.removeBitmapData(itemPosition);
		
		
		galleryAdapter.notifyDataSetChanged();
		
	}
	
	/**
	 * After OK, focus is requested on blankFieldView, the view of the row that blocked the save,
	 * after a 30 ms pause on the UI thread.
	 */
	public void showBlankFieldMessageDialog(Context context,String msg)
	{
		
		AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.setTitle(context.getString(R.string.app_name));
		dialog.setMessage(msg);
		dialog.setButton(context.getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
						
				        if(blankFieldView != null)
				        {
				        	runOnUiThread(new Runnable() {
						        public void run()
						        {
						        	try
						        	{
						        		Thread.sleep(30);
						        	}
						        	catch(Exception e){}
						        	blankFieldView.requestFocus();
						        }
					        
				        	});
				        }
					}
					
					
				});

		dialog.show();
	}
	
	/**
	 * Removes the database row and the private file named by the upload reply. It then logs how
	 * many PNG files remain in the files directory.
	 */
	private void deleteFileFromDBAndDevice(String sfileName)
	{
		Log.v(TAG, "Before delete image" + sfileName);
		dbHandler.getImageDetails();
		
		dbHandler.deleteImagesDetails(sfileName, null);
		Log.v(TAG, "After delete image" + sfileName);
		dbHandler.getImageDetails();
		deleteFile(sfileName);
		File dir = NewCaseActivity.this.getFilesDir();
		if(dir.isDirectory())
		{			
		    FilenameFilter pngFileFilter = new FilenameFilter() {
		        public boolean accept(File dir, String name) {
		        	// Matches any name containing ".png", not only names that end with it.
		        	return name.contains(".png");
		        }
		    };
		    
		    String[] pngFiles = dir.list(pngFileFilter);

		    Log.v(TAG, "PNG images count in case list" + pngFiles.length);
		}
	}
	
	/**
	 * Formats the drafted message with the case id, and OK closes the screen through
	 * CLOSE_ACTIVITY.
	 */
	private void showDraftCaseDraftetAgainDialog(Context context)
	{
		

		AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.setTitle(context.getString(R.string.app_name));
		dialog.setMessage(String.format(getString(R.string.draft_case_drafted),caseID));
		dialog.setButton(context.getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
						handler.sendEmptyMessage(CLOSE_ACTIVITY);
				
					}
				});

		dialog.show();
	}
	/**
	 * Set by SHOW_SUCCESS_DIALOG, shown by showSuccessMessageDialog, and cleared in onResume after
	 * it has been shown there.
	 */
	private String successMessageOnCaseSubmit = "";
	/**
	 * Full path of the current camera capture, set by getOutputMediaFile and read and deleted in
	 * onActivityResult.
	 */
	String cameraFileName ="";
	/**
	 * The adapter holds no list of its own. Its count and items always mirror bitmapDataHolder, so
	 * every holder change must be followed by notifyDataSetChanged. The image downloader changes
	 * the holder from its own thread, so the adapter reads it under the holder's lock.
	 */
	class GalleryAdapter extends BaseAdapter
	{
	
		private LayoutInflater inflater;
		
		public GalleryAdapter(LayoutInflater inflater) {
			this.inflater = inflater;
		}
		
		public int getCount() {
			synchronized(bitmapDataHolder)
			{
			return bitmapDataHolder.getBmpDataList().size();
			}
		}

		public Object getItem(int position) {
			synchronized(bitmapDataHolder)
			{
			return bitmapDataHolder.getBmpDataList().get(position);
			}
		}

		/**
		 * Every item reports id 0, so the gallery cannot tell items apart by id.
		 */
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * A new item view is inflated on every call, since convertView is not reused. The entry
		 * and the list size are read together under the lock, so the "n of size" label matches the
		 * list it came from.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			BitmapData bitmapData;
			int size;
			synchronized(bitmapDataHolder)
			{
				bitmapData = bitmapDataHolder.getBmpDataList().get(position);
				size = bitmapDataHolder.getBmpDataList().size();
			}
			RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.gallery_item, null);		
			TextView imgLabel = (TextView) layout.findViewById(R.id.imgLabel);
			// Position is shown starting at 1. The first of three images passes "1" and "3" to the
			// image-count string.
			String imageCountText = String.format(getString(R.string.image_count), Integer.toString(position + 1), Integer.toString(size));
			imgLabel.setText(bitmapData.getCaption() + " " + imageCountText);
					
			imgLabel.setTextAppearance(getApplicationContext(), R.style.ImageCaptionWhite);
			ImageView imageView =  (ImageView) layout.findViewById(R.id.galleryImage);
			ProgressBar pBar = (ProgressBar)layout.findViewById(R.id.galleryProgressBar);
			
			// An empty local name marks a download placeholder, which shows a progress bar. Any
			// other entry shows a 176 by 105 thumbnail loaded from its private file.
			if(bitmapData.getLocalFileName().equals(""))
			{
				imageView.setVisibility(View.GONE);
				pBar.setVisibility(View.VISIBLE);
			}
			else
			{
			    imageView.setImageBitmap(ApplicationData.getBitMapfromFile(bitmapData.getLocalFileName(),getApplicationContext(),THUMBNAIL_IMG_WIDTH,THUMBNAIL_IMG_HEIGHT));
			    imageView.setVisibility(View.VISIBLE);
			    pBar.setVisibility(View.GONE);
			}
			
			return layout;
		}
		
		@Override
		public void notifyDataSetChanged() {

			super.notifyDataSetChanged();
		}
	}


	@Override
	public void onStop() 
	{
		super.onStop();		
	}
	
	/**
	 * Yes records the action in caseAction and starts the matching task, or removes the selected
	 * image. It then sends the action code to the handler. None of these four action codes has a
	 * case in the handler's switch, so that message does nothing. No does nothing.
	 */
	private void showConfirmDialog(String msg,final int action)
    {		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.warning))
				.setMessage(msg)
				.setPositiveButton(getString(R.string.yes),new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int id) {

								
								// Set before any task starts, because AddNewCaseTask reads
								// caseAction in onPreExecute and doInBackground.
								caseAction=action;
								switch(action)
								{									
								case ADD_CASE:
									if(!isDraftCase)
									{
										new AddNewCaseTask().execute(CaseAction.New.name());
									}
									else
									{
										// The draft submit path shows its dialog, deletes the
										// server files marked for removal and then sends the
										// update, all in the task.
										new UpdateDraftRequestTask().execute(CaseAction.New.name());
									}
									break;
								case SAVE_IN_DRAFT_CASE:
									new AddNewCaseTask().execute(CaseAction.PcpDraft.name());
									break;
								case RESAVE_IN_DRAFT_CASE:
									new UpdateDraftRequestTask().execute(CaseAction.PcpDraft.name());
									break;
								case CONFIRM_IMAGE_DELETE:
									markBitmapDataForDelete();
									break;
								}								
								handler.sendEmptyMessage(action);
							}
						})
				.setNegativeButton(getString(R.string.no),new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int id) {

							}
						}).show();
    }
	
	 /**
	  * Built on getsContext, which onCreate set to this activity. OK returns to the case list with
	  * caseAction as an extra and finishes this screen.
	  */
	 public void showSuccessMessageDialog() {
			
			AlertDialog dialog = new AlertDialog.Builder(ApplicationData.getsContext()).create();
			dialog.setTitle(getString(R.string.app_name));
			dialog.setMessage(successMessageOnCaseSubmit);
			dialog.setButton(getString(R.string.ok),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();
							runOnUiThread(new Runnable() {
								public void run() {
						            Intent intent = new Intent(NewCaseActivity.this, CaseListActivity.class);
						            intent.putExtra("caseAction", caseAction);
						            startActivity(intent);		
						            finish();
								}
							});
						}
					});
			dialog.show();
	}
}
