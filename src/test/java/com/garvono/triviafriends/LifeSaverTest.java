/*
 * Plays life-saver flows under Robolectric. Each run starts Home, sets the level and question
 * number, taps Play, answers right and follows the chain of started intents through the life-saver
 * and answer screens. The life-saver type is steered by replacing the question screen's private
 * randomGenerator through reflection with scripted draws: 1 is mutual friends, 2 wall posts and 3
 * old to young. The static helpers here (play, answerRight, leftBeforeThePictures,
 * picturesComeUnderTheExitDialog) are reused by LevelUpTest. Screens are driven and awaited
 * through Player.
 */
package com.garvono.triviafriends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.facebook.android.Facebook;
import com.garvono.triviafriends.activities.HomeActivity;
import com.garvono.triviafriends.activities.LevelUpActivity;
import com.garvono.triviafriends.activities.QuestionActivity;
import com.garvono.triviafriends.activities.QuestionLifeSaverAnswerCorrectActivity;
import com.garvono.triviafriends.activities.QuestionLifeSaverAnswerWrongActivity;
import com.garvono.triviafriends.activities.QuestionLifeSaverMutualActivity;
import com.garvono.triviafriends.activities.QuestionLifeSaverOldToYoungActivity;
import com.garvono.triviafriends.activities.QuestionLifeSaverWallpostsActivity;
import com.garvono.triviafriends.activities.QuestionRegularActivity;
import com.garvono.triviafriends.activities.QuestionWhoAmIActivity;
import com.garvono.triviafriends.activities.TFActivity;
import com.garvono.triviafriends.model.GameStatus;
import com.garvono.triviafriends.model.Question;
import com.garvono.triviafriends.model.QuestionLifeSaverMutual;
import com.garvono.triviafriends.model.QuestionLifeSaverOldToYoung;
import com.garvono.triviafriends.model.QuestionLifeSaverWallposts;
import com.garvono.triviafriends.utils.MainApplicationClass;
import com.garvono.triviafriends.utils.SharedPreferencesManager;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Life savers (job 11): after the third right answer in a row the question screen opens a life
 * saver, whose right or wrong answer screen leads on.
 */
@RunWith(RobolectricTestRunner.class)
public class LifeSaverTest {

	/**
	 * The four regular-question buttons in screen order, searched by answerRight for the right
	 * text.
	 */
	static final int[] CHOICES = { R.id.regular_question_choice_button_1, R.id.regular_question_choice_button_2,
			R.id.regular_question_choice_button_3, R.id.regular_question_choice_button_4 };

	/** Home, then Play on the given level and question number (0 based); the question screen. */
	static QuestionActivity play(int level, int question) {
		HomeActivity home = Player.startHome();
		GameStatus status = home.appData.getCurrentUser().getGameStatus();
		// The status is changed on Home before Play is tapped, so the question screen opens at
		// this level and question.
		status.setLevel(level);
		status.setCurrentQuestionNumber(question);
		Player.tap(home, R.id.imagebutton_play);
		return Player.open(Player.nextStarted());
	}

	/** Taps the right answer of a regular question once its choices are enabled. */
	static void answerRight(QuestionActivity q) {
		// The choices are matched by text only once they are enabled, meaning the question has
		// been filled in.
		Player.waitUntil(() -> q.findViewById(CHOICES[0]).isEnabled());
		String right = ((Question) q.appData.getCurrentUser().getCurrentQuestion()).getCorrectAnswer();
		for (int id : CHOICES)
			if (((TextView) q.findViewById(id)).getText().toString().equals(right)) {
				Player.tap(q, id);
				return;
			}
		// Fails when no button shows the model's right answer, instead of tapping a wrong one.
		throw new AssertionError("no choice says " + right);
	}

