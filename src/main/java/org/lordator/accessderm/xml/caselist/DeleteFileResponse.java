/*
 * Returns a response header together with a case ID and a list of file nodes. The list is held by
 * reference, not copied, and every field is null after the no-argument constructor.
 */
package org.lordator.accessderm.xml.caselist;

import java.util.List;

import org.lordator.accessderm.xml.common.ResponseHeaderType;

public class DeleteFileResponse {

	private ResponseHeaderType ResponseHeader;
	
	private String CaseID;
	
	private List<FileNode> Files;
	
	 public DeleteFileResponse () {
	    	
	    }

	public DeleteFileResponse(ResponseHeaderType responseHeader, String caseID,
			List<FileNode> files) {
		// Calls only Object's constructor before the three assignments.
		super();
		ResponseHeader = responseHeader;
		CaseID = caseID;
		Files = files;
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

	public List<FileNode> getFiles() {
		return Files;
	}

	public void setFiles(List<FileNode> files) {
		Files = files;
	}
	
}
