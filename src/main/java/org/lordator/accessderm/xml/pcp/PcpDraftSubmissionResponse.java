/*
 * Holds only the response header of a draft submission reply. The no-argument constructor leaves
 * it null, and setRespHeader replaces it with any value.
 */
package org.lordator.accessderm.xml.pcp;

import org.lordator.accessderm.xml.common.RespHeaderType;

public class PcpDraftSubmissionResponse {
    RespHeaderType RespHeader;

    public PcpDraftSubmissionResponse() {
        super();
    }

    public PcpDraftSubmissionResponse(RespHeaderType respHeader) {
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
