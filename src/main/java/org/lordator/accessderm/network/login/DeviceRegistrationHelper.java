/*
 * Builds a device registration request XML from phone and application details and forwards the
 * reply to an IDevRegResponseReceived listener. The stored context is read for the device
 * identifier and app version each time getVignetXML runs. That call also rewrites the shared
 * ApplicationData.sUserAgent.
 */
package org.lordator.accessderm.network.login;

import android.content.Context;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;

import org.lordator.accessderm.network.VignetHttpHelper;
import org.lordator.accessderm.util.ApplicationData;
import org.lordator.accessderm.util.PhoneInformation;
import org.lordator.accessderm.xml.common.DeviceTypes;
import org.lordator.accessderm.xml.device.DeviceRegistrationRequest;

public class DeviceRegistrationHelper extends VignetHttpHelper {
	
	Context mContext = null;
	IDevRegResponseReceived mListener = null;
	
	/**
	 * The listener comes first and the context second, the reverse order of
	 * ConfigurationRetrieverHelper.
	 */
	public DeviceRegistrationHelper(  IDevRegResponseReceived listenerObj, Context ctx) {
		
		mListener = listenerObj;
		mContext = ctx;
	
	}

	@Override
	public String getVignetXML() {
		DeviceRegistrationRequest regRequest = new DeviceRegistrationRequest(PhoneInformation.getUniqueIdentifier(mContext), PhoneInformation.MANUFACTURER, PhoneInformation.MODEL, DeviceTypes.Mobile, "ANDROID", PhoneInformation.ANDROID_VERSION, "AccessDerm", ApplicationData.getVersionNumber(mContext), Integer.toString(PhoneInformation.API_LEVEL), "", "", ApplicationData.GCM_REG_ID);
		
		// With app version V this sets the global user agent to AccessDerm:ANDROID:V, and it only
		// changes when this method is called.
		ApplicationData.sUserAgent = "AccessDerm" + ":" + "ANDROID" + ":" + ApplicationData.getVersionNumber(mContext);
		
		XStream xstream = new XStream(new DomDriver());
        xstream.alias("DeviceRegistrationRequest",DeviceRegistrationRequest.class);
		return xstream.toXML(regRequest);
	}

	@Override
	public void OnResponseReceived(String resMessage, String data) {
		mListener.OnResponseReceived(resMessage, data);
		
	}



}
