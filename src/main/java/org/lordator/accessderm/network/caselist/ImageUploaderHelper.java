package org.lordator.accessderm.network.caselist;

import org.lordator.accessderm.network.VignetHttpHelper;

public class ImageUploaderHelper extends VignetHttpHelper{

	IResponseUploadImage mListner;
	public ImageUploaderHelper(IResponseUploadImage mListner) {
		this.mListner = mListner;
	}
	/**
	 * No XML body is built here; the reply goes straight to the listener.
	 */
	@Override
	public String getVignetXML() {
		return null;
	}

	@Override
	public void OnResponseReceived(String resMessage, String data) {
		mListner.onResponseUploadImage(resMessage, data);
	}

}
