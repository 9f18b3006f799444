/*
 * Collects everything returned about one case: the response header, its ID and state, a lock flag,
 * two status messages, a working ID, detail parameters, attached files, creator data, the creation
 * time, a response history, an update list and forum comments. The full constructor assigns each
 * argument to its field in parameter order. The no-argument constructor leaves every reference
 * null, locked false and CreatorID zero. Nothing is copied or validated, so the lists are shared
 * with whoever supplied them.
 */
package org.lordator.accessderm.xml.caselist;

import java.util.List;

import org.lordator.accessderm.xml.CaseUpdate;
import org.lordator.accessderm.xml.Param;
import org.lordator.accessderm.xml.common.ResponseHeaderType;

public class CaseDetailsResponse {
	private ResponseHeaderType ResponseHeader;
	
	private String CaseID;
	
	private	String CaseState;
	
	/**
	 * Unlike the other fields, this name starts in lower case; its accessors are isLocked and
	 * setLocked, the boolean bean form.
	 */
	private boolean locked;
	
	private String PCPStatusMessage;
	
	private String DermStatusMessage;
    
    /**
     * Held as a String, while CreatorID is an int.
     */
    private String WorkingDermID;
    
    private List<Param> CaseDetails;
    
    private List<FileNode> Files;
    
    /**
     * Zero when unset, so an unset value and an ID of 0 look the same.
     */
    private int CreatorID;

    private String CreatorName;
    
    /**
     * The creation time is kept as text, and no date parsing happens here.
     */
    private String CreateTime;
    
    /**
     * This field shares its name with its type; in an assignment such as the one in the
     * constructor, the plain name resolves to the field.
     */
    private ResponseHistory ResponseHistory;
    
	private List<CaseUpdate> UpdateHistory;
    
	private String ForumComments;
	
	
	
    public CaseDetailsResponse () {
    	
    }
    
    /**
     * Takes fifteen parameters; several adjacent Strings, such as pCPStatusMessage,
     * dermStatusMessage and workingDermID, can be swapped without a compile error, so check the
     * argument order at each call site.
     */
    public CaseDetailsResponse(ResponseHeaderType responseHeader,
			String caseID, String caseState, boolean locked,
			String pCPStatusMessage, String dermStatusMessage,
			String workingDermID, List<Param> caseDetails,
			List<FileNode> files, int creatorID, String creatorName,
			String createTime, ResponseHistory responseHistory,
			List<CaseUpdate> updateHistory, String forumComments) {
		// Calls only Object's constructor and has no other effect.
		super();
		ResponseHeader = responseHeader;
		CaseID = caseID;
		CaseState = caseState;
		this.locked = locked;
		PCPStatusMessage = pCPStatusMessage;
		DermStatusMessage = dermStatusMessage;
		WorkingDermID = workingDermID;
		CaseDetails = caseDetails;
		Files = files;
		CreatorID = creatorID;
		CreatorName = creatorName;
		CreateTime = createTime;
		ResponseHistory = responseHistory;
		UpdateHistory = updateHistory;
		ForumComments = forumComments;
	}
	public ResponseHeaderType getResponseHeader() {
		return ResponseHeader;
	}
	public void setResponseHeader(ResponseHeaderType responseHeader) {
		ResponseHeader = responseHeader;
	}
	public String getCaseID() {
		return CaseID;
	}
	public void setCaseID(String caseID) {
		CaseID = caseID;
	}
	public String getCaseState() {
		return CaseState;
	}
	public void setCaseState(String caseState) {
		CaseState = caseState;
	}
	public boolean isLocked() {
		return locked;
	}
	public void setLocked(boolean locked) {
		this.locked = locked;
	}
	public String getPCPStatusMessage() {
		return PCPStatusMessage;
	}
	public void setPCPStatusMessage(String pCPStatusMessage) {
		PCPStatusMessage = pCPStatusMessage;
	}
	public String getDermStatusMessage() {
		return DermStatusMessage;
	}
	public void setDermStatusMessage(String dermStatusMessage) {
		DermStatusMessage = dermStatusMessage;
	}
	public String getWorkingDermID() {
		return WorkingDermID;
	}
	public void setWorkingDermID(String workingDermID) {
		WorkingDermID = workingDermID;
	}
	public List<Param> getCaseDetails() {
		return CaseDetails;
	}
	public void setCaseDetails(List<Param> caseDetails) {
		CaseDetails = caseDetails;
	}
	public List<FileNode> getFiles() {
		return Files;
	}
	public void setFiles(List<FileNode> files) {
		Files = files;
	}
	public int getCreatorID() {
		return CreatorID;
	}
	public void setCreatorID(int creatorID) {
		CreatorID = creatorID;
	}
	public String getCreatorName() {
		return CreatorName;
	}
	public void setCreatorName(String creatorName) {
		CreatorName = creatorName;
	}
	public String getCreateTime() {
		return CreateTime;
	}
	public void setCreateTime(String createTime) {
		CreateTime = createTime;
	}
	public ResponseHistory getResponseHistory() {
		return ResponseHistory;
	}
	public void setResponseHistory(ResponseHistory responseHistory) {
		ResponseHistory = responseHistory;
	}
	public List<CaseUpdate> getUpdateHistory() {
		return UpdateHistory;
	}
	public void setUpdateHistory(List<CaseUpdate> updateHistory) {
		UpdateHistory = updateHistory;
	}
	public String getForumComments() {
		return ForumComments;
	}
	public void setForumComments(String forumComments) {
		ForumComments = forumComments;
	}
	
	
}
