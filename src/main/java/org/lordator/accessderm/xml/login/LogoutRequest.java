/*
 * A request type with no fields, so an instance carries nothing beyond its type.
 */
package org.lordator.accessderm.xml.login;

public class LogoutRequest {
    public LogoutRequest() {}
}
