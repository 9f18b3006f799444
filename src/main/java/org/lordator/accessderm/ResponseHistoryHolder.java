/*
 * Keeps one shared, lazily created holder of plain fields: a ResponseHistory, WorkingDermID, a
 * lock flag, dermStatusMessage and CaseState, each read and written through getters and setters
 * with no checks.
 */
package org.lordator.accessderm;

import org.lordator.accessderm.xml.caselist.ResponseHistory;

public class ResponseHistoryHolder {

	private static ResponseHistoryHolder instance;
	private ResponseHistory responseHistory;
	/**
	 * Starts as an empty string, whereas responseHistory, dermStatusMessage and CaseState start
	 * null and isLocked starts false.
	 */
	private String WorkingDermID = "";
	private boolean isLocked;
	private String dermStatusMessage, CaseState;

	private ResponseHistoryHolder() {
	}

	public static ResponseHistoryHolder getInstance() {

		if (instance == null) {
			instance = new ResponseHistoryHolder();
		}
		return instance;
	}

	public ResponseHistory getResponseHistory() {
		return responseHistory;
	}

	public String getWorkingDermID() {
		return WorkingDermID;
	}

	public void setWorkingDermID(String workingDermID) {
		WorkingDermID = workingDermID;
	}

	public void setResponseHistory(ResponseHistory responseHistory) {
		this.responseHistory = responseHistory;
	}

	public String getDermStatusMessage() {
		return dermStatusMessage;
	}

	public void setDermStatusMessage(String dermStatusMessage) {
		this.dermStatusMessage = dermStatusMessage;
	}

	public boolean isLocked() {
		return isLocked;
	}

	public void setLocked(boolean b) {
		isLocked = b;
	}
	
	public String getCaseState(){
		return CaseState;
	}
	
	public void setCaseState(String caseState){
		CaseState = caseState;
	}

}
