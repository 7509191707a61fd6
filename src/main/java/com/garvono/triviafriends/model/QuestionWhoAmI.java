/*
 * Extends the shared answer and quick fact with a question text, four choice strings and the
 * friend's id, all plain mutable fields filled in by whoever builds the question. Nothing here
 * ties the correct answer to one of the four choices. The tests find the right button by matching
 * a choice's text to the correct answer, so a builder must copy that answer exactly into one of
 * the choices.
 */
package com.garvono.triviafriends.model;

/**
 * A question about one friend with four possible answers.
 */
public class QuestionWhoAmI extends Question {

	private String questionText;
	private String possibleAnswer1;
	private String possibleAnswer2;
	private String possibleAnswer3;
	private String possibleAnswer4;
	/* id of the friend the question is about, used to download the picture */
	private String friendId;

	public String getQuestionText() {
		return questionText;
	}
	public void setQuestionText(String questionText) {
		this.questionText = questionText;
	}
	public String getPossibleAnswer1() {
		return possibleAnswer1;
	}
	public void setPossibleAnswer1(String possibleAnswer1) {
		this.possibleAnswer1 = possibleAnswer1;
	}
	public String getPossibleAnswer2() {
		return possibleAnswer2;
	}
	public void setPossibleAnswer2(String possibleAnswer2) {
		this.possibleAnswer2 = possibleAnswer2;
	}
	public String getPossibleAnswer3() {
		return possibleAnswer3;
	}
	public void setPossibleAnswer3(String possibleAnswer3) {
		this.possibleAnswer3 = possibleAnswer3;
	}
	public String getPossibleAnswer4() {
		return possibleAnswer4;
	}
	public void setPossibleAnswer4(String possibleAnswer4) {
		this.possibleAnswer4 = possibleAnswer4;
	}
	public String getFriendId() {
		return friendId;
	}
	public void setFriendId(String friendId) {
		this.friendId = friendId;
	}
}
