/*
 * Serializes a CaseListRequest to XML with root CaseListRequest and passes the reply's message and
 * body straight to the listener.
 */
package org.lordator.accessderm.network.caselist;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;

import org.lordator.accessderm.network.VignetHttpHelper;
import org.lordator.accessderm.xml.caselist.CaseListRequest;

public class FilterCaseListRequestHelper extends VignetHttpHelper {

	private IResponseFilterCaseListRequest mListener;
	private CaseListRequest caseListRequest;
	private boolean isFilterIncluded;

	public FilterCaseListRequestHelper(CaseListRequest caseListRequest, boolean isFilterIncluded, IResponseFilterCaseListRequest listener) {
		this.caseListRequest = caseListRequest;
		this.isFilterIncluded = isFilterIncluded;
		this.mListener = listener;
	}

	@Override
	public void OnResponseReceived(String resMessage, String data) {
		mListener.onFilterCaseListResponseReceived(resMessage, data);
	}

	@Override
	public String getVignetXML() {

		XStream xstream = new XStream(new DomDriver());
		xstream.alias("CaseListRequest", CaseListRequest.class);

		// Without a filter, Filter is dropped, and Keyword is dropped too when null or "", so a
		// keyword such as "mole" still goes out; with a filter neither field is omitted.
		if (!isFilterIncluded) {
			xstream.omitField(CaseListRequest.class, "Filter");

			String keyWord = caseListRequest.getKeyword();

			if (keyWord == null || "".equals(keyWord)) {
				xstream.omitField(CaseListRequest.class, "Keyword");
			}
		}

		String caseListRequestXML = xstream.toXML(caseListRequest);

		return caseListRequestXML;

	}

}
