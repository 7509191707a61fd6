package com.facebook.android;

import android.content.Context;
import android.os.Bundle;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

/**
 * Stand-in for the Facebook Android SDK's AsyncFacebookRunner: runs each Graph request of the
 * Facebook stand-in, and the logout, on a new thread of its own and tells the listener there.
 * A Graph error comes to onComplete as its JSON body, an unreadable graph file to onIOException.
 */
public class AsyncFacebookRunner {
	
	/**
	 * Told the outcome of a request, on the runner's thread, with the state the request was given
	 */
	public static interface RequestListener {
		void onComplete(String response, Object state);
		void onIOException(IOException e, Object state);
		void onFileNotFoundException(FileNotFoundException e, Object state);
		void onMalformedURLException(MalformedURLException e, Object state);
		void onFacebookError(FacebookError e, Object state);
	}
	
	private Facebook facebook;
	
	public AsyncFacebookRunner(Facebook facebook) {
		this.facebook = facebook;
	}
	
	/**
	 * Ends the session, then tells the listener
	 */
	public void logout(Context context, final RequestListener listener) {
		new Thread() {
			public void run() {
				// The context is ignored and only the token and expiry are reset, whereas the
				// SDK's logout also clears the web view cookies and asks the server to expire the
				// session.
				AsyncFacebookRunner.this.facebook.setAccessToken(null);
				AsyncFacebookRunner.this.facebook.setAccessExpires(0);
				listener.onComplete("true", null);
			}
		}.start();
	}
	
	public void request(String graphPath, RequestListener listener) {
		request(graphPath, new Bundle(), "GET", listener, null);
	}
	
	public void request(String graphPath, Bundle parameters, RequestListener listener) {
		request(graphPath, parameters, "GET", listener, null);
	}
	
	public void request(final String graphPath, final Bundle parameters, final String httpMethod, final RequestListener listener, final Object state) {
		new Thread() {
			public void run() {
				String response;
				try {
					response = AsyncFacebookRunner.this.facebook.request(graphPath, parameters, httpMethod);
				} catch (IOException e) {
					listener.onIOException(e, state);
					return;
				}
				listener.onComplete(response, state);
			}
		}.start();
	}
}
