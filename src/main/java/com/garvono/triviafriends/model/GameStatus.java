/*
 * Holds one player's progress: level, score, lives, coins and streak counters. resetGameStatus
 * starts a new game with level 1, score 0 and three lives but leaves coins alone, so coins carry
 * across games. levelUp moves to the next level, restarting the question count and the answer
 * streak while keeping score and lives.
 */
package com.garvono.triviafriends.model;

public class GameStatus {
	
	private int level;
	private long score;
	private int lives;
	private int coins;
	private int currentQuestionNumber; //zero basis
	/**
	 * This is the streak within the current level: levelUp and resetCorrectAnswerCountInARow set
	 * it to 0, while correctQuestionsInARowInOneGame is only cleared by resetGameStatus.
	 */
	private int numberOfCorrectAnswersInARow; 
	private int correctQuestionsInARowInOneGame;
	private int correctLifeSavers;
	private int correctCoinUps;

	/**
	 * Coins are set after the reset because resetGameStatus does not touch them; every other field
	 * gets its new-game value there.
	 */
	public GameStatus(int coins){
		resetGameStatus();
		this.coins = coins;
	}
	
	public void resetGameStatus(){
		this.level = 1;
		this.score = 0;
		this.lives = 3;
		this.currentQuestionNumber = 0;
		this.numberOfCorrectAnswersInARow = 0;
		this.correctQuestionsInARowInOneGame = 0;
		this.correctLifeSavers = 0;
		this.correctCoinUps = 0;
	}
	
	/**
	 * Score, lives and the per-game counters stay as they are; e.g. level 2 at question 7 becomes
	 * level 3 at question 0.
	 */
	public void levelUp(){
		this.level++;
		this.currentQuestionNumber = 0;
		this.numberOfCorrectAnswersInARow = 0;
	}
	
	public void increaseCorrectAnswerCountInARow(){
		numberOfCorrectAnswersInARow++;
	}
	
	public void resetCorrectAnswerCountInARow(){
		numberOfCorrectAnswersInARow = 0;
	}
	
	public int getLevel() {
		return level;
	}
	public void setLevel(int level) {
		this.level = level;
	}
	public long getScore() {
		return score;
	}
	public void setScore(long score) {
		this.score = score;
	}
	public int getLives() {
		return lives;
	}
	public void setLives(int lives) {
		this.lives = lives;
	}

	public int getCoins() {
		return coins;
	}

	public void setCoins(int coins) {
		this.coins = coins;
	}

	public int getCurrentQuestionNumber() {
		return currentQuestionNumber;
	}

	public void setCurrentQuestionNumber(int currentQuestionNumber) {
		this.currentQuestionNumber = currentQuestionNumber;
	}

	public int getNumberOfCorrectAnswersInARow() {
		return numberOfCorrectAnswersInARow;
	}

	public void setNumberOfCorrectAnswersInARow(int numberOfCorrectAnswersInARow) {
		this.numberOfCorrectAnswersInARow = numberOfCorrectAnswersInARow;
	}

	public int getCorrectQuestionsInARowInOneGame() {
		return correctQuestionsInARowInOneGame;
	}

	public void setCorrectQuestionsInARowInOneGame(
			int correctQuestionsInARowInOneGame) {
		this.correctQuestionsInARowInOneGame = correctQuestionsInARowInOneGame;
	}

	public int getCorrectLifeSavers() {
		return correctLifeSavers;
	}

	public void setCorrectLifeSavers(int correctLifeSavers) {
		this.correctLifeSavers = correctLifeSavers;
	}

	public int getCorrectCoinUps() {
		return correctCoinUps;
	}

	public void setCorrectCoinUps(int correctCoinUps) {
		this.correctCoinUps = correctCoinUps;
	}

}
