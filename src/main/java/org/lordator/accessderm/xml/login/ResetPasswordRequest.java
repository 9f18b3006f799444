package org.lordator.accessderm.xml.login;

/**
 * Asks the server to reset the password of the user with this name and email.
 */
public class ResetPasswordRequest {

	private String UserName;
	private String Email;

	public ResetPasswordRequest(String userName, String email) {
		UserName = userName;
		Email = email;
	}
}
