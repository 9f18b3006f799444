/*
 * Carries a case ID, case detail parameters and an action string, each with a getter and a setter.
 * Unlike UpdateCaseDetailsRequest, Action has no initial value here, so the no-argument
 * constructor leaves all three fields null. The constructor takes the case ID first, which also
 * differs from that class.
 */
package org.lordator.accessderm.xml.caselist;

import java.util.List;

import org.lordator.accessderm.xml.Param;

public class UpdateCaseRequest {

	private String CaseID;
	private List<Param> CaseDetails;
	private String Action;
	
	public UpdateCaseRequest() {
		
	}
	
	public UpdateCaseRequest(String caseId, List<Param> caseDetails, String action) {
		CaseID = caseId;
		CaseDetails = caseDetails;
		Action = action;
	}	
	
	public List<Param> getCaseDetails() {
		return CaseDetails;
	}
	public void setCaseDetails(List<Param> caseDetails) {
		CaseDetails = caseDetails;
	}

	public String getCaseID() {
		return CaseID;
	}

	public void setCaseID(String caseID) {
		CaseID = caseID;
	}

	public String getAction() {
		return Action;
	}

	public void setAction(String action) {
		Action = action;
	}
	
	
	
}
