/*
 * Maps each case state to its wire text. getCaseState gives the text, and fromValue turns the text
 * back into a constant.
 */
package org.lordator.accessderm.xml.common;

public enum CaseStateData {
	 ANSWERED ("Answered"),
	 PENDING_RESPONSE("PendingResponse"), 
	 PCP_DRAFT ("PcpDraft"),
	 CLOSED ("Closed"),
	 ASSIGNED ("Assigned"),
	 AwaitingDermApproval("AwaitingDermApproval"), 
	 ResiRespRejected("ResiRespRejected"),
	 UNASSIGNED ("Unassigned"), 
	 OTHER ("Other");
	
	private final String CaseState;
	private CaseStateData(String s) {
		CaseState = s;		
	}
	
	public String getCaseState() {
		return CaseState;
	}
	
	/**
	 * Compares the text exactly, so "answered" matches nothing. A null or unknown value throws an
	 * IllegalArgumentException whose message is that value.
	 */
	public static CaseStateData fromValue(String v) {
		for( CaseStateData c : CaseStateData.values() ) {
			if( c.CaseState.equals(v) ) {
				return c;
			}
		}
		throw new IllegalArgumentException(v);
	}
}
