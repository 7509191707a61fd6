/*
 * Robolectric tests that play a real game from the home screen to the game-over screen and then
 * press each of its buttons, through the Player helpers. play() taps Play and opens the first
 * question. lose() also sets one life and a chosen score, then answers wrongly. Game state and
 * preferences are read through home's application data, so status(), prefs() and key() need play()
 * to have run first. A high-score key is made of the user id, the field name and a trailing 1.
 */
package com.garvono.triviafriends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.android.Facebook;
import com.garvono.triviafriends.activities.GameOverActivity;
import com.garvono.triviafriends.activities.HomeActivity;
import com.garvono.triviafriends.activities.LevelUpActivity;
import com.garvono.triviafriends.activities.QuestionRegularActivity;
import com.garvono.triviafriends.activities.ScoresActivity;
import com.garvono.triviafriends.activities.StoreActivity;
import com.garvono.triviafriends.model.GameStatus;
import com.garvono.triviafriends.model.Question;
import com.garvono.triviafriends.model.QuestionRegular;
import com.garvono.triviafriends.utils.Constants;
import com.garvono.triviafriends.utils.SharedPreferencesManager;

import java.util.Date;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Game over (job 13): a game played from home's Play and lost on purpose, then each button.
 */
@RunWith(RobolectricTestRunner.class)
public class GameOverTest {

	/**
	 * The four answer buttons, which answer() searches in this order.
	 */
	private static final int[] CHOICES = { R.id.regular_question_choice_button_1, R.id.regular_question_choice_button_2,
			R.id.regular_question_choice_button_3, R.id.regular_question_choice_button_4 };

	private HomeActivity home;

	/** Plays from home's Play: the first question of level 1, a regular one. */
	private QuestionRegularActivity play() {
		// Keeps home in a field because the other helpers read the current user through it.
		home = Player.startHome();
		Player.tap(home, R.id.imagebutton_play);
		return Player.open(Player.nextStarted());
	}

	private static void answer(QuestionRegularActivity question, boolean right) {
		// Reads the current question's correct answer and taps the first choice whose text matches
		// it (right) or differs from it (wrong); if no choice fits, nothing is tapped.
		String correct = ((Question) question.appData.getCurrentUser().getCurrentQuestion()).getCorrectAnswer();
		for (int id : CHOICES)
			if (((Button) question.findViewById(id)).getText().toString().equals(correct) == right) {
				Player.tap(question, id);
				return;
			}
	}

	/** A game lost on its last life with the given score. */
	private GameOverActivity lose(long score) {
		QuestionRegularActivity question = play();
		// One life left makes the wrong answer end the game, so the next screen started is game
		// over; the score set here becomes the final score.
		status().setLives(1);
		status().setScore(score);
		answer(question, false);
		return Player.open(Player.nextStarted());
	}

	private GameStatus status() {
		return home.appData.getCurrentUser().getGameStatus();
	}

	private SharedPreferencesManager prefs() {
		return new SharedPreferencesManager(home);
	}

