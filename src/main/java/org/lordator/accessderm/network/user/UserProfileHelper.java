package org.lordator.accessderm.network.user;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;

import org.lordator.accessderm.network.VignetHttpHelper;

/**
 * Serialises the given UserProfileRequest with a plain DomDriver, so no element names are listed
 * for CDATA handling.
 */
public class UserProfileHelper extends VignetHttpHelper {

	private UserProfileRequest userProfileRequest;
	private IUserProfileResponse mResponseListener;

	/**
	 * This helper class helps in fetching user profile information. 
	 * @param userProfileRequest is the request object serialized and sent to the service
	 */
	public UserProfileHelper(UserProfileRequest userProfileRequest, IUserProfileResponse responseListener) {	
		
		this.userProfileRequest = userProfileRequest;
		this.mResponseListener = responseListener;
	}
	@Override
	public void OnResponseReceived(String resMessage, String data) {
		mResponseListener.onUserProfileResponse(resMessage,  data);		
	}

	@Override
	public String getVignetXML() {
	
		XStream xStream = new XStream(new DomDriver());
        // The alias makes the root element UserProfileRequest instead of the full class name.
        xStream.alias("UserProfileRequest",UserProfileRequest.class);
        
        return xStream.toXML(userProfileRequest);
	}

}
