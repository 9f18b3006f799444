/*
 * Callback taking a response message and reply data, both as strings.
 */
package org.lordator.accessderm.network.caselist;

public interface IResponseCaseListRequest {
	public void onCaseListResponseReceived(String resMessage, String data);
}
