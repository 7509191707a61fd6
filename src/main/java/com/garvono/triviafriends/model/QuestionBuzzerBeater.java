package com.garvono.triviafriends.model;

import com.garvono.triviafriends.utils.GeneraUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

/**
 * Letters hidden in the friend's name are kept twice: in name order as the solution and in draw
 * order for display.
 */
public class QuestionBuzzerBeater extends Question{
	
	private String friendName = null;
	private ArrayList<String> lettersCorrectSequence = new ArrayList<String>();//ordered matching original underscored name
	private ArrayList<String> lettersRandomSequence = new ArrayList<String>();//random order with solution
	
	//split a name up
	public ArrayList<String> getFriendNameParts() {
		// Always returns exactly four entries, padded with blanks. A name with more than four
		// parts keeps only the first four.
		String[] names = friendName.split(" ");
		ArrayList<String> ret = new ArrayList<String>();
		
		//spacing for names with 1,2,3,or 4 parts
		if (names.length == 1){
			ret.add("");
			ret.add(names[0]);
			ret.add("");
			ret.add("");
		} else if (names.length == 2){
			ret.add("");
			ret.add(names[0]);
			ret.add(names[1]);
			ret.add("");
		} else if (names.length == 3){
			ret.add(names[0]);
			ret.add(names[1]);
			ret.add(names[2]);
			ret.add("");
		} else {
			ret.add(names[0]);
			ret.add(names[1]);
			ret.add(names[2]);
			ret.add(names[3]);
		}
		return ret;
	}
	public void setFriendName(String friendName) {
		this.friendName = friendName.toUpperCase();
		// For example "ANNE-MARIE" becomes "ANNE- MARIE", which splits into "ANNE-" and "MARIE".
		this.friendName = this.friendName.replaceAll("-", "- "); //this helps with hyphenated names splitting up
		// The correct answer is built from the argument, so it keeps the hyphen without the added
		// space.
		this.setCorrectAnswer(friendName.toUpperCase());
	}
	public String getLetterCorrect(int i) {
		return lettersCorrectSequence.get(i);
	}

	public String getLetterRandom(int i) {
		return lettersRandomSequence.get(i);
	}

	public int getLettersCount(){
		return lettersCorrectSequence.size();
	}

	
	//picks random letters of the name (more at higher levels), records them in random
	//and in name order, and replaces them with underscores in the name.
	public void hideLettersForLevel(int level) {
		// Levels below 2 hide 4 letters, levels 2 to 5 hide 5, and level 6 and above hide 6, but
		// never more than the name has after its first character.
		int hideChars;
		if (level < 2) {
			hideChars = 4;
		} else if (level < 6) {
			hideChars = 5;
		} else {
			hideChars = 6;
		}
		int letters = 0;
		for (int i = 1; i < this.friendName.length(); i++) {
			if (Character.isLetter(this.friendName.charAt(i))) {
				letters++;
			}
		}
		hideChars = Math.min(hideChars, letters);

		//push the letters into the random list
		int[] indexesRandom = generateUnderscoreIndexes(hideChars);
		// lettersRandomSequence keeps the draw order. The sorted copy below fixes the name order.
		ArrayList<Integer> indexesSorted = new ArrayList<Integer>();
		for (int i=0; i < hideChars; i++) {
			//add the current character to the list
			lettersRandomSequence.add(this.friendName.substring(indexesRandom[i], indexesRandom[i]+1));
			indexesSorted.add(indexesRandom[i]);
		}
		//push the letters into the sorted array list
		Collections.sort(indexesSorted);
		// Sorting means lettersCorrectSequence follows the letters left to right. Each replacement
		// keeps the string length, so later indexes still point at the right character.
		for (int i=0; i < indexesSorted.size(); i++) {
			//add the current character to the list
			lettersCorrectSequence.add(this.friendName.substring(indexesSorted.get(i), indexesSorted.get(i)+1));

			//replace characters in name
			if (indexesSorted.get(i) == 0) {
				this.friendName = "_" + this.friendName.substring(1);
			} else if (indexesSorted.get(i) == this.friendName.length()-1) {
				this.friendName = this.friendName.substring(0, this.friendName.length()-1)+"_";
			} else {
				this.friendName = this.friendName.substring(0, indexesSorted.get(i))+"_"+this.friendName.substring(indexesSorted.get(i)+1);
			}
		}
	}
	
