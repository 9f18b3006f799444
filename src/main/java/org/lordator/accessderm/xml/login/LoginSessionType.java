/*
 * Gathers a login attempt's inputs: a request header, user id, password, application token and a
 * reserved block. Values are kept exactly as given, with no trimming, encoding or checks, and the
 * password stays in the object as a plain String until it is replaced.
 */
package org.lordator.accessderm.xml.login;

import org.lordator.accessderm.xml.common.ReqHeaderType;
import org.lordator.accessderm.xml.common.ReservedDataType;

public class LoginSessionType {

    /**
     * Unlike the other fields this one is lower-case, and it is exposed as getReqHeader and
     * setReqHeader.
     */
    ReqHeaderType reqHeaderType;
    String UserId;
    String Password;
    String AppToken;
    ReservedDataType Reserved;

    /**
     * Every getter returns null until its setter has run.
     */
    public LoginSessionType() {}

    public LoginSessionType(ReqHeaderType reqHeaderType, String userId, String password,
                            String appToken, ReservedDataType reserved) {
        super();
        this.reqHeaderType = reqHeaderType;
        UserId = userId;
        Password = password;
        AppToken = appToken;
        Reserved = reserved;
    }

    public ReqHeaderType getReqHeader() {
        return reqHeaderType;
    }

    public void setReqHeader(ReqHeaderType reqHeaderType) {
        this.reqHeaderType = reqHeaderType;
    }

    public String getUserId() {
        return this.UserId;
    }

    public void setUserId(String UserId) {
        this.UserId = UserId;
    }

    public String getPassword() {
        return this.Password;
    }

    public void setPassword(String Password) {
        this.Password = Password;
    }

    public String getAppToken() {
        return AppToken;
    }

    public void setAppToken(String AppToken) {
        this.AppToken = AppToken;
    }

    public ReservedDataType getReserved() {
        return Reserved;
    }

    public void setReserved(ReservedDataType Reserved) {
        this.Reserved = Reserved;
    }
}