	private String key(String name) {
		// For user 7, the best score is kept under 7_high_score_score1 and its date under
		// 7_high_score_date1.
		return home.appData.getCurrentUser().getId() + "_high_score_" + name + "1";
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheScoreAndSavesABeatenHighScoreWithTodayForMyScores() {
		GameOverActivity over = lose(1234);
		// With no earlier high score stored, 1234 is both the game score and the new high score.
		assertEquals("1234", text(over, R.id.game_over_your_score));
		assertEquals("1234", text(over, R.id.game_over_high_score));
		// Each game started costs 10 coins: 30 at sign-in, 20 after this game, and 10 after Play
		// again.
		assertEquals("20", text(over, R.id.game_over_coins));
		// Dates are stored as MM/dd/yyyy text, so today's date is formatted the same way before
		// comparing.
		String today = DateFormat.format("MM/dd/yyyy", new Date()).toString();
		assertEquals(today, prefs().loadPreferences(key("date"), null));
		// Menu: the game is reset and home is back; its My Scores shows the high score
		Player.tap(over, R.id.game_over_menu_button);
		assertTrue(over.isFinishing());
		assertEquals(0, status().getScore());
		assertEquals(3, status().getLives());
		Player.tap(home, R.id.imagebutton_my_scores);
		ScoresActivity scores = Player.open(Player.nextStarted());
		// My Scores reads the same keyed preferences, so it shows the score and date saved at game
		// over.
		assertEquals("1234", text(scores, R.id.my_scores_daily_best_score));
		assertEquals(today, text(scores, R.id.my_scores_daily_best_date));
	}

	@Test
	public void aHighScoreBeatenWhileAnsweringIsDatedTodayAtTheEndOfLevel9() {
		QuestionRegularActivity question = play();
		// A low stored best with an old date, so that a right last answer both beats it and must
		// re-date it.
		prefs().saveLongPreferences(key("score"), 100);
		prefs().savePreferences(key("date"), "01/01/2000");
		// Level 9 with question index 8 is the last question of the last level, so a right answer
		// ends the game instead of starting a level up.
		status().setLevel(9);
		status().setCurrentQuestionNumber(8);
		status().setScore(500);
		answer(question, true);
		GameOverActivity over = Player.open(Player.nextStarted());
		String score = "" + status().getScore();
		// The answer's points are added, so the final score must be above the 500 set before it.
		assertTrue(status().getScore() > 500);
		assertEquals(score, text(over, R.id.game_over_your_score));
		assertEquals(score, text(over, R.id.game_over_high_score));
		assertEquals(DateFormat.format("MM/dd/yyyy", new Date()).toString(), prefs().loadPreferences(key("date"), null));
	}

	@Test
	public void aHighScoreBeatenByALevelUpBonusIsDatedToday() {
		QuestionRegularActivity question = play();
		// Above any one answer's bonus (at most 500), below the level 2 bonus
		prefs().saveLongPreferences(key("score"), 600);
		prefs().savePreferences(key("date"), "01/01/2000");
		// Index 8 is level 1's last question, so the right answer leads to the level-up screen.
		status().setCurrentQuestionNumber(8);
		answer(question, true);
		Intent levelUp = Player.nextStarted();
		assertEquals(LevelUpActivity.class.getName(), levelUp.getComponent().getClassName());
		// The date is still old while the level-up screen is only started; the save happens once
		// that screen opens with the bonus added.
		assertEquals("01/01/2000", prefs().loadPreferences(key("date"), null));
		Player.open(levelUp);
		// After the bonus, the stored best equals the game score and is dated today.
		assertEquals(status().getScore(), prefs().loadLongPreferences(key("score"), 0));
		assertEquals(DateFormat.format("MM/dd/yyyy", new Date()).toString(), prefs().loadPreferences(key("date"), null));
	}

	@Test
	public void aTiedHighScoreKeepsItsDate() {
		QuestionRegularActivity question = play();
		// The stored best equals the final score; a tie does not count as beaten, so the date
		// stays old while 1234 is shown as the high score.
		prefs().saveLongPreferences(key("score"), 1234);
		prefs().savePreferences(key("date"), "01/01/2000");
		status().setLives(1);
		status().setScore(1234);
		answer(question, false);
		GameOverActivity over = Player.open(Player.nextStarted());
		assertEquals("1234", text(over, R.id.game_over_high_score));
		assertEquals("01/01/2000", prefs().loadPreferences(key("date"), null));
	}

	@Test
	public void playAgainTakes10CoinsAndOpensAFirstQuestion() {
		GameOverActivity over = lose(500);
		Player.tap(over, R.id.game_over_play_again_button);
		QuestionRegularActivity question = Player.open(Player.nextStarted());
		assertTrue(over.isFinishing());
		// Play again costs 10 of the 20 coins left after the first game.
		assertEquals(10, status().getCoins());
		assertEquals(0, status().getScore());
		assertEquals(3, status().getLives());
		// The new first question's text comes from the question the user now holds.
		assertEquals(((QuestionRegular) home.appData.getCurrentUser().getCurrentQuestion()).getQuestionText(), text(question, R.id.regular_question_text));
	}

	@Test
	public void playAgainWithoutCoinsShowsThePopoutAndItsStoreButtonOpensTheStore() {
		GameOverActivity over = lose(500);
		// Nine coins is one short of the 10 that Play again needs.
		status().setCoins(9);
		Player.tap(over, R.id.game_over_play_again_button);
		assertEquals(View.VISIBLE, over.findViewById(R.id.game_over_no_coins_container).getVisibility());
		// No screen is started while the popout shows.
		assertNull(shadowOf(over).getNextStartedActivity());
		Player.tap(over, R.id.not_enough_popout_store_button);
		assertEquals(StoreActivity.class.getName(), Player.nextStarted().getComponent().getClassName());
		// Opening the store spends no coins.
		assertEquals(9, status().getCoins());
	}

	@Test
	public void playAgainWithoutANetworkEndsInTheNoConnectionDialog() {
		GameOverActivity over = lose(500);
		// Points facebook.graph at a file that does not exist, so the question load fails; finally
		// puts the old value back so later tests see the real graph.
		String graph = System.getProperty("facebook.graph");
		System.setProperty("facebook.graph", "no-such-graph.json");
		try {
			Player.tap(over, R.id.game_over_play_again_button);
			Player.okErrorDialog(over);
		} finally {
			System.setProperty("facebook.graph", graph);
		}
		assertTrue(over.isFinishing());
		// Coins stay at 20, so a Play again that fails to load takes nothing.
		assertEquals(20, status().getCoins());
	}

	@Test
	public void getMoreCoinsOpensTheStore() {
		GameOverActivity over = lose(500);
		Player.tap(over, R.id.game_over_get_more_coins_button);
		assertEquals(StoreActivity.class.getName(), Player.nextStarted().getComponent().getClassName());
	}

	@Test
	public void theLinkButtonOpensTheWebSite() {
		GameOverActivity over = lose(500);
		Player.tap(over, R.id.game_over_garvono_button);
		Intent link = Player.nextStarted();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals(Constants.kGarvoNoURL, link.getDataString());
	}

	@Test
	public void shareAsksThenPostsTheScoreOnTheWall() throws Exception {
		GameOverActivity over = lose(777);
		Player.tap(over, R.id.game_over_share_button);
		// The confirmation's positive button starts the post, which finishes in the background;
		// that is why the test waits for the toast.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Player.waitUntil(() -> "Your score has been shared on your facebook profile.".equals(ShadowToast.getTextOfLatestToast()));
		// Reads the wall back through a Facebook request on me/feed and takes the first entry of
		// data.
		JSONObject post = new JSONObject(new Facebook(null).request("me/feed", new Bundle())).getJSONArray("data").getJSONObject(0);
		// The message must begin with the user's name and the 777 points set by lose().
		assertTrue(post.getString("message").startsWith(home.appData.getCurrentUser().getName() + " reached a score of 777 points"));
	}

	@Test
	public void inviteSendsTheAppRequest() {
		GameOverActivity over = lose(500);
		Player.tap(over, R.id.game_over_invite_button);
		// The invite finishes in the background, and the toast is the only sign of success
		// checked.
		Player.waitUntil(() -> "Friends invited!".equals(ShadowToast.getTextOfLatestToast()));
	}
}
