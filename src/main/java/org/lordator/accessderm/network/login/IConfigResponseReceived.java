/*
 * Callback given the message and data strings of a configuration reply.
 */
package org.lordator.accessderm.network.login;

public interface IConfigResponseReceived {
	public void onConfigResponseReceived(String resMessage, String data);
}
