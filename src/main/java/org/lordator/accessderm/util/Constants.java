/*
 * Holds app-wide constants: message codes, names of XML fields and passed parameters,
 * shared-preference key names, a web timeout and image sizing numbers. Nothing here is computed.
 * The one piece of mutable state is currentClass, a static class reference that starts null and is
 * shared by every caller through its setter and getter.
 */
package org.lordator.accessderm.util;

public final class Constants {
	
	/**
	 * Private and empty, so the class, which is already final, can never be instantiated and every
	 * member is used statically.
	 */
	private Constants() {
	}
	
	/** To distinguish different messages which are being passed around */
	public static final int MSG_CONFIG_REQUEST 	= 123456;
	/**
	 * Messages are told apart only by these int values, so each must differ from the others; 0x800
	 * and 0x1000 are 2048 and 4096.
	 */
	public static final int MSG_INTERNET_COMM 	= 0x800;
	public static final int MSG_LOGOUT 			= 0x1000;

	/** XML related fields name */
	public static final String PARAM_CASE_HISTORY = "dermat_case_history";
	public static final String PARAM_NOTES_FOR_DERM = "notes_for_derm";
	public static final String PARAM_OTHER_NOTES = "other_notes";
	public static final String PARAM_IMG_CAPTION = "case_image_caption";
	public static final String PARAM_THUMB_IMG = "case_thumb_image";
	public static final String PARAM_IMG = "case_image";
	public static final String PARAM_MORE_IMG = "case_more_image";
	public static final String PARAM_SEND_BACK = "send_back";
	public static final String PARAM_CASE_ID = "caseId";
	
	public static final String IS_FLASH = "isFlash";
	public static final String IS_WEB_IMAGE = "isWebImage";
	public static final String IMAGE_PATH = "imagePath";
	
	public static final String PARAM_INFO_DATA = "infoData";
	public static final String PARAM_INFO_TITLE = "infoTitle";

	public static final String PARAM_IS_EDITABLE = "isEditable";
	
	/** Response */
	public static final String RESPONSE = "reponse";
	
	/** WEB Timeout value **/
	public static final int WEB_TIMEOUT = 10000;
	
	
	/**
	 * Differs from SharedPrefSettings.PREFS_NAME, which is "AAD", so the two names open separate
	 * preference files when passed to getSharedPreferences.
	 */
	public static final String SP_NAME = "aad_data";	
	// Key names of shared preference
	public static final String SP_APP_PREF = "sp_app_pref";
	public static final String SP_APP_TOKEN = "sp_app_token";
	public static final String SP_APP_C2DM = "sp_app_c2dm";
	public static final String SP_IMAGE_THUMB_NAME = "sp_pic_thumb_image";
	public static final String SP_IMAGE_NAME = "sp_pic_image";
	public static final String SP_IMAGE_CAPTION = "sp_pic_caption";
	public static final String SP_IS_LOCAL_IMAGE = "sp_is_pic_local";
	public static final String SP_PREV_IMG_COUNT = "sp_prev_img_count";
	public static final String SP_LATEST_PIC = "sp_latest_pic";
	
	public static final String TAG = "AAD";
	
	
	/**
	 * Null until setCurrentClass is first called; each call replaces the previous value, so
	 * callers see whichever class was set last.
	 */
	private static Class<?> currentClass=null;
	
	public static void setCurrentClass(Class<?> current) {
		currentClass = current;
	}
	
	public static Class<?> getCurrentClass() {
		return currentClass;
	}
	
	public static final String THUMBNIL_PREFIX = "thumb_";
	
	public static final int IMAGE_SCALE = 8;
	
	public static final int IMAGE_QUALITY = 100;
	
	public static final int SCREEN_CONSTANT_HEIGHT = 150;
	
	public static final int THUMB_IMAGE_WIDTH = 200;
	
	public static final String FILE_SEPERATOR = "/";
	
}
