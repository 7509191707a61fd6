/*
 * Persists the Facebook access token and its expiry in a private preferences file, and on restore
 * writes them back into a Facebook object; clear empties the file. HomeTest reads the token from
 * this same file and key to check that a logout stored a new session.
 */
package com.garvono.triviafriends.social;

import android.content.Context;
import android.content.SharedPreferences;

import com.facebook.android.Facebook;

/**
 * Keeps the Facebook session (access token and its expiry) in SharedPreferences, so a later
 * launch can restore it instead of signing in again.
 */
public class FacebookSessionStore {
	
	private static final String PREFERENCES = "facebook-session";
	private static final String TOKEN = "access_token";
	private static final String EXPIRES = "access_expires";
	
	/* Stores the session of the given Facebook object */
	public static void save(Facebook session, Context context) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit();
		editor.putString(TOKEN, session.getAccessToken());
		editor.putLong(EXPIRES, session.getAccessExpires());
		// commit writes synchronously, so the session is on disk before save returns.
		editor.commit();
	}
	
	/* Gives the stored session, if any, to the given Facebook object */
	public static void restore(Facebook session, Context context) {
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		// With nothing stored, restore sets a null token and an expiry of 0, which is also what
		// clear leaves behind.
		session.setAccessToken(preferences.getString(TOKEN, null));
		session.setAccessExpires(preferences.getLong(EXPIRES, 0));
	}
	
	/* Forgets the stored session */
	public static void clear(Context context) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit();
		editor.clear();
		editor.commit();
	}
}
