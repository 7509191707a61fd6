/*
 * A four-choice question about one friend that also keeps that friend's name in its own field.
 */
package com.garvono.triviafriends.model;

/**
 * Adds only the friend's name to the QuestionWhoAmI fields; the correct answer is the age.
 */
public class QuestionBirthdayBash extends QuestionWhoAmI {

	private String name;

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
}
