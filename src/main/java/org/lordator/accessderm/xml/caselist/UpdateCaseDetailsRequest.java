/*
 * Carries case details, an action and a case ID. Its only constructor sets all three, replacing
 * Action's empty-string default, and only CaseDetails has accessors.
 */
package org.lordator.accessderm.xml.caselist;

import java.util.List;

import org.lordator.accessderm.xml.Param;

public class UpdateCaseDetailsRequest {

	private String Action = "";
	private List<Param> CaseDetails;
	private String CaseID;
	
	public UpdateCaseDetailsRequest(List<Param> caseDetails, String action, String caseID) {
		CaseDetails = caseDetails;
		Action = action;
		CaseID = caseID;
	}	
	
	public List<Param> getCaseDetails() {
		return CaseDetails;
	}
	public void setCaseDetails(List<Param> caseDetails) {
		CaseDetails = caseDetails;
	}
	
}
