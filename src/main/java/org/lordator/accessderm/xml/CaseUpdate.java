/*
 * Records one update to a case: who made it, a description, a timestamp and a list of ChangeParam
 * entries, all stored and returned unchanged.
 */
package org.lordator.accessderm.xml;

import java.util.List;

public class CaseUpdate {
	/**
	 * The UserID
	 */
	 private String UserID;

	 /**
	 * The Username
	 */
	 private String Username;   

	 /**
	 * The UpdateDescription
	 */
	 private String UpdateDescription;
	 
	 /**
	 * The UpdateTimestamp
	 */
	 private String UpdateTimestamp;
	 
	 /**
	 * The List of Parameter changes 
	 */
	 private List<ChangeParam> changeParam;
	 
	 /**
	  * Leaves every field null, including the change list, so getChangeParamList returns null
	  * until it is set.
	  */
	 public CaseUpdate() {
		 
	 }
	 

	/**
	 * Stores the given list reference directly, with no copy.
	 */
	public CaseUpdate(String userID, String username,
			String updateDescription, String updateTimestamp,
			List<ChangeParam> changeParam) {
		super();
		UserID = userID;
		Username = username;
		UpdateDescription = updateDescription;
		UpdateTimestamp = updateTimestamp;
		this.changeParam = changeParam;
	}



	public String getUserID() {
		return UserID;
	}

	public void setUserID(String userID) {
		UserID = userID;
	}

	public String getUsername() {
		return Username;
	}

	public void setUsername(String username) {
		Username = username;
	}

	public String getUpdateDescription() {
		return UpdateDescription;
	}

	public void setUpdateDescription(String updateDescription) {
		UpdateDescription = updateDescription;
	}

	public String getUpdateTimestamp() {
		return UpdateTimestamp;
	}

	public void setUpdateTimestamp(String updateTimestamp) {
		UpdateTimestamp = updateTimestamp;
	}

	/**
	 * Named with a List suffix though the field is changeParam. It returns the stored list itself,
	 * so edits made by the caller alter this update.
	 */
	public List<ChangeParam> getChangeParamList() {
		return changeParam;
	}

	public void setChangeParamList(List<ChangeParam> changeParam) {
		this.changeParam = changeParam;
	}	
}
