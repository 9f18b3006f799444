/*
 * Runs the login screen: it takes a username and password, hashes the trimmed password to hex MD5
 * and hands both to a LoginHelper run in a background task. It then parses the XML reply with
 * XStream, stores the profile in ProfileHolder and ApplicationData, and opens the case list for
 * the user's type. A second flow takes a username and email from a dialog and sends a password
 * reset request through ResetPasswordHelper in the same way. The loading dialog, error toasts and
 * task starts are driven by mHandler message codes, since response callbacks can run on a task's
 * worker thread. While the activity is resumed, a broadcast receiver turns push messages into
 * alert dialogs.
 */
package org.lordator.accessderm;

import android.annotation.SuppressLint;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.lordator.accessderm.data.LoginUserType;
import org.lordator.accessderm.network.login.ILoginResponse;
import org.lordator.accessderm.network.login.IOnResetPasswordResponseReceived;
import org.lordator.accessderm.network.login.LoginHelper;
import org.lordator.accessderm.network.login.ResetPasswordHelper;
import org.lordator.accessderm.util.ApplicationData;
import org.lordator.accessderm.xml.ParserInstance;
import org.lordator.accessderm.xml.common.ReservedDataType;
import org.lordator.accessderm.xml.common.RespHeaderType;
import org.lordator.accessderm.xml.common.ResponseHeaderType;
import org.lordator.accessderm.xml.common.UserAccountTypes;
import org.lordator.accessderm.xml.common.UserData;
import org.lordator.accessderm.xml.common.UserProfile;
import org.lordator.accessderm.xml.common.UserProfileData;
import org.lordator.accessderm.xml.common.UserTypes;
import org.lordator.accessderm.xml.login.LoginResponse;
import org.lordator.accessderm.xml.login.LoginResponseType;
import org.lordator.accessderm.xml.login.ResetPasswordRequest;
import org.lordator.accessderm.xml.login.ResetPasswordResponse;

