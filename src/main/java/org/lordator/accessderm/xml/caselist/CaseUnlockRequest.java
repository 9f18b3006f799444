/*
 * Has the same shape as CaseLockRequest: one case ID string, null until it is set.
 */
package org.lordator.accessderm.xml.caselist;

public class CaseUnlockRequest {

	private String CaseID;
	
	
	public CaseUnlockRequest() {
	}
	
	public CaseUnlockRequest(String caseId) {
		CaseID = caseId;
	}

	public String getCaseID() {
		return CaseID;
	}

	public void setCaseID(String caseID) {
		CaseID = caseID;
	}
}
