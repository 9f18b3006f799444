/*
 * Reply to device registration. It holds a response header, an app token, a force-upgrade flag, a
 * server API version string and a message for the user. The full constructor sets all five, and
 * the no-arg constructor leaves the strings and header null.
 */
package org.lordator.accessderm.xml.device;

import org.lordator.accessderm.xml.common.ResponseHeaderType;

public class DeviceRegistrationResponse {

	private ResponseHeaderType ResponseHeader;
	private String AppToken;
	/**
	 * A primitive, so it is false rather than null after the no-arg constructor.
	 */
	private boolean ForceUpgrade;
	private String ServerAPIVersion;
	private String UserMessage;
	
	public DeviceRegistrationResponse() {
		super();
	}
	
	/**
	 * The last two parameters have the same names as their fields, so this. is needed to assign
	 * the fields instead of the parameters.
	 */
	public DeviceRegistrationResponse(ResponseHeaderType responseHeader, String appToken, boolean forceUpgrade, String ServerAPIVersion, String UserMessage) {
		super();
		this.ResponseHeader = responseHeader;
		this.AppToken = appToken;
		this.ForceUpgrade = forceUpgrade;
		this.ServerAPIVersion = ServerAPIVersion;
		this.UserMessage = UserMessage;
	}

	public ResponseHeaderType getResponseHeader() {
		return ResponseHeader;
	}

	public void setResponseHeader(ResponseHeaderType responseHeader) {
		ResponseHeader = responseHeader;
	}

	public String getAppToken() {
		return AppToken;
	}

	public void setAppToken(String appToken) {
		AppToken = appToken;
	}

	public boolean isForceUpgrade() {
		return ForceUpgrade;
	}

	public void setForceUpgrade(boolean forceUpgrade) {
		ForceUpgrade = forceUpgrade;
	}

	public String getServerAPIVersion() {
		return ServerAPIVersion;
	}

	public void setServerAPIVersion(String serverAPIVersion) {
		ServerAPIVersion = serverAPIVersion;
	}

	public String getUserMessage() {
		return UserMessage;
	}

	public void setUserMessage(String userMessage) {
		UserMessage = userMessage;
	}
}
