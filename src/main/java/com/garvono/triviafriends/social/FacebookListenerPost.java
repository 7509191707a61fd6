/*
 * Callback for a wall post's result: success, or failure with an error code.
 */
package com.garvono.triviafriends.social;

/**
 * Told the outcome of a post on the user's wall (FacebookManager.postMessageOnWall), on the
 * runner's thread.
 */
public interface FacebookListenerPost {
	void facebookPostSucceeded();
	void facebookPostFailed(int errorCode);
}
