/*
 * Carries the response header for a case action reply.
 */
package org.lordator.accessderm.xml.pcp;

import org.lordator.accessderm.xml.common.RespHeaderType;

public class PcpCaseActionResponse {
    String CaseID;
    RespHeaderType RespHeader;

    public PcpCaseActionResponse() {
        super();
    }

    /**
     * Only the header is set here, and the no-argument constructor leaves it null until
     * setRespHeader runs.
     */
    public PcpCaseActionResponse(RespHeaderType respHeader) {
        super();
        RespHeader = respHeader;
    }

    public RespHeaderType getRespHeader() {
        return RespHeader;
    }

    public void setRespHeader(RespHeaderType RespHeader) {
        this.RespHeader = RespHeader;
    }
}
