/*
 * Extends QuestionWhoAmI with a single extra string, lastPost, read and set directly.
 */
package com.garvono.triviafriends.model;

public class QuestionLifeSaverWallposts extends QuestionWhoAmI {

	private String lastPost;
	
	public String getLastPost() {
		return lastPost;
	}
	public void setLastPost(String lastPost) {
		this.lastPost = lastPost;
	}
}
