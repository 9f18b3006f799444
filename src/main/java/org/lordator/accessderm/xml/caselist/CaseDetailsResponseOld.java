/*
 * Groups a case, its analysis data, a comment log and a case update into one response. Each
 * package-private field is set either through the four-argument constructor, whose argument order
 * differs from the field order, or through its own setter.
 */
package org.lordator.accessderm.xml.caselist;

import org.lordator.accessderm.xml.Case;
import org.lordator.accessderm.xml.CaseAnalysisData;
import org.lordator.accessderm.xml.CaseUpdateType;
import org.lordator.accessderm.xml.CommentLog;

public class CaseDetailsResponseOld {
	
	CaseUpdateType CaseUpdate;
	Case CaseDetails;
	CaseAnalysisData CaseAnalysis;
	CommentLog CommentHistory;


	public CaseDetailsResponseOld () {
		
	}
	
	/**
	 * The CaseAnalysis parameter has the same name as the field, which is why the assignment uses
	 * this.CaseAnalysis; the other parameters are written in lower case.
	 */
	public CaseDetailsResponseOld (Case caseDetails, CaseAnalysisData CaseAnalysis, CommentLog commentHistory, CaseUpdateType caseUpdate) {
		CaseDetails = caseDetails;
		this.CaseAnalysis = CaseAnalysis;
		CommentHistory = commentHistory;
		CaseUpdate = caseUpdate;
	}
	
	
	public Case getCaseDetails() {
		return CaseDetails;
	}
	public void setCaseDetails(Case caseDetails) {
		CaseDetails = caseDetails;
	}

	public CaseAnalysisData getCaseAnalysis() {
		return CaseAnalysis;
	}
	/**
	 * This setter is named setCaseAnalysisData while the getter is getCaseAnalysis, so bean tools
	 * see two separate properties rather than one read-write pair.
	 */
	public void setCaseAnalysisData(CaseAnalysisData caseAnalysis) {
		CaseAnalysis = caseAnalysis;
	}

	public CommentLog getCommentHistory() {
		return CommentHistory;
	}
	public void setCommentHistory(CommentLog commentHistory) {
		CommentHistory = commentHistory;
	}

	public void setCaseUpdate ( CaseUpdateType caseUpdate) {
		 CaseUpdate = caseUpdate;
	}
	
	public CaseUpdateType getCaseUpdate () {
		 return CaseUpdate;
	}

}
