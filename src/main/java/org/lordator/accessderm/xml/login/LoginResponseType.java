/*
 * Another login reply shape, built from a response header, profile data, dashboard data and a
 * reserved block. It stores the four parts and hands them back unchanged, with nothing derived or
 * validated.
 */
package org.lordator.accessderm.xml.login;

import org.lordator.accessderm.xml.common.ReservedDataType;
import org.lordator.accessderm.xml.common.RespHeaderType;
import org.lordator.accessderm.xml.common.UserDashboardType;
import org.lordator.accessderm.xml.common.UserProfileData;

public class LoginResponseType {

    RespHeaderType RespHeader;
    /**
     * The field is named UserProfile but typed UserProfileData; getUserProfile reads it and
     * setUserProfileData writes it.
     */
    UserProfileData UserProfile;
    /**
     * This field is reached through getUserDashboardData and setUserDashboardData, whose names
     * differ from the field name.
     */
    UserDashboardType UserDashboard;
    ReservedDataType Reserved;


    public LoginResponseType() {
        super();
    }

    /**
     * The userDashboardData argument fills the UserDashboard field, and any argument may be null.
     */
    public LoginResponseType(RespHeaderType respHeader, UserProfileData userProfile,
                             UserDashboardType userDashboardData, ReservedDataType reserved) {
        super();
        RespHeader = respHeader;
        UserProfile = userProfile;
        UserDashboard = userDashboardData;
        Reserved = reserved;
    }

    public RespHeaderType getRespHeader() {
        return RespHeader;
    }

    public void setRespHeader(RespHeaderType RespHeader) {
        this.RespHeader = RespHeader;
    }

    public UserProfileData getUserProfile() {
        return UserProfile;
    }

    public void setUserProfileData(UserProfileData UserProfile) {
        this.UserProfile = UserProfile;
    }

    public UserDashboardType getUserDashboardData() {
        return UserDashboard;
    }

    public void setUserDashboardData(UserDashboardType userDashboardData) {
        UserDashboard = userDashboardData;
    }

    public ReservedDataType getReserved() {
        return Reserved;
    }

    public void setReserved(ReservedDataType Reserved) {
        this.Reserved = Reserved;
    }
}
