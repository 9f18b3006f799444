/*
 * Sends an add-case request built from case parameters, an action string and an expected image
 * count. It turns the server's reply into a response message for an IResponseAddCase listener.
 * XStream serializes the request with aliases and omitted Param fields, and call() posts it.
 * OnResponseReceived parses the reply with a restricted XStream before notifying the listener.
 */
package org.lordator.accessderm.network.caselist;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;
import com.thoughtworks.xstream.io.xml.XmlFriendlyNameCoder;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

import java.util.Collection;
import java.util.List;

import org.lordator.accessderm.network.VignetHttpHelper;
import org.lordator.accessderm.xml.Param;
import org.lordator.accessderm.xml.caselist.AddCaseRequest2;
import org.lordator.accessderm.xml.caselist.AddCaseResponse2;

public class AddCaseHelper extends VignetHttpHelper {

	private List<Param> mCaseDetails;
	private String action;
	private IResponseAddCase mListener;
	/**
	 * Written into the request as the expected image count and returned unchanged by
	 * getExpectedImages.
	 */
	private int mExpectedImages;

	public AddCaseHelper(List<Param> caseDetails, String action, IResponseAddCase listener,
						 int expectedImages) {
		mCaseDetails = caseDetails;
		this.action = action;
		this.mListener = listener;
		mExpectedImages = expectedImages;
	}

	@Override
	public void OnResponseReceived(String resMessage, String data) {
		// Any exception escaping the parse, such as one from a reply with no response header, is
		// printed, and the listener is not notified.
		try {
			AddCaseResponse2 response2 = null;
			// Only this exact status line, ignoring case, is parsed; HTTP/1.0 200 OK or a 201
			// leaves response2 null.
			if (resMessage.equalsIgnoreCase("HTTP/1.1 200 OK")) {
				XStream xStream = new XStream(new DomDriver());
				// All types are denied first. Then only null, primitives, String, collections and
				// classes under org.lordator.accessderm.xml may be created from the reply.
				xStream.addPermission(NoTypePermission.NONE);
				xStream.addPermission(NullPermission.NULL);
				xStream.addPermission(PrimitiveTypePermission.PRIMITIVES);
				xStream.allowTypes(new Class[] { String.class });
				xStream.allowTypeHierarchy(Collection.class);
				xStream.allowTypesByWildcard(new String[] { "org.lordator.accessderm.xml.**" });
				xStream.alias("AddCaseResponse2", AddCaseResponse2.class);
				try {
					response2 = (AddCaseResponse2) xStream.fromXML(data);
				} catch (Exception exp) {
					exp.printStackTrace();
				}
			}
			// A parse failure or a non-200 status gives the listener two empty strings; a
			// successful parse gives it the header's message plus the raw XML.
			if (response2 != null && data != null) {
				mListener.onAddCaseResponseReceived(response2
						.getResponseHeader().getResponseMessage(), data);
			} else {
				mListener.onAddCaseResponseReceived("", "");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public String getVignetXML() {
		AddCaseRequest2 addCaseRequest2 = new AddCaseRequest2(mCaseDetails, action,
				getExpectedImages());
		XStream xstream = new XStream(new DomDriver("UTF-8",
				new XmlFriendlyNameCoder("_-", "_")));
		xstream.alias("AddCaseRequest2", AddCaseRequest2.class);
		xstream.alias("param", Param.class);
		// Each Param becomes a param element carrying ID and only the fields not omitted below.
		xstream.aliasField("ID", Param.class, "id");
		xstream.omitField(Param.class, "type");
		xstream.omitField(Param.class, "displayString");
		xstream.omitField(Param.class, "displayOrder");
		xstream.omitField(Param.class, "formID");
		xstream.omitField(Param.class, "isRequirement");
		// Gives Integer values the element name ExpectedImages wherever XStream writes a class
		// name for them.
		xstream.alias("ExpectedImages", Integer.class);

		return xstream.toXML(addCaseRequest2);
	}

	public int getExpectedImages() {
		return mExpectedImages;
	}

}
