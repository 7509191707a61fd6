/*
 * Random-number helpers and lookup tables for the trivia screens. Two overloads fill an array with
 * distinct random ints from an inclusive range. Each draw comes from
 * generateRandomNumberWithinRange and is rejected if it repeats, or if it is an excluded value or
 * the index of a friend with a given name. Other methods map a level and play index to a question
 * type, and map type codes to activity classes, with a fallback class for unlisted codes. The
 * quick-fact method turns a random non-empty profile entry into a sentence fragment.
 */
package com.garvono.triviafriends.utils;

import com.garvono.triviafriends.activities.QuestionBirthdayBashActivity;
import com.garvono.triviafriends.activities.QuestionBuzzerBeaterActivity;
import com.garvono.triviafriends.activities.QuestionCoinUpBirthdayActivity;
import com.garvono.triviafriends.activities.QuestionCoinUpSiblingsActivity;
import com.garvono.triviafriends.activities.QuestionLifeSaverMutualActivity;
import com.garvono.triviafriends.activities.QuestionLifeSaverOldToYoungActivity;
import com.garvono.triviafriends.activities.QuestionLifeSaverWallpostsActivity;
import com.garvono.triviafriends.activities.QuestionRegularActivity;
import com.garvono.triviafriends.activities.QuestionWhoAmIActivity;
import com.garvono.triviafriends.model.Friend;

