/*
 * Plain device-kind constants with no wire text attached.
 */
package org.lordator.accessderm.xml.common;

public enum DeviceTypes {

	Mobile,
	Tablet,
	PC,
	Other;
}
