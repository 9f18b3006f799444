package org.lordator.accessderm.settings;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Singleton over one preferences file named PREFS_NAME, opened in private mode. The handle is
 * static, so the instance and isExist share it.
 */
public final class SharedPrefSettings {
	public static final String LOG_TAG = "SharedPrefSettings";

	public static final String PREFS_NAME = "AAD";

	private static SharedPreferences sPreferences = null;
	private static SharedPrefSettings instance = null;

	/**
	 * Singleton design pattern
	 * 
	 * @param context
	 *            The context from where SharePreferences has to be initialized
	 * @return
	 *         An instance of SharedPrefSettings
	 */
	public static SharedPrefSettings getInstance(Context context) {
		// Once the instance exists, the context passed on later calls is ignored.
		if (instance == null) {
			instance = new SharedPrefSettings(context);
		}
		return instance;
	}

	/**
	 * Private constructor will prevent instantiation from other classes
	 * 
	 * @param context
	 */
	private SharedPrefSettings(Context context) {
		initialise(context);
	}

	/**
	 * Commits an editor with no changes, since set and remove already commit their own. Returns
	 * false while the handle is null.
	 */
	public boolean commit() {
		boolean retValue = false;

		if (sPreferences != null) {
			retValue = sPreferences.edit().commit();
		}

		return retValue;
	}

	public boolean contains(String key) {
		boolean retValue = false;
		if (sPreferences != null) {
			retValue = sPreferences.contains(key);
		}

		return retValue;
	}

	/**
	 * Clears only the static handle; the singleton stays, so getInstance will not reopen it.
	 * initialise must run again before set or remove, which use the handle unchecked.
	 */
	public boolean deinitialise() {
		sPreferences = null;
		return true;
	}

	/**
	 * This method will handle all datatypes related with Properties.
	 * If a new data type needs to be added or deleted from the allowable list,
	 * it can be done from here
	 * 
	 * Current allowable list:
	 * 		java.lang.String
	 * 		java.lang.Long
	 * 		java.lang.Float
	 * 		java.lang.Boolean
	 * 		java.lang.Integer
	 * 
	 * @param key
	 * 			Key for the property
	 * 			 
	 * @return
	 * 			Return the value of the property as Object
	 */
	public Object get(String key) {
		// Each read that does not throw replaces o, and a stored value fails every other typed
		// read. A missing key passes all five, so getString's default is returned. Null comes back
		// only while the handle is null.
		Object o = null;
		if (sPreferences != null) {
			// --- Integer
			try {
				o = sPreferences.getInt(key, 0);
			} catch (ClassCastException ex) {
			}

			// --- Boolean
			try {
				o = sPreferences.getBoolean(key, false);
			} catch (ClassCastException ex) {
			}

			// --- Long
			try {
				o = sPreferences.getLong(key, 0);
			} catch (ClassCastException ex) {
			}

			// --- Float
			try {
				o = sPreferences.getFloat(key, 0f);
			} catch (ClassCastException ex) {
			}
			
			// --- String
			try {
				o = sPreferences.getString(key, "");
			} catch (ClassCastException ex) {
			}
		}
		return o;
	}

	/**
	 * Opens the file only when no handle is held. Returns true only if this call opened it.
	 */
	public boolean initialise(Context context) {
		boolean retValue = false;
		if (sPreferences == null) {
			sPreferences = context.getSharedPreferences(PREFS_NAME,
					Context.MODE_PRIVATE);

			// Just to signal a connection has been established
			retValue = true;
		}
		return retValue;
	}

	/**
	 * This method will handle all datatypes related with Properties.
	 * If a new data type needs to be added or deleted from the allowable list,
	 * it can be done from here
	 * 
	 * Current allowable list:
	 * 		java.lang.String
	 * 		java.lang.Long
	 * 		java.lang.Float
	 * 		java.lang.Boolean
	 * 		java.lang.Integer
	 * 
	 * @param KEY
	 * 			Key for the property 
	 * @param VALUE
	 * 			Value for the property
	 */
	public void set(String KEY, Object VALUE) {
		// Needs an open handle. A null VALUE, or any type outside these five, writes nothing. Each
		// branch commits synchronously.
		SharedPreferences.Editor editor = sPreferences.edit();

		// Check if its String type --- String
		if (VALUE instanceof String) {
			editor.putString(KEY, (String) VALUE);
			editor.commit();
		}
		// Check if its float type --- Float
		else if (VALUE instanceof Float) {
			editor.putFloat(KEY, (Float) VALUE);
			editor.commit();
		}
		// Check if its Long type --- Long
		else if (VALUE instanceof Long) {
			editor.putLong(KEY, (Long) VALUE);
			editor.commit();
		}
		// Check if its integer type --- Integer
		else if (VALUE instanceof Integer) {
			editor.putInt(KEY, (Integer) VALUE);
			editor.commit();
		}
		// Check if its boolean type --- Boolean
		else if (VALUE instanceof Boolean) {
			editor.putBoolean(KEY, (Boolean) VALUE);
			editor.commit();
		}

	}

	/**
	 * Removes the property if exists.
	 * Also verifies if the property actually exists after removal
	 * 
	 * @param key
	 * 			The key that should be removed from the preferences
	 * @return
	 * 			Returns true if removal was successful, else returns false
	 */
	public boolean remove(String key) {
		// commit is synchronous, so the contains check sees the removal. A key that was never
		// present also gives true.
		SharedPreferences.Editor editor = sPreferences.edit();
		editor.remove(key);
		editor.commit();
		return !sPreferences.contains(key);
	}

	/**
	 * This method will internally call set for updating the property
	 * 
	 * @param key
	 * 			The key of the property that we want to update
	 * @param value
	 * 			The new value of the property
	 */
	public void update(String key, Object value) {
		set(key, value);
	}
	
	/**
	 * True from initialise until deinitialise.
	 */
	public static boolean isExist() {
		return (sPreferences != null);
	}
}
