/*
 * Carries the two strings that identify one image to delete: a case identifier and an image name.
 * Neither value is checked, so null or empty strings pass through unchanged.
 */
package org.lordator.accessderm.xml.image;

public class ImageDeleteRequest {
    private String CaseID;
    private String ImageName;

    public ImageDeleteRequest() {}

    public ImageDeleteRequest(String caseID, String imageName) {
        super();
        this.CaseID = caseID;
        this.ImageName = imageName;
    }

    public void setImageName(String ImageName) {
        this.ImageName = ImageName;
    }

    public String getImageName() {
        return ImageName;
    }

    public void setCaseID(String CaseID) {
        this.CaseID = CaseID;
    }

    public String getCaseID() {
        return CaseID;
    }
}