	/** The question screen's own draws of a life saver type (1..3) give these types in turn. */
	static void drawLifeSavers(QuestionActivity q, int... types) throws Exception {
		// randomGenerator is a private field, so it is made accessible and replaced with a Random
		// whose nextInt returns scripted values.
		Field f = QuestionActivity.class.getDeclaredField("randomGenerator");
		f.setAccessible(true);
		f.set(q, new Random() {
			int draw;

			@Override
			public int nextInt(int bound) {
				// Type t becomes the draw t-1, since nextInt is 0 based. Once the list runs out
				// its last type repeats, and every value is clamped to bound-1. Example: types {1,
				// 2} with bound 3 give 0, then 1, then 1 again.
				return Math.min(types[Math.min(draw++, types.length - 1)] - 1, bound - 1);
			}
		});
	}

	/** Plays to the third right answer in a row, the screen drawing the given types; the life saver's intent. */
	static Intent lifeSaverIntent(int question, int... types) throws Exception {
		QuestionActivity q = play(1, question);
		// Two in a row already, so this right answer is the third and opens a life saver.
		q.appData.getCurrentUser().getGameStatus().setNumberOfCorrectAnswersInARow(2);
		// Must come before answerRight, because the right answer is what triggers the life-saver
		// draw.
		drawLifeSavers(q, types);
		answerRight(q);
		return Player.nextStarted();
	}

	/** Plays to the third right answer in a row, the screen drawing the given types; the life saver. */
	static Activity lifeSaver(int question, Class<?> expected, int... types) throws Exception {
		Activity ls = Player.open(lifeSaverIntent(question, types));
		assertEquals(expected, ls.getClass());
		return ls;
	}