import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class GeneraUtils {

	/**
	 * Returns a value in the inclusive range lowerLimit..upperLimit: for 3..5, nextInt(3) yields 0
	 * to 2, giving 3 to 5. upperLimit must be at least lowerLimit, since Random.nextInt throws
	 * IllegalArgumentException for a bound of zero or less.
	 */
	public static int generateRandomNumberWithinRange(int lowerLimit,
			int upperLimit, Random randomGenerator) {

		return lowerLimit
				+ randomGenerator.nextInt(upperLimit - lowerLimit + 1);
	}

	/**
	 * @param lowerLimit
	 *            lower bound for random generated number
	 * @param upperLimit
	 *            upper bound for random generated number
	 * @param size
	 *            total size of the array that needs to contain each number
	 *            once at any index
	 */
	public static int[] getRandomOrderNumbersWithUpperLimitAndTotalSizeOf(
			int lowerLimit, int upperLimit, int size, String excludedName,
			List<Friend> friends) {
		// Slots start at -1 so the duplicate scan treats them as empty; a range containing -1 can
		// never yield it. The range must hold at least size allowed values, otherwise the while
		// loop keeps drawing.
		int[] randomNumbers = new int[size];
		int currentlyGeneratedNumber = -1;
		int i;
		for (i = 0; i < size; i++) {
			randomNumbers[i] = -1;
		}

		Random randomGenerator = new Random();
		for (i = 0; i < size; i++) {
			boolean generated = false;
			while (!generated) {
				currentlyGeneratedNumber = GeneraUtils
						.generateRandomNumberWithinRange(lowerLimit,
								upperLimit, randomGenerator);

				generated = true;

				// Scans every slot, filled or not, so with range 0..2 and slots [2,-1,-1] a draw
				// of 2 is redrawn.
				for (int j = 0; j < size; j++) {
					if (currentlyGeneratedNumber == randomNumbers[j]) {
						generated = false;
						break;
					}
				}

				if (excludedName != null && generated == true) {
					// Every value in the range is used as an index into friends, so upperLimit
					// must be below friends.size(). The friend whose name equals excludedName is never
					// picked.
					if (friends.get(currentlyGeneratedNumber).getName()
							.equals(excludedName)) {
						generated = false;
					}
				}
			}

			// The while loop only exits with generated true, so every slot gets a value.
			if (generated) {
				randomNumbers[i] = currentlyGeneratedNumber;
			}
		}

		return randomNumbers;
	}

	/**
	 * Same draw-and-reject loop as the name-based overload, but it skips one fixed value, and
	 * passing -1 as exception turns that check off. For range 0..3, size 3 and exception 1, the
	 * result is some order of 0, 2 and 3.
	 */
	public static int[] getRandomOrderNumbersWithUpperLimitAndTotalSizeOf(
			int lowerLimit, int upperLimit, int size, int exception) {
		int[] randomNumbers = new int[size];
		int currentlyGeneratedNumber = -1;
		int i;
		for (i = 0; i < size; i++) {
			randomNumbers[i] = -1;
		}

		Random randomGenerator = new Random();
		for (i = 0; i < size; i++) {
			boolean generated = false;
			while (!generated) {
				currentlyGeneratedNumber = GeneraUtils
						.generateRandomNumberWithinRange(lowerLimit,
								upperLimit, randomGenerator);

				generated = true;

				for (int j = 0; j < size; j++) {
					if (currentlyGeneratedNumber == randomNumbers[j]) {
						generated = false;
						break;
					}
				}

				if (exception != -1) {
					if (exception == currentlyGeneratedNumber) {
						generated = false;
					}
				}
			}

			if (generated) {
				randomNumbers[i] = currentlyGeneratedNumber;
			}
		}

		return randomNumbers;
	}

	/**
	 * The result stays 2 when the level is outside 1..10, or when the lookup throws (for example
	 * on an index past the array's end), which is caught and printed. Play index 9 reads index 0
	 * of the next level: level 3 with index 9 reads QUESTION_SERIES_4[0], while level 10 with
	 * index 9 becomes level 11 and returns 2.
	 */
	public static int getQuestionTypeForLevel(int level, int currentPlayIndex) {

		int type = 2;

		// the last index of a level starts the next level
		if (currentPlayIndex == 9) {
			currentPlayIndex = 0;
			level = level + 1;
		}

		try {
			switch (level) {
			case 1:
				type = Constants.QUESTION_SERIES_1[currentPlayIndex];
				break;
			case 2:
				type = Constants.QUESTION_SERIES_2[currentPlayIndex];
				break;
			case 3:
				type = Constants.QUESTION_SERIES_3[currentPlayIndex];
				break;
			case 4:
				type = Constants.QUESTION_SERIES_4[currentPlayIndex];
				break;
			case 5:
				type = Constants.QUESTION_SERIES_5[currentPlayIndex];
				break;
			case 6:
				type = Constants.QUESTION_SERIES_6[currentPlayIndex];
				break;
			case 7:
				type = Constants.QUESTION_SERIES_7[currentPlayIndex];
				break;
			case 8:
				type = Constants.QUESTION_SERIES_8[currentPlayIndex];
				break;
			case 9:
				type = Constants.QUESTION_SERIES_9[currentPlayIndex];
				break;
			case 10:
				type = Constants.QUESTION_SERIES_10[currentPlayIndex];
				break;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return type;
	}

	/**
	 * Types 2, 3 and 4 each select their own activity; any other code, including 1, falls back to
	 * QuestionRegularActivity.
	 */
	public static Class<?> getQuestionActivityClassForQuestionType(
			int questionType) {
		Class<?> activityClass = QuestionRegularActivity.class;

		switch (questionType) {
		case 2:
			activityClass = QuestionBuzzerBeaterActivity.class;
			break;
		case 3:
			activityClass = QuestionWhoAmIActivity.class;
			break;
		case 4:
			activityClass = QuestionBirthdayBashActivity.class;
			break;
		}

		return activityClass;
	}

	/**
	 * Only types 2 and 3 have their own screens; every other value, including -1, returns
	 * QuestionLifeSaverMutualActivity.
	 */
	public static Class<?> getLifeSaverActivityClassForType(int type) {
		if (type == 2) {
			return QuestionLifeSaverWallpostsActivity.class;
		} else if (type == 3) {
			return QuestionLifeSaverOldToYoungActivity.class;
		}

		return QuestionLifeSaverMutualActivity.class;
	}

	/**
	 * Only type 1 selects the siblings screen; all other values get the birthday one.
	 */
	public static Class<?> getCoinUpActivityClassForType(int type) {
		Class<?> activityClass = QuestionCoinUpBirthdayActivity.class;

		if (type == 1) {
			activityClass = QuestionCoinUpSiblingsActivity.class;
		}

		return activityClass;
	}

	/**
	 * Tries up to 15 random keys, repeats allowed, and stops at the first whose value is neither
	 * null, "" nor the text "null". If none turns up, or that key has no phrase, it returns "".
	 * The map must not be empty: with no keys, the bound passed to nextInt is 0 and it throws.
	 */
	public static String getQuickFactQuestionFromDataMap(
			HashMap<String, String> dataMap) {

		Object[] keys = dataMap.keySet().toArray();

		int randomNumber = -1;
		int attempts = 15;
		boolean found = false;

		String toReturn = "";

		Random randomGenerator = new Random();

		while (!found && attempts != 0) {
			randomNumber = generateRandomNumberWithinRange(0, keys.length - 1,
					randomGenerator);

			if (dataMap.get(keys[randomNumber]) != null) {
				if (!dataMap.get(keys[randomNumber]).equals("")
						&& !dataMap.get(keys[randomNumber]).equals("null")) {
					found = true;
					toReturn = getQuickFactStringForKeyAndValue(
							keys[randomNumber].toString(),
							dataMap.get(keys[randomNumber].toString()));
				}
			}

			attempts--;
		}

		return toReturn;
	}

	/**
	 * The fragment starts with a space or "'s" so it reads as a sentence after a name; key
	 * "location" with value "Paris" gives " lives in Paris.". Unlisted keys return "".
	 */
	private static String getQuickFactStringForKeyAndValue(String key,
			String value) {
		String toReturn = "";

		if (key.equals("hometown")) {
			toReturn = "'s hometown is " + value + ".";
		} else if (key.equals("location")) {
			toReturn = " lives in " + value + ".";
		} else if (key.equals("education")) {
			toReturn = " studied at " + value + ".";
		} else if (key.equals("interests")) {
			toReturn = " is interested in " + value + ".";
		} else if (key.equals("activities")) {
			toReturn = "'s favorite activity is " + value + ".";
		} else if (key.equals("movies")) {
			toReturn = " likes the movie " + value + ".";
		} else if (key.equals("music")) {
			toReturn = " likes music by " + value + ".";
		} else if (key.equals("significant_other")) {
			toReturn = " is in a relationship with " + value + ".";
		} else if (key.equals("work")) {
			toReturn = " has worked at " + value + ".";
		} else if (key.equals("television")) {
			toReturn = "'s favorite TV Show is " + value + ".";
		} else if (key.equals("political")) {
			toReturn = "'s political views are " + value + ".";
		} else if (key.equals("checkins")) {
			toReturn = " has checked into " + value + ".";
		} else if (key.equals("quote")) {
			toReturn = "'s favorite quote is " + value + ".";
		} else if (key.equals("book")) {
			toReturn = "'s favorite book is " + value + ".";
		}

		return toReturn;
	}

}
