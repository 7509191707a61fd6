/*
 * Callback for the friend-invite dialog, reporting either a sent request or an error code.
 */
package com.garvono.triviafriends.social;

/**
 * Told the outcome of the invite dialog (FacebookManager.inviteFriends). Success is only told
 * when a request was sent; its argument is not used.
 */
public interface FacebookListenerInviteFriends {
	void facebookInviteSucceeded(Object result);
	void facebookInviteFailed(int errorCode);
}
