/*
 * Callback taking a response message and the reply data as strings.
 */
package org.lordator.accessderm.network.caselist;

public interface IResponseAddCase {
	public void onAddCaseResponseReceived(String resMessage, String data);
}
