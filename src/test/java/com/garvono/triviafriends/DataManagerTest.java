/*
 * Robolectric tests of DataManager's unlock rules, run against real SharedPreferences keyed by the
 * signed-in user's id. Each test signs user 7 in through the application and writes the stats
 * DataManager reads under keys that start with that id. It then asks DataManager for tier status,
 * for unlocks or for achievement reports. The tier table, the fourth-stat key of each tier and the
 * unlocked flag of each tier all run in the same order, so index 0 means the first tier in all
 * three.
 */
package com.garvono.triviafriends;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garvono.triviafriends.model.GameStatus;
import com.garvono.triviafriends.model.User;
import com.garvono.triviafriends.utils.DataManager;
import com.garvono.triviafriends.utils.MainApplicationClass;
import com.garvono.triviafriends.utils.SharedPreferencesManager;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * DataManager's rules: the tiers' thresholds, each tier unlocked once, achievements reported once.
 */
@RunWith(RobolectricTestRunner.class)
public class DataManagerTest {

	/* per tier: best score, highest level, correct in a row, life savers or coin ups */
	private static final long[][] TIERS = { { 3000, 2, 3, 1 }, { 6000, 3, 7, 1 }, { 10000, 5, 10, 2 }, { 20000, 7, 12, 3 }, { 50000, 9, 15, 5 } };
	/**
	 * The fourth requirement switches between life-saver and coin-up counts by tier; each key is
	 * appended to the user id as written, leading underscore included.
	 */
	private static final String[] FOURTH = { "_largestCorrectLifeSaverCount", "_largestCorrectCoinUp", "_largestCorrectLifeSaverCount",
			"_largestCorrectCoinUp", "_largestCorrectLifeSaverCount" };
	/**
	 * Flags the unlocking pass sets; the test reads them back, so their spellings must match the
	 * keys DataManager writes.
	 */
	private static final String[] UNLOCKED = { "_barelyFriendsUnlocked", "_acquintanceUnlocked", "_goodPalsUnlocked", "_closeFriendsUnlocked",
			"_bffUnlocked" };

	private MainApplicationClass app;
	private SharedPreferencesManager prefs;
	private DataManager data;

	@Before
	public void signIn() {
		app = (MainApplicationClass) RuntimeEnvironment.getApplication();
		// The user must be set before DataManager is used, because every key the test writes
		// starts with that user's id.
		app.setCurrentUser(user("7"));
		prefs = new SharedPreferencesManager(app);
		data = new DataManager(app);
	}

	@Test
	public void eachTierNeedsAllFourOfItsRequirements() {
		List<Function<MainApplicationClass, boolean[]>> status = Arrays.asList(data::getBarelyFriendUnlockStatus,
				data::getAcquaintanceUnlockStatus, data::getGoodPalUnlockStatus, data::getCloseFriendUnlockStatus, data::getBffUnlockStatus);
		for (int tier = 0; tier < 5; tier++) {
			long[] need = TIERS[tier];
			// shortOne 0 to 3 puts that one requirement one below its threshold, and 4 leaves all
			// four met, the only case that should unlock. For example, tier 0 with shortOne 1
			// stores score 3000, level 1, 3 in a row and 1 life saver, and expects {true, false,
			// true, true} and no unlock.
			for (int shortOne = 0; shortOne <= 4; shortOne++) {
				long[] have = need.clone();
				if (shortOne < 4)
					have[shortOne]--;
				prefs.saveLongPreferences("7_high_score_score1", have[0]);
				prefs.saveIntegerPreferences("7_highestLevelReached1", (int) have[1]);
				prefs.saveIntegerPreferences("7_largestCorrectAnswerCount", (int) have[2]);
				prefs.saveIntegerPreferences("7" + FOURTH[tier], (int) have[3]);
				boolean[] met = { true, true, true, true };
				if (shortOne < 4)
					met[shortOne] = false;
				assertArrayEquals("tier " + tier + " short of " + shortOne, met, status.get(tier).apply(app));
				// Within a tier the unlocking case comes last, so no earlier case finds the flag
				// already set.
				data.solveTopFriendUnlocks(app);
				assertEquals("tier " + tier + " short of " + shortOne, shortOne == 4, prefs.loadPreferences("7" + UNLOCKED[tier], false));
			}
		}
	}

	@Test
	public void aTierUnlocksOnceAndForThatUserOnly() {
		meetBarelyFriends();
		data.solveTopFriendUnlocks(app);
		// The first pass with all requirements met marks the tier as just unlocked on the
		// application.
		assertTrue(app.isBarelyFriendsJustUnlocked());
		app.setBarelyFriendsJustUnlocked(false);
		// A second pass must find the stored unlocked flag and leave the just-unlocked mark false.
		data.solveTopFriendUnlocks(app);
		assertFalse(app.isBarelyFriendsJustUnlocked());

		// User 8 has no stats of its own, so nothing unlocks and user 7's flag must not carry
		// over.
		app.setCurrentUser(user("8"));
		data.solveTopFriendUnlocks(app);
		assertFalse(app.isBarelyFriendsJustUnlocked());
		assertFalse(prefs.loadPreferences("8_barelyFriendsUnlocked", false));
	}

	@Test
	public void achievementsAndUnlocksAreReportedOnce() {
		meetBarelyFriends();
		GameStatus game = new GameStatus(30);
		// A score of 12000 passes the 3000, 6000 and 10000 point marks in one game, and level 2
		// earns the level achievement; the map's values are the ones DataManager reports.
		game.setScore(12000);
		game.setLevel(2);
		HashMap<String, String> expected = new HashMap<String, String>();
		expected.put("Barely Friends Unlocked", "1");
		expected.put("Get 3000 Points In One Game", "1");
		expected.put("Reach Level 2", "1");
		expected.put("Get 6000 Points In One Game", "2");
		expected.put("Get 10000 Points In One Game", "3");
		assertEquals(expected, data.checkForUnlockedOptions(game, app));
		// Checking the same game again must return an empty map, so each achievement is reported
		// once.
		assertTrue(data.checkForUnlockedOptions(game, app).isEmpty());
	}

	/**
	 * Exactly the first tier's four thresholds from TIERS[0].
	 */
	private void meetBarelyFriends() {
		prefs.saveLongPreferences("7_high_score_score1", 3000);
		prefs.saveIntegerPreferences("7_highestLevelReached1", 2);
		prefs.saveIntegerPreferences("7_largestCorrectAnswerCount", 3);
		prefs.saveIntegerPreferences("7_largestCorrectLifeSaverCount", 1);
	}

	private static User user(String id) {
		User user = new User();
		user.setId(id);
		return user;
	}
}
