/*
 * Carries one case ID. The no-arg constructor leaves CaseID null until setCaseID is called.
 */
package org.lordator.accessderm.xml.dermat;

public class CaseOwnershipRequest{

	String CaseID;

	public CaseOwnershipRequest(String caseID){
		super();
		this.CaseID = caseID;
	}
	
	public CaseOwnershipRequest( ){
		super();
	}
	
	public String getCaseID(){
		return CaseID;
	}

	public void setCaseID(String caseID){
		this.CaseID = caseID;		
	}

}
