package org.lordator.accessderm.xml.common;

/**
 * Profile type of the older response classes; carries no data read by the app.
 */
public class UserData {
}
