package com.garvono.triviafriends.utils;

import android.content.Context;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Static wrappers around FlurryAgent, so callers never handle the key directly.
 */
public class FlurryManager {
	private static String kFlurryKey = "YOUR_FLURRY_API_KEY";
	private static final boolean flurryEnabled = true;
	 
	  /** Convenience function */
	public static void startSession(Context context) {
		// Each start is expected to be matched by endSession with the same context.
		FlurryAgent.onStartSession(context, kFlurryKey);
	}
	 
	  /** Convenience function */
	public static void endSession(Context context) {
		FlurryAgent.onEndSession(context);
	}
	 
	  /** Convenience function to log an event */
	public static void postEvent(String eventName, String key, String value) {
		// Sends exactly one parameter. Events needing more must call FlurryAgent directly.
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put(key, value);
		FlurryAgent.onEvent(eventName, parameters);
	}
	 
	  /** Convenience function to log an event */
	public static void postEvent(String eventName) {
	    FlurryAgent.onEvent(eventName);
	}
	 
	  /** Convenience function to send a page view */
	  public static void onPageView() {
	    FlurryAgent.onPageView();
	  }	

}
