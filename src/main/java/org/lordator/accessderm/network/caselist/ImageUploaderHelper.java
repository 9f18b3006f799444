/*
 * Forwards the status message and reply body unchanged to its IResponseUploadImage listener;
 * getVignetXML returns null, so there is no XML body.
 */
package org.lordator.accessderm.network.caselist;

import org.lordator.accessderm.network.VignetHttpHelper;

public class ImageUploaderHelper extends VignetHttpHelper{

	IResponseUploadImage mListener;
	public ImageUploaderHelper(IResponseUploadImage listener) {
		this.mListener = listener;
	}
	@Override
	public String getVignetXML() {
		return null;
	}

	@Override
	public void OnResponseReceived(String resMessage, String data) {
		mListener.onResponseUploadImage(resMessage, data);
	}

}
