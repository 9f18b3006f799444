/*
 * Wraps only a response header for a logout reply. The no-argument constructor leaves the header
 * null, and the setter replaces it with any value, null included.
 */
package org.lordator.accessderm.xml.login;

import org.lordator.accessderm.xml.common.ResponseHeaderType;

public class LogoutResponse {
    private ResponseHeaderType ResponseHeader;

    public LogoutResponse() { }

    public LogoutResponse(ResponseHeaderType responseHeader) {
        super();
        ResponseHeader = responseHeader;
    }

    public ResponseHeaderType getResponseHeader() {
        return ResponseHeader;
    }

    public void setResponseHeader(ResponseHeaderType ResponseHeader) {
        this.ResponseHeader = ResponseHeader;
    }
}
