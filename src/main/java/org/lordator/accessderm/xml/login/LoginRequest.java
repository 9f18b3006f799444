package org.lordator.accessderm.xml.login;

/**
 * Login credentials; the password is the MD5 hex digest. Reserved1 and Reserved2 are sent empty.
 */
public class LoginRequest {

	private String UserName;
	private String Password;
	private String AppToken;
	private String Reserved1;
	private String Reserved2;
	private String DeviceTimezone;

	/**
	 * All six are Strings, so the order must be kept.
	 */
	public LoginRequest(String userName, String password, String appToken, String reserved1,
			String reserved2, String deviceTimezone) {
		UserName = userName;
		Password = password;
		AppToken = appToken;
		Reserved1 = reserved1;
		Reserved2 = reserved2;
		DeviceTimezone = deviceTimezone;
	}
}
