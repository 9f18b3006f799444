/*
 * Pairs a response header with a free-text user message. Both are null after the no-argument
 * constructor. The two-argument constructor and the setters store whatever they are given, null
 * included, without any check.
 */
package org.lordator.accessderm.xml.caselist;

import org.lordator.accessderm.xml.common.ResponseHeaderType;

public class CaseLockResponse {
	
	private ResponseHeaderType ResponseHeader;
	
	private String UserMessage;
	
	
	public CaseLockResponse() {
	}

	public CaseLockResponse(ResponseHeaderType responseHeader, String userMessage) {
		ResponseHeader = responseHeader;
		UserMessage = userMessage;
	}

	public ResponseHeaderType getResponseHeader() {
		return ResponseHeader;
	}

	public void setResponseHeader(ResponseHeaderType responseHeader) {
		ResponseHeader = responseHeader;
	}

	public String getUserMessage() {
		return UserMessage;
	}

	public void setUserMessage(String userMessage) {
		UserMessage = userMessage;
	}
}
