/*
 * Callback given the message and data strings of a password-reset reply.
 */
package org.lordator.accessderm.network.login;

public interface IOnResetPasswordResponseReceived {

	public void onResetPasswordResponseReceived(String resMessage, String data);
}
