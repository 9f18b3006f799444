/*
 * Carries an action string and a list of case detail parameters. The single constructor replaces
 * Action's empty-string default with its argument, so passing null leaves Action null.
 */
package org.lordator.accessderm.xml.caselist;

import java.util.List;

import org.lordator.accessderm.xml.Param;

public class AddCaseRequest {

	private String Action = "";
	private List<Param> CaseDetails;
	
	public AddCaseRequest(List<Param> caseDetails, String action) {
		CaseDetails = caseDetails;
		Action = action;
	}
	
	public List<Param> getCaseDetails() {
		return CaseDetails;
	}
	public void setCaseDetails(List<Param> caseDetails) {
		CaseDetails = caseDetails;
	}
	
}
