/*
 * Callback receiving a message string and the reply's data string.
 */
package org.lordator.accessderm.network.caselist;

public interface IResponseCaseLock {
	public void onCaseLockResponseReceived(String resMessage, String data);
}
