/*
 * Holds the list of dashboard items, which starts as an empty ArrayList.
 */
package org.lordator.accessderm.xml.common;

import java.util.ArrayList;
import java.util.List;

public class UserDashboardType {
	
	private List<DashboardItem> DashboardItems;
	
	public UserDashboardType() {
		DashboardItems = new ArrayList<DashboardItem>();
	}
	
	public void setDashboardItems (List<DashboardItem> items) {
		 this.DashboardItems = items;
	 }
	
	 /**
	  * Returns the stored list itself, so changes a caller makes to it show up in this object.
	  */
	 public List<DashboardItem> getDashboardItems () {
		 return this.DashboardItems;
	 }
}
