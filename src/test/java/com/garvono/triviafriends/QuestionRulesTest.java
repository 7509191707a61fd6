/*
 * Checks the rules the question screens rest on by calling GeneraUtils, JsonParser and
 * QuestionBuzzerBeater directly with a fixed four-friend list and a profile JSON string. Random
 * results are checked over many runs, so a rule that holds only by chance tends to fail. Birthdays
 * are built relative to today's calendar, so the expected ages hold whatever day the tests run.
 */
package com.garvono.triviafriends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.garvono.triviafriends.model.Friend;
import com.garvono.triviafriends.model.QuestionBirthdayBash;
import com.garvono.triviafriends.model.QuestionBuzzerBeater;
import com.garvono.triviafriends.model.QuestionRegular;
import com.garvono.triviafriends.model.QuestionWhoAmI;
import com.garvono.triviafriends.utils.GeneraUtils;
import com.garvono.triviafriends.utils.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules the question screens rest on: the level's question series, the random-order helper,
 * JsonParser's question builders, the age a birthday gives and the buzzer beater's hidden letters.
 */
@RunWith(RobolectricTestRunner.class)
public class QuestionRulesTest {

	/**
	 * Left without its closing brace, so tests can append a birthday field before closing the
	 * object.
	 */
	private static final String PROFILE = "{\"id\":\"1\",\"name\":\"Ann Lee\",\"hometown\":{\"name\":\"Graz\"},"
			+ "\"location\":{\"name\":\"Paris\"},\"education\":[{\"school\":{\"name\":\"MIT\"}}],"
			+ "\"interests\":{\"data\":[{\"name\":\"Yoga\"}]},\"work\":[{\"employer\":{\"name\":\"Acme\"}}]";

	private static Friend friend(String id, String name) {
		Friend f = new Friend();
		f.setId(id);
		f.setName(name);
		return f;
	}

	/** The player's friend Ann and just three others: every index of the list is needed. */
	private static List<Friend> friends() {
		// A fresh list on each call, with Ann first; the tests pass get(0) as the friend asked
		// about.
		return new ArrayList<Friend>(Arrays.asList(friend("1", "Ann Lee"), friend("2", "Bo Chan"), friend("3", "Cy Diaz"),
				friend("4", "Di Eze")));
	}

	private static Set<String> choices(QuestionWhoAmI q) {
		return new HashSet<String>(Arrays.asList(q.getPossibleAnswer1(), q.getPossibleAnswer2(), q.getPossibleAnswer3(),
				q.getPossibleAnswer4()));
	}

	@Test
	public void questionTypeFollowsTheLevelSeries() {
		// Indexes 0, 3 and 8 of level 1's series give its first, fourth and last values.
		assertEquals(1, GeneraUtils.getQuestionTypeForLevel(1, 0));
		assertEquals(2, GeneraUtils.getQuestionTypeForLevel(1, 3));
		assertEquals(34, GeneraUtils.getQuestionTypeForLevel(1, 8));
		// index 9 is the next level's first question
		assertEquals(5, GeneraUtils.getQuestionTypeForLevel(1, 9));
		// past level 10 or past a series' end: a buzzer beater
		assertEquals(2, GeneraUtils.getQuestionTypeForLevel(10, 9));
		assertEquals(2, GeneraUtils.getQuestionTypeForLevel(3, 10));
	}

	@Test
	public void randomOrderStaysInItsBoundsWithoutRepeatsOrExclusions() {
		for (int run = 0; run < 50; run++) {
			// Bounds 0 to 3 inclusive with a size of 4 must give a permutation of 0..3.
			int[] order = GeneraUtils.getRandomOrderNumbersWithUpperLimitAndTotalSizeOf(0, 3, 4, null, null);
			int[] sorted = order.clone();
			Arrays.sort(sorted);
			assertTrue(Arrays.equals(new int[] { 0, 1, 2, 3 }, sorted));
			// the friend named by the user id is never drawn
			for (int i : GeneraUtils.getRandomOrderNumbersWithUpperLimitAndTotalSizeOf(0, 3, 3, "Bo Chan", friends()))
				assertTrue(i == 0 || i == 2 || i == 3);
			// This form draws three distinct ages from 18 to 32 inclusive, leaving out the last
			// argument.
			int[] ages = GeneraUtils.getRandomOrderNumbersWithUpperLimitAndTotalSizeOf(18, 32, 3, 25);
			assertEquals(3, new HashSet<Integer>(Arrays.asList(ages[0], ages[1], ages[2])).size());
			for (int age : ages)
				assertTrue(age >= 18 && age <= 32 && age != 25);
		}
	}

