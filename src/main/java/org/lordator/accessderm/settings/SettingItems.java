/*
 * Names two settings keys, FIRST_INSTALL and APP_TOKEN, with no attached values.
 */
package org.lordator.accessderm.settings;

public enum SettingItems { 
	FIRST_INSTALL,
	APP_TOKEN;
}
