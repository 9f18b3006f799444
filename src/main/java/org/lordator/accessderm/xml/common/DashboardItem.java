package org.lordator.accessderm.xml.common;

/**
 * Element type of UserDashboardType; carries no data read by the app.
 */
public class DashboardItem {
}
