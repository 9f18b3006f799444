/*
 * Response holding only a ResponseHeaderType, which stays null after the no-arg constructor until
 * setResponseHeader is called.
 */
package org.lordator.accessderm.xml.device;

import org.lordator.accessderm.xml.common.ResponseHeaderType;

public class DeviceUpdateResponse {
	
	private ResponseHeaderType ResponseHeader;
	
	public DeviceUpdateResponse() {
		super();
	}
	
	public DeviceUpdateResponse(ResponseHeaderType responseHeader) {
		super();
		this.ResponseHeader = responseHeader;
	}

	public ResponseHeaderType getResponseHeader() {
		return ResponseHeader;
	}

	public void setResponseHeader(ResponseHeaderType responseHeader) {
		ResponseHeader = responseHeader;
	}

}
