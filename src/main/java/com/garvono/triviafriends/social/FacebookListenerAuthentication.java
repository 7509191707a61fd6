/*
 * Callback interface for sign-in and sign-out results, with one method per outcome; failures carry
 * a numeric error code.
 */
package com.garvono.triviafriends.social;

/**
 * Told the outcome of signing in to and out of Facebook (FacebookManager.authorizeFacebook and
 * logoutFacebook). Error code 1 means no connection, 2 that the dialog or the request failed.
 */
public interface FacebookListenerAuthentication {
	void facebookAuthenticationSucceeded();
	void facebookAuthenticationCanceled();
	void facebookAuthenticationFailed(int errorCode);
	void facebookLogoutSucceeded();
	void facebookLogoutFailed(int errorCode);
}
