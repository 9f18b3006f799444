/*
 * Carries the three strings of a configuration request, a config version, an app token and a
 * language, with plain accessors.
 */
package org.lordator.accessderm.xml;

public class ConfigurationRequest
{
	private String ConfigVersion;
	private String AppToken;
	private String language;
	
	public ConfigurationRequest()
	{
		
	}		
	/**
	 * Order is version, token, language. All are Strings, so a mix-up compiles silently.
	 */
	public ConfigurationRequest(String configVersion, String appToken, String language)
	{
		this.ConfigVersion = configVersion;
		this.AppToken = appToken;
		this.language = language;
	}
	
	public String getConfigVersion() {
		return ConfigVersion;
	}
	public void setConfigVersion(String configVersion) {
		ConfigVersion = configVersion;
	}
	
	public String getAppToken() {
		return AppToken;
	}
	public void setAppToken(String appToken) {
		AppToken = appToken;
	}	
	
	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}
	
}
