/*
 * Carries one case ID. The no-arg constructor leaves CaseID null until setCaseID is called.
 */
package org.lordator.accessderm.xml.dermat;

public class CaseReleaseRequest{

	String CaseID;

	public CaseReleaseRequest(String caseID){
		super();
		this.CaseID = caseID;
	}
	
	public CaseReleaseRequest( ){
		super();
	}
	
	public String getCaseID(){
		return CaseID;
	}

	public void setCaseID(String caseID){
		this.CaseID = caseID;		
	}

}
