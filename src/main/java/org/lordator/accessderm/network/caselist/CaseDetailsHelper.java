/*
 * Requests the details of one case by its ID and forwards the server's raw reply to an
 * IResponseGetCaseDetails listener. getVignetXML wraps the ID in a CaseDetailsRequest written
 * under that root name, and call() posts it. call() then passes the status line and body to
 * OnResponseReceived.
 */
package org.lordator.accessderm.network.caselist;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;

import org.lordator.accessderm.network.VignetHttpHelper;
import org.lordator.accessderm.xml.caselist.CaseDetailsRequest;

public class CaseDetailsHelper extends VignetHttpHelper {

	private String caseId;
	private IResponseGetCaseDetails mListenerCaseDetails;


	/**
	 * This provides methods to get the particular case details for the given
	 * case id.
	 * 
	 * @param caseId
	 * @param listenerCaseDetails
	 */
	public CaseDetailsHelper(String caseId,
			IResponseGetCaseDetails listenerCaseDetails) {
		this.caseId = caseId;
		mListenerCaseDetails = listenerCaseDetails;
	}
	@Override
	public void OnResponseReceived(String resMessage, String data) {
		// No parsing or status check here; the listener gets the status line and body exactly as
		// call() produced them.
		mListenerCaseDetails.onCaseDetailsResponseReceived(resMessage,data);
		
	}

	@Override
	public String getVignetXML() {
		CaseDetailsRequest caseDetailsRequest = new CaseDetailsRequest(caseId);
		XStream xstream = new XStream(new DomDriver());
		xstream.alias("CaseDetailsRequest", CaseDetailsRequest.class);
		String caseDetailsRequestXML = xstream.toXML(caseDetailsRequest);
		return caseDetailsRequestXML;
	}

}
