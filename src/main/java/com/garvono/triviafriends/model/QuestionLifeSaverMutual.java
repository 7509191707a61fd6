/*
 * A four-choice question about one friend that also stores the friend's name apart from the
 * question text.
 */
package com.garvono.triviafriends.model;

/**
 * Adds only the friend's name to the QuestionWhoAmI fields; the correct answer is the number of
 * mutual friends.
 */
public class QuestionLifeSaverMutual extends QuestionWhoAmI {

	private String friendName;

	public String getFriendName() {
		return friendName;
	}
	public void setFriendName(String friendName) {
		this.friendName = friendName;
	}
}
