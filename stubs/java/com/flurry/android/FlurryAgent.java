package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the Flurry Analytics SDK's FlurryAgent: sessions, events and page views are
 * written to the Android log instead of being sent to Flurry.
 */
public class FlurryAgent {
	
	private static final String TAG = "FlurryAgent";
	
	/**
	 * The API key is ignored, whereas the real agent uses it to report the session to Flurry.
	 */
	public static void onStartSession(Context context, String apiKey) {
		Log.i(TAG, "session start: " + context.getClass().getSimpleName());
	}
	
	public static void onEndSession(Context context) {
		Log.i(TAG, "session end: " + context.getClass().getSimpleName());
	}
	
	public static void onEvent(String eventId) {
		Log.i(TAG, "event: " + eventId);
	}
	
	public static void onEvent(String eventId, Map<String, String> parameters) {
		Log.i(TAG, "event: " + eventId + " " + parameters);
	}
	
	public static void onPageView() {
		Log.i(TAG, "page view");
	}
	
}
