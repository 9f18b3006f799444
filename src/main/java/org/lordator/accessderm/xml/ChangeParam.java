package org.lordator.accessderm.xml;

/**
 * One changed answer in an update-history entry. Options are ids joined by commas.
 */
public class ChangeParam {

	private String id;
	private String oldValue;
	private String newValue;
	private String oldOptions;
	private String newOptions;

	public String getId() {
		return id;
	}

	public String getOldValue() {
		return oldValue;
	}

	public String getNewValue() {
		return newValue;
	}

	public String getOldOptions() {
		return oldOptions;
	}

	public String getNewOptions() {
		return newOptions;
	}
}
