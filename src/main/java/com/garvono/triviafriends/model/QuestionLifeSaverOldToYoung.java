/*
 * Builds a question asking the player to tap the given friends in age order, and stores the
 * expected tap order as positions in the original list. A shallow copy is sorted by birthday,
 * earliest first, and re-sorted with a reversed comparator for youngest first, so the friends list
 * itself keeps its order.
 */
package com.garvono.triviafriends.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class QuestionLifeSaverOldToYoung {
	
	private ArrayList<Friend> friends;
	private boolean oldToYoung; //if false, it is assumed young to old
	private int[] correctAnswer;
	private String questionText;
	private String quickFact;
	
	public QuestionLifeSaverOldToYoung(ArrayList<Friend> friends, boolean oldToYoung){
		this.friends = friends;
		this.oldToYoung = oldToYoung;
		// Sized for up to four friends; with three, the last slot stays 0.
		this.correctAnswer = new int[4]; //even for 3 answers, this is fine
		
		List<Friend> sortedFriends = (List<Friend>) friends.clone();
		Collections.sort(sortedFriends, new FriendBirthdayComparator());
		
		if(oldToYoung){
			this.questionText = "Tap your friends from oldest to youngest!";
			
			// E.g. friends born 1990, 1985 and 2000 sort to 1985, 1990, 2000 and give {1, 0, 2,
			// 0}; youngest first gives {2, 0, 1, 0}.
			for (int i = 0; i < friends.size(); i++){
				correctAnswer[i] = friends.indexOf(sortedFriends.get(i));	
			}
		} else {
			this.questionText = "Tap your friends from youngest to oldest!";
			
			Collections.sort(sortedFriends, Collections.reverseOrder(new FriendBirthdayComparator()));
			for (int i = 0; i < friends.size(); i++){
				correctAnswer[i] = friends.indexOf(sortedFriends.get(i));	
			}
		}
	}

	public ArrayList<Friend> getFriends() {
		return friends;
	}

	public void setFriends(ArrayList<Friend> friends) {
		this.friends = friends;
	}

	public boolean getOldToYoung() {
		return oldToYoung;
	}

	public void setOldToYoung(boolean oldToYoung) {
		this.oldToYoung = oldToYoung;
	}

	public String getQuestionText() {
		return questionText;
	}

	public void setQuestionText(String questionText) {
		this.questionText = questionText;
	}
	public int[] getCorrectAnswer() {
		return correctAnswer;
	}

	public void setCorrectAnswer(int[] correctAnswer) {
		this.correctAnswer = correctAnswer;
	}

	public String getQuickFact() {
		return quickFact;
	}

	public void setQuickFact(String quickFact) {
		this.quickFact = quickFact;
	}

}
