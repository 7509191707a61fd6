/*
 * Builds a question asking which season a friend's birthday falls in. The four season names are
 * shuffled into the four answer slots, and the correct one is chosen from the birthday's month.
 */
package com.garvono.triviafriends.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.Random;

public class QuestionCoinUpBirthday extends QuestionWhoAmI{
	
	private String name;
	
	public QuestionCoinUpBirthday(Friend friend){
		this.name = friend.getName();
		this.setQuestionText("Select the season " + friend.getName() + "'s birthday is in");
		int month = friend.getBirthday().get(GregorianCalendar.MONTH); //starting at zero
		month++; //count instead of array
		ArrayList<String> tempAnswers = new ArrayList<String>();
		 tempAnswers.add("Spring");
		 tempAnswers.add("Summer");
		 tempAnswers.add("Fall");
		 tempAnswers.add("Winter");
		 // Seeded with the current time, so the answer order differs between questions built at
		 // different milliseconds.
		 Collections.shuffle(tempAnswers, new Random(System.currentTimeMillis()));
		 this.setPossibleAnswer1(tempAnswers.get(0));
		 this.setPossibleAnswer2(tempAnswers.get(1));
		 this.setPossibleAnswer3(tempAnswers.get(2));
		 this.setPossibleAnswer4(tempAnswers.get(3));
		this.setFriendId(friend.getId());
		this.setName(friend.getName());
		
		// Months run 1 to 12 here, and December, January and February all give Winter; e.g. a June
		// birthday (MONTH 5, so 6) falls through to Summer.
		if (month < 3){ //winter
			this.setCorrectAnswer("Winter");
		} else if (month < 6){//spring
			this.setCorrectAnswer("Spring");
		} else if (month < 9){//summer
			this.setCorrectAnswer("Summer");
		} else if (month < 12){//fall
			this.setCorrectAnswer("Fall");
		} else{//winter
			this.setCorrectAnswer("Winter");
		}
		
	}

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
}
