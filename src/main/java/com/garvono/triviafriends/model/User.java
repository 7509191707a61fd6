/*
 * Holds a player's id and name, their current, next, life-saver and coin-up questions, and a
 * GameStatus. advanceToNextQuestion and levelUp both promote the queued next question to current
 * and empty the queue. A new next question must be set before the next promotion, or current
 * becomes null. Each also updates the question number in the game status, which must be set first.
 */
package com.garvono.triviafriends.model;

public class User {
	
	private String id;
	private String name;
	/**
	 * Typed as Object so any question kind fits, including QuestionLifeSaverOldToYoung, which
	 * extends no question class.
	 */
	private Object currentQuestion;
	private Object nextQuestion;
	private Object lifeSaverQuestion;
	private Object coinUpQuestion;
	private GameStatus gameStatus;
	
	public void advanceToNextQuestion(){
		this.currentQuestion = this.nextQuestion;
		this.nextQuestion = null;
		gameStatus.setCurrentQuestionNumber(gameStatus.getCurrentQuestionNumber()+1);
	}
	
	/**
	 * when a level is passed, the next question becomes current
	 */
	public void levelUp(){
		this.currentQuestion = this.nextQuestion;
		this.nextQuestion = null;
		gameStatus.levelUp();
		gameStatus.setCurrentQuestionNumber(0);
	}
	
	/**
	 * Adds to the stored coins; a negative amount subtracts.
	 */
	public void addCoins(int coinsToAdd){
		this.gameStatus.setCoins(this.gameStatus.getCoins() + coinsToAdd);
	}
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public Object getCurrentQuestion() {
		return currentQuestion;
	}
	public void setCurrentQuestion(Object currentQuestion) {
		this.currentQuestion = currentQuestion;
	}
	public Object getNextQuestion() {
		return nextQuestion;
	}
	public void setNextQuestion(Object nextQuestion) {
		this.nextQuestion = nextQuestion;
	}
	public Object getLifeSaverQuestion() {
		return lifeSaverQuestion;
	}
	public void setLifeSaverQuestion(Object lifeSaverQuestion) {
		this.lifeSaverQuestion = lifeSaverQuestion;
	}
	public Object getCoinUpQuestion() {
		return coinUpQuestion;
	}
	public void setCoinUpQuestion(Object coinUpQuestion) {
		this.coinUpQuestion = coinUpQuestion;
	}
	public GameStatus getGameStatus() {
		return gameStatus;
	}
	public void setGameStatus(GameStatus gameStatus) {
		this.gameStatus = gameStatus;
	}
	
}
