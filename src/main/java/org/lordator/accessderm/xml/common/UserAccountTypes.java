/*
 * Maps account kinds to their wire text, read back through value().
 */
package org.lordator.accessderm.xml.common;

public enum UserAccountTypes {
	 PCP("PCP"), 
	 Derm("Derm"), 
	 Resident("Resident"),
	 FR ("FR"),
	 Specialist ("Specialist"),
	 Other("Other");
	
	private final String value;
	private UserAccountTypes(String s) {
		value = s;		
	}
	
	public String value() {
		return value;
	}
	
	/**
	 * Compares the text exactly. Unknown or null text returns Other instead of throwing, unlike
	 * CaseStateData.fromValue.
	 */
	public static UserAccountTypes fromValue(String v) {
		for( UserAccountTypes c : UserAccountTypes.values() ) {
			if( c.value.equals(v) ) {
				return c;
			}
		}
		return Other;
	}
}
