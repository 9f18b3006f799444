/*
 * Wraps a list of image nodes; the no-argument constructor starts with an empty list, while the
 * other constructor and the setter keep the given reference, null included.
 */
package org.lordator.accessderm.xml;

import java.util.ArrayList;
import java.util.List;

public class ImageListType {

	List<ImageNodeType> ImageData = new ArrayList<>();
	
	public ImageListType() {
	}	
	
	public ImageListType(List<ImageNodeType> imageData) {
		ImageData = imageData;
	}
	
	
	public List<ImageNodeType> getImageData() {
		return ImageData;
	}

	public void setImageData(List<ImageNodeType> imageData) {
		ImageData = imageData;
	}
}
