/*
 * Wraps a list of Param entries held by reference; the no-argument constructor leaves it null
 * until setCase_param is called.
 */
package org.lordator.accessderm.xml;

import java.util.List;

public class case_params {

	private List<Param> case_param;
	
	public case_params () {
		
	}
	
	public case_params(List<Param> caseParam) {
		case_param = caseParam;
	}
	
	
	public List<Param> getCase_param() {
		return case_param;
	}
	public void setCase_param(List<Param> caseParam) {
		case_param = caseParam;
	}
}