	@Test
	public void regularAndWhoAmIBuildersUseEveryFriendAndNeedTheirFields() {
		// With four friends, an upper bound of friends.size() would index past the list.
		for (int run = 0; run < 30; run++) {
			QuestionRegular regular = (QuestionRegular) JsonParser.getQuestionForListOfFriendsFromJsonStringAndType(friends().get(0),
					friends(), PROFILE + "}", 1);
			// The text is built from hometown, location, education and interests; the work entry
			// does not appear.
			assertEquals("Who's hometown is Graz, lives in Paris, studied at MIT and is interested in Yoga?", regular.getQuestionText());
			assertEquals(new HashSet<String>(Arrays.asList("Ann Lee", "Bo Chan", "Cy Diaz", "Di Eze")), choices(regular));
			// Type 3 builds a who-am-I question about the same friend.
			QuestionWhoAmI whoAmI = (QuestionWhoAmI) JsonParser.getQuestionForListOfFriendsFromJsonStringAndType(friends().get(0),
					friends(), PROFILE + "}", 3);
			assertEquals("Ann Lee", whoAmI.getCorrectAnswer());
			assertEquals("1", whoAmI.getFriendId());
			assertEquals(4, choices(whoAmI).size());
		}
		// question 1 asks for the education too
		assertNull(JsonParser.getQuestionForListOfFriendsFromJsonStringAndType(friends().get(0), friends(),
				PROFILE.replace("education", "schooling") + "}", 1));
	}

	/** A birthday n years and the given months before today's month, on its first day. */
	private static String birthday(int years, int months) {
		// Day 1 keeps the string's day at 01 and the birthday never later in its month than today.
		GregorianCalendar day = new GregorianCalendar();
		day.set(GregorianCalendar.DAY_OF_MONTH, 1);
		day.add(GregorianCalendar.YEAR, -years);
		day.add(GregorianCalendar.MONTH, -months);
		// Calendar months count from 0, hence +1; the result reads MM/01/YYYY.
		return String.format("%02d/01/%d", day.get(GregorianCalendar.MONTH) + 1, day.get(GregorianCalendar.YEAR));
	}

	private static int age(String birthday) {
		QuestionBirthdayBash q = (QuestionBirthdayBash) JsonParser.getQuestionForListOfFriendsFromJsonStringAndType(
				friends().get(0), friends(), PROFILE + ",\"birthday\":\"" + birthday + "\"}", 4);
		assertEquals("Ann Lee", q.getName());
		int age = Integer.parseInt(q.getCorrectAnswer());
		Set<String> choices = choices(q);
		assertEquals(4, choices.size());
		for (String choice : choices)
			assertTrue(Math.abs(Integer.parseInt(choice) - age) <= 7);
		return age;
	}

	@Test
	public void birthdayGivesWholeYearsCountedByMonth() {
		// born next month 30 years ago: 29, though the day of month is earlier than today's
		assertEquals(29, age(birthday(30, -1)));
		// this month or last month: 30, counted by month whatever the day
		assertEquals(30, age(birthday(30, 0)));
		assertEquals(30, age(birthday(30, 1)));
		// a birthday without its year gives no question
		assertNull(JsonParser.getQuestionForListOfFriendsFromJsonStringAndType(friends().get(0), friends(),
				PROFILE + ",\"birthday\":\"07/04\"}", 4));
	}

	@Test
	public void buzzerBeaterHidesLettersButNeverTheFirstOrAHyphen() throws Exception {
		// Levels 1, 2 and 6 hide 4, 5 and 6 letters.
		int[] levels = { 1, 2, 6 };
		int[] hidden = { 4, 5, 6 };
		for (int run = 0; run < 20; run++) {
			for (int l = 0; l < levels.length; l++) {
				QuestionBuzzerBeater q = new QuestionBuzzerBeater();
				q.setFriendName("Anne-Marie Smith");
				q.hideLettersForLevel(levels[l]);
				assertEquals("ANNE-MARIE SMITH", q.getCorrectAnswer());
				List<String> rows = q.getFriendNameParts();
				// The name fills the first three rows, joined here with spaces; the fourth row is
				// empty.
				String name = rows.get(0) + " " + rows.get(1) + " " + rows.get(2);
				assertEquals("", rows.get(3));
				assertEquals(hidden[l], q.getLettersCount());
				assertEquals(hidden[l], name.length() - name.replace("_", "").length());
				// The name's first letter is never hidden.
				assertFalse(name.startsWith("_"));
				// filling the blanks left to right with the letters in order gives the name back
				List<String> drawn = new ArrayList<String>();
				for (int i = 0; i < q.getLettersCount(); i++) {
					name = name.replaceFirst("_", q.getLetterCorrect(i));
					drawn.add(q.getLetterRandom(i));
				}
				// The first row ends at the hyphen, so joining with a space gives "ANNE- MARIE".
				assertEquals("ANNE- MARIE SMITH", name);
				List<String> letters = new ArrayList<String>();
				for (int i = 0; i < q.getLettersCount(); i++)
					letters.add(q.getLetterCorrect(i));
				// The random letters are the correct ones in another order.
				drawn.sort(null);
				letters.sort(null);
				assertEquals(letters, drawn);
			}
		}
		// a short name hides no more letters than it has after the first
		QuestionBuzzerBeater q = new QuestionBuzzerBeater();
		q.setFriendName("Bo Lee");
		// Run under Player.ends, so a search for letters that never ends fails after five seconds
		// instead of hanging the test.
		Player.ends(() -> {
			q.hideLettersForLevel(6);
			return null;
		});
		// Only four letters follow the B, so all four are hidden, the L too; the two words go in
		// the middle rows.
		assertEquals(Arrays.asList("", "B_", "___", ""), q.getFriendNameParts());
	}
}
