package org.lordator.accessderm.xml;

/**
 * One choice of a field, read from an option element.
 */
public class FieldOptions {

	private int id;
	private String value;

	public int getId() {
		return id;
	}

	public String getValue() {
		return value;
	}
}
