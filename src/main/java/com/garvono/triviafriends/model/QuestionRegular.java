/*
 * Adds nothing to QuestionWhoAmI; its constructor takes no arguments.
 */
package com.garvono.triviafriends.model;

public class QuestionRegular extends QuestionWhoAmI{

 public QuestionRegular(){
	 
 }
	
}
