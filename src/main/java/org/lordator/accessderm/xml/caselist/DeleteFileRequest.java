package org.lordator.accessderm.xml.caselist;

/**
 * Names one file of one case to delete on the server.
 */
public class DeleteFileRequest {

	private String CaseID;
	private String FileName;

	public DeleteFileRequest(String caseID, String fileName) {
		CaseID = caseID;
		FileName = fileName;
	}
}
