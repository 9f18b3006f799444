package org.lordator.accessderm.xml.common;

/**
 * The ResponseHeader of a reply: "0" is success, "1000" a session time-out.
 */
public class ResponseHeaderType {

	private String ResponseCode;
	private String ResponseMessage;

	public String getResponseCode() {
		return ResponseCode;
	}

	public String getResponseMessage() {
		return ResponseMessage;
	}
}
