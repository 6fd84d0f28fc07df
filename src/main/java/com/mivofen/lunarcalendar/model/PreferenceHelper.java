/*
 * Static get and set wrappers around one private SharedPreferences file, reached through the
 * application context so that no Context argument is needed. Every setter commits synchronously,
 * so the value is stored when it returns and a read right after sees it.
 */
package com.mivofen.lunarcalendar.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.mivofen.lunarcalendar.App;

/**
 * Reads and writes the app settings in the "appSettings" preferences file, which the services and
 * day pages also read directly. Absent values read 0, false and null.
 */
public class PreferenceHelper {
	public static final String PREFERENCES_NAME = "appSettings";

	private static SharedPreferences preferences() {
		return App.getContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	public static int getInt(String key) {
		return preferences().getInt(key, 0);
	}

	public static void setInt(String key, int value) {
		// commit blocks the calling thread until the write is done, unlike apply.
		preferences().edit().putInt(key, value).commit();
	}

	public static boolean getBoolean(String key) {
		return preferences().getBoolean(key, false);
	}

	public static void setBoolean(String key, boolean value) {
		preferences().edit().putBoolean(key, value).commit();
	}

	public static String getString(String key) {
		return preferences().getString(key, null);
	}

	public static void setString(String key, String value) {
		preferences().edit().putString(key, value).commit();
	}
}
