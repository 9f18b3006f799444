/*
 * Works like AddCaseRequest but also carries an expected image count. Its one constructor
 * overwrites every initial value, so Action may end up null and ExpectedImages accepts any int,
 * negatives included. Action has no getter or setter in this class.
 */
package org.lordator.accessderm.xml.caselist;

import java.util.List;

import org.lordator.accessderm.xml.Param;

public class AddCaseRequest2 {

	private String Action = "";
	private int ExpectedImages = 0;
	private List<Param> CaseDetails;
	
	public AddCaseRequest2(List<Param> caseDetails, String action, int expectedImages) {
		CaseDetails = caseDetails;
		ExpectedImages = expectedImages;
		Action = action;
	}	
	
	public List<Param> getCaseDetails() {
		return CaseDetails;
	}
	public void setCaseDetails(List<Param> caseDetails) {
		CaseDetails = caseDetails;
	}

	public int getExpectedImages() {
		return ExpectedImages;
	}

	public void setExpectedImages(int expectedImageNo) {
		ExpectedImages = expectedImageNo;
	}		
	
}
