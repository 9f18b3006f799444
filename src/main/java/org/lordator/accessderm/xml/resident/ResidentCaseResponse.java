/*
 * Holds only the response header of a resident case reply. The field is private, so unlike several
 * sibling classes it is reachable only through the accessors.
 */
package org.lordator.accessderm.xml.resident;

import org.lordator.accessderm.xml.common.RespHeaderType;

public class ResidentCaseResponse {
    private RespHeaderType RespHeader;

    public ResidentCaseResponse() {
        super();
    }

    public ResidentCaseResponse(RespHeaderType respHeader) {
        super();
        RespHeader = respHeader;
    }

    public void setRespHeader(RespHeaderType respHeader) {
        RespHeader = respHeader;
    }

    public RespHeaderType getRespHeader() {
        return RespHeader;
    }


}
