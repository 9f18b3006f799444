/*
 * Carries a case ID together with its analysis data, a comment and a state string. Every field is
 * null after the no-arg constructor.
 */
package org.lordator.accessderm.xml.dermat;

import org.lordator.accessderm.xml.CaseAnalysisData;

public class DermCaseRequest{

	String CaseID;
	CaseAnalysisData CaseAnalysisData;
	String Comment;
	/**
	 * Held as plain text rather than as CaseStateData. Converting it with CaseStateData.fromValue
	 * throws when the text matches no state exactly.
	 */
	String State;
	
	public DermCaseRequest( ){
		super();
	}

	public DermCaseRequest(String caseID, CaseAnalysisData caseAnalysisData, String comment, String State){
		super();
		this.CaseID = caseID;
		this.CaseAnalysisData = caseAnalysisData;
		this.Comment = comment;
		this.State = State;
	}
	
	public String getCaseID(){
		return CaseID;
	}

	public void setCaseID(String caseID){
		this.CaseID = caseID;		
	}

	public CaseAnalysisData getCaseAnalysisData() {
		return CaseAnalysisData;
	}

	public void setCaseAnalysisData(CaseAnalysisData caseAnalysisData) {
		// The field shares its name with its type. No local variable has that name here, so this
		// assignment writes the field.
		CaseAnalysisData = caseAnalysisData;
	}

	public String getComment() {
		return Comment;
	}

	public void setComment(String comment) {
		Comment = comment;
	}

	public String getState() {
		return State;
	}

	public void setState(String State) {
		this.State = State;
	}

}
