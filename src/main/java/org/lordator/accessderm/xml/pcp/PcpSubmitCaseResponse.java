/*
 * Returns a response header together with a case identifier for a case submission. Both values are
 * plain references set by the constructor or setters, and the identifier is kept as a String, so
 * its format is not checked here.
 */
package org.lordator.accessderm.xml.pcp;

import org.lordator.accessderm.xml.common.RespHeaderType;

public class PcpSubmitCaseResponse {
    RespHeaderType RespHeader;
    String CaseID;

    public PcpSubmitCaseResponse() {
        super();
    }

    public PcpSubmitCaseResponse(RespHeaderType respHeader, String caseID) {
        super();
        RespHeader = respHeader;
        CaseID = caseID;
    }

    public RespHeaderType getRespHeader() {
        return RespHeader;
    }

    public void setRespHeader(RespHeaderType RespHeader) {
        this.RespHeader = RespHeader;
    }

    public String getCaseID() {
        return CaseID;
    }

    public void setCaseID(String CaseID) {
        this.CaseID = CaseID;
    }
}
