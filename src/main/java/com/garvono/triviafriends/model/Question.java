/*
 * Holds the two fields every question shares, the correct answer and an optional quick fact, for
 * the question subclasses to build on.
 */
package com.garvono.triviafriends.model;

/**
 * Base of every question: the correct answer and a quick fact about the friend (null when none).
 */
public class Question {

	private String correctAnswer;
	private String quickFact;

	public String getCorrectAnswer() {
		return correctAnswer;
	}
	public void setCorrectAnswer(String correctAnswer) {
		this.correctAnswer = correctAnswer;
	}
	public String getQuickFact() {
		return quickFact;
	}
	public void setQuickFact(String quickFact) {
		this.quickFact = quickFact;
	}
}
