/*
 * Holds the response header of a password reset reply, null until the constructor argument or
 * setter supplies one.
 */
package org.lordator.accessderm.xml.login;

import org.lordator.accessderm.xml.common.ResponseHeaderType;

public class ResetPasswordResponse {
    private ResponseHeaderType ResponseHeader;

    public ResetPasswordResponse() {
    }

    public ResetPasswordResponse(ResponseHeaderType respHeader) {
        super();
        this.ResponseHeader = respHeader;
    }

    /**
     * The accessor pair is named RespHeader while the field is ResponseHeader, and the value is a
     * ResponseHeaderType rather than a RespHeaderType.
     */
    public void setRespHeader(ResponseHeaderType respHeader) {
        this.ResponseHeader = respHeader;
    }

    public ResponseHeaderType getRespHeader() {
        return ResponseHeader;
    }
}
