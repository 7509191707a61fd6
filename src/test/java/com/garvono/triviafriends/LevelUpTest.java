/*
 * Drives the app under Robolectric from level 1's last question to the level-up screen, then
 * through a birthday or siblings coin-up to level 2's first question. Along the way it checks the
 * score, coins, stored high scores and which screen is started next. The coin-up that is shown
 * follows the application's last coin-up type, set before the answer: 2 leads to siblings and 1
 * leads to birthday. The static helpers levelUp and answerScreen are shared with LifeSaverTest,
 * whose play and answerRight start each run.
 */
package com.garvono.triviafriends;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import com.garvono.triviafriends.activities.GameOverActivity;
import com.garvono.triviafriends.activities.LevelUpActivity;
import com.garvono.triviafriends.activities.QuestionActivity;
import com.garvono.triviafriends.activities.QuestionCoinUpAnswerCorrectActivity;
import com.garvono.triviafriends.activities.QuestionCoinUpAnswerWrongActivity;
import com.garvono.triviafriends.activities.QuestionCoinUpBirthdayActivity;
import com.garvono.triviafriends.activities.QuestionCoinUpSiblingsActivity;
import com.garvono.triviafriends.activities.QuestionRegularActivity;
import com.garvono.triviafriends.model.GameStatus;
import com.garvono.triviafriends.model.QuestionCoinUpBirthday;
import com.garvono.triviafriends.model.QuestionCoinUpSiblings;
import com.garvono.triviafriends.utils.MainApplicationClass;
import com.garvono.triviafriends.utils.SharedPreferencesManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Level up and coin-ups (job 12): the right answer to a level's last question opens the level up,
 * then a coin-up question whose answer screens open the next level's first question.
 */
@RunWith(RobolectricTestRunner.class)
public class LevelUpTest {

	/** Plays level 1's last question right, the last coin-up having been of the given type. */
	static LevelUpActivity levelUp(int lastCoinUp) {
		// Question number 8 (0 based) is level 1's last question, so a right answer here ends the
		// level.
		QuestionActivity q = LifeSaverTest.play(1, 8);
		// The type must be set before the answer, because the coin-up picked after the level up
		// depends on it.
		q.appData.setLastCoinUpType(lastCoinUp);
		LifeSaverTest.answerRight(q);
		android.content.Intent up = Player.nextStarted();
		// The score is read after the answer's own points are added but before LevelUpActivity
		// opens, so the next assertion measures only the level bonus.
		long score = q.appData.getCurrentUser().getGameStatus().getScore();
		LevelUpActivity level = Player.open(up);
		// level 2: 2000 bonus points
		assertEquals(score + 2000, q.appData.getCurrentUser().getGameStatus().getScore());
		return level;
	}

	static MainApplicationClass app(Activity a) {
		return (MainApplicationClass) a.getApplication();
	}

	/** The answer screen opened next, then level 2's first question (a regular one). */
	static Activity answerScreen(Class<?> expected) {
		// Opens the answer screen, then only inspects the intent for the regular question that
		// follows. Level 2 with question number 0 must already be set by the time the answer
		// screen has started it.
		Activity screen = Player.open(Player.nextStarted());
		assertEquals(expected, screen.getClass());
		assertEquals(QuestionRegularActivity.class.getName(), Player.nextStarted().getComponent().getClassName());
		GameStatus status = app(screen).getCurrentUser().getGameStatus();
		assertEquals(2, status.getLevel());
		assertEquals(0, status.getCurrentQuestionNumber());
		return screen;
	}

