/*
 * Sends a DeleteFileRequest built by the caller, serialized through CDATADomDriver, and forwards
 * the raw reply to an IResponseDeleteFile listener.
 */
package org.lordator.accessderm.network.caselist;

import com.thoughtworks.xstream.XStream;

import java.util.ArrayList;
import java.util.List;

import org.lordator.accessderm.network.CDATADomDriver;
import org.lordator.accessderm.network.VignetHttpHelper;
import org.lordator.accessderm.xml.caselist.DeleteFileRequest;
import org.lordator.accessderm.xml.caselist.IResponseDeleteFile;

public class DeleteFileHelper extends VignetHttpHelper {
	private DeleteFileRequest deleteFileRequest;
	private IResponseDeleteFile mResponseListener;

	public DeleteFileHelper(DeleteFileRequest deleteFileRequest,
			IResponseDeleteFile responseListener) {
		this.deleteFileRequest = deleteFileRequest;
		mResponseListener = responseListener;
	}

	@Override
	public void OnResponseReceived(String resMessage, String data) {
		// Status line and body pass through unparsed.
		mResponseListener.onDeleteFileResponse(resMessage, data);
	}

	@Override
	public String getVignetXML() {
		// The element names CaseID and FileName go to CDATADomDriver, which decides how their
		// values are written; call() still turns any &lt; or &gt; in the result back into brackets
		// before sending.
		List<String> cDataFields = new ArrayList<String>();
		cDataFields.add("CaseID");
		cDataFields.add("FileName");
		XStream xstream = new XStream(new CDATADomDriver(cDataFields));
		xstream.alias("DeleteFileRequest", DeleteFileRequest.class);
		String requestXML = xstream.toXML(deleteFileRequest);
		return requestXML;
	}

}
