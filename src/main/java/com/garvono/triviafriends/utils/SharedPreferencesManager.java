/*
 * Stores and reads string, boolean, int and long values in one private preferences file. The
 * preferences and editor are static and set by the constructor, so one instance must be built
 * before any call, and each new instance replaces them for all.
 */
package com.garvono.triviafriends.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesManager {
	private static SharedPreferences preferences;
	private static SharedPreferences.Editor editor;

	public SharedPreferencesManager(Context context) {
		SharedPreferencesManager.preferences = context.getSharedPreferences(
				"TriviaFriends_Shared_Preferences", Context.MODE_PRIVATE);
		SharedPreferencesManager.editor = preferences.edit();
	}

	/**
	 * commit writes synchronously on the calling thread, as do the other save methods; its success
	 * result is ignored.
	 */
	public void savePreferences(String key, String value) {
		editor.putString(key, value);
		editor.commit();
	}

	public String loadPreferences(String key, String def) {
		return preferences.getString(key, def);
	}

	public void savePreferences(String key, boolean value) {
		editor.putBoolean(key, value);
		editor.commit();
	}

	public boolean loadPreferences(String key, boolean def) {
		return preferences.getBoolean(key, def);
	}

	public void saveIntegerPreferences(String key, int value) {
		editor.putInt(key, value);
		editor.commit();
	}

	public int loadIntegerPreferences(String key, int def) {
		return preferences.getInt(key, def);
	}

	public void saveLongPreferences(String key, long value) {
		editor.putLong(key, value);
		editor.commit();
	}

	public long loadLongPreferences(String key, long def) {
		return preferences.getLong(key, def);
	}

}
