/*
 * Serializes a caller-built UpdateCaseRequest to XML and forwards the reply's status message and
 * body to the listener unchanged, without parsing.
 */
package org.lordator.accessderm.network.caselist;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;
import com.thoughtworks.xstream.io.xml.XmlFriendlyNameCoder;

import org.lordator.accessderm.network.VignetHttpHelper;
import org.lordator.accessderm.xml.Param;
import org.lordator.accessderm.xml.caselist.UpdateCaseRequest;

public class UpdateCaseHelper extends VignetHttpHelper {
	
	private UpdateCaseRequest updateCaseRequest;
    private IResponseUpdateCase mListener;
    
	public UpdateCaseHelper(UpdateCaseRequest updateCaseRequest, IResponseUpdateCase listener) {
		this.updateCaseRequest = updateCaseRequest;
        this.mListener = listener;
	}

	@Override
	public void OnResponseReceived(String resMessage, String data) {
		mListener.onUpdateCaseResponseReceived(resMessage, data);
	}

	@Override
	public String getVignetXML() {
		// With "_" as the escape, underscores in field names are written singly.
		XStream xstream = new XStream(new DomDriver("UTF-8", new XmlFriendlyNameCoder("_-", "_")));
		xstream.alias("UpdateCaseRequest", UpdateCaseRequest.class);
		// With no case details, the CaseDetails element is omitted entirely; otherwise each Param
		// is written as param with ID, and unlike the other update helpers this omit list does not
		// drop descriptionMaxLength.
		if(updateCaseRequest.getCaseDetails() != null){
			xstream.alias("param", Param.class);
			xstream.aliasField("ID",Param.class,"id");
			xstream.omitField(Param.class,"type");
			xstream.omitField(Param.class,"displayString");
			xstream.omitField(Param.class,"displayOrder");
			xstream.omitField(Param.class,"formID");
			xstream.omitField(Param.class,"isRequirement");
		}else{
			xstream.omitField(UpdateCaseRequest.class, "CaseDetails");
		}
		
		return xstream.toXML(updateCaseRequest);
	}

}
