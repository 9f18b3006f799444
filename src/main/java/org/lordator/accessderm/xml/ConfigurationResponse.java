/*
 * Holds a configuration reply with a getter and setter for each field: a version string, a list of
 * Param case fields, a files-per-case count and the supported file types (both kept as Strings),
 * an upgrade flag and a user message.
 */
package org.lordator.accessderm.xml;

import java.util.List;

public class ConfigurationResponse
{
	private String ConfigVersion;
	private List<Param> CaseFields;
	/**
	 * Kept as a String, so a caller needing a number must parse it, for example "3" to 3, and
	 * handle null or bad text.
	 */
	private String NumFilesPerCase;
	private String SupportedFileTypes;
	/**
	 * A primitive boolean, so it reads false when the object is built with the empty constructor.
	 */
	private boolean ForceUpgrade;
	private String UserMessage;

	public ConfigurationResponse()
	{
	}

	public ConfigurationResponse(String configVersion,
			List<Param> caseFields, String numFilesPerCase, String supportedFileTypes, boolean forceUpgrade, String userMessage)
	{
		ConfigVersion = configVersion;		
		CaseFields = caseFields;
		NumFilesPerCase = numFilesPerCase;
		SupportedFileTypes = supportedFileTypes;
		ForceUpgrade = forceUpgrade;
		UserMessage = userMessage;
	}

	public String getConfigVersion() {
		return ConfigVersion;
	}

	public void setConfigVersion(String configVersion) {
		ConfigVersion = configVersion;
	}
	
	public List<Param> getCaseFields() {
		return CaseFields;
	}

	public void setCaseFields(List<Param> caseFields) {
		CaseFields = caseFields;
	}	
	
	public String getNumFilesPerCase() {
		return NumFilesPerCase;
	}

	public void setNumFilesPerCase(String numFilesPerCase) {
		NumFilesPerCase = numFilesPerCase;
	}

	public String getSupportedFileTypes() {
		return SupportedFileTypes;
	}

	public void setSupportedFileTypes(String supportedFileTypes) {
		SupportedFileTypes = supportedFileTypes;
	}

	public boolean isForceUpgrade() {
		return ForceUpgrade;
	}

	public void setForceUpgrade(boolean forceUpgrade) {
		ForceUpgrade = forceUpgrade;
	}

	public String getUserMessage() {
		return UserMessage;
	}

	public void setUserMessage(String userMessage) {
		UserMessage = userMessage;
	}

}
