/*
 * Receives ImageUploaderHelper's status message and reply body, both unchanged.
 */
package org.lordator.accessderm.network.caselist;

public interface IResponseUploadImage {
	public void onResponseUploadImage(String resMessage, String data);
}
