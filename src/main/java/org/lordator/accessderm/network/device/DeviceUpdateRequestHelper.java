/*
 * Serializes a held DeviceUpdateRequest to XML for the inherited HTTP flow and passes the server's
 * reply to an IResponseDeviceUpdateRequest listener. The request object and listener are fixed at
 * construction. getVignetXML builds the body again on each call, and OnResponseReceived forwards
 * both reply strings unchanged.
 */
package org.lordator.accessderm.network.device;

import com.thoughtworks.xstream.XStream;

import java.util.ArrayList;
import java.util.List;

import org.lordator.accessderm.network.CDATADomDriver;
import org.lordator.accessderm.network.VignetHttpHelper;
import org.lordator.accessderm.xml.device.DeviceUpdateRequest;

public class DeviceUpdateRequestHelper extends
		VignetHttpHelper {

	private DeviceUpdateRequest devUpdateRequest;
	private IResponseDeviceUpdateRequest mResponseListener;
	
	
	public DeviceUpdateRequestHelper(DeviceUpdateRequest devUpdateRequest, IResponseDeviceUpdateRequest responseListener) {
		this.devUpdateRequest = devUpdateRequest;
		this.mResponseListener = responseListener;
	}
	@Override
	public void OnResponseReceived(String resMessage, String data) {
		mResponseListener.onDeviceUpdateResponseReceived(resMessage, data);
	}

	@Override
	public String getVignetXML() {
		// Only AppToken, DeviceTimezone and GCMDeviceId are listed for CDATADomDriver.
		List<String> cDataFields = new ArrayList<String>();
		cDataFields.add("AppToken");
		cDataFields.add("DeviceTimezone");
		cDataFields.add("GCMDeviceId");
		XStream xstream = new XStream(new CDATADomDriver(cDataFields));
		// Without this alias XStream would name the root element after the fully qualified class
		// name.
		xstream.alias("DeviceUpdateRequest",DeviceUpdateRequest.class);
		String deviceUpdateXml = xstream.toXML(devUpdateRequest);
		return deviceUpdateXml;
	}

}
