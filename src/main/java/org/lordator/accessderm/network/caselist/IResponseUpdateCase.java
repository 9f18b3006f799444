/*
 * Receives UpdateCaseHelper's status message and reply body without any parsing.
 */
package org.lordator.accessderm.network.caselist;

public interface IResponseUpdateCase {
	public void onUpdateCaseResponseReceived(String resMessage, String data);
}
