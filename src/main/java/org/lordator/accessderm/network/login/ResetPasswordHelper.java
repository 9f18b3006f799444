/*
 * Serializes a caller-supplied ResetPasswordRequest as the request XML and forwards the reply to
 * an IOnResetPasswordResponseReceived listener. Only the reference is stored at construction, and
 * the object is serialized again on each getVignetXML call. Changes made to it before that call
 * therefore appear in the XML.
 */
package org.lordator.accessderm.network.login;

import com.thoughtworks.xstream.XStream;

import java.util.ArrayList;
import java.util.List;

import org.lordator.accessderm.network.CDATADomDriver;
import org.lordator.accessderm.network.VignetHttpHelper;
import org.lordator.accessderm.xml.login.ResetPasswordRequest;

public class ResetPasswordHelper extends VignetHttpHelper {
	
	private ResetPasswordRequest resetPasswordRequest;
	private IOnResetPasswordResponseReceived mListener;
	
	

	public ResetPasswordHelper( ResetPasswordRequest resetPasswordRequest, IOnResetPasswordResponseReceived listener) {
		this.resetPasswordRequest = resetPasswordRequest;
		this.mListener = listener;
	}
	@Override
	public void OnResponseReceived(String resMessage, String data) {
		mListener.onResetPasswordResponseReceived(resMessage, data);

	}

	@Override
	public String getVignetXML() {
		
		// Only UserName and Email are listed for CDATADomDriver.
		List<String> cDataFields = new ArrayList<String>();
		cDataFields.add("UserName");
		cDataFields.add("Email");
		XStream xstream = new XStream(new CDATADomDriver(cDataFields));
        xstream.alias("ResetPasswordRequest",ResetPasswordRequest.class);
		String resetPasswordRequestXml = xstream.toXML(resetPasswordRequest);
		return resetPasswordRequestXml;
	}

}
