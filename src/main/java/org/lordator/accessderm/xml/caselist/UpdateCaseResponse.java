/*
 * Pairs a response header with a case ID string, and both are null after the no-argument
 * constructor. The two-argument constructor and the setters store their arguments unchanged. It
 * has the same shape as AddCaseResponse, but its fields are private.
 */
package org.lordator.accessderm.xml.caselist;

import org.lordator.accessderm.xml.common.ResponseHeaderType;

public class UpdateCaseResponse {
	
	private ResponseHeaderType ResponseHeader;
	private String CaseID;
	
	public UpdateCaseResponse() {
	}
	
	public UpdateCaseResponse( ResponseHeaderType responseHeader, String caseId ) {
		ResponseHeader = responseHeader;
		CaseID = caseId;
	}

	public ResponseHeaderType getResponseHeader() {
		return ResponseHeader;
	}

	public void setResponseHeader(ResponseHeaderType responseHeader) {
		ResponseHeader = responseHeader;
	}

	public String getCaseID() {
		return CaseID;
	}

	public void setCaseID(String caseID) {
		CaseID = caseID;
	}
	

}
