package org.lordator.accessderm.xml.common;

import java.io.Serializable;

/**
 * A user's profile as the server sends it. Serializable so it can be put in a Bundle.
 */
public class UserProfile implements Serializable {

	private static final long serialVersionUID = 1L;

	private String ID;
	private UserTypes UserType;
	private String Role;
	private String FirstName;
	private String LastName;
	private String Email;
	private String Phone;
	private String Group;

	public String getID() {
		return ID;
	}

	public UserTypes getType() {
		return UserType;
	}

	public String getRole() {
		return Role;
	}

	public String getFirstName() {
		return FirstName;
	}

	public String getLastName() {
		return LastName;
	}

	public String getEmail() {
		return Email;
	}

	public String getPhone() {
		return Phone;
	}

	public String getGroup() {
		return Group;
	}
}
