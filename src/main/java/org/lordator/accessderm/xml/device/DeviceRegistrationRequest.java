package org.lordator.accessderm.xml.device;

import org.lordator.accessderm.xml.common.DeviceTypes;

/**
 * First-run registration of this device. Reserved1 and Reserved2 are sent empty.
 */
public class DeviceRegistrationRequest {

	private String DeviceId;
	private String Manufacturer;
	private String Model;
	private DeviceTypes DeviceType;
	private String OSName;
	private String OSVersion;
	private String AppName;
	private String AppVersion;
	private String APILevel;
	private String Reserved1;
	private String Reserved2;
	private String GCMDeviceId;

	/**
	 * Apart from the device type all arguments are Strings, so the order must be kept.
	 */
	public DeviceRegistrationRequest(String deviceId, String manufacturer, String model,
			DeviceTypes deviceType, String osName, String osVersion, String appName,
			String appVersion, String apiLevel, String reserved1, String reserved2,
			String gcmDeviceId) {
		DeviceId = deviceId;
		Manufacturer = manufacturer;
		Model = model;
		DeviceType = deviceType;
		OSName = osName;
		OSVersion = osVersion;
		AppName = appName;
		AppVersion = appVersion;
		APILevel = apiLevel;
		Reserved1 = reserved1;
		Reserved2 = reserved2;
		GCMDeviceId = gcmDeviceId;
	}
}
