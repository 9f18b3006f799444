/*
 * Pairs a response header with a case ID string. Both fields are package-private, so classes in
 * this package can read or set them without the accessors. The no-argument constructor leaves both
 * null.
 */
package org.lordator.accessderm.xml.caselist;

import org.lordator.accessderm.xml.common.ResponseHeaderType;

public class AddCaseResponse {
	ResponseHeaderType ResponseHeader;
	String CaseID;
	
	public AddCaseResponse(ResponseHeaderType responseHeader, String caseID) {
		ResponseHeader = responseHeader;
		CaseID = caseID;
	}
	
	public AddCaseResponse () {}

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
