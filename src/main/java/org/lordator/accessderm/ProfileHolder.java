/*
 * Keeps one shared ProfileHolder, created on the first getInstance call, whose user profile stays
 * null until setUserProfile stores one; OptionsActivity and ProfileScreen both read it from here.
 */
package org.lordator.accessderm;

import org.lordator.accessderm.xml.common.UserProfile;

public class ProfileHolder {

	private static ProfileHolder profileHolder;
	private UserProfile userProfile;

	private ProfileHolder(){
	}
	
	public static ProfileHolder getInstance(){
		
		if(profileHolder == null){
			profileHolder = new ProfileHolder();
		}
		return profileHolder;
	}
	
	public UserProfile getUserProfile() {
		return userProfile;
	}
	public void setUserProfile(UserProfile userProfile) {
		this.userProfile = userProfile;
	}
}