	/** Back, then the exit dialog's button. */
	static void back(Activity screen, int button) {
		// Back opens the exit dialog held in TFActivity.alertDialog. After the click, the main
		// looper is idled so the work the click posts has run before the next check.
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		((TFActivity) screen).alertDialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static boolean timerShown(Activity screen) {
		// The countdown counts as started once the timer image is visible.
		return screen.findViewById(R.id.timerImageView).getVisibility() == View.VISIBLE;
	}

	/**
	 * The question screen of the intent, before its pictures come (the Graph answers nothing
	 * meanwhile): a pause and resume, back and NO start no countdown; back and YES leave, and the
	 * pictures that come later start none.
	 */
	@SuppressWarnings("unchecked")
	static void leftBeforeThePictures(Intent intent) throws Exception {
		// The activity class is loaded from the intent's component, so one helper serves every
		// question screen.
		Class<Activity> c = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
		ActivityController<Activity> screen;
		synchronized (Facebook.class) {
			screen = Robolectric.buildActivity(c, intent).setup().pause().resume();
			back(screen.get(), DialogInterface.BUTTON_NEGATIVE);
			// After back and NO, no screen may have been started.
			assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
			back(screen.get(), DialogInterface.BUTTON_POSITIVE);
		}
		// Waits up to 3 seconds for the pictures. If the timer appears, the wait ends early and
		// the assertion below fails; a timeout passes.
		long end = System.currentTimeMillis() + 3000;
		Player.waitUntil(() -> timerShown(screen.get()) || System.currentTimeMillis() > end);
		assertFalse(timerShown(screen.get()));
	}

	/**
	 * The pictures come while the exit dialog is open, and start the countdown under it; after NO
	 * the time runs out once, into one wrong-answer screen.
	 */
	static void picturesComeUnderTheExitDialog(Intent intent, Class<?> wrong) {
		Activity screen;
		synchronized (Facebook.class) {
			// The screen is opened and back is pressed inside the block, so the exit dialog is
			// already open when the pictures arrive.
			screen = Player.open(intent);
			screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		}
		Player.waitUntil(() -> timerShown(screen));
		((TFActivity) screen).alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals(wrong.getName(), Player.nextStarted().getComponent().getClassName());
		// A further second on the main looper must start nothing more, which proves the time ran
		// out only once.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	/** Taps the choice (of four items holding a text) whose text is or is not the right answer. */
	static void choose(Activity ls, int[] choices, String right, boolean rightOne) {
		// Each choice is a container whose text sits in birthday_bash_table_item_text. With
		// rightOne false, the first choice whose text differs from the right answer is tapped.
		Player.waitUntil(() -> ls.findViewById(choices[0]).isEnabled());
		for (int id : choices)
			if (text(ls.findViewById(id), R.id.birthday_bash_table_item_text).equals(right) == rightOne) {
				Player.tap(ls, id);
				return;
			}
		// Fails when no choice fits, for example if every text equals the right answer.
		throw new AssertionError();
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static GameStatus status(Activity a) {
		return ((MainApplicationClass) a.getApplication()).getCurrentUser().getGameStatus();
	}

	/** The right answer screen: one life more, the largest life-saver count stored, the next question. */
	static void rightAnswerScreen(Activity ls) {
		String id = ((MainApplicationClass) ls.getApplication()).getCurrentUser().getId();
		Activity screen = Player.open(Player.nextStarted());
		assertEquals(QuestionLifeSaverAnswerCorrectActivity.class, screen.getClass());
		assertEquals(4, status(ls).getLives());
		assertEquals(1, new SharedPreferencesManager(screen).loadIntegerPreferences(id + "_largestCorrectLifeSaverCount", 0));
		// question 1 of level 1 is a who-am-I
		assertEquals(QuestionWhoAmIActivity.class.getName(), Player.nextStarted().getComponent().getClassName());
	}

	@Test
	public void mutualFriendsAnsweredRight() throws Exception {
		Activity ls = lifeSaver(0, QuestionLifeSaverMutualActivity.class, 1);
		// The type drawn is recorded as the last life-saver type.
		assertEquals(1, ((MainApplicationClass) ls.getApplication()).getLastLifeSaverType());
		QuestionLifeSaverMutual question = (QuestionLifeSaverMutual) ((MainApplicationClass) ls.getApplication()).getCurrentUser().getLifeSaverQuestion();
		Player.waitUntil(() -> ls.findViewById(R.id.lifesaver_mutual_choice1_button).isEnabled());
		assertEquals(question.getFriendName(), ((TextView) ls.findViewById(R.id.lifesaver_mutual_text_view_name)).getText().toString());
		choose(ls, new int[] { R.id.lifesaver_mutual_choice1_button, R.id.lifesaver_mutual_choice2_button,
				R.id.lifesaver_mutual_choice3_button, R.id.lifesaver_mutual_choice4_button }, question.getCorrectAnswer(), true);
		rightAnswerScreen(ls);
	}

	@Test
	public void wallPostsAnsweredWrong() throws Exception {
		// the type of the last life saver is drawn first, and drawn again
		((MainApplicationClass) RuntimeEnvironment.getApplication()).setLastLifeSaverType(1);
		// Type 1 is the last one and is drawn first, then 2 is drawn, so the wall-posts screen
		// opens.
		Activity ls = lifeSaver(0, QuestionLifeSaverWallpostsActivity.class, 1, 2);
		QuestionLifeSaverWallposts question = (QuestionLifeSaverWallposts) ((MainApplicationClass) ls.getApplication()).getCurrentUser().getLifeSaverQuestion();
		Player.waitUntil(() -> ls.findViewById(R.id.lifesaver_wallposts_choice_1).isEnabled());
		assertEquals(question.getLastPost(), ((TextView) ls.findViewById(R.id.lifesaver_wallposts_textview_wallpost)).getText().toString());
		choose(ls, new int[] { R.id.lifesaver_wallposts_choice_1, R.id.lifesaver_wallposts_choice_2,
				R.id.lifesaver_wallposts_choice_3, R.id.lifesaver_wallposts_choice_4 }, question.getCorrectAnswer(), false);
		Activity screen = Player.open(Player.nextStarted());
		assertEquals(QuestionLifeSaverAnswerWrongActivity.class, screen.getClass());
		// A wrong answer adds no life: 3, against 4 after a right one.
		assertEquals(3, status(ls).getLives());
		assertEquals(QuestionWhoAmIActivity.class.getName(), Player.nextStarted().getComponent().getClassName());
	}

	@Test
	public void oldToYoungTappedInOrder() throws Exception {
		Activity ls = lifeSaver(0, QuestionLifeSaverOldToYoungActivity.class, 3);
		QuestionLifeSaverOldToYoung question = (QuestionLifeSaverOldToYoung) ((MainApplicationClass) ls.getApplication()).getCurrentUser().getLifeSaverQuestion();
		int[] friends = { R.id.lifesaver_old_to_young_friend_L, R.id.lifesaver_old_to_young_friend_I,
				R.id.lifesaver_old_to_young_friend_F, R.id.lifesaver_old_to_young_friend_E };
		Player.waitUntil(() -> ls.findViewById(friends[3]).isEnabled());
		// The four friend views show the model's friends in list order, so tapping friends[index]
		// in answer order is the right sequence.
		for (int i = 0; i < 4; i++)
			assertEquals(question.getFriends().get(i).getName(), text(ls.findViewById(friends[i]), R.id.lifesaver_old_to_young_textview_name));
		for (int index : question.getCorrectAnswer())
			Player.tap(ls, friends[index]);
		rightAnswerScreen(ls);
	}

	@Test
	public void mutualFriendsLeftBeforeItsPicture() throws Exception {
		leftBeforeThePictures(lifeSaverIntent(0, 1));
	}

	@Test
	public void wallPostsLeftBeforeItsPicture() throws Exception {
		((MainApplicationClass) RuntimeEnvironment.getApplication()).setLastLifeSaverType(1);
		leftBeforeThePictures(lifeSaverIntent(0, 1, 2));
	}

	@Test
	public void oldToYoungLeftBeforeItsPictures() throws Exception {
		leftBeforeThePictures(lifeSaverIntent(0, 3));
	}

	@Test
	public void timerOnALevelsLastQuestionLeadsThroughLevelUpToTheNextLevel() throws Exception {
		// Question 8 is the level's last. Nothing is tapped, so the countdown runs out into the
		// wrong-answer screen, which then leads to the level up.
		Activity ls = lifeSaver(8, QuestionLifeSaverMutualActivity.class, 1);
		Player.waitUntil(() -> ls.findViewById(R.id.lifesaver_mutual_choice1_button).isEnabled());
		Activity screen = Player.open(Player.nextStarted());
		assertEquals(QuestionLifeSaverAnswerWrongActivity.class, screen.getClass());
		Intent up = Player.nextStarted();
		assertEquals(LevelUpActivity.class.getName(), up.getComponent().getClassName());
		// then level up, a coin-up (birthday season) answered wrong and level 2's first question
		((MainApplicationClass) ls.getApplication()).setLastCoinUpType(1);
		Player.open(up);
		Activity birthday = Player.open(Player.nextStarted());
		int[] seasons = { R.id.coin_up_2_choice_button_1, R.id.coin_up_2_choice_button_2 };
		Player.waitUntil(() -> birthday.findViewById(seasons[0]).isEnabled());
		String right = ((Question) ((MainApplicationClass) ls.getApplication()).getCurrentUser().getCoinUpQuestion()).getCorrectAnswer();
		// Taps whichever of the two season buttons does not show the right answer.
		Player.tap(birthday, ((TextView) birthday.findViewById(seasons[0])).getText().equals(right) ? seasons[1] : seasons[0]);
		// Opens the coin-up wrong-answer screen, whose next start is level 2's first question.
		Player.open(Player.nextStarted());
		Activity first = Player.open(Player.nextStarted());
		assertEquals(QuestionRegularActivity.class, first.getClass());
		assertEquals(0, status(ls).getCurrentQuestionNumber());
	}
}
