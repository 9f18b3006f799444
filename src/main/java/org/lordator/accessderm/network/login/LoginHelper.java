package org.lordator.accessderm.network.login;

import com.thoughtworks.xstream.XStream;

import java.util.ArrayList;
import java.util.List;

import org.lordator.accessderm.network.CDATADomDriver;
import org.lordator.accessderm.network.VignetHttpHelper;
import org.lordator.accessderm.util.ApplicationData;
import org.lordator.accessderm.xml.login.LoginRequest;

/**
 * Helper class for login operation specific web service
 * 
 *
 */

public class LoginHelper extends VignetHttpHelper {

	private String userName = null;
	private String md5Password = null;
	private ILoginResponse mResponseHandler;
	
	/*
	 * @param userName user name passed to the Login web service
	 * @param md5Password password which is being passed to Login web service
	 * @param responseHandler callback to be notified when the operation completes.
	 */
	public LoginHelper( String userName , String md5Password, ILoginResponse responseHandler){
		// The password is stored and sent exactly as given. No hashing happens in this class.
		this.userName = userName;
		this.md5Password = md5Password;
		mResponseHandler = responseHandler;
	}
	
	@Override
	public void OnResponseReceived(String resMessage, String data) {
		mResponseHandler.onLoginResponseReceived(resMessage, data);
	}

	@Override
	public String getVignetXML() {
			
		
		// The timezone offset is read each time the XML is built, not when the helper is created.
		LoginRequest loginRequest = new LoginRequest(userName, md5Password, ApplicationData.APP_TOKEN, "", "", ApplicationData.getTimezoneOffsetHours());
		// Only DeviceTimezone goes to CDATADomDriver. The user name and password are not in this
		// list.
		List<String> cDataFields = new ArrayList<String>();
		cDataFields.add("DeviceTimezone");
		
		XStream xstream = new XStream(new CDATADomDriver(cDataFields));
        // The alias makes the root element LoginRequest instead of the full class name.
        xstream.alias("LoginRequest",LoginRequest.class);
		
		String loginXml = xstream.toXML(loginRequest);
		
		return loginXml;
	}
}
