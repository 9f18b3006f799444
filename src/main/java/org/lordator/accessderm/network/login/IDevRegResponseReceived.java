/*
 * Callback given the message and data strings of a device-registration reply.
 */
package org.lordator.accessderm.network.login;

public interface IDevRegResponseReceived {
	public void OnResponseReceived(String resMessage, String data);
}
