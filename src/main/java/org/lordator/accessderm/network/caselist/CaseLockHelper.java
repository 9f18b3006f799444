/*
 * Sends a CaseLockRequest built by the caller and forwards the reply to an IResponseCaseLock
 * listener. The stored object is serialized as it stands, under the root name CaseLockRequest,
 * each time call() asks for the XML.
 */
package org.lordator.accessderm.network.caselist;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;

import org.lordator.accessderm.network.VignetHttpHelper;
import org.lordator.accessderm.xml.caselist.CaseLockRequest;

public class CaseLockHelper extends VignetHttpHelper {

	private CaseLockRequest caseLockRequest;
	private IResponseCaseLock mListener;
	
	public CaseLockHelper(CaseLockRequest requestObject,IResponseCaseLock listener) {
		caseLockRequest = requestObject;
		mListener = listener;
	}

	@Override
	public void OnResponseReceived(String resMessage, String data) {
		// The reply passes through unparsed, whatever the status.
		mListener.onCaseLockResponseReceived(resMessage, data);
	}

	@Override
	public String getVignetXML() {
		XStream xStream = new XStream(new DomDriver());
		xStream.alias("CaseLockRequest", CaseLockRequest.class);
		String requestXML = xStream.toXML(caseLockRequest);
		return requestXML;
	}

}
