/*
 * Carries an app token, a device time zone and a GCM device id as plain strings, all null after
 * the no-arg constructor. No format is checked for any of them.
 */
package org.lordator.accessderm.xml.device;

public class DeviceUpdateRequest {
	
	private String AppToken;
	private String DeviceTimezone;
	private String GCMDeviceId;
	
	public DeviceUpdateRequest() {
		super();
	}
	
	public DeviceUpdateRequest(String appToken, String deviceTimezone, String gcmDeviceId) {
		super();
		this.AppToken = appToken;
		this.DeviceTimezone = deviceTimezone;
		this.GCMDeviceId = gcmDeviceId;
	}

	public String getAppToken() {
		return AppToken;
	}

	public void setAppToken(String appToken) {
		AppToken = appToken;
	}

	public String getDeviceTimezone() {
		return DeviceTimezone;
	}

	public void setDeviceTimezone(String deviceTimezone) {
		DeviceTimezone = deviceTimezone;
	}

	public String getGCMDeviceId() {
		return GCMDeviceId;
	}

	/**
	 * The parameter is spelled gCMDeviceId, but it still assigns the GCMDeviceId field.
	 */
	public void setGCMDeviceId(String gCMDeviceId) {
		GCMDeviceId = gCMDeviceId;
	}
	
	
	

}
