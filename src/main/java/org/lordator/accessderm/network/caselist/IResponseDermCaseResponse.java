/*
 * Receives DermResponseHelper's parsed message, or "" when unparsed, plus raw body.
 */
package org.lordator.accessderm.network.caselist;

public interface IResponseDermCaseResponse {
	public void onDermCaseResponseReceived(String resMessage, String data);
}
