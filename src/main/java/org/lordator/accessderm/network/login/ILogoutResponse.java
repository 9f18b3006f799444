package org.lordator.accessderm.network.login;

/**
 * Callback for logout operations
 *
 */
public interface ILogoutResponse {
	
	/**
	 * LogoutHelper passes the received message and data through unchanged.
	 */
	public void onLogoutResponseReceived(String resMessage , String data);

}
