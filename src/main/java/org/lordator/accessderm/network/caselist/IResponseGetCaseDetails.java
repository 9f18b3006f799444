/*
 * Callback taking a response message and the reply data as strings.
 */
package org.lordator.accessderm.network.caselist;

public interface IResponseGetCaseDetails {
	public void onCaseDetailsResponseReceived(String resMessage, String data);
}
