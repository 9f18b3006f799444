/*
 * Callback for a delete-file result, which passes a message string and a data string.
 */
package org.lordator.accessderm.xml.caselist;

public interface IResponseDeleteFile {
	
	public void onDeleteFileResponse (String resMessage, String data);

}
