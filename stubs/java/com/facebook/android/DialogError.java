package com.facebook.android;

/**
 * Stand-in for the Facebook Android SDK's DialogError: a dialog could not be shown.
 */
public class DialogError extends Throwable {
	
	public DialogError(String message) {
		super(message);
	}
}
