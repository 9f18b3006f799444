/*
 * Holds the result of a login: a response header, the user's profile and a flag saying whether
 * configuration must be updated. It has no logic beyond storage, and each setter replaces the
 * stored reference with whatever it is given.
 */
package org.lordator.accessderm.xml.login;

import org.lordator.accessderm.xml.common.ResponseHeaderType;
import org.lordator.accessderm.xml.common.UserProfile;

public class LoginResponse {
    private ResponseHeaderType ResponseHeader;
    private UserProfile UserProfile;
    /**
     * This is a primitive boolean, so a response built with the no-argument constructor reports
     * false here rather than null.
     */
    private boolean UpdateConfigRequired;

    public LoginResponse() {}

    public LoginResponse(ResponseHeaderType responseHeader, UserProfile userProfile,
                         boolean updateConfigRequired) {
        super();
        ResponseHeader = responseHeader;
        UserProfile = userProfile;
        UpdateConfigRequired = updateConfigRequired;
    }

    public ResponseHeaderType getResponseHeader() {
        return ResponseHeader;
    }

    public void setResponseHeader(ResponseHeaderType ResponseHeader) {
        this.ResponseHeader = ResponseHeader;
    }

    public UserProfile getUserProfile() {
        return UserProfile;
    }

    public void setUserProfile(UserProfile UserProfile) {
        this.UserProfile = UserProfile;
    }

    /**
     * The getter uses the is-prefix convention for booleans, so JavaBeans-style tools see a
     * property named updateConfigRequired.
     */
    public boolean isUpdateConfigRequired() {
        return UpdateConfigRequired;
    }

    public void setUpdateConfigRequired(boolean UpdateConfigRequired) {
        this.UpdateConfigRequired = UpdateConfigRequired;
    }

}
