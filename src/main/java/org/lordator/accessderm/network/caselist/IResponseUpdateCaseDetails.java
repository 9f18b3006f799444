/*
 * Receives UpdateCaseDetailsHelper's parsed message, or null, with the raw body.
 */
package org.lordator.accessderm.network.caselist;

public interface IResponseUpdateCaseDetails {
	public void onUpdateCaseDetailsResponseReceived(String resMessage, String data);
}
