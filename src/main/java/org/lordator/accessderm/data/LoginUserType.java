/*
 * Lists the three kinds of user that can log in.
 */
package org.lordator.accessderm.data;

public enum LoginUserType {
	PCP, DERMAT, RESIDENT
}
