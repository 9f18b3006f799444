/*
 * Callback given the message and data strings of a login reply.
 */
package org.lordator.accessderm.network.login;

public interface ILoginResponse {

	public void onLoginResponseReceived(String resMessage, String data);
}
