package org.lordator.accessderm.xml;

/**
 * One question of the case or answer form, and its filled value. Field names are the element
 * names; requests alias id to ID.
 */
public class Param {

	private int id;
	private FieldType type;
	private String displayString;
	private String displayOrder;
	private int formID;
	private boolean isRequirement;
	private String value;
	private String additional_description;

	public int getId() {
		return id;
	}

	public FieldType getType() {
		return type;
	}

	public String getDisplayString() {
		return displayString;
	}

	public String getDisplayOrder() {
		return displayOrder;
	}

	public int getFormID() {
		return formID;
	}

	public boolean isRequirement() {
		return isRequirement;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getAdditional_description() {
		return additional_description;
	}

	public void setAdditional_description(String additional_description) {
		this.additional_description = additional_description;
	}
}
