/*
 * Sends a CaseUnlockRequest built by the caller and forwards the reply to an IResponseCaseUnlock
 * listener. The stored object is serialized as it stands, under the root name CaseUnlockRequest,
 * whenever call() asks for the XML.
 */
package org.lordator.accessderm.network.caselist;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;

import org.lordator.accessderm.network.VignetHttpHelper;
import org.lordator.accessderm.xml.caselist.CaseUnlockRequest;

public class CaseUnlockHelper extends VignetHttpHelper {

	private CaseUnlockRequest caseUnlockRequest;
	private IResponseCaseUnlock mListener;
	
	public CaseUnlockHelper(CaseUnlockRequest requestObject,
			IResponseCaseUnlock listener) {
		caseUnlockRequest = requestObject;
		mListener = listener;
	}

	@Override
	public void OnResponseReceived(String resMessage, String data) {
		// The reply passes through unparsed, whatever the status.
		mListener.onCaseUnlockResponseReceived(resMessage, data);
	}

	@Override
	public String getVignetXML() {
		XStream xStream = new XStream(new DomDriver());
		xStream.alias("CaseUnlockRequest", CaseUnlockRequest.class);
		String requestXML = xStream.toXML(caseUnlockRequest);
		return requestXML;
	}

}
