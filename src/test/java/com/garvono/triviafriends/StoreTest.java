/*
 * Drives the store under Robolectric. Each test opens home, follows the intent the app started to
 * build the store, and then checks the store's coin label, home's game status and, where it
 * applies, the Tapjoy balance. The store starts BillingService, but Robolectric only records a
 * started service, so startedBilling creates and starts it by hand. Purchase answers come from the
 * billing stub on its own thread. For that reason buy waits for BillingHelper.latestPurchase and
 * then idles the main looper before anything is checked.
 */
package com.garvono.triviafriends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.android.vending.billing.MarketBillingService;
import com.garvono.triviafriends.activities.HomeActivity;
import com.garvono.triviafriends.activities.StoreActivity;
import com.garvono.triviafriends.utils.BillingHelper;
import com.garvono.triviafriends.utils.BillingService;
import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyLog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * The store (job 14), opened from home's coins button and from its not-enough-coins popout
 * (GameOverTest opens it from game over).
 */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {

	/**
	 * Set by each test through Player.startHome. JUnit makes a new instance for every test, so the
	 * value never carries over from one test to the next.
	 */
	private HomeActivity home;

	/**
	 * Takes the next started intent, which must name StoreActivity, and builds the store from that
	 * same intent so any extras reach it. setup takes the store through create, start and resume
	 * and makes it visible.
	 */
	private ActivityController<StoreActivity> openStore() {
		Intent intent = Player.nextStarted();
		assertEquals(StoreActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(StoreActivity.class, intent).setup();
	}

	/** The billing service the store started, created as the system would. */
	private static ServiceController<BillingService> startedBilling() {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(BillingService.class.getName(), intent.getComponent().getClassName());
		// Delivers the recorded intent with no flags and start id 1, as a first start would.
		return Robolectric.buildService(BillingService.class, intent).create().startCommand(0, 1);
	}

	/** Taps a pack and lets the store's answer reach the purchase handler. */
	private static void buy(StoreActivity store, int pack, String productId) {
		// Cleared first so that the wait below ends only on this tap's answer and not on one left
		// by an earlier purchase.
		BillingHelper.latestPurchase = null;
		Player.tap(store, pack);
		Player.waitUntil(() -> BillingHelper.latestPurchase != null);
		// The answer arrives on the stub's MarketBilling thread. Idling the main looper runs the
		// work it posted there, so the coin label and toast are up to date before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(productId, BillingHelper.latestPurchase.productId);
	}

	/** Closes the store; its onDestroy stops the billing service, which the system then destroys. */
	private static void close(ActivityController<StoreActivity> store, ServiceController<BillingService> billing) {
		Player.tap(store.get(), R.id.store_back_button);
		assertTrue(store.get().isFinishing());
		// Under Robolectric the tap only marks the store as finishing. The controller must take it
		// through pause, stop and destroy before onDestroy runs.
		store.pause().stop().destroy();
		assertTrue(shadowOf(billing.get()).isStoppedBySelf());
		// Robolectric only records that the service stopped itself, so the test destroys it to end
		// its lifecycle.
		billing.destroy();
	}

	private static String coins(StoreActivity store) {
		return ((TextView) store.findViewById(R.id.store_coins)).getText().toString();
	}

	@Test
	public void anUnpaidPurchaseAddsNoCoins() {
		home = Player.startHome();
		Player.tap(home, R.id.imagebutton_coins);
		ActivityController<StoreActivity> store = openStore();
		// A fresh start shows 30 coins, the count this class expects home to begin with.
		assertEquals("30", coins(store.get()));
		// Until the billing service runs, billing is not supported
		Player.tap(store.get(), R.id.buttonStorePack2);
		assertEquals("There was a problem while communicating with the in-app billing servers. Please try again later!",
				ShadowToast.getTextOfLatestToast());
		ServiceController<BillingService> billing = startedBilling();
		buy(store.get(), R.id.buttonStorePack2, "com.garvono.triviafriends.item.tfa50coins");
		// The stub answers CANCELED unless told otherwise, so the purchase is not counted as
		// bought and neither count moves from 30.
		assertFalse(BillingHelper.latestPurchase.isPurchased());
		assertEquals("30", coins(store.get()));
		assertEquals(30, home.appData.getCurrentUser().getGameStatus().getCoins());
		close(store, billing);
	}

	@Test
	public void aPaidPurchaseAddsThePackOnBothCounts() {
		home = Player.startHome();
		// Too few coins to play: the popout's store button
		home.appData.getCurrentUser().getGameStatus().setCoins(5);
		Player.tap(home, R.id.imagebutton_play);
		Player.tap(home, R.id.not_enough_popout_store_button);
		ActivityController<StoreActivity> store = openStore();
		ServiceController<BillingService> billing = startedBilling();
		// Read before the purchase, so the wait below can require a rise of exactly the pack's
		// 1000 points.
		int tapjoyBefore = Player.tapjoyPoints();
		// The flag is static and shared with later tests, so the finally block turns it off again
		// even if the purchase fails.
		MarketBillingService.setAnswersPaidForTests(true);
		try {
			buy(store.get(), R.id.buttonStorePack4, "com.garvono.triviafriends.item.tfa1000coins");
		} finally {
			MarketBillingService.setAnswersPaidForTests(false);
		}
		assertEquals("You have successfully bought 1000 coins!", ShadowToast.getTextOfLatestToast());
		// The 5 coins held before plus the 1000-coin pack give 1005, both on the label and in
		// home's game status.
		assertEquals("1005", coins(store.get()));
		assertEquals(1005, home.appData.getCurrentUser().getGameStatus().getCoins());
		// The Tapjoy award is answered on the stub's own thread, so the test polls for it instead
		// of asserting at once.
		Player.waitUntil(() -> Player.tapjoyPoints() == tapjoyBefore + 1000);
		close(store, billing);
	}

	@Test
	public void freeCoinsOpensTheOfferWallAndEarnedPointsAreAdded() {
		home = Player.startHome();
		Player.tap(home, R.id.imagebutton_coins);
		StoreActivity store = openStore().get();
		TapjoyLog.enableLogging(false);
		// Pack 1 opens the offer wall rather than buying, and the wall adds no coins, so the label
		// stays at 30.
		Player.tap(store, R.id.buttonStorePack1);
		assertTrue(ShadowLog.getLogsForTag("TapjoyConnect").stream().anyMatch(log -> log.msg.equals("offer wall: no offers")));
		assertEquals("30", coins(store));
		// Tapjoy tells the store of points earned on the wall
		store.earnedTapPoints(25);
		// The store's update reaches the label through the main looper, so the looper is idled
		// before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("55", coins(store));
		assertEquals("You have just earned 25 coins by completing TapJoy actions!", ShadowToast.getTextOfLatestToast());
	}
}
