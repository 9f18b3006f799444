package org.lordator.accessderm.network.user;

/**
 * Asks for the profile of one user.
 */
public class UserProfileRequest {

	private String UserID;

	public UserProfileRequest(String userId) {
		UserID = userId;
	}
}
