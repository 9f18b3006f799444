/*
 * Runs the start-up chain that readies the app before login. It makes sure the device has a push
 * registration ID, registers the device with the server for an app token or updates an already
 * known one, then fetches the case configuration and opens the login screen. Each step is a
 * message code sent to mHandler, which checks the network and starts a WebCommunicationTask. Each
 * server reply comes back through one of the three response callbacks, which post the next code.
 * The app token and push ID are shared through ApplicationData and the saved settings, and any
 * failed step shows a dialog that closes the activity.
 */
package org.lordator.accessderm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;

import com.google.android.gcm.GCMRegistrar;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

import java.util.List;

import org.lordator.accessderm.network.device.DeviceUpdateRequestHelper;
import org.lordator.accessderm.network.device.IResponseDeviceUpdateRequest;
import org.lordator.accessderm.network.login.ConfigurationRetrieverHelper;
import org.lordator.accessderm.network.login.DeviceRegistrationHelper;
import org.lordator.accessderm.network.login.IConfigResponseReceived;
import org.lordator.accessderm.network.login.IDevRegResponseReceived;
import org.lordator.accessderm.settings.SettingItems;
import org.lordator.accessderm.settings.SharedPrefSettings;
import org.lordator.accessderm.util.ApplicationData;
import org.lordator.accessderm.xml.ConfigurationResponse;
import org.lordator.accessderm.xml.FieldDataTypes;
import org.lordator.accessderm.xml.FieldOptions;
import org.lordator.accessderm.xml.FieldType;
import org.lordator.accessderm.xml.Param;
import org.lordator.accessderm.xml.ParserInstance;
import org.lordator.accessderm.xml.common.ResponseHeaderType;
import org.lordator.accessderm.xml.device.DeviceRegistrationResponse;
import org.lordator.accessderm.xml.device.DeviceUpdateRequest;

