package com.garvono.triviafriends.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The purpose of this class is to identify the position of the younger
 * of the given friends in the friend list
 */
public class QuestionCoinUpSiblings extends Question {

	private ArrayList<Friend> friends;
	private int correctAnswerPosition;
	
	public QuestionCoinUpSiblings(ArrayList<Friend> friends){
		this.friends = friends;
		// The copy is sorted so that the caller's list keeps the order the answer position refers
		// to.
		List<Friend> sortedFriends = (List<Friend>) friends.clone();
		Collections.sort(sortedFriends, new FriendBirthdayComparator());
		// After the oldest-first sort, entry 1 is the younger of two friends. The answer is that
		// friend's position in the unsorted list.
		this.correctAnswerPosition = friends.indexOf(sortedFriends.get(1)); // this returns 1 if the 2nd id in friend list was the younger of the 2
	}
	

	public ArrayList<Friend> getFriends() {
		return friends;
	}

	public void setFriends(ArrayList<Friend> friends) {
		this.friends = friends;
	}

	public int getCorrectAnswerPosition() {
		return correctAnswerPosition;
	}

	public void setCorrectAnswerPosition(int correctAnswerPosition) {
		this.correctAnswerPosition = correctAnswerPosition;
	}

}
