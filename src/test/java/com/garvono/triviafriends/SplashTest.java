/*
 * Checks the splash screen in two rounds. First, with 45 coins stored, it must start home exactly
 * once and raise a fresh Tapjoy balance to 45. Then, once the balance is pushed above the stored
 * count and read again, it must bring the balance back down to 45.
 */
package com.garvono.triviafriends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.garvono.triviafriends.activities.HomeActivity;
import com.garvono.triviafriends.activities.SplashActivity;
import com.garvono.triviafriends.utils.SharedPreferencesManager;
import com.tapjoy.TapjoyConnect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job 1: the splash brings the Tapjoy balance in line with the stored coins and opens home.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {

	@Test
	public void splashSyncsTapjoyWithStoredCoinsAndOpensHome() {
		// The count is saved before the activity is built, so the splash reads 45 on its first
		// start.
		new SharedPreferencesManager(RuntimeEnvironment.getApplication()).saveIntegerPreferences("appCoins2", 45);
		Player.host();
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertEquals(HomeActivity.class.getName(), Player.nextStarted().getComponent().getClassName());
		// Tapjoy held fewer points than stored: the difference was awarded
		Player.waitUntil(() -> Player.tapjoyPoints() == 45);
		// The splash's timer, due at 1.5 s, opens no second home
		long later = System.currentTimeMillis() + 2000;
		// Waits until 2 s have passed, 0.5 s after the timer is due, so any second start of home
		// would already be recorded.
		Player.waitUntil(() -> System.currentTimeMillis() > later);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		// Tapjoy holds more than stored: asked again, the splash spends the difference
		TapjoyConnect.getTapjoyConnectInstance().awardTapPoints(10, splash);
		// The splash is the notifier for this read, so it sees 55 against the 45 stored and spends
		// the 10 extra.
		TapjoyConnect.getTapjoyConnectInstance().getTapPoints(splash);
		Player.waitUntil(() -> Player.tapjoyPoints() == 45);
	}
}
