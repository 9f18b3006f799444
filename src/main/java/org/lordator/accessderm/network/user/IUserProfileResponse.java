/*
 * Callback given the message and data strings of a user-profile reply.
 */
package org.lordator.accessderm.network.user;

public interface IUserProfileResponse {
	
	public void onUserProfileResponse(String resMessage , String data);

}
