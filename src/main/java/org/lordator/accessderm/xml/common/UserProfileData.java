package org.lordator.accessderm.xml.common;

/**
 * Profile type of LoginResponseType; carries no data read by the app.
 */
public class UserProfileData {
}
