/*
 * Holds static values shared across the app: the Facebook app id, the permissions asked for at
 * sign-in, the link opened by the screens' web buttons, and ten question series of nine entries
 * each.
 */
package com.garvono.triviafriends.utils;

/**
 * App-wide constants: the Facebook app and its permissions, the web link, and the question
 * series of each level.
 */
public class Constants {

	public static final String kFacebookAppId = "YOUR_FACEBOOK_APP_ID";

	/* Permissions for every request FacebookManager makes: the user's and friends' profiles,
	 * birthdays, relationships, photos, likes and check-ins, the wall, and posting on it */
	public static final String[] PERMISSIONS = new String[] { "user_birthday", "user_relationships",
			"user_photos", "read_stream", "publish_stream", "friends_birthday", "friends_hometown",
			"friends_location", "friends_education_history", "friends_interests",
			"friends_activities", "friends_likes", "friends_relationships", "friends_work_history",
			"friends_religion_politics", "friends_checkins", "friends_about_me", "friends_photos" };

	/* Web link of the Home, My Scores and Game Over screens */
	public static final String kGarvoNoURL = "http://www.garvono.com";

	/* The question type of each of a level's nine questions: 2 buzzer beater, 3 who am I,
	 * 4 birthday bash, 1 and 5 to 35 a regular question whose number picks its text */
	public static final int[] QUESTION_SERIES_1 = { 1, 3, 19, 2, 21, 4, 33, 3, 34 };
	/**
	 * Every series has the same shape: regular questions at positions 0, 2, 4, 6 and 8, a birthday
	 * bash (4) at position 5, and buzzer beater (2) and who am I (3) taking turns at 1, 3 and 7.
	 * For example, series 2 has 2 at position 1, 3 at position 3 and 2 again at position 7.
	 */
	public static final int[] QUESTION_SERIES_2 = { 5, 2, 6, 3, 7, 4, 24, 2, 28 };
	public static final int[] QUESTION_SERIES_3 = { 8, 3, 10, 2, 11, 4, 35, 3, 18 };
	public static final int[] QUESTION_SERIES_4 = { 9, 2, 12, 3, 13, 4, 14, 2, 17 };
	public static final int[] QUESTION_SERIES_5 = { 15, 3, 16, 2, 20, 4, 22, 3, 23 };
	public static final int[] QUESTION_SERIES_6 = { 26, 2, 27, 3, 29, 4, 30, 2, 32 };
	/**
	 * Series 7 to 10 reuse regular numbers from the first six; series 7 takes 1, 5, 6, 7 and 8.
	 */
	public static final int[] QUESTION_SERIES_7 = { 1, 3, 5, 2, 6, 4, 7, 3, 8 };
	public static final int[] QUESTION_SERIES_8 = { 10, 2, 11, 3, 12, 4, 13, 2, 14 };
	public static final int[] QUESTION_SERIES_9 = { 16, 3, 17, 2, 18, 4, 19, 3, 20 };
	public static final int[] QUESTION_SERIES_10 = { 21, 2, 22, 3, 23, 4, 24, 2, 26 };
}
