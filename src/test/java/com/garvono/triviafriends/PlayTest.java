/*
 * Drives the game's question screens under Robolectric from a freshly loaded home screen: each
 * test sets the game status's question number, taps Play and opens the screen the app starts. The
 * helpers read the current user's GameStatus and Question through home's appData, so play or
 * Player.startHome must set home before status(), question() or highScore() are called. Timers,
 * animations and delayed posts move only when the main looper's virtual clock is advanced, by idle
 * here or by the rounds of Player.waitUntil. The last two tests give a screen data it cannot build
 * a question from and check that its error dialog closes it.
 */
package com.garvono.triviafriends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvono.triviafriends.activities.HomeActivity;
import com.garvono.triviafriends.activities.QuestionBirthdayBashActivity;
import com.garvono.triviafriends.activities.QuestionBuzzerBeaterActivity;
import com.garvono.triviafriends.activities.QuestionRegularActivity;
import com.garvono.triviafriends.activities.QuestionWhoAmIActivity;
import com.garvono.triviafriends.activities.StoreActivity;
import com.garvono.triviafriends.model.GameStatus;
import com.garvono.triviafriends.model.Question;
import com.garvono.triviafriends.model.QuestionBirthdayBash;
import com.garvono.triviafriends.model.QuestionBuzzerBeater;
import com.garvono.triviafriends.model.QuestionRegular;
import com.garvono.triviafriends.utils.MediaManager;
import com.garvono.triviafriends.utils.SharedPreferencesManager;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/**
 * Jobs 6 to 10, played from the loaded home screen: Play, the regular question (answers, timer,
 * hint, pause, back, achievements), and the buzzer-beater, who-am-I and birthday-bash screens.
 * Level 1's series is {1, 3, 19, 2, 21, 4, 33, 3, 34}: question 0 is regular, 1 who am I,
 * 3 buzzer beater and 5 birthday bash.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayTest {

	/**
	 * The four regular-question answer buttons; choice() scans them in this order, and the first
	 * match wins.
	 */
	private static final int[] CHOICES = { R.id.regular_question_choice_button_1, R.id.regular_question_choice_button_2,
			R.id.regular_question_choice_button_3, R.id.regular_question_choice_button_4 };

	/**
	 * Assigned by play or by a test's own call to Player.startHome; every helper that reads game
	 * state goes through it.
	 */
	private HomeActivity home;

	/**
	 * Scratch folder for the birthday-bash test's edited graph copy; JUnit deletes it after each
	 * test.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** Home loaded, the game at the given question number, Play tapped: the question screen. */
	private <T extends Activity> T play(int questionNumber) {
		// The question number has to be set after home has loaded and before Play is tapped,
		// because the screen Play starts is chosen from it.
		home = Player.startHome();
		status().setCurrentQuestionNumber(questionNumber);
		Player.tap(home, R.id.imagebutton_play);
		// The tap only records the start; opening the recorded intent is what builds the screen,
		// with the intent's extras.
		return Player.open(Player.nextStarted());
	}

	private GameStatus status() {
		return home.appData.getCurrentUser().getGameStatus();
	}

	private Question question() {
		return (Question) home.appData.getCurrentUser().getCurrentQuestion();
	}

	private static void idle(long millis) {
		// Runs the main looper's due work while moving its virtual clock on by millis; this is
		// what makes count-down timers and posted delays fire in these tests.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static String text(Activity activity, int id) {
		// Searches the whole decor view, so views added later into answer containers are found as
		// well.
		return text(activity.getWindow().getDecorView(), id);
	}

	/** A regular choice button showing the correct answer, or a wrong one. */
	private int choice(Activity q, boolean right) {
		// Compares with the current question's correct answer, so it must run before answering
		// moves the game to the next question; with right false, whichever wrong button comes
		// first in CHOICES is returned.
		for (int id : CHOICES)
			if (text(q, id).equals(question().getCorrectAnswer()) == right)
				return id;
		// Reached only when no button shows the correct answer (right true) or every button does
		// (right false).
		throw new AssertionError("no such choice");
	}

	/** The view the question screen shows in its answer container (answer or pause view). */
	private static View shown(Activity q, int container) {
		ViewGroup group = q.findViewById(container);
		// The answer or pause view may be added after the tap returns, so this waits for a child;
		// Player.waitUntil's rounds also advance the clock while waiting.
		Player.waitUntil(() -> group.getChildCount() > 0);
		return group.getChildAt(0);
	}

	private long highScore() {
		// The high score lives in preferences under the user's id plus "_high_score_score1", read
		// as 0 when nothing has been saved.
		return new SharedPreferencesManager(home).loadLongPreferences(home.appData.getCurrentUser().getId() + "_high_score_score1", 0);
	}

	private static String startedClass() {
		// Waits for the next recorded intent, which also gives the screen time to finish moving on
		// after an answer.
		return Player.nextStarted().getComponent().getClassName();
	}

	/** Taps a button of the dialog now showing. */
	private static void answerDialog(int button) {
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(button).performClick();
		// Lets the handlers posted by the click run before the test checks what they did.
		idle(0);
	}

	@Test
	public void playTakesTenCoinsOrOffersTheStore() {
		// Play from home takes its coins here, leaving 20.
		QuestionRegularActivity q = play(0);
		assertEquals(20, status().getCoins());
		assertEquals(((QuestionRegular) question()).getQuestionText(), text(q, R.id.regular_question_text));
		// Nine coins is one short of the ten Play takes, so the next tap shows the no-coins popout
		// instead of starting a question.
		status().setCoins(9);
		Player.tap(home, R.id.imagebutton_play);
		assertEquals(View.VISIBLE, home.findViewById(R.id.home_no_coins_container).getVisibility());
		Player.tap(home, R.id.not_enough_popout_store_button);
		assertEquals(StoreActivity.class.getName(), startedClass());
		// Going to the store from the popout takes no coins.
		assertEquals(9, status().getCoins());
	}

	@Test
	public void fastRightAnswerGivesBonusCoinAndHighScoreThenTheNextQuestion() {
		QuestionRegularActivity q = play(0);
		Set<String> choices = new HashSet<String>();
		for (int id : CHOICES)
			choices.add(text(q, id));
		// Four distinct texts, so no two buttons share an answer.
		assertEquals(4, choices.size());
		assertTrue(choices.contains(question().getCorrectAnswer()));
		assertTrue(q.findViewById(CHOICES[0]).isEnabled());
		// Tapped before any idling, so nearly the whole timer is left and the bonus is the
		// highest.
		Player.tap(q, choice(q, true));
		View correct = shown(q, R.id.regular_question_answer_container);
		// 19 whole seconds left: 19 * 100 / 4
		assertEquals("+475", text(correct, R.id.answer_correct_bonus_points_text));
		// The bonus coin on top of the 20 left after Play.
		assertEquals(21, status().getCoins());
		// Waiting for the who-am-I intent first lets the score and high score be saved before they
		// are read.
		assertEquals(QuestionWhoAmIActivity.class.getName(), startedClass());
		assertEquals(475, status().getScore());
		assertEquals(475, highScore());
		// The game status has moved on to question 1, the who-am-I screen.
		assertEquals(1, status().getCurrentQuestionNumber());
	}

	@Test
	public void slowRightAnswerGivesNoCoinAndKeepsAHigherHighScore() {
		QuestionRegularActivity q = play(0);
		// Stored before answering so that the later score of 325 is lower and the stored 9000 must
		// survive.
		new SharedPreferencesManager(home).saveLongPreferences(home.appData.getCurrentUser().getId() + "_high_score_score1", 9000);
		idle(6000);
		Player.tap(q, choice(q, true));
		View correct = shown(q, R.id.regular_question_answer_container);
		// 13.7 s left
		assertEquals("+325", text(correct, R.id.answer_correct_bonus_points_text));
		// Too slow for the bonus coin: its container is hidden and the coins stay at 20.
		assertEquals(View.INVISIBLE, correct.findViewById(R.id.answer_correct_bonus_coins_container).getVisibility());
		// Result unused: waiting for the next screen lets the score be saved.
		startedClass();
		assertEquals(20, status().getCoins());
		assertEquals(325, status().getScore());
		assertEquals(9000, highScore());
	}

	@Test
	public void wrongAnswerCostsALifeAndShowsTheRightOne() {
		QuestionRegularActivity q = play(0);
		// A streak of two, so that the wrong answer can be seen to reset it to 0.
		status().setNumberOfCorrectAnswersInARow(2);
		Player.tap(q, choice(q, false));
		View wrong = shown(q, R.id.regular_question_answer_container);
		assertEquals("THE CORRECT ANSWER WAS " + question().getCorrectAnswer().toUpperCase(),
				text(wrong, R.id.answer_wrong_correct_answer));
		// The game starts with 3 lives, as the pause test shows, and one is lost.
		assertEquals(2, status().getLives());
		assertEquals(0, status().getNumberOfCorrectAnswersInARow());
		assertEquals(QuestionWhoAmIActivity.class.getName(), startedClass());
		assertEquals(0, status().getScore());
	}

	@Test
	public void timeRunningOutCostsALife() {
		QuestionRegularActivity q = play(0);
		idle(10000);
		// Ten seconds idled leave the timer text, parsed as a number, between 9.8 and 10, and no
		// life has gone yet.
		double left = Double.parseDouble(text(q, R.id.regular_question_timer_text));
		assertTrue(left > 9.8 && left <= 10);
		assertEquals(3, status().getLives());
		// Another 10.1 seconds passes the end: the timer reads zero, the wrong-answer view is
		// shown and a life is taken.
		idle(10100);
		assertEquals("00.00", text(q, R.id.regular_question_timer_text));
		assertNotNull(shown(q, R.id.regular_question_answer_container).findViewById(R.id.answer_wrong_correct_answer));
		assertEquals(2, status().getLives());
		assertEquals(QuestionWhoAmIActivity.class.getName(), startedClass());
	}

	/** Whether a choice is fading out: its animation ends transparent. */
	private static boolean fading(View choice) {
		// No animation set on the view means it is not fading.
		Animation animation = choice.getAnimation();
		if (animation == null)
			return false;
		Transformation end = new Transformation();
		// Samples the animation one minute past now, long after any fade has run out, so the
		// transformation holds its final alpha.
		animation.getTransformation(AnimationUtils.currentAnimationTimeMillis() + 60000, end);
		return end.getAlpha() == 0;
	}

	@Test
	public void hintFadesTwoWrongChoicesOncePerQuestion() {
		QuestionRegularActivity q = play(0);
		Player.tap(q, R.id.regular_question_hint_button);
		// The hint multiplier reads 2 after the first hint.
		assertEquals("2", text(q, R.id.regular_question_hint_multiplier));
		int faded = 0;
		for (int id : CHOICES) {
			if (fading(q.findViewById(id))) {
				faded++;
				// A faded choice must never be the correct one.
				assertFalse(text(q, id).equals(question().getCorrectAnswer()));
			}
		}
		assertEquals(2, faded);
		// A second hint on the same question is refused with a toast, and the app's remaining hint
		// count then reads 2.
		Player.tap(q, R.id.regular_question_hint_button);
		assertEquals("No more hints this round!", ShadowToast.getTextOfLatestToast());
		assertEquals(2, home.appData.getRemainingHintNumber());
	}

	@Test
	public void pauseHoldsTheTimerUntilResumeAndMainMenuEndsTheGame() {
		QuestionRegularActivity q = play(0);
		Player.tap(q, R.id.regular_question_pause_button);
		// The pause view shows the lives, 3 at the start of a game.
		assertEquals("3", text(shown(q, R.id.regular_question_answer_container), R.id.pause_lives));
		// The activity's millisLeftFromCountDown must not move while the pause view is up.
		long left = q.millisLeftFromCountDown;
		idle(3000);
		assertEquals(left, q.millisLeftFromCountDown);
		Player.tap(q, R.id.pause_resume_button);
		idle(1000);
		// After resuming, one idled second takes more than 900 ms off, leaving room for the
		// timer's tick granularity.
		assertTrue(q.millisLeftFromCountDown < left - 900);
		Player.tap(q, R.id.regular_question_pause_button);
		Player.tap(q, R.id.pause_main_menu_button);
		// Confirming the main-menu dialog finishes the screen without taking a life.
		answerDialog(DialogInterface.BUTTON_POSITIVE);
		assertTrue(q.isFinishing());
		assertEquals(3, status().getLives());
	}

	@Test
	public void ticksOrASoundStartedAgainReleaseTheLastPlayer() {
		play(0);
		// The tick player may be created after the screen opens, so the test waits for
		// MediaManager's static field to be set.
		Player.waitUntil(() -> Player.sound("tickPlayer") != null);
		MediaPlayer tick = Player.sound("tickPlayer");
		MediaManager sounds = home.appData.getMediaManager();
		// A second tick, then the wrong and bell sounds: each new sound must release the player
		// that came before it.
		sounds.playTicking();
		sounds.playWrong();
		MediaPlayer wrong = Player.sound("mediaPlayer");
		sounds.playBell();
		// END is the shadow's state once a player is released.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(tick).getState());
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(wrong).getState());
		// The tick field now holds a new player, and it is playing.
		assertTrue(Player.sound("tickPlayer").isPlaying());
	}

	private static void back(Activity q) {
		// Only the key-down event is sent; the screen's back handling reacts to it.
		q.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle(0);
	}

	@Test
	public void backAsksWhetherToEndTheGame() {
		QuestionRegularActivity q = play(0);
		// A score, so that ending the game can be seen to reset it to 0.
		status().setScore(500);
		back(q);
		assertEquals("Are you sure you want to end the current game?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		long left = q.millisLeftFromCountDown;
		idle(2000);
		// The timer is held while the dialog is open.
		assertEquals(left, q.millisLeftFromCountDown);
		// Declining closes the dialog and the timer runs again.
		answerDialog(DialogInterface.BUTTON_NEGATIVE);
		idle(1000);
		assertTrue(q.millisLeftFromCountDown < left - 900);
		back(q);
		answerDialog(DialogInterface.BUTTON_POSITIVE);
		assertTrue(q.isFinishing());
		assertEquals(0, status().getScore());
	}

	@Test
	public void achievementsDropdownShowsWhatWasJustUnlocked() {
		// Built by hand instead of with play() so that the score is set before Play is tapped.
		home = Player.startHome();
		status().setScore(3000);
		Player.tap(home, R.id.imagebutton_play);
		QuestionRegularActivity q = Player.open(Player.nextStarted());
		View dropdown = q.findViewById(R.id.regular_achievement_dropdown);
		// The dropdown has two text slots, and the achievement may be in either.
		Set<String> shown = new HashSet<String>(Arrays.asList(text(dropdown, R.id.achievement_dropdown_text_1),
				text(dropdown, R.id.achievement_dropdown_text_2)));
		assertTrue(shown.contains("Get 3000 Points In One Game"));
		// The dropdown is shown with an animation.
		assertNotNull(dropdown.getAnimation());
	}

	@Test
	public void buzzerBeaterIsAnsweredByTappingTheHiddenLettersInOrder() {
		// Question 3 of level 1 is the buzzer beater.
		QuestionBuzzerBeaterActivity q = play(3);
		QuestionBuzzerBeater question = (QuestionBuzzerBeater) question();
		int[] rows = { R.id.buzzer_beater_name_row1, R.id.buzzer_beater_name_row2, R.id.buzzer_beater_name_row3,
				R.id.buzzer_beater_name_row4 };
		int[] letters = { R.id.buzzer_beater_choice1, R.id.buzzer_beater_choice2, R.id.buzzer_beater_choice3,
				R.id.buzzer_beater_choice4, R.id.buzzer_beater_choice5, R.id.buzzer_beater_choice6 };
		assertEquals(4, question.getLettersCount());
		// For each hidden position in order, taps the first visible tile whose text is that
		// position's correct letter.
		for (int i = 0; i < question.getLettersCount(); i++) {
			for (int id : letters) {
				View letter = q.findViewById(id);
				// Letter tiles keep their text in an inner view that uses the
				// birthday_bash_table_item_text id.
				if (letter.getVisibility() == View.VISIBLE && text(letter, R.id.birthday_bash_table_item_text).equals(question.getLetterCorrect(i))) {
					Player.tap(q, id);
					break;
				}
			}
		}
		// The four name rows joined without separators give the name with its spaces taken out.
		String name = "";
		for (int id : rows)
			name += text(q, id);
		assertEquals(question.getCorrectAnswer().replace(" ", ""), name);
		// A correct answer shows the bonus-points view.
		assertNotNull(shown(q, R.id.buzzerbeater_question_answer_container).findViewById(R.id.answer_correct_bonus_points_text));
	}

	/** The who-am-I cover tiles already taken off the picture. */
	private static int uncovered(Activity q) {
		// Cover tiles have ids "who_am_i_photo_creen_<row>_<column>", 5 rows by 6 columns, 30 in
		// all; a tile counts as taken off once it is not VISIBLE.
		int count = 0;
		for (int row = 1; row <= 5; row++)
			for (int column = 1; column <= 6; column++)
				if (q.findViewById(q.getResources().getIdentifier("who_am_i_photo_creen_" + row + "_" + column, "id",
						q.getPackageName())).getVisibility() != View.VISIBLE)
					count++;
		return count;
	}

	@Test
	public void whoAmIRevealsThePictureTileByTile() {
		QuestionWhoAmIActivity q = play(1);
		// The choice buttons are enabled once the question has loaded.
		Player.waitUntil(() -> q.findViewById(R.id.who_am_i_choice_button_1).isEnabled());
		assertNotNull(((ImageView) q.findViewById(R.id.who_am_i_user_image_placeholder)).getDrawable());
		int before = uncovered(q);
		idle(3000);
		// Three seconds of virtual time take at least eight more tiles off.
		assertTrue(uncovered(q) >= before + 8);
		int[] choices = { R.id.who_am_i_choice_button_1, R.id.who_am_i_choice_button_2, R.id.who_am_i_choice_button_3,
				R.id.who_am_i_choice_button_4 };
		// Taps whichever button shows the correct answer.
		for (int id : choices)
			if (text(q, id).equals(question().getCorrectAnswer()))
				Player.tap(q, id);
		assertNotNull(shown(q, R.id.whoami_question_answer_container).findViewById(R.id.answer_correct_bonus_points_text));
	}

	@Test
	public void birthdayBashAsksTheFriendsAge() {
		QuestionBirthdayBashActivity q = play(5);
		Player.waitUntil(() -> q.findViewById(R.id.birthday_bash_choice1_button).isEnabled());
		QuestionBirthdayBash question = (QuestionBirthdayBash) question();
		// The friend's name is shown above the age choices.
		assertEquals(question.getName(), text(q, R.id.birthday_bash_name_text));
		int[] choices = { R.id.birthday_bash_choice1_button, R.id.birthday_bash_choice2_button, R.id.birthday_bash_choice3_button,
				R.id.birthday_bash_choice4_button };
		int right = 0;
		Set<String> ages = new HashSet<String>();
		for (int id : choices) {
			// Each age button keeps its text in an inner view with the table item id.
			String age = text(q.findViewById(id), R.id.birthday_bash_table_item_text);
			ages.add(age);
			if (age.equals(question.getCorrectAnswer()))
				right = id;
		}
		// Four distinct ages, one of them correct.
		assertEquals(4, ages.size());
		Player.tap(q, right);
		assertNotNull(shown(q, R.id.birthdaybash_question_answer_container).findViewById(R.id.answer_correct_bonus_points_text));
	}

	@Test
	public void aNextQuestionThatCannotBeMadeEndsInAnErrorDialogThatLeaves() {
		// Home is started by hand so that friends can be replaced after Play but before the screen
		// opens.
		home = Player.startHome();
		// question 2 is a regular one: none can be made of the friend left
		status().setCurrentQuestionNumber(1);
		Player.tap(home, R.id.imagebutton_play);
		// The who-am-I intent is taken before friends are replaced, so the screen opens on a
		// friend list it cannot use.
		Intent whoAmI = Player.nextStarted();
		Player.noQuestions(home.appData);
		QuestionWhoAmIActivity q = Player.open(whoAmI);
		Player.okErrorDialog(q);
		assertTrue(q.isFinishing());
	}

	@Test
	public void birthdayBashWithoutItsPictureEndsInAnErrorDialogThatLeaves() throws Exception {
		home = Player.startHome();
		status().setCurrentQuestionNumber(5);
		Player.tap(home, R.id.imagebutton_play);
		Intent bash = Player.nextStarted();
		// The facebook.graph system property names the graph JSON file; a copy with "picture" set
		// to "none.png" stands in while the screen opens.
		String graph = System.getProperty("facebook.graph");
		File copy = folder.newFile("graph.json");
		JSONObject json = new JSONObject(new String(Files.readAllBytes(Paths.get(graph)), "UTF-8"));
		Files.write(copy.toPath(), json.put("picture", "none.png").toString().getBytes("UTF-8"));
		System.setProperty("facebook.graph", copy.getPath());
		// The finally block puts the original path back, so later tests read the untouched file
		// even if this one fails.
		try {
			QuestionBirthdayBashActivity q = Player.open(bash);
			Player.okErrorDialog(q);
			assertTrue(q.isFinishing());
		} finally {
			System.setProperty("facebook.graph", graph);
		}
	}
}
