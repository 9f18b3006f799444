package org.lordator.accessderm.xml.common;

/**
 * Header type of the older response classes; carries no data read by the app.
 */
public class RespHeaderType {
}
