/*
 * Holds a user's ID, name and type, a list of response parameters, a timestamp string and a draft
 * flag. Each value has a getter and a setter.
 */
package org.lordator.accessderm.network.caselist;

import java.util.List;

import org.lordator.accessderm.xml.Param;

public class CaseAnalysis {

	/**
	 * Neither constructor sets it, so it stays false until setIsDraft is called.
	 */
	private boolean IsDraft;
	private String UserID;
	private String UserName;
	private String UserType;
	private List<Param> DermResponse;
	private String TimeStamp;

	/**
	 * Leaves every field null or false, to be filled by the setters.
	 */
	public CaseAnalysis() {

	}

	public CaseAnalysis(String userID, String userName, String userType,
			List<Param> dermResponse, String timeStamp) {
		UserID = userID;
		UserName = userName;
		UserType = userType;
		// The list is stored as given, so later changes made through the caller's reference show
		// through getDermResponse.
		DermResponse = dermResponse;
		TimeStamp = timeStamp;
	}

	public boolean isIsDraft() {
		return IsDraft;
	}

	public void setIsDraft(boolean isDraft) {
		IsDraft = isDraft;
	}

	public String getUserID() {
		return UserID;
	}

	public void setUserID(String userID) {
		UserID = userID;
	}

	public String getUserName() {
		return UserName;
	}

	public void setUserName(String userName) {
		UserName = userName;
	}

	public String getUserType() {
		return UserType;
	}

	public void setUserType(String userType) {
		UserType = userType;
	}

	public List<Param> getDermResponse() {
		return DermResponse;
	}

	public void setDermResponse(List<Param> dermResponse) {
		DermResponse = dermResponse;
	}

	public String getTimeStamp() {
		return TimeStamp;
	}

	public void setTimeStamp(String timeStamp) {
		TimeStamp = timeStamp;
	}

}
