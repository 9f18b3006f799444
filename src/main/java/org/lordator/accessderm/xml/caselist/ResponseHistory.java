/*
 * Wraps a list of CaseAnalysis objects from the network caselist package. The list is held by
 * reference and stays null after the no-argument constructor.
 */
package org.lordator.accessderm.xml.caselist;

import java.util.List;

import org.lordator.accessderm.network.caselist.CaseAnalysis;

public class ResponseHistory {

	private List<CaseAnalysis> caseAnalysis;
	
	public ResponseHistory () {
		
	}
	
	public ResponseHistory (List<CaseAnalysis> caseAnalysis) {
		this.caseAnalysis = caseAnalysis; 
	}

	public List<CaseAnalysis> getCaseAnalysis() {
		return caseAnalysis;
	}

	public void setCaseAnalysis(List<CaseAnalysis> caseAnalysis) {
		this.caseAnalysis = caseAnalysis;
	}
	
}
