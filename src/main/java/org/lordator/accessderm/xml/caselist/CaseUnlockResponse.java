/*
 * Holds only a response header, with no message field, unlike CaseLockResponse; the header is null
 * after the no-argument constructor.
 */
package org.lordator.accessderm.xml.caselist;

import org.lordator.accessderm.xml.common.ResponseHeaderType;

public class CaseUnlockResponse {

	private ResponseHeaderType ResponseHeader;
	
	public CaseUnlockResponse() {
	}

	public CaseUnlockResponse(ResponseHeaderType responseHeader) {
		ResponseHeader = responseHeader;
	}

	public ResponseHeaderType getResponseHeader() {
		return ResponseHeader;
	}

	public void setResponseHeader(ResponseHeaderType responseHeader) {
		ResponseHeader = responseHeader;
	}
}
