/*
 * Carries one package-private case ID string, which stays null after the no-argument constructor
 * until setCaseID is called.
 */
package org.lordator.accessderm.xml.caselist;

public class CaseDetailsRequest {
	String CaseID ;
	
	public CaseDetailsRequest () {
		
	}
	
	public CaseDetailsRequest (String caseId) {
		CaseID = caseId;
	}

	public String getCaseID() {
		return CaseID;
	}

	public void setCaseID(String caseID) {
		CaseID = caseID;
	}
}
