/*
 * Asks the server for one page of the case list, bounded by an offset and a maximum record count,
 * and hands the raw reply to an IResponseCaseListRequest listener. call() posts the
 * CaseListRequest XML built by getVignetXML.
 */
package org.lordator.accessderm.network.caselist;

import android.content.Context;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;

import org.lordator.accessderm.network.VignetHttpHelper;
import org.lordator.accessderm.xml.caselist.CaseListRequest;

public class CaseListRequestHelper extends VignetHttpHelper {
	private IResponseCaseListRequest mListener;
	private Context context;

	private int maxRecords;
	private int offset;

	/**
	 * This provides methods to get the case list for the logged in user.
	 * 
	 * @param context
	 * @param listener
	 * @param offset
	 * @param maxRecords
	 */
	public CaseListRequestHelper(Context context,
			IResponseCaseListRequest listener, int offset, int maxRecords) {
		this.context = context;
		mListener = listener;
		this.offset = offset;
		this.maxRecords = maxRecords;
	}

	@Override
	public void OnResponseReceived(String resMessage, String data) {
		// Status line and body pass through unparsed, whatever the status.
		mListener.onCaseListResponseReceived(resMessage, data);
	}

	@Override
	public String getVignetXML() {

		CaseListRequest caseListRequest = new CaseListRequest();
		// Both values are copied as given, with no range check, so zero or negative numbers reach
		// the server unchanged.
		caseListRequest.setOffset(offset);
		caseListRequest.setMaxRecords(maxRecords);
		XStream xstream = new XStream(new DomDriver());
		xstream.alias("CaseListRequest", CaseListRequest.class);
		String caseListRequestXML = xstream.toXML(caseListRequest);
		return caseListRequestXML;

	}

}
