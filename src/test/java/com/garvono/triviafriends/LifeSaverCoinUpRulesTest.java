/*
 * Checks, without any screens, the model rules behind the life savers and coin-ups. It covers
 * parsing mutual-friend and wall-post questions with JsonParser, and constructing the
 * old-to-young, birthday and siblings questions directly. It also covers User.levelUp's effect on
 * GameStatus. The friend and born helpers make Friend objects whose ids and names come from their
 * position, so answers given as list indexes can be read straight off the birth years.
 */
package com.garvono.triviafriends;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.garvono.triviafriends.model.Friend;
import com.garvono.triviafriends.model.GameStatus;
import com.garvono.triviafriends.model.QuestionCoinUpBirthday;
import com.garvono.triviafriends.model.QuestionCoinUpSiblings;
import com.garvono.triviafriends.model.QuestionLifeSaverMutual;
import com.garvono.triviafriends.model.QuestionLifeSaverOldToYoung;
import com.garvono.triviafriends.model.QuestionLifeSaverWallposts;
import com.garvono.triviafriends.model.User;
import com.garvono.triviafriends.utils.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules the life savers (job 11) and the level up and coin-ups (job 12) rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class LifeSaverCoinUpRulesTest {

	/**
	 * A year of 0 or less leaves the birthday unset. The month is taken as 1 based and turned into
	 * GregorianCalendar's 0-based month, and the day is always the 1st.
	 */
	static Friend friend(String id, String name, int year, int month) {
		Friend f = new Friend();
		f.setId(id);
		f.setName(name);
		if (year > 0)
			f.setBirthday(new GregorianCalendar(year, month - 1, 1));
		return f;
	}

	/**
	 * Friend i gets id "i", name "Fi" and a June birthday in years[i].
	 */
	static ArrayList<Friend> born(int... years) {
		ArrayList<Friend> friends = new ArrayList<Friend>();
		for (int i = 0; i < years.length; i++)
			friends.add(friend("" + i, "F" + i, years[i], 6));
		return friends;
	}

	/**
	 * The four possible answers in order; tests put them in a HashSet to check they are all
	 * different.
	 */
	static List<String> answers(com.garvono.triviafriends.model.QuestionWhoAmI q) {
		return Arrays.asList(q.getPossibleAnswer1(), q.getPossibleAnswer2(), q.getPossibleAnswer3(), q.getPossibleAnswer4());
	}

	@Test
	public void mutualFriendsCountTheDataWithTheNameFromTheFriendList() {
		List<Friend> friends = Arrays.asList(friend("1", "Ann Lee", 0, 0), friend("2", "Bob Ray", 0, 0));
		String mutual = "{\"data\":[{\"id\":\"7\"},{\"id\":\"8\"},{\"id\":\"9\"}]}";
		// The friend passed in has only id "2"; its name, Bob Ray, is looked up in the friend
		// list. The right answer is the number of entries in data, here 3.
		QuestionLifeSaverMutual q = (QuestionLifeSaverMutual) JsonParser.getLifeSaverMutualFromJsonString(mutual, friends,
				friend("2", null, 0, 0), "{\"hometown\":{\"name\":\"Oslo\"}}");
		assertEquals("3", q.getCorrectAnswer());
		assertEquals("Bob Ray", q.getFriendName());
		assertEquals("2", q.getFriendId());
		assertEquals("How many mutual friends do you have with Bob Ray?", q.getQuestionText());
		// The four choices are distinct and one of them is the right count.
		assertEquals(4, new HashSet<String>(answers(q)).size());
		assertTrue(answers(q).contains("3"));
		// a friend missing from the list gives no question
		assertNull(JsonParser.getLifeSaverMutualFromJsonString(mutual, friends, friend("5", null, 0, 0), "{}"));
	}

	@Test
	public void wallPostsCountAFriendsPostsWithTheLatestOne() throws Exception {
		String feed = "{\"data\":[" + "{\"from\":{\"id\":\"100\",\"name\":\"Me\"},\"message\":\"mine\"},"
				+ "{\"from\":{\"id\":\"200\",\"name\":\"Kim\"},\"name\":\"a link\"},"
				+ "{\"from\":{\"id\":\"200\",\"name\":\"Kim\"},\"message\":\"older\"}]}";
		// Posts from the user's own id "100" are skipped, so only Kim's two posts count, and the
		// friend id is Kim's.
		QuestionLifeSaverWallposts q = (QuestionLifeSaverWallposts) JsonParser.getLifeSaverWallpostsFromJsonString(feed, "100");
		assertEquals("2", q.getCorrectAnswer());
		assertEquals("200", q.getFriendId());
		// the first post is the latest; without a message its name stands
		assertEquals("a link", q.getLastPost());
		assertEquals("How many times has Kim posted on your wall?", q.getQuestionText());
		assertEquals(4, new HashSet<String>(answers(q)).size());
		assertTrue(answers(q).contains("2"));
		// An empty feed gives no question.
		assertNull(JsonParser.getLifeSaverWallpostsFromJsonString("{\"data\":[]}", "100"));
		// a feed of only the user's own posts gives none either
		assertNull(Player.ends(() -> JsonParser.getLifeSaverWallpostsFromJsonString("{\"data\":[{\"from\":{\"id\":\"100\"}}]}", "100")));
	}

	@Test
	public void oldToYoungOrderIsTheFriendsIndexesByBirthday() {
		ArrayList<Friend> friends = born(1990, 1980, 1985, 1970);
		// Worked example: years 1990, 1980, 1985 and 1970 sit at indexes 0 to 3. Oldest first
		// gives 1970 (3), 1980 (1), 1985 (2) and 1990 (0), and false gives the reverse order.
		assertArrayEquals(new int[] { 3, 1, 2, 0 }, new QuestionLifeSaverOldToYoung(friends, true).getCorrectAnswer());
		QuestionLifeSaverOldToYoung youngFirst = new QuestionLifeSaverOldToYoung(friends, false);
		assertArrayEquals(new int[] { 0, 2, 1, 3 }, youngFirst.getCorrectAnswer());
		assertEquals("Tap your friends from youngest to oldest!", youngFirst.getQuestionText());
		// the friends keep their order
		assertEquals("F0", youngFirst.getFriends().get(0).getName());
	}

	@Test
	public void birthdaySeasonFollowsTheMonth() {
		// Month to season: December to February is Winter, March to May Spring, June to August
		// Summer, and September to November Fall.
		String[] seasons = { "Winter", "Winter", "Spring", "Spring", "Spring", "Summer", "Summer", "Summer", "Fall", "Fall",
				"Fall", "Winter" };
		for (int month = 1; month <= 12; month++) {
			QuestionCoinUpBirthday q = new QuestionCoinUpBirthday(friend("4", "Eve", 1990, month));
			assertEquals("month " + month, seasons[month - 1], q.getCorrectAnswer());
			// Whatever the month, the choices are the four seasons, each once.
			assertEquals(new HashSet<String>(Arrays.asList("Spring", "Summer", "Fall", "Winter")), new HashSet<String>(answers(q)));
		}
	}

	@Test
	public void siblingsAnswerIsTheMiddleOneByAge() {
		// oldest first: 1980 (index 1), 1985 (index 2), 1990 (index 0)
		assertEquals(2, new QuestionCoinUpSiblings(born(1990, 1980, 1985)).getCorrectAnswerPosition());
		// Born 1970, 1975 and 1980 at indexes 0, 1 and 2, the middle one by age is index 1. The
		// result is a position in the friend list, not an age rank.
		assertEquals(1, new QuestionCoinUpSiblings(born(1970, 1975, 1980)).getCorrectAnswerPosition());
	}

	@Test
	public void levelUpStartsTheNextLevelWithItsFirstQuestion() {
		// The constructor argument sets the coins, which is why 12 is expected after the level up.
		GameStatus status = new GameStatus(12);
		status.setLevel(3);
		status.setScore(5000);
		status.setLives(2);
		status.setCurrentQuestionNumber(8);
		status.setNumberOfCorrectAnswersInARow(2);
		status.setCorrectQuestionsInARowInOneGame(7);
		User user = new User();
		user.setGameStatus(status);
		user.setCurrentQuestion("last");
		user.setNextQuestion("first");
		// levelUp moves the next question into the current one and clears the next. It raises the
		// level by one and resets the question number and the in-a-row count. The score, lives,
		// coins and the per-game streak record stay unchanged.
		user.levelUp();
		assertEquals("first", user.getCurrentQuestion());
		assertNull(user.getNextQuestion());
		assertEquals(4, status.getLevel());
		assertEquals(0, status.getCurrentQuestionNumber());
		assertEquals(0, status.getNumberOfCorrectAnswersInARow());
		assertEquals(5000, status.getScore());
		assertEquals(2, status.getLives());
		assertEquals(12, status.getCoins());
		assertEquals(7, status.getCorrectQuestionsInARowInOneGame());
	}
}
