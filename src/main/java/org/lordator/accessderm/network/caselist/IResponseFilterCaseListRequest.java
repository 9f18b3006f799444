/*
 * Receives FilterCaseListRequestHelper's status message and reply body, both unchanged.
 */
package org.lordator.accessderm.network.caselist;

public interface IResponseFilterCaseListRequest{
	public void onFilterCaseListResponseReceived(String resMessage, String data);
}
