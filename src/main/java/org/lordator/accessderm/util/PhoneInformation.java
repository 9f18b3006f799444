/*
 * Exposes device build facts as static fields captured once at class load, and fetches the
 * telephony device ID from the system TelephonyManager for a given context.
 */
package org.lordator.accessderm.util;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

public class PhoneInformation {

	/**
	 * VERSION.SDK is a String, so it is parsed here.
	 */
	public static final Integer API_LEVEL 				= Integer.valueOf(Build.VERSION.SDK);
	public static final String ANDROID_VERSION 			= Build.VERSION.RELEASE;
	
    public static final String MANUFACTURER				= Build.MANUFACTURER;
    public static final String MODEL					= Build.MODEL;
	
	public static String getUniqueIdentifier(Context context) {
		final TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		
		return telephonyManager.getDeviceId();
	}
}
