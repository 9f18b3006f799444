/*
 * Callback receiving a response message and a data string together.
 */
package org.lordator.accessderm.network.caselist;

public interface IResponseCaseUnlock {
	public void onCaseUnlockResponseReceived(String resMessage, String data);
}
