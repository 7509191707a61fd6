package com.tapjoy;

import android.util.Log;

/**
 * Stand-in for the Tapjoy SDK's TapjoyLog: turns the SDK's own logging on or off (off at first).
 */
public class TapjoyLog {
	
	private static boolean loggingEnabled = false;
	
	public static void enableLogging(boolean enable) {
		loggingEnabled = enable;
	}
	
	static void i(String tag, String message) {
		if (loggingEnabled)
			Log.i(tag, message);
	}
	
}
