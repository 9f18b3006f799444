/*
 * Sends case details as an UpdateCaseRequest XML document and reports the reply. getVignetXML
 * wraps the parameter list, action and case ID held since construction in an
 * UpdateCaseDetailsRequest, with each Param written as param and its presentation fields left out.
 * OnResponseReceived parses a 200 reply whose root is UpdateCaseResponse into AddCaseResponse
 * under a type whitelist, then passes the header's response message and the raw body to the
 * listener.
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

public class UpdateCaseDetailsHelper extends VignetHttpHelper {

    private List<Param> mCaseDetails;
    private String action;
    private String caseID;
    private IResponseUpdateCaseDetails mListener;

    public UpdateCaseDetailsHelper(List<Param> caseDetails, String action, String caseID,IResponseUpdateCaseDetails listener) {

        this.mCaseDetails = caseDetails;
        this.action= action;
        this.caseID = caseID;
        this.mListener = listener;
    }

    @Override
    public void OnResponseReceived(String resMessage, String data) {

        AddCaseResponse  response = null;

        // Matching is on the whole status line, ignoring case; "HTTP/1.0 200 OK" does not match
        // and the listener receives null.
        if (resMessage.equalsIgnoreCase("HTTP/1.1 200 OK")) {

            // A new XStream is built for each reply and restricted before fromXML runs.
            XStream xStream = new XStream(new DomDriver());
            restrictTypes(xStream);
            xStream.alias("UpdateCaseResponse", AddCaseResponse.class);

            try {
                response = (AddCaseResponse) xStream.fromXML(data);

            } catch (Exception e) {
                // Parse errors are only logged; response stays null.
                Log.i("ERROR", "" + e.getMessage());
            }
        }

        // No parsed reply (another status, or unreadable) is passed on as a null message.
        mListener.onUpdateCaseDetailsResponseReceived(response == null ? null : response.getResponseHeader().getResponseMessage(),data);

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

        UpdateCaseDetailsRequest updateRequest = new UpdateCaseDetailsRequest(mCaseDetails,action,caseID);
        // With "_" as the escape, underscores in field names stay single in the XML, and $ becomes
        // "_-".
        XStream xstream = new XStream(new DomDriver("UTF-8", new XmlFriendlyNameCoder("_-", "_")));
        xstream.alias("UpdateCaseRequest",UpdateCaseDetailsRequest.class);

        xstream.alias("param", Param.class);
        // There is no aliasField for CaseDetails here, so the list is written under the field's
        // own name.
        xstream.aliasField("ID",Param.class,"id");
        // Six Param fields are dropped; the remaining Param fields, including id as ID, are
        // written.
        xstream.omitField(Param.class,"type");
        xstream.omitField(Param.class,"displayString");
        xstream.omitField(Param.class,"displayOrder");
        xstream.omitField(Param.class,"formID");
        xstream.omitField(Param.class,"isRequirement");
        xstream.omitField(Param.class,"descriptionMaxLength");

        return xstream.toXML(updateRequest);
    }

}
