/*
 * Carries a single case ID string, which is null after the no-argument constructor.
 */
package org.lordator.accessderm.xml.caselist;

public class CaseLockRequest {
	
	private String CaseID;
	
	public CaseLockRequest() {
	}
	
	public CaseLockRequest(String caseId) {
		CaseID = caseId;
	}

	public String getCaseID() {
		return CaseID;
	}

	public void setCaseID(String caseID) {
		CaseID = caseID;
	}
}