	/**
	 * Returns hideChars distinct indexes, each at a letter, so spaces and hyphens are never
	 * hidden. Only 4, 5 or 6 slots are filled. Each loop repeats until it draws a qualifying
	 * index, so the name needs at least hideChars letters in the range drawn from.
	 */
	private int[] generateUnderscoreIndexes(int hideChars){
		
		int[] indexes = new int[hideChars];
		int rand = -1;

		Random rand_generator = new Random();
		//generating the first random number
		boolean validRandomNumberIdentified = false;
		while(!validRandomNumberIdentified){
			rand = GeneraUtils.generateRandomNumberWithinRange(1, this.friendName.length()-1,
					rand_generator);
			if (Character.isLetter(this.friendName.charAt(rand))) {//wasn't already an underscore
        		validRandomNumberIdentified = true;
        	}
		}
		indexes[0] = rand;
		
		//generating the second random number
		boolean validRandomNumberIdentified2 = false;
		while(!validRandomNumberIdentified2){
			rand = GeneraUtils.generateRandomNumberWithinRange(1, this.friendName.length()-1,
					rand_generator);
			if (rand !=  indexes[0] && Character.isLetter(this.friendName.charAt(rand))) {//wasn't already an underscore
        		validRandomNumberIdentified2 = true;
        	}
		}
		indexes[1] =rand;
		
		//generating the third random number
		boolean validRandomNumberIdentified3 = false;
		while(!validRandomNumberIdentified3){
			rand = GeneraUtils.generateRandomNumberWithinRange(1,this.friendName.length()-1,
					rand_generator);
			if (rand != indexes[0] && rand !=  indexes[1] &&
					Character.isLetter(this.friendName.charAt(rand))) {//wasn't already an underscore
        		validRandomNumberIdentified3 = true;
        	}
		}
		indexes[2] =rand;

		//generating the fourth random number
		boolean validRandomNumberIdentified4 = false;
		while(!validRandomNumberIdentified4){
			rand = GeneraUtils.generateRandomNumberWithinRange(1,this.friendName.length()-1,
					rand_generator);
			if (rand != indexes[0] && rand != indexes[1] && rand !=  indexes[2] &&
					Character.isLetter(this.friendName.charAt(rand))) {//wasn't already an underscore
        		validRandomNumberIdentified4 = true;
        	}
		}
		indexes[3] =rand;

		if (hideChars > 4) {
			//generating the fifth random number
			boolean validRandomNumberIdentified5 = false;
			while(!validRandomNumberIdentified5){
				rand = GeneraUtils.generateRandomNumberWithinRange(1,this.friendName.length()-1,
						rand_generator);
				if (rand != indexes[0] && rand != indexes[1] && rand !=  indexes[2] && rand != indexes[3] &&
						Character.isLetter(this.friendName.charAt(rand))) {//wasn't already an underscore
					validRandomNumberIdentified5 = true;
				}
			}
			indexes[4] =rand;

			if (hideChars > 5) {
				//generating the sixth random number
				boolean validRandomNumberIdentified6 = false;
				while(!validRandomNumberIdentified6){
					rand = GeneraUtils.generateRandomNumberWithinRange(1,this.friendName.length()-1,
							rand_generator);
					if (rand != indexes[0] && rand != indexes[1] && rand !=  indexes[2] && rand != indexes[3] &&
							rand != indexes[4] && Character.isLetter(this.friendName.charAt(rand))) {//wasn't already an underscore
						validRandomNumberIdentified6 = true;
					}
				}
				indexes[5] =rand;
			}
		}

		return indexes;
	}
}
