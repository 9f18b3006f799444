/*
 * Holds the two parts of a user-profile reply: a response header and the profile itself. The
 * no-argument constructor leaves both null, to be filled through the setters, and the other
 * constructor sets both at once.
 */
package org.lordator.accessderm.network.user;

import org.lordator.accessderm.xml.common.ResponseHeaderType;
import org.lordator.accessderm.xml.common.UserProfile;

public class UserProfileResponse {
	
	ResponseHeaderType ResponseHeader;
	UserProfile UserProfile;
	
	public UserProfileResponse() {
		
	}
	
	public UserProfileResponse(ResponseHeaderType responseHeader,
			UserProfile userProfile) {
		
		ResponseHeader = responseHeader;
		UserProfile = userProfile;
	}
	public ResponseHeaderType getResponseHeader() {
		return ResponseHeader;
	}
	public void setResponseHeader(ResponseHeaderType responseHeader) {
		ResponseHeader = responseHeader;
	}
	public UserProfile getUserProfile() {
		return UserProfile;
	}
	public void setUserProfile(UserProfile userProfile) {
		UserProfile = userProfile;
	}

}