	@Test
	public void levelUpThenSiblingsAnsweredRight() {
		LevelUpActivity up = levelUp(2);
		GameStatus status = app(up).getCurrentUser().getGameStatus();
		String id = app(up).getCurrentUser().getId();
		SharedPreferencesManager prefs = new SharedPreferencesManager(up);
		assertEquals(2, status.getLevel());
		assertEquals("2000", ((TextView) up.findViewById(R.id.level_up_bonus_points)).getText().toString());
		// High score slot 1 and the highest level are stored under keys built from the user id,
		// and the stored score already includes the bonus.
		assertEquals(status.getScore(), prefs.loadLongPreferences(id + "_high_score_score1", 0));
		assertEquals(2, prefs.loadIntegerPreferences(id + "_highestLevelReached1", 0));
		int coins = status.getCoins();
		// The level-up's coin arrives after the screen opens, so the test waits for coins to reach
		// the start value plus one.
		Player.waitUntil(() -> status.getCoins() == coins + 1);

		Activity siblings = Player.open(Player.nextStarted());
		assertEquals(QuestionCoinUpSiblingsActivity.class, siblings.getClass());
		int[] friends = { R.id.coin_up_1_friend1, R.id.coin_up_1_friend2, R.id.coin_up_1_friend3 };
		// The third friend button becomes enabled only once the question is ready, so tapping
		// earlier would do nothing.
		Player.waitUntil(() -> siblings.findViewById(friends[2]).isEnabled());
		// The button tapped is the one the model says is correct, indexed into the three buttons
		// in screen order.
		Player.tap(siblings, friends[((QuestionCoinUpSiblings) app(up).getCurrentUser().getCoinUpQuestion()).getCorrectAnswerPosition()]);
		answerScreen(QuestionCoinUpAnswerCorrectActivity.class);
		// Plus 4 in total: 1 from the level up and 3 from the right coin-up answer.
		assertEquals(coins + 4, status.getCoins());
		// The largest count of right coin-ups is stored per user, and after this first one it is
		// 1.
		assertEquals(1, prefs.loadIntegerPreferences(id + "_largestCorrectCoinUp", 0));
	}

	@Test
	public void birthdaySeasonTimesOut() {
		LevelUpActivity up = levelUp(1);
		Activity birthday = Player.open(Player.nextStarted());
		assertEquals(QuestionCoinUpBirthdayActivity.class, birthday.getClass());
		QuestionCoinUpBirthday question = (QuestionCoinUpBirthday) app(up).getCurrentUser().getCoinUpQuestion();
		assertEquals(question.getName(), ((TextView) birthday.findViewById(R.id.coin_up_2_textview_friend_name)).getText().toString());
		int coins = app(up).getCurrentUser().getGameStatus().getCoins();
		// no answer: the 20 seconds run out
		answerScreen(QuestionCoinUpAnswerWrongActivity.class);
		// A timed-out birthday answer adds no coins to what the user had when the question opened.
		assertEquals(coins, app(up).getCurrentUser().getGameStatus().getCoins());
	}

	@Test
	public void birthdayLeftBeforeItsPicture() throws Exception {
		levelUp(1);
		// The coin-up's intent is passed unopened, because leftBeforeThePictures builds the screen
		// itself.
		LifeSaverTest.leftBeforeThePictures(Player.nextStarted());
	}

	@Test
	public void siblingsLeftBeforeTheirPictures() throws Exception {
		levelUp(2);
		LifeSaverTest.leftBeforeThePictures(Player.nextStarted());
	}

	@Test
	public void birthdayPictureComesUnderTheExitDialog() {
		levelUp(1);
		// For the birthday screen, a countdown that runs out after NO must lead to the coin-up
		// wrong-answer screen.
		LifeSaverTest.picturesComeUnderTheExitDialog(Player.nextStarted(), QuestionCoinUpAnswerWrongActivity.class);
	}

	@Test
	public void siblingsPicturesComeUnderTheExitDialog() {
		levelUp(2);
		LifeSaverTest.picturesComeUnderTheExitDialog(Player.nextStarted(), QuestionCoinUpAnswerWrongActivity.class);
	}

	@Test
	public void level9sLastQuestionEndsTheGame() {
		QuestionActivity q = LifeSaverTest.play(9, 8);
		LifeSaverTest.answerRight(q);
		// On level 9, the last right answer starts the game-over screen instead of a level up.
		assertEquals(GameOverActivity.class.getName(), Player.nextStarted().getComponent().getClassName());
	}
}
