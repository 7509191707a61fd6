/*
 * Robolectric tests of the home screen and My Scores, started through the Player helpers on the
 * graph file named by the facebook.graph property. They read that JSON graph directly to learn the
 * expected user, friends and significant other, then check home against it: sign-in, coins, the
 * five top-friend tiles and their pictures, locked and unlocked tiles, sound, logout, the web link
 * and the dialog for fewer than 50 friends. Stats written to SharedPreferences under the user's id
 * put a tier into a chosen state before home looks at it. Tests that change facebook.graph restore
 * it in finally, so the other tests keep the shared graph.
 */
package com.garvono.triviafriends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvono.triviafriends.activities.HomeActivity;
import com.garvono.triviafriends.activities.ScoresActivity;
import com.garvono.triviafriends.activities.SplashActivity;
import com.garvono.triviafriends.model.Friend;
import com.garvono.triviafriends.social.FacebookListenerForImageDownloading;
import com.garvono.triviafriends.social.FacebookManager;
import com.garvono.triviafriends.utils.Constants;
import com.garvono.triviafriends.utils.SharedPreferencesManager;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Jobs 2 to 5 on the home screen and My Scores, run from the launcher on the graph of
 * facebook.graph (the sample), or on a small graph of fewer than 50 friends.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	/**
	 * The tile views and the picture-file suffixes run in the same tier order, from Barely Friends
	 * to BFF, so index i of one belongs with index i of the other.
	 */
	private static final int[] TILES = { R.id.home_barely_friends_button, R.id.home_aquaintence_button, R.id.home_good_pals_button,
			R.id.home_close_friends_button, R.id.home_bff_button };
	private static final String[] SUFFIXES = { "_BARELY_FRIENDS", "_AQUAINTENCE", "_GOOD_PALS", "_CLOSE_FRIENDS", "_BFF" };

	@Test
	public void homeSignsInAndLoadsUserCoinsAndTopFriends() throws Exception {
		// The graph holds a me id, a users array and a friends map from a user id to that user's
		// friend ids; the test looks the signed-in user up in it.
		JSONObject graph = new JSONObject(new String(Files.readAllBytes(Paths.get(System.getProperty("facebook.graph"))), "UTF-8"));
		JSONObject me = user(graph, graph.getString("me"));
		HomeActivity home = Player.startHome();
		assertEquals(me.getString("name"), text(home, R.id.text_view_start));
		// A freshly signed-in user starts with 30 coins.
		assertEquals("30", text(home, R.id.text_view_coins));
		JSONArray friendIds = graph.getJSONObject("friends").getJSONArray(me.getString("id"));
		assertEquals(friendIds.length(), home.appData.getFriends().size());
		Friend[] top = { home.appData.getBarelyFriend(), home.appData.getAcquaintance(), home.appData.getGoodPal(),
				home.appData.getCloseFriend(), home.appData.getBff() };
		// The significant other fills the fifth tile, BFF.
		assertEquals(me.getJSONObject("significant_other").getString("id"), top[4].getId());
		for (int i = 0; i < 5; i++) {
			assertTrue(home.appData.getFriends().contains(top[i]));
			// Each tile's picture is saved in the app's files dir as pictures/ followed by the
			// friend id, the tier suffix and .png; a non-empty file shows the download finished.
			assertTrue(new File(home.getFilesDir(), "pictures/" + top[i].getId() + SUFFIXES[i] + ".png").length() > 0);
		}
		// Home's load-game container stops being clickable once loading is done; the resume test
		// waits on the same signal.
		assertFalse(home.findViewById(R.id.home_load_game_container).isClickable());
	}

	@Test
	public void lockedTileShowsItsRequirementsUntilClosed() {
		HomeActivity home = Player.startHome();
		String id = home.appData.getCurrentUser().getId();
		SharedPreferencesManager prefs = new SharedPreferencesManager(home);
		// Meets two of the first tier's four requirements, score 3000 and 3 in a row, and leaves
		// the level and life-saver requirements unmet.
		prefs.saveLongPreferences(id + "_high_score_score1", 3000);
		prefs.saveIntegerPreferences(id + "_largestCorrectAnswerCount", 3);
		Player.tap(home, R.id.home_barely_friends_button);
		assertEquals(View.VISIBLE, home.findViewById(R.id.home_achievement_popout_container).getVisibility());
		int[] options = { R.id.achievement_popout_option1, R.id.achievement_popout_option2, R.id.achievement_popout_option3,
				R.id.achievement_popout_option4 };
		// The popout rows run score, level, correct in a row, fourth requirement, the same order
		// as DataManagerTest's tier table.
		boolean[] met = { true, false, true, false };
		for (int i = 0; i < 4; i++)
			assertEquals(met[i] ? R.drawable.image_achievemenet_poput_check_mark : R.drawable.image_achievemenet_poput_x_mark,
					resourceOf((ImageView) home.findViewById(options[i])));
		// the tier's colour is a panel behind the marks, not its 8 px placeholder
		assertEquals(home.findViewById(R.id.home_achievement_popout).getHeight(),
				home.findViewById(R.id.achievement_popout_background).getHeight());
		Player.tap(home, R.id.achievement_popout_close_button);
		assertEquals(View.GONE, home.findViewById(R.id.home_achievement_popout_container).getVisibility());
	}

	@Test
	public void tierUnlockedOnResumeShowsTheFriendAndOpensItsPopout() {
		// Starts through the splash screen by hand instead of startHome, so that the test keeps
		// the controller and can pause and resume home.
		Player.host();
		Robolectric.buildActivity(SplashActivity.class).setup();
		ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, Player.nextStarted()).setup();
		HomeActivity home = controller.get();
		Player.waitUntil(() -> !home.findViewById(R.id.home_load_game_container).isClickable());
		String id = home.appData.getCurrentUser().getId();
		SharedPreferencesManager prefs = new SharedPreferencesManager(home);
		// Exactly the Barely Friends thresholds, written after home has loaded, so the unlock can
		// only be found when home resumes.
		prefs.saveLongPreferences(id + "_high_score_score1", 3000);
		prefs.saveIntegerPreferences(id + "_highestLevelReached1", 2);
		prefs.saveIntegerPreferences(id + "_largestCorrectAnswerCount", 3);
		prefs.saveIntegerPreferences(id + "_largestCorrectLifeSaverCount", 1);
		View tile = home.findViewById(R.id.home_barely_friends_button);
		ImageView picture = (ImageView) tile.findViewById(R.id.imageview_placeholder_4);
		// The locked tile's drawable, kept to show later that the unlock replaced it.
		Object placeholder = picture.getDrawable();

		// to My Scores and back
		Player.tap(home, R.id.imagebutton_my_scores);
		// Pausing home here and resuming it after My Scores' back button sends home through its
		// resume path.
		controller.pause();
		Player.tap(Player.open(Player.nextStarted()), R.id.my_scores_back_button);
		controller.resume();
		// The friend's picture is set in the background, so the test waits for it to become
		// visible.
		Player.waitUntil(() -> picture.getVisibility() == View.VISIBLE);
		assertNotEquals(placeholder, picture.getDrawable());
		assertEquals(View.INVISIBLE, tile.findViewById(R.id.imageview_thumbnail_lock_4).getVisibility());
		String name = home.appData.getBarelyFriend().getName();
		assertEquals(name, ((TextView) tile.findViewById(R.id.home_friend_button_title)).getText().toString());
		// The next tier stays locked and keeps its tier title.
		assertEquals("Acquaintances", title(home, R.id.home_aquaintence_button));

		Player.tap(home, R.id.home_barely_friends_button);
		// Tapping the tier that was just unlocked shows the unlock popout with the friend's name,
		// the tier text and a picture.
		assertEquals(View.VISIBLE, home.findViewById(R.id.home_unlock_container).getVisibility());
		assertEquals(name, text(home, R.id.unlocked_friend_name));
		assertEquals("Barely Friends UNLOCKED", text(home, R.id.unlocked_friend_type));
		assertNotNull(((ImageView) home.findViewById(R.id.unlocked_place_holder)).getDrawable());
	}

	@Test
	public void soundButtonTogglesTheThemeAndItsImage() throws Exception {
		HomeActivity home = Player.startHome();
		ImageView button = (ImageView) home.findViewById(R.id.imagebutton_sound_toggle);
		// While the theme plays, the button shows the off image, which is the action a tap would
		// take.
		assertTrue(themePlaying());
		assertEquals(R.drawable.button_sound_off, resourceOf(button));
		Player.tap(home, R.id.imagebutton_sound_toggle);
		assertFalse(home.appData.isAudioOn());
		assertFalse(themePlaying());
		assertEquals(R.drawable.button_sound_on, resourceOf(button));
		Player.tap(home, R.id.imagebutton_sound_toggle);
		assertTrue(themePlaying());
		assertEquals(R.drawable.button_sound_off, resourceOf(button));
	}

	@Test
	public void themeStartedAgainReplacesTheOneThatPlays() throws Exception {
		HomeActivity home = Player.startHome();
		MediaPlayer first = Player.sound("mainThemePlayer");
		// Turning audio on while the theme already plays must end the first player (state END) and
		// leave a new one playing.
		home.appData.getMediaManager().toggleAudioForState(true);
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
		assertTrue(themePlaying());
	}

	@Test
	public void logOutLocksTheTilesAndSignsInAgain() throws Exception {
		JSONObject graph = new JSONObject(new String(Files.readAllBytes(Paths.get(System.getProperty("facebook.graph"))), "UTF-8"));
		// Marks BFF unlocked for the graph's user before home starts, so the tile shows the
		// friend's name instead of the tier title.
		new SharedPreferencesManager(RuntimeEnvironment.getApplication()).savePreferences(graph.getString("me") + "_bffUnlocked", true);
		HomeActivity home = Player.startHome();
		String bff = home.appData.getBff().getName();
		assertEquals(bff, title(home, R.id.home_bff_button));
		// The token stored before logout, compared at the end to show that a new session was
		// saved.
		String session = session();
		// every title the tile is given from now on
		List<String> titles = new ArrayList<String>();
		((TextView) home.findViewById(R.id.home_bff_button).findViewById(R.id.home_friend_button_title)).addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				// Records every title set from here on, so the test can see the tier title shown
				// in between.
				titles.add(s.toString());
			}
		});

		Player.tap(home, R.id.imagebutton_facebook_logout);
		// Logout and the new sign-in finish in the background; the wait ends when the friend's
		// name is back.
		Player.waitUntil(() -> titles.contains(bff));
		// Exactly two titles: on logout the tile locks again and reads BFF, then it shows the
		// friend again once sign-in reads the stored unlock.
		assertEquals(Arrays.asList("BFF", bff), titles);
		assertNotEquals(session, session());
	}

	@Test
	public void webLinkOpensTheSiteInABrowser() {
		HomeActivity home = Player.startHome();
		Player.tap(home, R.id.imagebutton_mention_mobile);
		assertBrowserIntent(Player.nextStarted());
	}

	@Test
	public void fewerThanFiftyFriendsGetTheDialogAndOkLogsOut() throws Exception {
		String graph = System.getProperty("facebook.graph");
		// A graph with fewer than 50 friends; finally restores the old graph.
		System.setProperty("facebook.graph", new File("src/test/resources/few-friends-graph.json").getAbsolutePath());
		try {
			Player.host();
			Robolectric.buildActivity(SplashActivity.class).setup();
			Player.open(Player.nextStarted());
			Player.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(shadowOf(dialog).getMessage().toString().contains("at least 50"));
			String session = session();
			// The positive button is the dialog's OK, and the token read just before it must
			// differ afterwards.
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// logged out, then signed in again: the same friend list gives the dialog again
			Player.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != dialog);
			// The first dialog must be gone while the second one shows.
			assertFalse(dialog.isShowing());
			assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("at least 50"));
			assertNotEquals(session, session());
		} finally {
			System.setProperty("facebook.graph", graph);
		}
	}

	@Test
	public void aPictureDownloadThatKeepsFailingIsReportedEachTime() {
		// Calls FacebookManager directly with a missing graph; the loop checks that the second
		// attempt still reports its failure and is not skipped.
		FacebookManager manager = new FacebookManager(RuntimeEnvironment.getApplication());
		String graph = System.getProperty("facebook.graph");
		System.setProperty("facebook.graph", new File("no-such-graph.json").getAbsolutePath());
		try {
			for (int i = 0; i < 2; i++) {
				// A fresh holder for each attempt, so the first attempt's code cannot satisfy the
				// second wait.
				AtomicInteger code = new AtomicInteger();
				manager.downloadProfilePictureForFriend("1", "_BFF", new FacebookListenerForImageDownloading() {
					public void facebookImageDownloadSucceeded(String filePath) {
					}

					public void facebookImageDownloadFailed(int errorCode) {
						code.set(errorCode);
					}
				}, RuntimeEnvironment.getApplication());
				Player.waitUntil(() -> code.get() == 2);
			}
		} finally {
			System.setProperty("facebook.graph", graph);
		}
	}

	@Test
	public void playWithNoQuestionToBeMadeEndsInTheErrorDialog() {
		HomeActivity home = Player.startHome();
		// Leaves the app data unable to build any question, so Play must end in the error dialog.
		Player.noQuestions(home.appData);
		Player.tap(home, R.id.imagebutton_play);
		Player.okErrorDialog(home);
		assertTrue(home.isFinishing());
		// Coins stay at 30, so a game that cannot start costs nothing.
		assertEquals(30, home.appData.getCurrentUser().getGameStatus().getCoins());
	}

	@Test
	public void myScoresShowsTheStoredBestScoreAndLevel() {
		HomeActivity home = Player.startHome();
		Player.tap(home, R.id.imagebutton_my_scores);
		Intent intent = Player.nextStarted();
		ScoresActivity scores = Player.open(intent);
		// With nothing stored, My Scores shows today's date and zeros.
		assertEquals(new SimpleDateFormat("MM/dd/yyyy").format(new Date()), text(scores, R.id.my_scores_daily_best_date));
		assertEquals("0", text(scores, R.id.my_scores_daily_best_score));
		assertEquals("0", text(scores, R.id.my_scores_highest_level));

		String id = home.appData.getCurrentUser().getId();
		SharedPreferencesManager prefs = new SharedPreferencesManager(home);
		prefs.savePreferences(id + "_high_score_date1", "03/04/2025");
		prefs.saveLongPreferences(id + "_high_score_score1", 12345);
		prefs.saveIntegerPreferences(id + "_highestLevelReached1", 4);
		// Opening the same intent again builds a new My Scores that reads the values just stored.
		scores = Player.open(intent);
		assertEquals("03/04/2025", text(scores, R.id.my_scores_daily_best_date));
		assertEquals("12345", text(scores, R.id.my_scores_daily_best_score));
		assertEquals("4", text(scores, R.id.my_scores_highest_level));

		Player.tap(scores, R.id.my_scores_garvono_button);
		assertBrowserIntent(Player.nextStarted());
		Player.tap(scores, R.id.my_scores_back_button);
		assertTrue(scores.isFinishing());
	}

	private static void assertBrowserIntent(Intent intent) {
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(Constants.kGarvoNoURL, intent.getDataString());
	}

	private static boolean themePlaying() throws Exception {
		MediaPlayer player = Player.sound("mainThemePlayer");
		// Null before any theme player exists, which counts as not playing.
		return player != null && player.isPlaying();
	}

	private static int resourceOf(ImageView view) {
		// Compares drawables by the resource id they were created from.
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	/** The stored Facebook session's token. */
	private static String session() {
		// Same preferences file and key as FacebookSessionStore, so this is the token the app
		// saved.
		return RuntimeEnvironment.getApplication().getSharedPreferences("facebook-session", Context.MODE_PRIVATE).getString("access_token", null);
	}

	private static JSONObject user(JSONObject graph, String id) throws Exception {
		JSONArray users = graph.getJSONArray("users");
		for (int i = 0; i < users.length(); i++)
			if (users.getJSONObject(i).getString("id").equals(id))
				return users.getJSONObject(i);
		// Null when the id is not in the users array.
		return null;
	}

	private static String title(Activity activity, int tile) {
		return ((TextView) activity.findViewById(tile).findViewById(R.id.home_friend_button_title)).getText().toString();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
