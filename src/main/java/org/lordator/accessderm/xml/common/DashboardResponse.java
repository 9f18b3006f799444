/*
 * Wraps one UserDashboardType from this package. The accessors are named UserDashboardData, while
 * the field is named UserDashboard.
 */
package org.lordator.accessderm.xml.common;

public class DashboardResponse {

	UserDashboardType UserDashboard;

	public void setUserDashboardData(UserDashboardType userDashboardData) {
		UserDashboard = userDashboardData;
	}
	
	public UserDashboardType getUserDashboardData() {
		return UserDashboard;
	}

}
