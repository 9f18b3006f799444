/*
 * Pairs a response header with a list of case list nodes. The constructor and the setter store the
 * list by reference, so later edits to the caller's list show up here. The no-argument constructor
 * leaves both fields null until the setters run.
 */
package org.lordator.accessderm.xml.caselist;

import java.util.List;

import org.lordator.accessderm.xml.CaseListNode;
import org.lordator.accessderm.xml.common.ResponseHeaderType;

public class CaseListResponse {

	private ResponseHeaderType ResponseHeader;
	
	private List<CaseListNode> CaseList;

	public CaseListResponse() {
	}
	
	public CaseListResponse ( ResponseHeaderType responseHeader, List<CaseListNode> caseList) {
		ResponseHeader = responseHeader;
		CaseList = caseList;
	}

	public ResponseHeaderType getResponseHeader() {
		return ResponseHeader;
	}

	public void setResponseHeader(ResponseHeaderType responseHeader) {
		ResponseHeader = responseHeader;
	}

	public List<CaseListNode> getCaseList() {
		return CaseList;
	}

	public void setCaseList(List<CaseListNode> caseList) {
		CaseList = caseList;
	}
	
}