public class LoginScreen extends Activity implements ILoginResponse,
		IOnResetPasswordResponseReceived {
	/**
	 * Codes for mHandler's msg.what; messages that carry text put it in the bundle under
	 * "MESSAGE", and the reset request uses the keys "USERNAME" and "EMAIL".
	 */
	private static final int SHOW_LOADING_DIALOG = 0;
	private static final int CALL_LOGIN_REQUEST = 1;
	private static final int HIDE_LOADING_DIALOG = 2;
	private static final int SHOW_ERROR_MESSAGE = 3;
	private static final int FORGOT_PASSWORD_REQUEST = 4;
	private static final int SHOW_PUSH_ALERT = 6;
	
	/**
	 * Created by SHOW_LOADING_DIALOG and dismissed by HIDE_LOADING_DIALOG; it stays null until a
	 * task first shows it, which is why the hide case checks it.
	 */
	private ProgressDialog mProgressDialog = null;
	/**
	 * Built by onClickGreenBar just before CALL_LOGIN_REQUEST is sent and read by LoginTask, which
	 * relies on it being set first.
	 */
	private LoginHelper loginHelper;

	/**
	 * Set up the login layout, version text and forgot password link
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.login_screen);
		ViewGroup viewGroup = (ViewGroup) findViewById(R.id.view_inflate);
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The login form is inflated into the view_inflate container of the screen layout, so the
		// later findViewById lookups reach views from both layouts.
		layoutInflater.inflate(R.layout.login_ui, viewGroup);

		// Set the bottom text to log in
		TextView bottomText = (TextView)findViewById(R.id.bottom_text);
		bottomText.setText(R.string.log_in);
		// Change the app title with "User Login"
		TextView screenTitle = (TextView)findViewById(R.id.screen_title);
		screenTitle.setText(R.string.title_user_login);
		Intent intent = this.getIntent();
		
		if(intent != null) {
			// A caller can pass IS_LOGGED_OUT as true to have the logged-out notice shown on
			// arrival; when absent it defaults to false.
			boolean isLoggedOut = intent.getBooleanExtra("IS_LOGGED_OUT", false);
			if(isLoggedOut)
				ApplicationData.showMessageDialog(LoginScreen.this, getString(R.string.msg_logged_out));
		}
		
		// Show the application version number
		TextView versionTextView = (TextView) findViewById(R.id.versionText);
		versionTextView.setVisibility(View.VISIBLE);
		versionTextView.setText(getString(R.string.version) + " "
				+ ApplicationData.getVersionNumber(LoginScreen.this));

		LinearLayout extra_footer = (LinearLayout) findViewById(R.id.extra_footer);
		extra_footer.setVisibility(View.VISIBLE);

		// Tapping the footer text opens the forgot password dialog.
		findViewById(R.id.pill_footer_text).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onClickForgotPassword(v);
					}
				});

	}

	/**
	 * Receiving push messages
	 * */
	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the display-message action is handled; the text is handed to mHandler as
			// SHOW_PUSH_ALERT, and the handler builds the dialog.
			if ((intent != null)
					&& intent.getAction().equalsIgnoreCase(
							CommonUtilities.DISPLAY_MESSAGE_ACTION)) {
				String messageText = intent.getExtras().getString(CommonUtilities.EXTRA_MESSAGE);
				
				Bundle bundle = new Bundle();
				Message message = new Message();
				message.what = SHOW_PUSH_ALERT;
				bundle.putString("MESSAGE", messageText);
				message.setData(bundle);
				mHandler.sendMessage(message);
			}
		}
	};

	/**
	 * Handler for handling the handler messages
	 */
	Handler mHandler = new Handler() {
		// Created when the activity is constructed, so with no Looper given it runs handleMessage
		// on that thread, the main thread; other threads reach the UI by sending these codes.
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			Bundle bundle = msg.getData();
			switch (msg.what) {
			case SHOW_LOADING_DIALOG:
				mProgressDialog = ProgressDialog.show(LoginScreen.this,
						getString(R.string.authenticating),
						getString(R.string.please_wait));
				break;
			case CALL_LOGIN_REQUEST:
				new LoginTask().execute(); // Login in AsyncTask
				break;
			case HIDE_LOADING_DIALOG:
				if (mProgressDialog != null)
					mProgressDialog.dismiss();
				break;
			case SHOW_ERROR_MESSAGE:
				if (bundle == null)
					break;
				String errorMsg = bundle.getString("MESSAGE");
				if (errorMsg == null)
					break;
				showLoginErrorMessage(errorMsg);
				break;

			case FORGOT_PASSWORD_REQUEST:
				if (bundle == null)
					break;
				String userName = bundle.getString("USERNAME");
				String email = bundle.getString("EMAIL");
				// With no network a toast is shown and no task starts; the return leaves
				// handleMessage at once.
				if (!ApplicationData.isNetworkConnected(LoginScreen.this)) {
					Toast.makeText(LoginScreen.this,
							getString(R.string.network_error),
							Toast.LENGTH_SHORT).show();
					return;
				}
				// Order matters: ForgotPasswordTask reads the username at index 0 and the email at
				// index 1.
				List<String> credentialsList = new ArrayList<String>();
				credentialsList.add(userName);
				credentialsList.add(email);
				new ForgotPasswordTask().execute(credentialsList);
				break;
			// This is the last case, so falling off the end needs no break.
			case SHOW_PUSH_ALERT:
				if (bundle == null)
					break;
				String message = bundle.getString("MESSAGE");
				showPushAlert(message);
				
			}

		}
	};

	/**
	 * Intercept the backpress and kill the process
	 */
	@Override
	public void onBackPressed() {
		// Back ends the whole process instead of only finishing this activity.
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * Unregister for Broadcast when the activity is paused
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// Paired with the registration in onResume; unregistering a receiver that is not
		// registered throws IllegalArgumentException, so the two calls must stay balanced.
		unregisterReceiver(receiver);
	}

	/**
	 * Register for Broadcast to receive push messages
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Push text reaches this screen only between onResume and onPause.
		registerReceiver(receiver, new IntentFilter(
				CommonUtilities.DISPLAY_MESSAGE_ACTION));
	}

	/**
	 * Shows a push message in a dialog titled with the app name, whose single button just
	 * dismisses it.
	 */
	void showPushAlert(String msg) {
		AlertDialog errorDialog = new AlertDialog.Builder(this).create();
		errorDialog.setTitle(getString(R.string.app_name));
		errorDialog.setMessage(msg);
		errorDialog.setButton(getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		errorDialog.show();
	}

	/**
	 * Builds the reset dialog; the fields are final so the submit listener can read them after the
	 * dialog is shown.
	 */
	public void onClickForgotPassword(View view) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Get the layout inflater
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Inflate and set the layout for the dialog
		// Pass null as the parent view because its going in the dialog layout
		View dialogContainer = inflater.inflate(
				R.layout.forgot_password, null);
		builder.setView(dialogContainer);
		builder.setTitle(R.string.retrive_password);
		final EditText edUserName = (EditText) dialogContainer
				.findViewById(R.id.username);
		final EditText edEmail = (EditText) dialogContainer
				.findViewById(R.id.email);

		// Add action buttons
		builder.setPositiveButton(getString(R.string.submit),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String username = edUserName.getText().toString().trim();
						String email = edEmail.getText().toString().trim();

						// Checks run in order: empty username, empty email, then email format; the
						// first failure shows its toast and nothing is sent, and the dialog closes
						// either way once a button is pressed.
						if ("".equals(username)) {
							Toast.makeText(LoginScreen.this,
									getString(R.string.msg_enter_username),
									Toast.LENGTH_SHORT).show();
						} else if ("".equals(email)) {
							Toast.makeText(LoginScreen.this,
									getString(R.string.msg_enter_email),
									Toast.LENGTH_SHORT).show();
						} else if (!ApplicationData.isEmailFormatValid(email)) {
							Toast.makeText(
									LoginScreen.this,
									getString(R.string.msg_enter_valid_email_format),
									Toast.LENGTH_SHORT).show();
						} else {
							// The request goes through mHandler, where the network check and task
							// start are done.
							Message msg = new Message();
							Bundle b = new Bundle();
							b.putString("USERNAME", username);
							b.putString("EMAIL", email);
							msg.setData(b);
							msg.what = FORGOT_PASSWORD_REQUEST;
							mHandler.sendMessage(msg);
						}
					}
				});

		// Cancel has no action of its own; pressing it only closes the dialog.
		builder.setNegativeButton(getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});

		// Create the AlertDialog
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Forgot password request; currently does nothing
	 * 
	 * @param userName
	 * @param email
	 */
	public void requestForgotPassword(String userName, String email) {
	}

	/**
	 * Call back for login button
	 * 
	 * @param view
	 */
	public void onClickGreenBar(View view) {
		EditText edUserName = (EditText) findViewById(R.id.ed_user_id);
		EditText edPassword = (EditText) findViewById(R.id.ed_user_password);
		InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the keyboard for both fields before validating.
		mgr.hideSoftInputFromWindow(edUserName.getWindowToken(), 0);
		mgr.hideSoftInputFromWindow(edPassword.getWindowToken(), 0);
		// Trimming applies to the password too, so "  pass1 " is hashed as "pass1" and input of
		// only spaces counts as empty.
		String strUserName = edUserName.getText().toString().trim();
		String strPassword = edPassword.getText().toString().trim();
		// Validating if Username or Password is empty.
		if (("").equals(strPassword) || ("").equals(strUserName)) {
			Toast.makeText(this, R.string.error_login_empty, Toast.LENGTH_SHORT)
					.show();
		} else {
			// MD5 hash of the password.
			String md5EncyPassword = md5Crypt(strPassword);
			// Call the login api.
			loginHelper = new LoginHelper(strUserName, md5EncyPassword, this);
			// loginHelper is set just above because LoginTask reads the field; this screen is
			// passed as its ILoginResponse callback.
			mHandler.sendEmptyMessage(CALL_LOGIN_REQUEST); 
		}
	}

	/**
	 * Returns the MD5 digest of the password's bytes in the platform default charset as 32
	 * lowercase hex digits, or null if MD5 is unavailable.
	 */
	public String md5Crypt(String password) {
		String md5 = null;
		try {
			MessageDigest mdEnc = MessageDigest.getInstance("MD5");
			mdEnc.update(password.getBytes());
			byte[] digest = mdEnc.digest();

			StringBuffer hexString = new StringBuffer();
			// Each byte becomes two hex digits, high nibble first: for byte 0xA5, (0xA5 & 0xF0) >>
			// 4 is 10, giving 'a', and 0xA5 & 0x0F is 5, giving '5', so "a5". Masking also drops
			// the sign bits a negative byte gains when widened to int.
			for (int i = 0; i < digest.length; i++) {
				hexString.append(Character.forDigit((digest[i] & 0xF0) >> 4,
						16));
				hexString.append(Character.forDigit((digest[i] & 0x0F), 16));
			}
			md5 = hexString.toString();
		} catch (NoSuchAlgorithmException e) {
		}
		return md5;
	}

	/**
	 * Response of login web service.
	 */
	@Override
	public void onLoginResponseReceived(String resMessage, String data) {
		// The loading dialog is hidden first, whatever the outcome.
		mHandler.sendEmptyMessage(HIDE_LOADING_DIALOG);
		LoginResponse loginResponse = null;
		// The aliases map the reply's element names to the response classes, and the field aliases
		// map the ID, Role, Email and Phone elements onto UserData's UserID, UserRole, UserEmail
		// and UserPhone fields.
		XStream xstream = ParserInstance.getXStreamInstance();
		xstream.alias("LoginResponseType", LoginResponseType.class);
		xstream.alias("UserProfile", UserProfileData.class);
		xstream.alias("RespHeaderType", RespHeaderType.class);
		xstream.alias("UserType", UserAccountTypes.class);
		xstream.alias("ReservedDataType", ReservedDataType.class);
		xstream.alias("LoginResponse", LoginResponse.class);
		xstream.alias("UserProfile", UserData.class);
		xstream.aliasField("UserType", UserData.class, "UserType");
		xstream.aliasField("ID", UserData.class, "UserID");
		xstream.aliasField("Role", UserData.class, "UserRole");
		xstream.aliasField("Email", UserData.class, "UserEmail");
		xstream.aliasField("Phone", UserData.class, "UserPhone");

		try {
			// A reply that cannot be parsed leaves loginResponse null and falls to the error
			// branch below.
			loginResponse = (LoginResponse) xstream.fromXML(data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (loginResponse != null) {
			// A response code of "0", after trimming, is success; any other code shows the
			// server's response message as the error.
			if(loginResponse.getResponseHeader().getResponseCode().trim().equals("0")){
				UserProfile userProfile = loginResponse.getUserProfile();
				// A success reply without a profile does nothing more, so this screen stays open
				// with its dialog hidden.
				if (userProfile != null) {
					ProfileHolder holder = ProfileHolder.getInstance();
					holder.setUserProfile(userProfile);
					ApplicationData.sUserID = userProfile.getID();
					// The display name is the first and last name joined by one space.
					String userName = userProfile.getFirstName() + " " + userProfile.getLastName();
					userName = (userName == null) ? "" : userName;
					ApplicationData.sUserName = userName;
					String userRole = userProfile.getRole();
					userRole = (userRole == null) ? "" : userRole;
					ApplicationData.sUserRole = userRole;
					// All global user fields are set before switchScreen, which then finishes this
					// activity.
					switchScreen(userProfile.getType());
				}
			}else{
				Message message = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("MESSAGE", 
						loginResponse.getResponseHeader().getResponseMessage());
				message.setData(bundle);
				message.what = SHOW_ERROR_MESSAGE;
				mHandler.sendMessage(message);
			}
		} else {
			// No reply ("" from a failed call) or one that could not be read.
			Message message = new Message();
			Bundle bundle = new Bundle();
			// Example: a failed call passes "" as resMessage and gives the network error text; a
			// non-empty resMessage with unreadable data gives the server error text.
			bundle.putString("MESSAGE", getString("".equals(resMessage) ? R.string.network_error
					: R.string.server_error_msg));
			message.setData(bundle);
			message.what = SHOW_ERROR_MESSAGE;
			mHandler.sendMessage(message);
		}
	}

	/**
	 * Limit the types XStream may create to standard types and the
	 * application's response data classes
	 * 
	 * @param xstream
	 */
	private static void restrictToResponseTypes(XStream xstream) {
		// Default security denies types not explicitly allowed, then the wildcard allows every
		// class under the application's xml package and its subpackages.
		XStream.setupDefaultSecurity(xstream);
		xstream.allowTypesByWildcard(new String[] { "org.lordator.accessderm.xml.**" });
	}

	/**
	 * Set the user type from the user profile and open the case list
	 * 
	 * @param userTypes
	 */
	private void switchScreen(UserTypes userTypes) {
		// Example: with version "1.2" the agent string becomes "AccessDerm:ANDROID1.2".
		ApplicationData.sUserAgent = "AccessDerm:ANDROID"
				+ ApplicationData.getVersionNumber(this);
		// Each of the three known types records its LoginUserType and opens the case list; any
		// other type opens nothing, yet finish still closes this screen. A null type throws
		// NullPointerException at the switch.
		switch (userTypes) {
		case PCP:
			ApplicationData.sUserType = LoginUserType.PCP;
			startActivity(new Intent(this, CaseListActivity.class));
			break;
		case Resident:
			ApplicationData.sUserType = LoginUserType.RESIDENT;
			startActivity(new Intent(this, CaseListActivity.class));
			break;
		case Dermatologist:
			ApplicationData.sUserType = LoginUserType.DERMAT;
			startActivity(new Intent(this, CaseListActivity.class));
			break;
		default:
		}
		finish();
	}

	/**
	 * Handle error message. Clear the text fields upon receiving error message.
	 * 
	 * @param response
	 *            error message to be displayed
	 */
	protected void showLoginErrorMessage(String response) {
		EditText edUserName = (EditText) findViewById(R.id.ed_user_id);
		EditText edPassword = (EditText) findViewById(R.id.ed_user_password);
		// Both fields are cleared on any error, so the user must retype them.
		edUserName.setText("");
		edPassword.setText("");
		Toast.makeText(this, response, Toast.LENGTH_LONG).show();
	}

	@Override
	@SuppressLint("NewApi")
	public void onResetPasswordResponseReceived(String resMessage, String data) {

		// The loading dialog is hidden first, as for login.
		mHandler.sendEmptyMessage(HIDE_LOADING_DIALOG);
		// A null reply shows nothing; the empty strings ForgotPasswordTask passes after a failed
		// call do take this branch.
		if (data != null) {
			// Shown if parsing throws or the header lookup fails.
			String msg = "Failed";
			try {
				XStream xstream = new XStream(new DomDriver());
				// The instance is limited to standard and application response types before the
				// aliases are added.
				restrictToResponseTypes(xstream);
		xstream.alias("ResetPasswordResponse", ResetPasswordResponse.class);
		xstream.alias("ResponseHeader", ResponseHeaderType.class);
		ResetPasswordResponse response=(ResetPasswordResponse) xstream.fromXML(data);
				msg = response.getRespHeader().getResponseMessage();
			} catch (Exception e) {
			}
			final String displayString = msg;
			// runOnUiThread is needed because this callback can run on ForgotPasswordTask's worker
			// thread.
			runOnUiThread(new Runnable() {
				public void run() {
					if (displayString != null && !displayString.isEmpty())
						ApplicationData.showMessageDialog(LoginScreen.this, displayString);
					else
						ApplicationData.showMessageDialog(LoginScreen.this, displayString);
				}
			});
		}
	}

	class ForgotPasswordTask extends AsyncTask<List<String>, Void, Void> {

		@Override
		protected Void doInBackground(List<String>... params) {
			// The list built in the FORGOT_PASSWORD_REQUEST case: username, then email.
			List<String> arg = params[0];
			ResetPasswordRequest resetPasswordRequest = new ResetPasswordRequest(
					arg.get(0), arg.get(1));
			ResetPasswordHelper resetPasswordHelper = new ResetPasswordHelper(
					resetPasswordRequest, LoginScreen.this);
			// On a failed call the callback still runs with empty strings, so the loading dialog
			// is hidden.
			if (!resetPasswordHelper.call())
				onResetPasswordResponseReceived("", "");
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// onPreExecute runs on the main thread before doInBackground, so the loading message
			// is sent before any request starts.
			mHandler.sendEmptyMessage(SHOW_LOADING_DIALOG);
		}
	}
	
	class LoginTask extends AsyncTask <Void,Void,Void>{

		@Override
		protected Void doInBackground(Void... params) {
			// A failed call reports through the callback with empty strings, which hides the
			// dialog and shows the network error.
			if (!loginHelper.call()) {	
				onLoginResponseReceived("", "");
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Same as the reset task: the loading message is queued before the request begins.
			mHandler.sendEmptyMessage(SHOW_LOADING_DIALOG);
		}
		
	}
}