public class SplashScreen extends Activity implements IDevRegResponseReceived, IConfigResponseReceived,IResponseDeviceUpdateRequest
{
	static int	count	= 0;
	/**
	 * Message codes for mHandler, also passed as the single argument to WebCommunicationTask; both
	 * switches use the same values, so they must stay distinct.
	 */
	private final int CALL_DEV_REG_REQUEST = 0;
	private final int CALL_CONF_REQUEST = 1;
	private final int SHOW_LOGIN = 2;
	private final int CALL_UPDATE_DEV_REQUEST = 3;
	DeviceRegistrationHelper	devRegHelper		= null;
	ConfigurationRetrieverHelper configHelper = null;
	/**
	 * Picks up the push registration result when onCreate had to call GCMRegistrar.register and so
	 * had no ID yet. On the registered message it makes the same token check as onCreate: no saved
	 * token means device registration, and a saved token means a device update.
	 */
	BroadcastReceiver                  mReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{

			if (intent != null)
			{
				String action = intent.getAction();
				if (action.equalsIgnoreCase(CommonUtilities.DISPLAY_MESSAGE_ACTION))
				{
					String msg = intent.getExtras().getString(CommonUtilities.EXTRA_MESSAGE);
					if (msg.equalsIgnoreCase(context.getString(R.string.GCMRegistered)) )
					{
							SharedPrefSettings settings = SharedPrefSettings.getInstance(context);
							String appTokenStr = (String)settings.get(SettingItems.APP_TOKEN.name());
							if ( appTokenStr == null || "".equals(appTokenStr) )
								mHandler.sendEmptyMessage(CALL_DEV_REG_REQUEST);
							else
							{
								ApplicationData.APP_TOKEN = appTokenStr;
								mHandler.sendEmptyMessage(CALL_UPDATE_DEV_REQUEST);
							}
					}
				}
			}
		}
	};
	
	
	
	/**
	 * Runs one server call off the main thread, chosen by the code in params[0]. When a helper's
	 * call() returns false, the matching callback is invoked here with empty strings, which fail
	 * the status check there and so end in the error dialog.
	 */
	class WebCommunicationTask extends AsyncTask<Integer, Void, Void> {

		@Override
		protected Void doInBackground(Integer...params) {
			switch(params[0]) {
			case CALL_DEV_REG_REQUEST:
				if ( !devRegHelper.call())
					 OnResponseReceived("", "");
				break;
			case CALL_CONF_REQUEST:
				if ( !configHelper.call())
					onConfigResponseReceived("", "");
				break;
			case CALL_UPDATE_DEV_REQUEST:
				// The request carries the current app token, time zone offset and push ID, so this
				// step must come after these are set in ApplicationData.
				DeviceUpdateRequest devUpdateRequest=new DeviceUpdateRequest(ApplicationData.APP_TOKEN,
						ApplicationData.getTimezoneOffsetHours(),ApplicationData.GCM_REG_ID);
				DeviceUpdateRequestHelper devUpdateRequestHelper=new DeviceUpdateRequestHelper(devUpdateRequest,SplashScreen.this);
				if ( !devUpdateRequestHelper.call())
					onDeviceUpdateResponseReceived("", "");
				break;
			}
			return null;
		}
	}

	/**
	 * Created on the main thread with the activity, so callbacks on any thread can post codes here
	 * and each step starts on the main thread. Every step first checks the network and shows the
	 * error dialog instead when there is none.
	 */
	Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			if(ApplicationData.isNetworkConnected(SplashScreen.this))
			{
			switch(msg.what)
			{
				case CALL_DEV_REG_REQUEST :
					// A new helper is made for each request; the task reads devRegHelper, so it
					// must be assigned before execute.
					devRegHelper = new DeviceRegistrationHelper(SplashScreen.this, SplashScreen.this);
					new WebCommunicationTask().execute(msg.what);
					break;
				case CALL_CONF_REQUEST :
					configHelper = new ConfigurationRetrieverHelper(SplashScreen.this,SplashScreen.this);
					new WebCommunicationTask().execute(msg.what);
					break;
				case SHOW_LOGIN :
					startActivity(new Intent(SplashScreen.this,LoginScreen.class)) ;
					SplashScreen.this.finish();
					break;
				case CALL_UPDATE_DEV_REQUEST :
					new WebCommunicationTask().execute(msg.what);
					break;
			}
			}
			else
			{
				showErrorDialog()	;
			}
		}
	};
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash_screen);
		SharedPrefSettings settings = SharedPrefSettings.getInstance(this);
		String firstInstallStr = (String)settings.get(SettingItems.FIRST_INSTALL.name());
		if ( firstInstallStr == null || "".equalsIgnoreCase(firstInstallStr))
		{
			// First launch after install: set up the default settings.
			ApplicationData.initSettings(this);
		}
		if ( ApplicationData.isNetworkConnected(this))
		{
			// checkDevice and checkManifest come before any other GCMRegistrar use. An empty
			// registration ID means none is stored, so registration is requested and its result
			// arrives later through mReceiver.
			GCMRegistrar.checkDevice(this);
			GCMRegistrar.checkManifest(this);
			String regId = GCMRegistrar.getRegistrationId(this);
			if (regId.equals("")) {
				GCMRegistrar.register(this, CommonUtilities.SENDER_ID);
			} else {
				ApplicationData.GCM_REG_ID = regId;
			}
			// The chain starts here only with a known push ID; otherwise it waits for mReceiver.
			if (!ApplicationData.GCM_REG_ID.equals("")) 
			{
				String appTokenStr = (String)settings.get(SettingItems.APP_TOKEN.name());
				if ( appTokenStr == null || "".equals(appTokenStr) )
					mHandler.sendEmptyMessage(CALL_DEV_REG_REQUEST);
				else
				{
					ApplicationData.APP_TOKEN = appTokenStr;
					mHandler.sendEmptyMessage(CALL_UPDATE_DEV_REQUEST);
				}
			}
		}
		else
		{
			showErrorDialog()	;
		}
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		unregisterReceiver(mReceiver);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		registerReceiver(mReceiver,new IntentFilter(CommonUtilities.DISPLAY_MESSAGE_ACTION));
	}
	/**
	 * Shared failure path for every step: pressing OK dismisses the dialog and finishes the
	 * activity, with no retry.
	 */
	public void showErrorDialog()
	{
		AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.setTitle(getString(R.string.error));
		dialog.setMessage(getString(R.string.network_error));
		dialog.setButton(getString(R.string.ok), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
				dialog.dismiss();
				SplashScreen.this.finish();
			}
		});
		dialog.show();
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_splash_screen, menu);
		return true;
	}
	/**
	 * Handles the device registration reply. Only the exact status "HTTP/1.1 200 OK", ignoring
	 * case, is parsed; null, the empty string sent after a failed call, or any other status is an
	 * error. A parsed response stores the app token in settings, so later launches go straight to
	 * a device update, and in ApplicationData, then posts the update step.
	 */
	@Override
	public void OnResponseReceived(String resMessage, String data)
	{
		boolean err = false;
		
		if (resMessage != null && resMessage.equalsIgnoreCase("HTTP/1.1 200 OK"))
		{
			XStream xStream = ParserInstance.getXStreamInstance();
			xStream.alias("DeviceRegistrationResponse", DeviceRegistrationResponse.class);
			xStream.alias("ResponseHeader",ResponseHeaderType.class);
			try
			{
				DeviceRegistrationResponse response = (DeviceRegistrationResponse) xStream.fromXML(data);
				if ( response!= null)
				{
					// Save the app token in shared preferences.
					SharedPrefSettings settings = SharedPrefSettings.getInstance(this);
					settings.set(SettingItems.APP_TOKEN.name(), response.getAppToken());
					ApplicationData.APP_TOKEN = response.getAppToken();
					mHandler.sendEmptyMessage(CALL_UPDATE_DEV_REQUEST);
				}
				else
				{
					err = true;
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
				err = true;
			}
		}
		else
		{
			err = true;
		}
		if ( err )
		{
			// May run on the background task's thread, so the dialog is shown through
			// runOnUiThread.
			runOnUiThread(new Runnable()
			{
				
				@Override
				public void run()
				{
					showErrorDialog();
				}
			});
		}
	}
	/**
	 * Succeeds only with a 200 status, a non-empty body that parses into a ConfigurationResponse,
	 * and non-null case fields; the list is then kept in QuestionsHolder and the login screen is
	 * posted. Any other outcome shows the error dialog.
	 */
	@Override
	public void onConfigResponseReceived(String resMessage, String data)
	{
		boolean error = false;
		if (resMessage != null && resMessage.equalsIgnoreCase("HTTP/1.1 200 OK"))
		{
			XStream xstream = new XStream(new DomDriver());
			// Only the types of the configuration message may be built from the reply.
			xstream.addPermission(NoTypePermission.NONE);
			// NoTypePermission.NONE clears all permissions first; null, primitives, String, the
			// listed configuration classes and any List type are then allowed, so any other type
			// named in the reply makes fromXML throw, which the catch below turns into an error.
			xstream.addPermission(NullPermission.NULL);
			xstream.addPermission(PrimitiveTypePermission.PRIMITIVES);
			xstream.allowTypes(new Class[] { String.class, ConfigurationResponse.class, Param.class, FieldType.class,
					FieldDataTypes.class, FieldOptions.class });
			xstream.allowTypeHierarchy(List.class);
			xstream.alias("ConfigurationResponse", ConfigurationResponse.class);
			xstream.alias("param", Param.class);
			xstream.alias("FieldType", FieldType.class);
			xstream.alias("FieldDataTypes", FieldDataTypes.class);
			xstream.alias("option", FieldOptions.class);
			
			// option elements sit directly inside FieldType and fill its options list without a
			// wrapper element.
			xstream.addImplicitCollection(FieldType.class, "options");
			
			xstream.aliasField("SupportedFileType", ConfigurationResponse.class, "SupportedFileType");
			
			if (data != null && !data.equalsIgnoreCase(""))
			{
				try
				{
					ConfigurationResponse response = (ConfigurationResponse) xstream.fromXML(data);
					if (response != null)
					{
						List<Param> paramsList = response.getCaseFields();
						
						if (paramsList != null)
						{
							QuestionsHolder questionsHolder = QuestionsHolder.getInstance();
							
							questionsHolder.setParamList(paramsList);
						}
						else
						{
							error = true;
						}
					}
					else
					{
						error = true;
					}
					
				}
				catch (Exception e)
				{
					error = true;
					e.printStackTrace();
				}
			}
			else
			{
				error = true;
			}
		}
		else
		{
			error = true;
		}
		if (error)
		{
			runOnUiThread(new Runnable()
			{
				
				@Override
				public void run()
				{
					showErrorDialog();
				}
			});
		}
		else
		{
			mHandler.sendEmptyMessage(SHOW_LOGIN);
		}
	}
	/**
	 * Handles the device update reply: a 200 status moves on to fetching the configuration, and
	 * anything else shows the error dialog. The body is not read.
	 */
	@Override
	public void onDeviceUpdateResponseReceived(String resMessage,String data) 
	{
		if (resMessage != null && resMessage.equalsIgnoreCase("HTTP/1.1 200 OK"))
		{
			mHandler.sendEmptyMessage(CALL_CONF_REQUEST);
		}
		else
		{
			runOnUiThread(new Runnable()
			{
				
				@Override
				public void run()
				{
					showErrorDialog();
				}
			});
		}
	}
}
