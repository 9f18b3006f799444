/*
 * Serializes a newly built LogoutRequest, made with no arguments, as the request XML and forwards
 * the reply to an ILogoutResponse listener. Each getVignetXML call builds its own request object,
 * and OnResponseReceived passes both strings on unchanged.
 */
package org.lordator.accessderm.network.login;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;

import org.lordator.accessderm.network.VignetHttpHelper;
import org.lordator.accessderm.xml.login.LogoutRequest;

public class LogoutHelper extends VignetHttpHelper {

	ILogoutResponse mResponseListener;
	
	
	public LogoutHelper(ILogoutResponse listenerObject){
		
		mResponseListener = listenerObject;
	}
	
	@Override	
	public void OnResponseReceived(String resMessage, String data) {		
		mResponseListener.onLogoutResponseReceived(resMessage, data);		
	}

	@Override
	public String getVignetXML() {		
		
		LogoutRequest logoutRequest = new LogoutRequest();
		
		XStream xstream = new XStream(new DomDriver());
        // The alias makes the root element LogoutRequest instead of the full class name.
        xstream.alias("LogoutRequest",LogoutRequest.class);
		
		String logoutXml = xstream.toXML(logoutRequest);
		
		return logoutXml;
	}

}
