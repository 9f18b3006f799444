/*
 * Request type for a dashboard call; it declares no fields or methods.
 */
package org.lordator.accessderm.xml.common;

public class DashboardRequest {
}
