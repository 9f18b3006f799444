/*
 * Has the same shape as AddCaseResponse: the same two package-private fields, constructors and
 * accessors. The two classes are separate, so a change to one does not carry over to the other.
 */
package org.lordator.accessderm.xml.caselist;

import org.lordator.accessderm.xml.common.ResponseHeaderType;

public class AddCaseResponse2 {
	ResponseHeaderType ResponseHeader;
	String CaseID;
	
	public AddCaseResponse2(ResponseHeaderType responseHeader, String caseID) {
		ResponseHeader = responseHeader;
		CaseID = caseID;
	}
	
	public AddCaseResponse2 () {}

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
