/*
 * Plain user-role constants; unlike UserAccountTypes, they carry no wire text.
 */
package org.lordator.accessderm.xml.common;

public enum UserTypes {

	 PCP,
	 Resident,
	 Dermatologist,
	 Other;
}
