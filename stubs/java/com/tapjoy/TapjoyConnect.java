package com.tapjoy;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Stand-in for the Tapjoy SDK's TapjoyConnect and Tapjoy's servers: the user's points balance is
 * kept in memory, starting at 0 on each connect. As the network SDK would, every request is
 * answered on a background thread (one thread, so answers come in the order of the requests).
 * The offer wall and the featured-app ad show nothing: there are no offers, so no points are
 * ever earned through them.
 */
public class TapjoyConnect {
	
	private static final String TAG = "TapjoyConnect";
	private static final String CURRENCY_NAME = "coins";
	
	private static TapjoyConnect instance;
	
	private final ExecutorService network = Executors.newSingleThreadExecutor(new ThreadFactory() {
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "Tapjoy");
			thread.setDaemon(true);
			return thread;
		}
	});
	private int pointTotal = 0;
	private TapjoyEarnedPointsNotifier earnedPointsNotifier;
	
	public static void requestTapjoyConnect(Context context, String appId, String secretKey) {
		TapjoyLog.i(TAG, "connect " + appId);
		// The context and secret key are ignored, unlike the SDK, which uses them to connect to
		// Tapjoy's servers.
		instance = new TapjoyConnect();
	}
	
	/**
	 * Null until requestTapjoyConnect has run.
	 */
	public static TapjoyConnect getTapjoyConnectInstance() {
		return instance;
	}
	
	/******************************************************
	 * 
	 *                      POINTS
	 * 
	 ******************************************************/
	
	public void getTapPoints(final TapjoyNotifier notifier) {
		// Never answers getUpdatePointsFailed, since the stub has no network that could fail.
		network.execute(new Runnable() {
			public void run() {
				notifier.getUpdatePoints(CURRENCY_NAME, pointTotal);
			}
		});
	}
	
	/**
	 * Fails, leaving the balance as it is, when it holds fewer points than asked for.
	 */
	public void spendTapPoints(final int amount, final TapjoySpendPointsNotifier notifier) {
		network.execute(new Runnable() {
			public void run() {
				if (amount > pointTotal) {
					notifier.getSpendPointsResponseFailed("Balance too low: " + pointTotal + " " + CURRENCY_NAME);
					return;
				}
				pointTotal -= amount;
				notifier.getSpendPointsResponse(CURRENCY_NAME, pointTotal);
			}
		});
	}
	
	/**
	 * Awarded points are the app's own, answered to the given notifier only; the earned-points
	 * notifier is for points earned on the offer wall.
	 */
	public void awardTapPoints(final int amount, final TapjoyAwardPointsNotifier notifier) {
		network.execute(new Runnable() {
			public void run() {
				pointTotal += amount;
				notifier.getAwardPointsResponse(CURRENCY_NAME, pointTotal);
			}
		});
	}
	
	/**
	 * Kept for points earned by completing offers; the offer wall here has none, so it is never
	 * told.
	 */
	public void setEarnedPointsNotifier(TapjoyEarnedPointsNotifier notifier) {
		earnedPointsNotifier = notifier;
	}
	
	/******************************************************
	 * 
	 *                 OFFER WALL AND ADS
	 * 
	 ******************************************************/
	
	public void showOffers() {
		TapjoyLog.i(TAG, "offer wall: no offers");
	}
	
	public void setFeaturedAppDisplayCount(int count) {
		TapjoyLog.i(TAG, "featured app display count " + count);
	}
	
	public void getFeaturedApp(final TapjoyFeaturedAppNotifier notifier) {
		network.execute(new Runnable() {
			public void run() {
				notifier.getFeaturedAppResponseFailed("No featured app");
			}
		});
	}
	
	public void showFeaturedAppFullScreenAd() {
		TapjoyLog.i(TAG, "featured app: none to show");
	}
	
}
