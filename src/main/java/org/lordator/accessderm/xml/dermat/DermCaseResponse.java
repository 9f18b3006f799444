/*
 * Response holding only a RespHeaderType. The header stays null after the no-arg constructor until
 * setRespHeader is called, so readers must handle a missing header.
 */
package org.lordator.accessderm.xml.dermat;

import org.lordator.accessderm.xml.common.RespHeaderType;

public class DermCaseResponse {
	
	private RespHeaderType RespHeader;
	
	public DermCaseResponse() {
		super();
	}
	
	public DermCaseResponse(RespHeaderType respHeader) {
		super();
		this.RespHeader = respHeader;
	}

	public void setRespHeader(RespHeaderType respHeader) {
		this.RespHeader = respHeader;
	}

	public RespHeaderType getRespHeader() {
		return RespHeader;
	}
}
