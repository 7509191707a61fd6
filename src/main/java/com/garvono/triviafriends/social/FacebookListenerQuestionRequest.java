/*
 * Callback for a question load; the result is typed Object, so a receiver casts it to the question
 * class it expects.
 */
package com.garvono.triviafriends.social;

/**
 * Told the question built by one of FacebookManager's question loads. The question is one of the
 * model's question classes, or null when the parser could not build one.
 */
public interface FacebookListenerQuestionRequest {
	void facebookQuestionDownloadSucceeded(Object question);
	void facebookQuestionDownloadFailed(int errorCode);
}
