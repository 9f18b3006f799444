/*
 * Pairs a response header with an image list for an image deletion reply. The fields are
 * package-private, so classes in this package can read or write them directly without going
 * through the accessors.
 */
package org.lordator.accessderm.xml.image;

import org.lordator.accessderm.xml.ImageListType;
import org.lordator.accessderm.xml.common.RespHeaderType;

public class ImageDeleteResponse {
    RespHeaderType RespHeader;
    ImageListType ImageList;

    /**
     * The no-argument constructor leaves both fields null until the setters run.
     */
    public ImageDeleteResponse() {
        super();
    }

    public ImageDeleteResponse(RespHeaderType respHeader, ImageListType imageList) {
        super();
        RespHeader = respHeader;
        ImageList = imageList;
    }

    public RespHeaderType getRespHeader() {
        return RespHeader;
    }

    public void setRespHeader(RespHeaderType RespHeader) {
        this.RespHeader = RespHeader;
    }

    public ImageListType getImageList() {
        return ImageList;
    }

    public void setImageList(ImageListType ImageList) {
        this.ImageList = ImageList;
    }

}
