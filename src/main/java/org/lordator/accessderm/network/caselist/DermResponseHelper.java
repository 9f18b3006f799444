/*
 * Builds a case-analysis request as XML and reads the server's reply. getVignetXML wraps the
 * parameter list, action and case ID kept since construction in an UpdateCaseDetailsRequest,
 * serialized with root CaseAnalysisRequest. OnResponseReceived parses a 200 reply into
 * AddCaseResponse under a type whitelist and gives the listener the header's response message with
 * the raw body.
 */
package org.lordator.accessderm.network.caselist;

import android.util.Log;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;
import com.thoughtworks.xstream.io.xml.XmlFriendlyNameCoder;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.lordator.accessderm.network.VignetHttpHelper;
import org.lordator.accessderm.xml.Param;
import org.lordator.accessderm.xml.caselist.AddCaseResponse;
import org.lordator.accessderm.xml.caselist.UpdateCaseDetailsRequest;

public class DermResponseHelper extends VignetHttpHelper {

    private List<Param> mCaseDetails;
    private String action;
    private String caseID;
    private IResponseDermCaseResponse mListener;

	public DermResponseHelper(List<Param> caseDetails, String action, String caseID, IResponseDermCaseResponse listener) {
		this.mCaseDetails = caseDetails;
		this.action= action;
		this.caseID = caseID;
        this.mListener = listener;
	}

	@Override
	public void OnResponseReceived(String resMessage, String data) {

        AddCaseResponse  response = null;


        // The whole status line must match, ignoring case; "HTTP/1.0 200 OK" skips parsing,
        // leaving response null so the listener gets "".
        if (resMessage.equalsIgnoreCase("HTTP/1.1 200 OK")) {

            XStream xStream = new XStream(new DomDriver());
            // Permissions are applied before fromXML, on a fresh XStream built for each reply.
            restrictTypes(xStream);
            // Reply root element CaseAnalysisResponse maps to AddCaseResponse; a failing parse is
            // only logged below and leaves response null.
            xStream.alias("CaseAnalysisResponse", AddCaseResponse.class);



            try {
                response = (AddCaseResponse) xStream.fromXML(data);

            } catch (Exception e) {
                Log.i("ERROR", "" + e.getMessage());

            }
        }

        // A reply that could not be read reports "", as a failed call does.
        mListener.onDermCaseResponseReceived(response == null ? "" : response.getResponseHeader().getResponseMessage(), data);



	}

    /**
     * Denies every type, then allows nulls, primitives, String, any Collection or Map, and
     * anything under org.lordator.accessderm.xml; other types in the reply make fromXML throw.
     */
    private static void restrictTypes(XStream xStream) {
        xStream.addPermission(NoTypePermission.NONE);
        xStream.addPermission(NullPermission.NULL);
        xStream.addPermission(PrimitiveTypePermission.PRIMITIVES);
        xStream.allowTypes(new Class[]{String.class});
        xStream.allowTypeHierarchy(Collection.class);
        xStream.allowTypeHierarchy(Map.class);
        xStream.allowTypesByWildcard(new String[]{"org.lordator.accessderm.xml.**"});
    }

	@Override
	public String getVignetXML() {
        UpdateCaseDetailsRequest addDermResponseRequest = new UpdateCaseDetailsRequest(mCaseDetails,action,caseID);
        // With "_" as the escape, underscores in field names are written singly instead of
        // doubled, and $ becomes "_-".
        XStream xstream = new XStream(new DomDriver("UTF-8", new XmlFriendlyNameCoder("_-", "_")));
        xstream.alias("CaseAnalysisRequest",UpdateCaseDetailsRequest.class);

        xstream.alias("param", Param.class);
        // The CaseDetails list is written as element CaseAnalysis, each entry as param with its id
        // as ID.
        xstream.aliasField("CaseAnalysis",UpdateCaseDetailsRequest.class,"CaseDetails");
        xstream.aliasField("ID",Param.class,"id");
        // These six fields never reach the XML; any other Param fields are written.
        xstream.omitField(Param.class,"type");
        xstream.omitField(Param.class,"displayString");
        xstream.omitField(Param.class,"displayOrder");
        xstream.omitField(Param.class,"formID");
        xstream.omitField(Param.class,"isRequirement");
        xstream.omitField(Param.class,"descriptionMaxLength");

        String xml = xstream.toXML(addDermResponseRequest);
        return xml;
	}
}
