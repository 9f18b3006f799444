/*
 * Holds one case image record as a plain serializable bean: caption, two file names, upload flag,
 * case title, status, submitter name, submit time, temporary case ID, display order and case
 * action. DatabaseHandler copies these fields to and from a caseImages row, and BitmapDataHolder
 * keeps such records in an ordered list.
 */
package org.lordator.accessderm.data;

import java.io.Serializable;

public class BitmapData implements Serializable{
	private String caseTitle;
	private String status;
	private String pcpName;
	private String caption;
	/**
	 * Returned by getServerFileName; DatabaseHandler never stores it.
	 */
	private String sfileName;
	/**
	 * Returned by getLocalFileName; DatabaseHandler saves this one as the image path column and
	 * matches deletes and updates against it.
	 */
	private String mfileName;
	private boolean isUpload;
	private String submitTime;
	private String tempCaseId;
	private int displayOrder;
	private int caseAction;
	
	public int getCaseAction() {
		return caseAction;
	}
	public void setCaseAction(int caseAction) {
		this.caseAction = caseAction;
	}
	public BitmapData(){
		
	}
	/**
	 * Leaves title, status, submitter, submit time and temporary case ID null and both integers 0;
	 * DatabaseHandler writes each field as it stands, so set them before inserting.
	 */
	public BitmapData(String caption, String sfileName,	String mfileName, boolean isUpload) {
		super();
		this.caption = caption;
		this.sfileName = sfileName;
		this.mfileName = mfileName;
		this.isUpload = isUpload;		
	}
	
	public String getCaseTitle() {
		return caseTitle;
	}
	public void setCaseTitle(String caseTitle) {
		this.caseTitle = caseTitle;
	}
	
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	
	public String getPcpName() {
		return pcpName;
	}
	public void setPcpName(String pcpName) {
		this.pcpName = pcpName;
	}
	
	public String getCaption() {
		return caption;
	}
	public void setCaption(String caption) {
		this.caption = caption;
	}
	public String getLocalFileName() {
		return mfileName;
	}
	public void setLocalFileName(String fileName) {
		this.mfileName = fileName;
	}
	public String getServerFileName() {
		return sfileName;
	}
	public void setServerFileName(String fileName) {
		this.sfileName = fileName;
	}
	public boolean isUpload() {
		return isUpload;
	}
	public void setUpload(boolean isUpload) {
		this.isUpload = isUpload;
	}
	public String getSubmitTime() {
		return submitTime;
	}
	public void setSubmitTime(String submitTime) {
		this.submitTime = submitTime;
	}
	public String getTempCaseId() {
		return tempCaseId;
	}
	public void setTempCaseId(String tempCaseId) {
		this.tempCaseId = tempCaseId;
	}
	public int getDisplayOrder() {
		return displayOrder;
	}
	public void setDisplayOrder(int displayOrder) {
		this.displayOrder = displayOrder;
	}
}
