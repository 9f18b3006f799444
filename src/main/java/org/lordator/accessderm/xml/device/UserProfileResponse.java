/*
 * Pairs a ResponseHeaderType with a UserData profile, the same two fields that CaseListResponse
 * holds. Both are null after the no-arg constructor until their setters run.
 */
package org.lordator.accessderm.xml.device;

import org.lordator.accessderm.xml.common.ResponseHeaderType;
import org.lordator.accessderm.xml.common.UserData;

public class UserProfileResponse {
	
	/**
	 * Uses ResponseHeaderType, whereas the dermat responses use the separate RespHeaderType.
	 */
	private ResponseHeaderType ResponseHeader;
	private UserData UserProfile;
	
	public UserProfileResponse() {
		super();
	}
	
	public UserProfileResponse(ResponseHeaderType responseHeader, UserData userProfile) {
		super();
		this.ResponseHeader = responseHeader;
		this.UserProfile = userProfile;
	}

	public ResponseHeaderType getResponseHeader() {
		return ResponseHeader;
	}

	public void setResponseHeader(ResponseHeaderType responseHeader) {
		ResponseHeader = responseHeader;
	}

	public UserData getUserProfile() {
		return UserProfile;
	}

	public void setUserProfile(UserData userProfile) {
		UserProfile = userProfile;
	}
	
	

}
